// Stand-in for Minecraft 1.20.1's SpriteAtlasTexture (class_1059): only the atlas id this mod names.
package net.minecraft;

public class class_1059 {
    public static final class_2960 field_17898 = new class_2960("minecraft", "textures/atlas/particles.png");
}
