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
 * Tables de tirage par œuf (probabilités par rareté), seuil de pitié, vitrine d'essence,
 * chances cosmétiques éventuelles. GSON, rechargeable.
 */
public class GachaConfig {

    /** Un œuf : nom affiché + poids par rareté (non nécessairement normalisés). */
    public static class EggTier {
        public String displayName;
        public Map<String, Double> weights = new LinkedHashMap<>();
        public EggTier() {}
        public EggTier(String displayName, Map<String, Double> weights) {
            this.displayName = displayName;
            this.weights = weights;
        }
    }

    /** Œufs disponibles, par identifiant. */
    public Map<String, EggTier> eggs = new LinkedHashMap<>();

    /** Seuil de pitié (nombre de tirages). Une valeur inférieure à 1 est remplacée par 50. */
    public int pityThreshold = 50;

    /** Essence obtenue quand un doublon est tiré, selon la rareté de l'espèce. */
    public Map<String, Integer> dupeEssence = new LinkedHashMap<>();

    public double shinyChance = 0.01;
    public double variantChance = 0.15;

    /** Vitrine d'essence. Clé = article (treat_small, treat_medium, egg_commun, egg_rare,
     *  egg_mystere, egg_mythique). Valeur = coût en essence. */
    public Map<String, Integer> essenceShop = new LinkedHashMap<>();

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static GachaConfig instance;

    /**
     * Loads lazily on the first call. The class lock keeps two threads from loading at the same
     * time.
     */
    public static synchronized GachaConfig get() {
        if (instance == null) load();
        return instance;
    }

    /**
     * The instance is cleared before loading, so get() afterwards sees only the new file. load
     * always assigns an instance, falling back to defaults if needed.
     */
    public static synchronized void reload() {
        instance = null;
        load();
    }

    private static Path file() {
        return Platform.configDir().resolve("recraftpets").resolve("gacha.json");
    }

    private static void load() {
        Path f = file();
        GachaConfig cfg = null;
        boolean unreadable = false;
        if (Files.exists(f)) {
            try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                // An empty file makes fromJson return null, which falls through to the defaults
                // below.
                cfg = GSON.fromJson(r, GachaConfig.class);
            } catch (Exception e) {
                EvbenoPets.LOGGER.error("[EvbenoPets] gacha.json illisible, valeurs par defaut : {}", e.toString());
                unreadable = true;
            }
        }
        if (cfg == null) {
            cfg = createDefault();
            // If the file exists but fails to parse, it is left untouched so hand edits can still
            // be repaired. The defaults then live only in memory.
            if (!unreadable) save(cfg);
        }
        // Only added shop entries trigger a rewrite. Clamped pity or chances stay out of range in
        // the file but are corrected in memory. The defaults already hold the full shop, so an
        // unreadable file is never overwritten here.
        if (cfg.normalize()) save(cfg); // réécrit si des entrées manquantes ont été ajoutées
        instance = cfg;
    }

    /**
     * Not synchronized. Write errors are logged and swallowed, and the caller is not told.
     */
    public static void save(GachaConfig cfg) {
        try {
            Files.createDirectories(file().getParent());
            try (Writer w = Files.newBufferedWriter(file(), StandardCharsets.UTF_8)) {
                GSON.toJson(cfg, w);
            }
        } catch (Exception e) {
            EvbenoPets.LOGGER.error("[EvbenoPets] Echec d'ecriture de gacha.json : {}", e.toString());
        }
    }

    /** Garantit des maps non nulles et des valeurs sensées. @return true si la vitrine a été complétée. */
    private boolean normalize() {
        if (eggs == null) eggs = new LinkedHashMap<>();
        if (dupeEssence == null) dupeEssence = new LinkedHashMap<>();
        if (essenceShop == null) essenceShop = new LinkedHashMap<>();
        boolean shopChanged = false;
        // Entrées de vitrine manquantes : on les comble sans écraser une valeur existante.
        for (Map.Entry<String, Integer> e : defaultEssenceShop().entrySet()) {
            // A key present with a null value is also filled and counts as a change.
            if (essenceShop.putIfAbsent(e.getKey(), e.getValue()) == null) shopChanged = true;
        }
        if (pityThreshold < 1) pityThreshold = 50;
        // Clamped to [0, 1]: 1.5 becomes 1.0 and -0.2 becomes 0.0.
        shinyChance = Math.max(0D, Math.min(1D, shinyChance));
        variantChance = Math.max(0D, Math.min(1D, variantChance));
        return shopChanged;
    }

    /** Tables par défaut. */
    private static GachaConfig createDefault() {
        GachaConfig c = new GachaConfig();
        c.pityThreshold = 50;

        c.eggs.put("commun", new EggTier("§fŒuf Commun",
                weights(70, 25, 5, 0, 0)));
        c.eggs.put("rare", new EggTier("§bŒuf Rare",
                weights(40, 35, 20, 4.5, 0.5)));
        c.eggs.put("mythique", new EggTier("§cŒuf Mythique",
                weights(0, 30, 45, 20, 5)));
        c.eggs.put("mystere", new EggTier("§dŒuf Mystere",
                weights(58.38, 27.58, 11.16, 2.41, 0.46)));

        // Essence quand un doublon sort, selon la rareté de l'espèce.
        c.dupeEssence.put("COMMUN", 10);
        c.dupeEssence.put("RARE", 25);
        c.dupeEssence.put("EPIQUE", 60);
        c.dupeEssence.put("LEGENDAIRE", 150);
        c.dupeEssence.put("MYTHIQUE", 400);

        // Vitrine : coût en essence → friandise/œuf.
        c.essenceShop = defaultEssenceShop();
        return c;
    }

    /**
     * Builds a fresh map on every call, so a merged or edited shop never shares a map with these
     * defaults.
     */
    private static Map<String, Integer> defaultEssenceShop() {
        Map<String, Integer> m = new LinkedHashMap<>();
        m.put("treat_small", 156);
        m.put("treat_medium", 500);
        m.put("egg_commun", 1000);
        m.put("egg_rare", 2000);
        m.put("egg_mystere", 2000);
        m.put("egg_mythique", 3000);
        return m;
    }

    /**
     * The argument order fixes the key order COMMUN, RARE, EPIQUE, LEGENDAIRE, MYTHIQUE. These are
     * the same upper-case names used in dupeEssence.
     */
    private static Map<String, Double> weights(double commun, double rare, double epique,
                                               double legendaire, double mythique) {
        Map<String, Double> m = new LinkedHashMap<>();
        m.put("COMMUN", commun);
        m.put("RARE", rare);
        m.put("EPIQUE", epique);
        m.put("LEGENDAIRE", legendaire);
        m.put("MYTHIQUE", mythique);
        return m;
    }
}
