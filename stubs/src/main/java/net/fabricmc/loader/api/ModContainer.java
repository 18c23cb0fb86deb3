// Stand-in for Fabric Loader's mod container: id and version from the mod's fabric.mod.json.
package net.fabricmc.loader.api;

public record ModContainer(ModContainer.Metadata getMetadata) {
    public record Metadata(String getId, Version getVersion) {}

    public record Version(String getFriendlyString) {}
}
