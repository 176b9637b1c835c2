package com.evbeno.recraftpets.client;

import net.minecraft.class_310;
import net.minecraft.class_3532;

/**
 * Teinte cyclique partagée du familier Chroma.
 *
 * <p>Le cycle bat sur le temps du monde : la teinte n a pas d état à
 * conserver et boucle toujours.</p>
 */
public final class ChromaTint {
    private ChromaTint() {}

    public static final String PET_ID = "chroma";

    /** Pas du cycle par tick, un tour complet en 125 ticks. */
    private static final float CYCLE_PER_TICK = 0.008f;

    /** Teinte RGB 24 bits du cycle courant. */
    public static int rgb(float partialTick) {
        class_310 mc = class_310.method_1551();
        // With no world loaded the time is 0, so only partialTick moves the hue.
        double time = mc.field_1687 != null ? mc.field_1687.method_8510() : 0.0;
        float hue = (float) ((time + partialTick) * CYCLE_PER_TICK % 1.0);
        // Java's % keeps the sign of the dividend, so a negative time would give a negative hue.
        // This shifts it back into 0 to 1.
        if (hue < 0f) hue += 1f;
        // For example, time 100 with partialTick 0.5 gives 100.5 * 0.008 = 0.804. The mask keeps
        // only the low 24 bits.
        return class_3532.method_15369(hue, 0.9f, 1.0f) & 0xFFFFFF;
    }

    /** Même teinte, en facteurs 0 1. */
    public static float[] rgbFloats(float partialTick) {
        int c = rgb(partialTick);
        return new float[]{
                ((c >> 16) & 0xFF) / 255f,
                ((c >> 8) & 0xFF) / 255f,
                (c & 0xFF) / 255f,
        };
    }
}
