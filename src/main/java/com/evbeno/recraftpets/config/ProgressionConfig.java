package com.evbeno.recraftpets.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evbeno.recraftpets.EvbenoPets;
import com.evbeno.recraftpets.platform.Platform;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Paramètres de progression des compagnons : courbe XP / niveaux, affinité passive,
 * stats de combat par stade, vitesse de monture par défaut. GSON, rechargeable.
 * Tous les multiplicateurs par stade sont des tableaux indexés par stade (0 = base).
 */
public class ProgressionConfig {

    /** Niveau maximal d'un compagnon. */
    public int maxLevel = 100;
    /** Paramètres de la courbe XP. */
    public double curveK = 120.0;
    public double curveExponent = 1.85;

    /** Affinité (XP) gagnée par minute par compagnon déployé. 0 = off. */
    public int passiveXpPerMinute = 30;
    /** Intervalle ticks entre crédits d'affinité passive (200 = 10 s). */
    public int passiveIntervalTicks = 200;
    /** Le joueur doit avoir été actif récemment pour recevoir l'affinité passive. */
    public boolean passiveRequiresActivity = true;

    /** Facteur de croissance par défaut. */
    public float growthDefaultFactor = 1.6f;

    /** Stats de base du compagnon. */
    public double companionBaseHealth = 6.7;
    public double companionBaseDamage = 1.27;
    /** Bonus stat par niveau de compagnon. */
    public double companionHealthPerLevel = 0.285;
    public double companionDamagePerLevel = 0.033;
    /** Multiplicateurs par stade. */
    public double[] companionStageHealthMul = {1.0, 1.4, 1.9};
    public double[] companionStageDamageMul = {1.0, 1.5, 2.2};

    /** Vitesse de monture de base. */
    public float mountSpeedDefault = 0.35f;

    /** Fréquence d'autosave des données. */
    public int autosaveIntervalTicks = 6000; // 5 min

    /** Friandises : id → XP. */
    public Map<String, Integer> treats = new LinkedHashMap<>();
    /** Friandises : id → points de vie soignés. */
    public Map<String, Float> treatHeal = new LinkedHashMap<>();

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static ProgressionConfig instance;

    /**
     * Loads lazily on the first call, under the class lock.
     */
    public static synchronized ProgressionConfig get() {
        if (instance == null) load();
        return instance;
    }

    public static synchronized void reload() {
        instance = null;
        load();
    }

    private static Path file() {
        return Platform.configDir().resolve("recraftpets").resolve("progression.json");
    }

    private static void load() {
        Path f = file();
        ProgressionConfig cfg = null;
        if (Files.exists(f)) {
            try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                cfg = GSON.fromJson(r, ProgressionConfig.class);
            } catch (Exception e) {
                EvbenoPets.LOGGER.error("[EvbenoPets] progression.json illisible, valeurs par defaut : {}", e.toString());
            }
        }
        // Defaults are written only when no file exists. An unparsable or empty file stays as it
        // is, and the defaults are used in memory only.
        if (cfg == null) { cfg = createDefault(); if (!Files.exists(f)) save(cfg); }
        // Corrections made by normalize are never saved, so the file may keep values this instance
        // has replaced.
        cfg.normalize();
        instance = cfg;
    }

    public static void save(ProgressionConfig cfg) {
        try {
            Files.createDirectories(file().getParent());
            try (Writer w = Files.newBufferedWriter(file(), StandardCharsets.UTF_8)) {
                GSON.toJson(cfg, w);
            }
        } catch (Exception e) {
            EvbenoPets.LOGGER.error("[EvbenoPets] Echec d'ecriture de progression.json : {}", e.toString());
        }
    }

    private void normalize() {
        if (maxLevel < 1) maxLevel = 100;
        if (curveK <= 0) curveK = 120.0;
        if (curveExponent <= 0) curveExponent = 1.85;
        if (passiveXpPerMinute < 0) passiveXpPerMinute = 0;
        if (passiveIntervalTicks < 1) passiveIntervalTicks = 200;
        if (growthDefaultFactor < 1f) growthDefaultFactor = 1.6f;
        if (mountSpeedDefault <= 0) mountSpeedDefault = 0.35f;
        // Only the base stats are checked. Per-level bonuses are taken as written, negative values
        // included.
        if (companionBaseHealth < 1) companionBaseHealth = 6.7;
        if (companionBaseDamage < 0) companionBaseDamage = 1.27;
        // Only null or empty arrays are replaced. Arrays of any other length are kept, since
        // stageMul clamps the stage index.
        if (companionStageHealthMul == null || companionStageHealthMul.length == 0)
            companionStageHealthMul = new double[]{1.0, 1.4, 1.9};
        if (companionStageDamageMul == null || companionStageDamageMul.length == 0)
            companionStageDamageMul = new double[]{1.0, 1.5, 2.2};
        // Anything under 200 ticks (10 s) goes back to 6000, not up to 200.
        if (autosaveIntervalTicks < 200) autosaveIntervalTicks = 6000;
        // An empty map counts as missing, so a file listing no treats gets the four defaults back.
        if (treats == null || treats.isEmpty()) treats = defaultTreats();
        if (treatHeal == null || treatHeal.isEmpty()) treatHeal = defaultTreatHeal();
    }

    private static ProgressionConfig createDefault() {
        ProgressionConfig c = new ProgressionConfig();
        c.treats = defaultTreats();
        c.treatHeal = defaultTreatHeal();
        return c;
    }

    private static Map<String, Integer> defaultTreats() {
        Map<String, Integer> m = new LinkedHashMap<>();
        m.put("treat_small", 250);
        m.put("treat_medium", 1000);
        m.put("treat_large", 4000);
        m.put("treat_feast", 15000);
        return m;
    }

    private static Map<String, Float> defaultTreatHeal() {
        Map<String, Float> m = new LinkedHashMap<>();
        m.put("treat_small", 4f);
        m.put("treat_medium", 8f);
        m.put("treat_large", 14f);
        m.put("treat_feast", 9999f); // soin complet
        return m;
    }

    /** XP d'une friandise (0 si inconnue). */
    public int treatXp(String id) {
        // An unknown id or a null map yields 0 XP. treatHeal does the same and yields 0 heal.
        Integer v = treats == null ? null : treats.get(id);
        return v == null ? 0 : v;
    }

    public float treatHeal(String id) {
        Float v = treatHeal == null ? null : treatHeal.get(id);
        return v == null ? 0f : v;
    }

    /** Santé d'un compagnon selon son stade et son niveau. */
    public double companionHealth(int stage, int level) {
        // A negative level counts as 0. Example: stage 1, level 10 gives (6.7 + 10 × 0.285) × 1.4
        // = 9.55 × 1.4 = 13.37.
        double base = companionBaseHealth + Math.max(0, level) * companionHealthPerLevel;
        return base * stageMul(companionStageHealthMul, stage);
    }

    public double companionDamage(int stage, int level) {
        // Example: stage 2, level 50 gives (1.27 + 50 × 0.033) × 2.2 = 2.92 × 2.2 = 6.424.
        double base = companionBaseDamage + Math.max(0, level) * companionDamagePerLevel;
        return base * stageMul(companionStageDamageMul, stage);
    }

    private static double stageMul(double[] arr, int stage) {
        if (arr == null || arr.length == 0) return 1.0;
        // The stage is clamped into the array: with three entries, stage 5 uses index 2 and stage
        // -1 uses index 0.
        return arr[Math.max(0, Math.min(arr.length - 1, stage))];
    }
}
