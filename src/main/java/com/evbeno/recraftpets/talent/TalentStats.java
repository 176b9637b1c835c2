package com.evbeno.recraftpets.talent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Bilan des bonus de talents ACTIFS pour (joueur, familier, déployé).
 */
public class TalentStats {

    public double critChance;   // +x fraction
    public double critDamage;   // +x fraction
    public double evasion;      // +x fraction
    public double lifesteal;    // +x fraction
    public double xpBonus;      // +x fraction XP (joueur)

    public final Set<String> signatures = new HashSet<>();
    /** Cumul par attribut : [add, mult] additionnés avant application aux modificateurs. */
    public final Map<String, double[]> attrs = new HashMap<>();
    /** Effet → niveau d'amplificateur maximal. */
    public final Map<String, Integer> effects = new HashMap<>();
    /** Puissances numériques cumulées par clé. */
    public final Map<String, Double> powers = new HashMap<>();

    /**
     * Slot 0 sums "add" and slot 1 sums "mult". Any other op, including null, counts as add.
     */
    public void addAttr(String name, String op, double v) {
        double[] a = attrs.computeIfAbsent(name, k -> new double[2]);
        if ("mult".equalsIgnoreCase(op)) a[1] += v;
        else a[0] += v;
    }

    public void addPower(String key, double v) {
        // Values for the same key sum: 0.1 then 0.2 gives 0.3.
        powers.merge(key, v, Double::sum);
    }

    /**
     * def is returned only when the key was never added.
     */
    public double power(String key, double def) {
        return powers.getOrDefault(key, def);
    }
}
