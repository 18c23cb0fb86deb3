/*
 * Answers a server challenge with a hand-built JSON report of the loaded mods, the entries from
 * the class_3283 manager and an authentication hash. onInitializeClient registers both payload
 * types and a receiver for ModRequestPayload, which decodes the challenge and hands sendModData to
 * the client's executor. sendModData assembles the JSON with escapeJson, hashes the challenge with
 * generateAuthHash and sends the bytes as a ModDataPayload. Each payload record carries raw bytes,
 * and its codec writes the whole array and reads back every remaining readable byte.
 */
package com.example.modwatch;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.stream.Collectors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3283;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModWatchClient implements ClientModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("modwatch");
    public static final class_2960 DATA_PACKET_ID = class_2960.method_60655("modwatch", "data");
    public static final class_2960 REQUEST_PACKET_ID = class_2960.method_60655("modwatch", "request");
    /**
     * This value is both reported as "version" and appended to the hash input, so changing it
     * changes every auth_hash.
     */
    public static final String CLIENT_VERSION = "6.0.0";

    /**
     * Its return value sits between the challenge and the version in the hashed string, so any
     * change alters every hash.
     */
    private String getSecret() {
        return "SHARED_SECRET_PLACEHOLDER";
    }

    // SHA-256 over challenge + shared secret + client version, as lowercase hex
    private String generateAuthHash(String challenge) {
        // Any exception, such as SHA-256 being unavailable, makes this return an empty string,
        // which is still sent as auth_hash.
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // For challenge "abc" the digest input is "abc", then the secret, then "6.0.0",
            // encoded as UTF-8 bytes.
            byte[] hash = md.digest((challenge + getSecret() + CLIENT_VERSION).getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder(2 * hash.length);
            for (byte b : hash) {
                // Masking with 0xff maps the signed byte to 0..255, so -1 gives "ff". The check below pads
                // single digits, so 10 gives "0a", keeping the output at 64 characters.
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onInitializeClient() {

        // Data travels client to server and requests travel server to client; both types are
        // registered before the receiver that uses them.
        PayloadTypeRegistry.playC2S().register(ModDataPayload.ID, ModDataPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ModRequestPayload.ID, ModRequestPayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(ModRequestPayload.ID, (payload, context) -> {
            // The challenge bytes are read as UTF-8; invalid sequences become replacement
            // characters rather than failing.
            String challenge = new String(payload.data(), StandardCharsets.UTF_8);
            LOGGER.info("Received ModWatch challenge request from server.");

            // Execution is deferred to the client's task queue, so the report is built there
            // rather than inside the receiver callback.
            context.client().execute(() -> {

                sendModData(challenge);
            });
        });
    }

    private void sendModData(String challenge) {
        // Any failure while building or sending is logged, and nothing is sent for that challenge.
        try {
            StringBuilder json = new StringBuilder();
            json.append("{");
            json.append(String.format("\"challenge\":\"%s\",", escapeJson(challenge)));
            json.append(String.format("\"version\":\"%s\",", escapeJson(CLIENT_VERSION)));
            json.append(String.format("\"auth_hash\":\"%s\",", escapeJson(generateAuthHash(challenge))));

            json.append("\"mods\":[");
            Collection<ModContainer> mods = FabricLoader.getInstance().getAllMods();
            // Each mod becomes an object with id and friendly version, joined by commas, so an
            // empty collection yields "mods":[].
            String modsJson = mods.stream()
                    .map(mod -> String.format("{\"id\":\"%s\",\"version\":\"%s\"}",
                            escapeJson(mod.getMetadata().getId()),
                            escapeJson(mod.getMetadata().getVersion().getFriendlyString())))
                    .collect(Collectors.joining(","));
            json.append(modsJson);
            json.append("],");

            json.append("\"resourcePacks\":[");

            // When class_310.method_1551() returns null, resourcePacks stays an empty array.
            if (class_310.method_1551() != null) {
                class_3283 manager = class_310.method_1551().method_1520();
                // Each entry of method_14444 is written as a quoted string taken from
                // method_14463.
                String rpJson = manager.method_14444().stream()
                        .map(profile -> String.format("\"%s\"", escapeJson(profile.method_14463())))
                        .collect(Collectors.joining(","));
                json.append(rpJson);
            }

            json.append("]");
            json.append("}");
            byte[] dataArr = json.toString().getBytes(StandardCharsets.UTF_8);

            ClientPlayNetworking.send(new ModDataPayload(dataArr));
            LOGGER.info("Sent modwatch data successfully.");
        } catch (Exception e) {
            LOGGER.error("Failed to collect or send modware data", e);
        }
    }

    /**
     * Null becomes an empty string, so a missing id or version appears as "".
     */
    private String escapeJson(String input) {
        if (input == null) return "";
        // Backslashes are doubled before quotes are escaped, so the added backslashes are not
        // doubled again: a"b\ becomes a\"b\\.
        return input.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public record ModDataPayload(byte[] data) implements class_8710 {
        /**
         * The codec writes the array with no length prefix, and decoding takes all readable bytes,
         * so the payload must fill the packet; an empty buffer gives a zero-length array.
         */
        public static final class_8710.class_9154<ModDataPayload> ID = new class_8710.class_9154<>(DATA_PACKET_ID);
        public static final class_9139<class_2540, ModDataPayload> CODEC = class_8710.method_56484(
                (value, buf) -> {
                    buf.method_52983(value.data);
                },
                buf -> {
                    byte[] bytes = new byte[buf.readableBytes()];
                    buf.method_52979(bytes);
                    return new ModDataPayload(bytes);
                }
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Uses the same raw-byte format as ModDataPayload; its bytes hold the UTF-8 challenge string.
     */
    public record ModRequestPayload(byte[] data) implements class_8710 {
        public static final class_8710.class_9154<ModRequestPayload> ID = new class_8710.class_9154<>(REQUEST_PACKET_ID);
        public static final class_9139<class_2540, ModRequestPayload> CODEC = class_8710.method_56484(
                (value, buf) -> {
                    buf.method_52983(value.data);
                },
                buf -> {
                    byte[] bytes = new byte[buf.readableBytes()];
                    buf.method_52979(bytes);
                    return new ModRequestPayload(bytes);
                }
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }
}
