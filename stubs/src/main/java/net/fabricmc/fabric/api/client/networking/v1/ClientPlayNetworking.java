// Stand-in for Fabric API's client networking: the receivers, and a connection whose far end is the server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ClientPlayNetworking {
    private static final Map<class_2960, BiConsumer> receivers = new HashMap<>();
    public static BiConsumer<class_2960, byte[]> connection;

    public record Context(class_310 client) {}

    public static <T extends class_8710> void registerGlobalReceiver(class_8710.class_9154<T> id, BiConsumer<T, Context> receiver) {
        receivers.put(id.id(), receiver);
    }

    public static void send(class_8710 payload) {
        class_2960 id = payload.method_56479().id();
        class_2540 buf = new class_2540();
        ((class_9139) PayloadTypeRegistry.playC2S().codecs.get(id)).encoder().accept(payload, buf);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.method_52979(bytes);
        connection.accept(id, bytes);
    }

    // A packet from the server, decoded with the codec of its id and handed to its receiver.
    public static void receive(class_2960 id, byte[] bytes) {
        class_2540 buf = new class_2540();
        buf.method_52983(bytes);
        receivers.get(id).accept(PayloadTypeRegistry.playS2C().codecs.get(id).decoder().apply(buf), new Context(class_310.method_1551()));
    }
}
