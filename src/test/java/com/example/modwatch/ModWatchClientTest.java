/*
 * Runs the client mod through the stub Fabric loader and networking: launch() starts its client
 * entrypoint once for the class, then each answer() call builds a client with two packs, feeds it
 * a request packet carrying the challenge, runs the queued client tasks and parses the one data
 * packet sent back as JSON. The tests check the codecs registered each way, the report's fields,
 * the empty pack list when no client instance remains, and raw byte round trips.
 */
package com.example.modwatch;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.example.modwatch.ModWatchClient.ModDataPayload;
import com.example.modwatch.ModWatchClient.ModRequestPayload;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_3283;
import org.junit.BeforeClass;
import org.junit.Test;

public class ModWatchClientTest {
    @BeforeClass
    public static void launch() throws Exception {
        FabricLoader.getInstance().launch();
    }

    private static JsonObject answer(String challenge, boolean clientGone) {
        class_310 client = new class_310(new class_3283(List.of(new class_3283.Profile("vanilla"), new class_3283.Profile("file/My Pack"))));
        String[] sent = new String[1];
        // Each call installs a fresh connection; the null check fails the test if a second packet
        // is sent, and the id check makes sure it goes out on the data channel.
        ClientPlayNetworking.connection = (id, bytes) -> {
            assertEquals(null, sent[0]);
            assertEquals(ModWatchClient.DATA_PACKET_ID, id);
            sent[0] = new String(bytes, UTF_8);
        };
        ClientPlayNetworking.receive(ModWatchClient.REQUEST_PACKET_ID, challenge.getBytes(UTF_8));
        // Cleared after receive but before the tasks run, so the receiver's Context still holds
        // the client and only a lookup made at task time finds none.
        if (clientGone) class_310.instance = null;
        client.runTasks();
        return JsonParser.parseString(sent[0]).getAsJsonObject();
    }

    @Test
    public void launchRegistersPayloadsEachWay() {
        assertSame(ModDataPayload.CODEC, PayloadTypeRegistry.playC2S().codecs.get(ModWatchClient.DATA_PACKET_ID));
        assertSame(ModRequestPayload.CODEC, PayloadTypeRegistry.playS2C().codecs.get(ModWatchClient.REQUEST_PACKET_ID));
    }

    @Test
    public void answersChallengeWithSignedReport() throws Exception {
        // The quote and backslash check that the challenge is escaped in the JSON and reads back
        // unchanged.
        String challenge = "ab\"c\\1";
        JsonObject report = answer(challenge, false);
        // Expected hash is SHA-256 over the UTF-8 bytes of the challenge, the fixed key string and
        // the version, in lowercase hex.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((challenge + "SHARED_SECRET_PLACEHOLDER6.0.0").getBytes(UTF_8));
        assertEquals(challenge, report.get("challenge").getAsString());
        assertEquals("6.0.0", report.get("version").getAsString());
        assertEquals(HexFormat.of().formatHex(hash), report.get("auth_hash").getAsString());
        assertEquals("[{\"id\":\"modwatch\",\"version\":\"6.0.0\"}]", report.get("mods").toString());
        assertEquals("[\"vanilla\",\"file/My Pack\"]", report.get("resourcePacks").toString());
    }

    @Test
    public void withoutClientInstanceStillSendsEmptyPacks() {
        assertEquals("[]", answer("x", true).get("resourcePacks").toString());
    }

    @Test
    public void codecsWriteRawBytesAndReadAllBack() {
        byte[] bytes = {1, 0, -1};
        class_2540 buf = new class_2540();
        ModDataPayload.CODEC.encoder().accept(new ModDataPayload(bytes), buf);
        ModRequestPayload.CODEC.encoder().accept(new ModRequestPayload(bytes), buf);
        // Both encoders appended to one buffer, so this decoder takes all six readable bytes and
        // leaves it empty, which is why it is refilled before the request decoder runs.
        assertArrayEquals(new byte[] {1, 0, -1, 1, 0, -1}, ModDataPayload.CODEC.decoder().apply(buf).data());
        buf.method_52983(bytes);
        assertArrayEquals(bytes, ModRequestPayload.CODEC.decoder().apply(buf).data());
    }
}
