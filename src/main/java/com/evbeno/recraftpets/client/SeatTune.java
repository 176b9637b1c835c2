package com.evbeno.recraftpets.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Deltas de selle par familier, cumules a chaque pas demande en jeu et gardes pour la session.
 */
public final class SeatTune {

    /**
     * Deltas are kept only in memory, per pet id; RigTuneWriter reads them on save.
     */
    private static final Map<String, double[]> DELTAS = new HashMap<>();

    private SeatTune() {
    }

    public static double[] get(String petId) {
        return petId == null ? null : DELTAS.get(petId);
    }

    /** Ajoute step au delta de l'axe demande (0 a 2) ; null si l'id ou l'axe est invalide. */
    public static double[] nudge(String petId, int axis, double step) {
        if (petId == null || axis < 0 || axis > 2) {
            return null;
        }
        // A new delta starts at zero on all three axes. The returned array is the stored one, so
        // writing to it changes the delta.
        double[] delta = DELTAS.computeIfAbsent(petId, k -> new double[3]);
        delta[axis] += step;
        return delta;
    }

    /** Oublie le reglage de selle d'un familier. */
    public static void reset(String petId) {
        DELTAS.remove(petId);
    }
}
