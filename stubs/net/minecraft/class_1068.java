// Stand-in for Minecraft 1.20.1's DefaultSkinHelper (class_1068): one default skin for everyone.
package net.minecraft;

import java.util.UUID;

public final class class_1068 {
    private static final class_2960 DEFAULT = new class_2960("minecraft", "textures/entity/player/wide/steve.png");

    /**
     * Ignores the UUID; Minecraft picks the default skin from it.
     */
    public static class_2960 method_4648(UUID id) { return DEFAULT; }
}
