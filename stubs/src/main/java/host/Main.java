// Stand-in host: launches the mods, then plays the server. Args: the challenge, then the enabled pack ids.
package host;

import java.util.Arrays;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3283;

public class Main {
    public static void main(String[] args) throws Exception {
        class_310 client = new class_310(new class_3283(Arrays.stream(args).skip(1).map(class_3283.Profile::new).toList()));
        FabricLoader.getInstance().launch();
        ClientPlayNetworking.connection = (id, bytes) -> {
            System.out.write(bytes, 0, bytes.length);
            System.out.println();
        };
        ClientPlayNetworking.receive(class_2960.method_60655("modwatch", "request"), args[0].getBytes("UTF-8"));
        client.runTasks();
    }
}
