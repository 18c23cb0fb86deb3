// Stand-in for Fabric Loader: reads each fabric.mod.json on the class path, then starts the client entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.Gson;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import net.fabricmc.api.ClientModInitializer;

public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final List<ModContainer> mods = new ArrayList<>();

    private record Json(String id, String version, Map<String, List<String>> entrypoints) {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public List<ModContainer> getAllMods() {
        return mods;
    }

    public void launch() throws Exception {
        List<String> clients = new ArrayList<>();
        for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
            Json json = new Gson().fromJson(new InputStreamReader(url.openStream(), "UTF-8"), Json.class);
            mods.add(new ModContainer(new ModContainer.Metadata(json.id, new ModContainer.Version(json.version))));
            // Only "client" entrypoints run, each as a plain class name; real Fabric Loader runs
            // "main" ones first and also accepts adapter objects.
            if (json.entrypoints != null) clients.addAll(json.entrypoints.getOrDefault("client", List.of()));
        }
        for (String name : clients) {
            ((ClientModInitializer) Class.forName(name).getConstructor().newInstance()).onInitializeClient();
        }
    }
}
