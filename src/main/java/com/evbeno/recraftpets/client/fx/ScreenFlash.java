package com.evbeno.recraftpets.client.fx;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Full-screen flash overlay. Fires when an event lands near the player and
 * fades out over the given number of ticks.
 */
public final class ScreenFlash {
    private ScreenFlash() {}

    /**
     * This is a single shared flash. A new flash replaces the current one instead of stacking with
     * it.
     */
    private static float alpha, oAlpha;
    private static int rgb = 0xFFFFFF;
    private static float decay = 0.1f;

    /** Flash the screen if {@code at} is within {@code radius}; closer = fuller. */
    public static void flash(class_243 at, int colour, float strength, double radius, int ticks) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        double d = mc.field_1724.method_19538().method_1022(at);
        // A radius of 0 or less never flashes.
        if (d >= radius) return;
        float k = (float) (1.0 - d / radius); // 1 at epicentre, 0 at edge
        float a = Math.min(0.85f, strength * k);
        // A weaker flash is dropped while a stronger one is still fading.
        if (a <= alpha) return; // keep to the biggest current flash
        // Both values are set so the first frame starts at full strength instead of interpolating
        // up from the old alpha.
        oAlpha = a;
        alpha = a;
        rgb = colour;
        // The fade is linear over ticks ticks, and 0 or 1 tick counts as 2. For example, a = 0.07
        // over 5 ticks loses 0.014 per tick.
        decay = a / Math.max(2, ticks);
    }

    /** Tick to burn the flash out. */
    public static void tick() {
        // The previous value is kept so render can interpolate between ticks.
        oAlpha = alpha;
        if (alpha > 0) alpha = Math.max(0, alpha - decay);
    }

    /** Draw the overlay. */
    public static void render(class_332 graphics, float partialTick) {
        if (alpha <= 0 && oAlpha <= 0) return;
        class_310 mc = class_310.method_1551();
        // Scales with the client's visual effects setting; 0 disables the flash.
        float fx = ((Double) mc.field_1690.method_42453().method_41753()).floatValue();
        float t = (oAlpha + (alpha - oAlpha) * partialTick) * fx;
        // Below this threshold the overlay would be next to invisible, so nothing is drawn.
        if (t <= 0.004f) return;
        // Ease the tail (smoothstep) so it fades out rather than snapping to nothing.
        t = t * t * (3f - 2f * t);
        // The eased strength becomes the alpha byte over the 24-bit colour.
        int argb = (int) (Math.min(1f, t) * 255) << 24 | (rgb & 0xFFFFFF);
        graphics.method_25294(0, 0, graphics.method_51421(), graphics.method_51443(), argb);
    }
}
