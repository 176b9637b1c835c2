package com.evbeno.recraftpets.client;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** In-game mouth / seat nudge for the tune tool.
 *  Holds a signed body-space delta per model; the renderers add it to the
 *  resolved anchor, so the anchor can be repositioned live. Kept in memory
 *  only, never persisted. */
public final class MouthTune {

    private MouthTune() {}

    private static final Map<String, double[]> DELTAS = new HashMap<>();

    public static double[] get(String modelName) {
        return modelName == null ? null : DELTAS.get(modelName);
    }

    /** Nudge the anchor delta for {@code modelName} on {@code axis} (0/1/2) by
     *  {@code step} body-px. Returns the new delta, or null if the model name is
     *  missing or the axis is out of range. */
    public static double[] nudge(String modelName, int axis, double step) {
        if (modelName == null || axis < 0 || axis > 2) return null;
        // The first nudge starts from zero, so steps are always relative to the shipped offset.
        // The returned array is the stored one, and writing to it changes the live delta.
        double[] d = DELTAS.computeIfAbsent(modelName, k -> new double[3]);
        d[axis] += step;
        return d;
    }

    /** Clear any nudge for {@code modelName} (snap back to the shipped default). */
    public static void reset(String modelName) { DELTAS.remove(modelName); }

    /** {@code manifestAt} plus any active in-game delta for {@code model}. */
    public static double[] resolved(String model, double[] manifestAt) {
        double[] d = get(model);
        // Copies into a fresh array so manifest and override arrays are never modified. manifestAt
        // needs at least 3 entries.
        double[] out = { manifestAt[0], manifestAt[1], manifestAt[2] };
        if (d != null) for (int i = 0; i < 3; i++) out[i] += d[i];
        return out;
    }

    /** Snapshot of all active deltas. */
    public static Map<String, double[]> all() { return new LinkedHashMap<>(DELTAS); }
}
