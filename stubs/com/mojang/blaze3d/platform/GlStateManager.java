// Stand-in for Minecraft 1.20.1's GlStateManager (com.mojang.blaze3d.platform): only the blend factors this mod names.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    public enum class_4535 { ZERO, ONE, SRC_ALPHA }

    public enum class_4534 { ZERO, ONE, ONE_MINUS_SRC_COLOR }
}
