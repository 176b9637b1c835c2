package com.evbeno.recraftpets.client.fx;

import net.minecraft.class_243;
import net.minecraft.class_310;

/**
 * Tremblement de caméra côté client : un <em>trauma</em> qui décroît, converti en delta
 * d'angles caméra.
 */
public final class CameraShake {

    /** Amplitude max (degrés) à trauma = 1. */
    private static final float MAX_YAW = 2.4f;
    private static final float MAX_PITCH = 2.0f;
    /** Décroissance du trauma par tick. */
    private static final float DECAY = 0.055f;

    private static float trauma; // [0..1]

    private CameraShake() {}

    /**
     * Déclenche une secousse depuis une source monde, atténuée selon la distance au joueur.
     *
     * @param maxDist  au-delà, la source est ignorée (trop distante pour secouer la caméra)
     */
    public static void hit(class_243 at, float strength, double maxDist) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        double d = mc.field_1724.method_19538().method_1022(at);
        if (d >= maxDist) return;
        // Falloff is quadratic. At half of maxDist, k = 0.5 and the source adds strength × 0.25. A
        // maxDist ≤ 0 always returns early.
        float k = (float) (1.0 - d / maxDist);
        trauma = Math.min(1f, trauma + strength * k * k);
    }

    /** Avance le décroissement (appelé chaque tick client). */
    public static void tick() {
        // At 0.055 per tick, full trauma reaches 0 in 19 ticks.
        if (trauma > 0f) trauma = Math.max(0f, trauma - DECAY);
    }

    /**
     * Delta {yaw, pitch} à appliquer aux angles caméra ce frame, ou {@code null} si rien.
     * Le bruit est une oscillation pseudo-aléatoire continue (stable, pas de saut brutal), mise
     * à l'échelle trauma² × l'intensité d'un réglage vanilla du joueur.
     */
    public static float[] offset(float partialTick) {
        if (trauma <= 0f) return null;
        class_310 mc = class_310.method_1551();
        // Atténuation par le réglage vanilla (0 = désactivé).
        float fx = ((Double) mc.field_1690.method_42453().method_41753()).floatValue();
        if (fx <= 0f) return null;
        // Adding partialTick to game time keeps the shake continuous between ticks.
        float t = (mc.field_1687 != null ? mc.field_1687.method_8510() : 0L) + partialTick;
        // Squaring makes weak trauma subtle. For example, trauma 0.5 gives a quarter of the full
        // amplitude.
        float s = trauma * trauma * fx;
        // The weights 0.6 + 0.4 keep each sum within ±1. At trauma 1 and setting 1, yaw is
        // therefore at most 2.4° and pitch at most 2°.
        float yaw = (float) (Math.sin(t * 1.9) * 0.6 + Math.sin(t * 4.3 + 1.7) * 0.4) * MAX_YAW * s;
        float pitch = (float) (Math.sin(t * 2.3 + 0.6) * 0.6 + Math.sin(t * 5.1 + 2.9) * 0.4) * MAX_PITCH * s;
        return new float[] {yaw, pitch};
    }
}
