// Stand-in for Minecraft's resource pack manager: the enabled pack profiles and their ids.
package net.minecraft;

import java.util.Collection;

public record class_3283(Collection<class_3283.Profile> method_14444) {
    public record Profile(String method_14463) {}
}
