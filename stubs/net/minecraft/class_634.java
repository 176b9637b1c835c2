// Stand-in for Minecraft 1.20.1's ClientPlayNetworkHandler (class_634): only its player list, which this mod reads.
package net.minecraft;

import java.util.UUID;

public class class_634 {
    /** The list's entries carry skins, which are not loaded here: it has none. */
    public class_640 method_2871(UUID id) { return null; }
}
