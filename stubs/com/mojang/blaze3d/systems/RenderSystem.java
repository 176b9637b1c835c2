// Stand-in for Minecraft 1.20.1's RenderSystem (com.mojang.blaze3d.systems): no GL state, every call does nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.class_2960;

public final class RenderSystem {
    public static void enableBlend() {}

    public static void enableDepthTest() {}

    public static void disableDepthTest() {}

    public static void depthMask(boolean mask) {}

    public static void defaultBlendFunc() {}

    public static void blendFunc(GlStateManager.class_4535 src, GlStateManager.class_4534 dst) {}

    public static void blendFuncSeparate(GlStateManager.class_4535 srcColor, GlStateManager.class_4534 dstColor,
                                         GlStateManager.class_4535 srcAlpha, GlStateManager.class_4534 dstAlpha) {}

    /**
     * The real RenderSystem records this texture for the shader unit; here both arguments are
     * dropped.
     */
    public static void setShaderTexture(int unit, class_2960 texture) {}
}
