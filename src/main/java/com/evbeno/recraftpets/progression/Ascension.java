package com.evbeno.recraftpets.progression;

/**
 * Système d'Ascension. Chaque rang cumulatif rend le gain d'XP plus rapide et les talents plus
 * puissants, sans plafond. Rang 0 = aucun bonus.
 */
public final class Ascension {
    /** Niveau requis pour pouvoir ascensionner. */
    public static final int MAX_LEVEL = 100;

    /** +15 % de gain d'XP par rang d'ascension (additif, cumulatif). */
    public static final double XP_PER_RANK = 0.15;

    /** Puissance de base des talents (+4 % au rang 1), décroissante d'un rang au suivant. */
    public static final double POWER_BASE = 0.04;

    /** Décroissance par rang : retour décroissant mais sans plafond dur. */
    public static final double POWER_DECAY = 0.92;

    private Ascension() {}

    /** Multiplicateur de gain d'XP apporté par le rang d'ascension (1.0 au rang 0). */
    public static double xpMultiplier(int rank) {
        // Negative ranks clamp to 0. Rank 4 gives 1 + 0.15 × 4 = 1.60.
        return 1.0 + XP_PER_RANK * Math.max(0, rank);
    }

    /**
     * Multiplicateur partagé des talents apporté par le rang d'ascension. Cumul décroissant :
     * rang n ajoute POWER_BASE * POWER_DECAY^(n-1) — chaque ascension apporte moins que la précédente
     * mais la puissance ne plafonne jamais. 1.0 au rang 0.
     */
    public static double talentMultiplier(int rank) {
        // Rank 3 gives 1 + 0.04 + 0.0368 + 0.033856 ≈ 1.1107. The sum approaches, but never
        // reaches, 1 + 0.04 / (1 − 0.92) = 1.5. The loop runs once per rank.
        double mult = 1.0;
        double add = POWER_BASE;
        for (int i = 0; i < Math.max(0, rank); i++) {
            mult += add;
            add *= POWER_DECAY;
        }
        return mult;
    }
}
