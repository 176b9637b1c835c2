package com.evbeno.recraftpets.client;

import net.minecraft.class_310;
import net.minecraft.class_638;

/**
 * Temps de recharge des pouvoirs de monture (emplacement 0 = R, 1 = V), tels que le serveur les
 * envoie. Rien ne le fait avancer : l'echeance est comptee sur l'horloge du monde client.
 */
public final class CooldownStore {
    private static final int SLOTS = 2;
    /** Tick du monde ou la recharge se termine, et sa duree totale. */
    private static final long[] END = new long[SLOTS];
    private static final int[] TOTAL = new int[SLOTS];

    private CooldownStore() {}

    private static long now() {
        class_638 level = class_310.method_1551().field_1687;
        // Without a world the time reads 0, so an end set then is counted from 0.
        return level == null ? 0L : level.method_8510();
    }

    /** {@code ticks} restants a partir de maintenant ; 0 = pret. */
    public static void set(int slot, int ticks) {
        // slot must be 0 or 1; any other index throws. Example: set(0, 100) at world tick 1000
        // stores an END of 1100.
        TOTAL[slot] = ticks;
        END[slot] = now() + ticks;
    }

    /** Ticks restants, 0 quand le pouvoir est pret. */
    public static int remaining(int slot) {
        return (int) Math.max(0L, END[slot] - now());
    }

    /** Part restante de la recharge, de 1 (vient de partir) a 0 (prete). */
    public static float fraction(int slot) {
        int left = remaining(slot);
        // In that example, at tick 1025 there are 75 ticks left, giving 0.75. With ticks 0 nothing
        // is left, so TOTAL is never divided into.
        return left <= 0 ? 0f : (float) left / TOTAL[slot];
    }

    public static void clear() {
        for (int i = 0; i < SLOTS; i++) {
            END[i] = 0L;
            TOTAL[i] = 0;
        }
    }
}
