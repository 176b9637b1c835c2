/*
 * Turns a player's pet progress into a TalentStats total and pushes it onto living entities.
 * compute reads the pet's kit from TalentConfig and the owned pet's level, stage and ascension
 * rank, keeping the nodes those unlock for one audience. applyToPlayer or applyToCompanion then
 * writes attribute modifiers under fixed ids; for the player they also apply potion effects and
 * record the stats in a shared map that playerStats reads and forget clears. clearAttrs undoes the
 * attribute part.
 */
package com.evbeno.recraftpets.talent;

import com.evbeno.recraftpets.data.PetProfile;
import com.evbeno.recraftpets.progression.Ascension;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Moteur de talents : calcule les bonus actifs et les applique aux entités.
 */
public final class TalentEngine {

    private TalentEngine() {
    }

    /** Derniers bonus appliqués, par joueur. */
    private static final java.util.Map<java.util.UUID, TalentStats> PLAYER_STATS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Returns null for a player with no recorded bonuses, whether never applied, cleared by
     * forget, or last applied with an all-zero total.
     */
    public static TalentStats playerStats(java.util.UUID id) {
        return PLAYER_STATS.get(id);
    }

    public static void forget(java.util.UUID id) {
        PLAYER_STATS.remove(id);
    }

    /**
     * Returns an empty TalentStats when the profile, id, kit or owned pet is missing. For the
     * kitsune kit at level 45 with stage 1, the nine ranks from 5 to 45 qualify; with stage 0,
     * Fortune (40) and Précision II (45) are skipped by their stage 1 requirement.
     */
    public static TalentStats compute(PetProfile profile, String petId, boolean forCompanion, boolean companionDeployed) {
        TalentStats s = new TalentStats();
        if (profile == null || petId == null) return s;
        TalentConfig.Line line = TalentConfig.get().line(petId);
        PetProfile.OwnedPet o = profile.getOwned(petId);
        if (line == null || o == null) return s;
        // Levels above 100 count as 100.
        int lvl = Math.min(o.level, 100);
        int stage = o.stage;
        int rank = profile.getAscensionRank(petId);
        // One multiplier from the ascension rank scales every numeric bonus except effect
        // amplifiers.
        double mult = Ascension.talentMultiplier(rank);
        String audience = forCompanion ? "COMPANION" : "PLAYER";
        // Rangs principaux (par niveau).
        for (TalentNode n : line.nodes) {
            if (n.level > lvl) continue;
            if (stage < n.stage) continue;
            apply(s, n, mult, audience, companionDeployed);
        }
        // Chemin d'ascension : chaque rang débloqué (1..rank) s'applique.
        for (TalentNode n : line.ascension) {
            // Ascension nodes are gated by rank instead of level: rank 3 unlocks those with level
            // 1, 2 and 3.
            if (n.level > rank) continue;
            if (stage < n.stage) continue;
            apply(s, n, mult, audience, companionDeployed);
        }
        return s;
    }

    private static void apply(TalentStats s, TalentNode n, double mult, String audience, boolean deployed) {
        // Signatures are collected before the deployed and target checks, so they land in both
        // player and companion stats regardless of either field.
        if (n.isSignature()) {
            s.signatures.add(n.effect);
            return;
        }
        if (n.deployed && !deployed) return;
        // BOTH passes for either audience; any other target must match case-insensitively, so a
        // PLAYER node is dropped when computing companion stats.
        if (!"BOTH".equalsIgnoreCase(n.target) && !audience.equalsIgnoreCase(n.target)) return;
        double v = n.value * mult;
        switch (n.type == null ? "" : n.type.toUpperCase()) {
            case "ATTRIBUTE" -> s.addAttr(n.effect, n.op, v);
            // Amplifiers use the unscaled value, rounded, and keep the highest one when several
            // nodes give the same effect.
            case "MOB_EFFECT" -> s.effects.merge(n.effect, (int) Math.round(n.value), Math::max);
            case "CRIT_CHANCE" -> s.critChance += v;
            case "CRIT_DAMAGE" -> s.critDamage += v;
            case "EVASION" -> s.evasion += v;
            case "LIFESTEAL" -> s.lifesteal += v;
            case "XP_MULT" -> s.xpBonus += v;
            case "POWER" -> s.addPower(n.effect, v);
            default -> { /* type inconnu : ignoré */ }
        }
    }

    // ------------------------------------------------------------------ //
    // Application sur l'entité vivante                                    //
    // ------------------------------------------------------------------ //

    public static void applyToPlayer(net.minecraft.class_1657 player, TalentStats s) {
        // Attributes and effects go on the entity before the stats are recorded.
        applyAttrs(player, s);
        applyEffects(player, s);
        // Enregistre les bonus joueur (crit/esquive/vol de vie) ; retire l'entrée s'il n'y a plus rien.
        if (s.critChance == 0 && s.evasion == 0 && s.lifesteal == 0 && s.effects.isEmpty() && s.attrs.isEmpty()
                && s.critDamage == 0 && s.xpBonus == 0 && s.signatures.isEmpty() && s.powers.isEmpty()) {
            // Dropping the entry keeps playerStats null when nothing is active; otherwise the
            // stored object is the same s passed in, so later changes to it show through.
            PLAYER_STATS.remove(player.method_5667());
        } else {
            PLAYER_STATS.put(player.method_5667(), s);
        }
    }

    /**
     * Companions get attribute modifiers only; effects and the crit, evasion and lifesteal values
     * in s are neither applied nor recorded here.
     */
    public static void applyToCompanion(net.minecraft.class_1309 companion, TalentStats s) {
        // Attributs (vie, dégâts, …) via modificateurs.
        applyAttrs(companion, s);
    }

    /**
     * Retire les modificateurs d'attributs que ce moteur peut poser sur {@code e}. Sans effet si
     * aucun modificateur n'y est ; ne touche QUE les ids {@code TalentEngine}.
     */
    public static void clearAttrs(net.minecraft.class_1309 e) {
        // Removes both ids for each managed attribute; modifiers under other ids are left alone.
        for (String key : MANAGED_ATTRS) {
            net.minecraft.class_1320 attr = attribute(key);
            if (attr == null) continue;
            net.minecraft.class_1324 inst = e.method_5996(attr);
            if (inst == null) continue;
            inst.method_6200(modifierId(key + ".add"));
            inst.method_6200(modifierId(key + ".mult"));
        }
    }

    /** L'ensemble des attributs que {@link #applyAttrs} sait piloter. */
    private static final String[] MANAGED_ATTRS = {
            "max_health", "armor", "attack_damage", "attack_speed", "movement_speed",
            "knockback_resistance", "luck"};

    private static void applyAttrs(net.minecraft.class_1309 e, TalentStats s) {
        // Every managed attribute is rewritten on each call, so an attribute that dropped out of s
        // loses its old modifiers.
        for (String key : MANAGED_ATTRS) {
            net.minecraft.class_1320 attr = attribute(key);
            if (attr == null) continue;
            net.minecraft.class_1324 inst = e.method_5996(attr);
            if (inst == null) continue;
            double[] vals = s.attrs.get(key);
            // vals[0] is the flat sum and vals[1] the mult sum, as filled by TalentStats.addAttr;
            // attribute keys outside MANAGED_ATTRS are never applied.
            double add = vals == null ? 0 : vals[0];
            double mul = vals == null ? 0 : vals[1];
            // Réécrit les deux modificateurs ; un modificateur à 0 est simplement retiré.
            setModifier(inst, modifierId(key + ".add"), add, net.minecraft.class_1322.class_1323.field_6328);
            setModifier(inst, modifierId(key + ".mult"), mul, net.minecraft.class_1322.class_1323.field_6331);
        }
    }

    /** Pose (ou retire si 0) un modificateur au montant exact. */
    private static void setModifier(net.minecraft.class_1324 inst, java.util.UUID id, double value,
                                     net.minecraft.class_1322.class_1323 op) {
        // Removing first lets the same id be added again with a new amount instead of stacking or
        // clashing with the old modifier.
        inst.method_6200(id);
        if (value != 0) {
            inst.method_26835(new net.minecraft.class_1322(id, "recraftpets talent", value, op));
        }
    }

    private static void applyEffects(net.minecraft.class_1657 player, TalentStats s) {
        for (java.util.Map.Entry<String, Integer> e : s.effects.entrySet()) {
            net.minecraft.class_1291 eff = effect(e.getKey());
            // Unknown effect names are skipped and negative amplifiers are raised to 0; each
            // effect lapses after 300 ticks unless applied again.
            if (eff == null) continue;
            // durée 300 ticks (~15 s).
            player.method_6092(new net.minecraft.class_1293(eff, 300, Math.max(0, e.getValue()), true, false, true));
        }
    }

    private static UUID modifierId(String key) {
        // Name-based UUID: the same key always gives the same id, so modifiers written in one run
        // can be found and removed in the next; for example, "max_health.add" hashes the string
        // recraftpets:talent.max_health.add.
        return UUID.nameUUIDFromBytes(("recraftpets:talent." + key).getBytes(StandardCharsets.UTF_8));
    }

    // ----- résolution Minecraft par nom -----

    private static net.minecraft.class_1320 attribute(String key) {
        // Names not listed map to null, and callers skip them.
        return switch (key) {
            case "max_health" -> net.minecraft.class_5134.field_23716;
            case "armor" -> net.minecraft.class_5134.field_23724;
            case "attack_damage" -> net.minecraft.class_5134.field_23721;
            case "attack_speed" -> net.minecraft.class_5134.field_23723;
            case "movement_speed" -> net.minecraft.class_5134.field_23719;
            case "knockback_resistance" -> net.minecraft.class_5134.field_23718;
            case "luck" -> net.minecraft.class_5134.field_23726;
            default -> null;
        };
    }

    private static net.minecraft.class_1291 effect(String key) {
        // Effect names outside this list resolve to null and are skipped by applyEffects, even if
        // a node names them.
        return switch (key) {
            case "night_vision" -> net.minecraft.class_1294.field_5925;
            case "jump_boost" -> net.minecraft.class_1294.field_5913;
            case "speed" -> net.minecraft.class_1294.field_5904;
            case "regeneration" -> net.minecraft.class_1294.field_5924;
            case "fire_resistance" -> net.minecraft.class_1294.field_5918;
            case "water_breathing" -> net.minecraft.class_1294.field_5923;
            case "resistance" -> net.minecraft.class_1294.field_5907;
            case "haste" -> net.minecraft.class_1294.field_5917;
            case "dolphins_grace" -> net.minecraft.class_1294.field_5900;
            case "slow_falling" -> net.minecraft.class_1294.field_5906;
            default -> null;
        };
    }
}
