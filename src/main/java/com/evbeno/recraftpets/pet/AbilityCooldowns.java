package com.evbeno.recraftpets.pet;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evbeno.recraftpets.EvbenoPets;
import com.evbeno.recraftpets.platform.Platform;

import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cooldowns des capacités, par familier et par touche.
 *
 * <p>La table est lue depuis {@code config/recraftpets/cooldowns.json} ; si ce fichier est
 * absent ou illisible, la table du mod est utilisée.
 *
 * <p>Le fichier est créé au premier lancement à partir de la table du mod. Une clé absente ne
 * désactive jamais une capacité : elle retombe sur la ligne {@code default}, puis sur une
 * valeur fixe.
 *
 * <p>Clé: [familier][touche], en secondes.
 */
public final class AbilityCooldowns {

    /**
     * The table is read once, when the class initialises. Editing the file takes effect only after
     * a restart.
     */
    private static final Map<String, Map<String, Double>> TABLE = load();

    private AbilityCooldowns() {}

    /** Cooldown de {@code key} pour {@code petId}, en ticks. */
    public static int ticks(String petId, String key) {
        // Seconds convert at 20 ticks each. Example: 0.33 s gives 6.6, which rounds to 7 ticks.
        return (int) Math.round(seconds(petId, key) * 20.0);
    }

    /**
     * The lookup order is the pet's row, then the "default" row, then a fixed 7 s for "R" and 16 s
     * for any other key. Negative values clamp to 0.
     */
    public static double seconds(String petId, String key) {
        Double v = lookup(petId, key);
        if (v != null) return Math.max(0, v);
        v = lookup("default", key);
        if (v != null) return Math.max(0, v);
        // Rien dans la table : valeurs par défaut.
        return "R".equals(key) ? 7 : 16;
    }

    private static Double lookup(String pet, String key) {
        // A null pet or key falls through to the next level. A null key ends at the fixed 16 s.
        if (pet == null || key == null) return null;
        var row = TABLE.get(pet);
        return row == null ? null : row.get(key);
    }

    private static Map<String, Map<String, Double>> load() {
        Path cfg = Platform.configDir().resolve("recraftpets")
                .resolve("cooldowns.json");
        try {
            if (Files.isRegularFile(cfg)) {
                try (Reader r = Files.newBufferedReader(cfg, StandardCharsets.UTF_8)) {
                    Map<String, Object> raw = new Gson().fromJson(r,
                            new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
                    // A file that parses to null falls through to the mod table.
                    if (raw != null) return rows(raw);
                }
            }
        } catch (Exception e) {
            EvbenoPets.LOGGER.warn("config/recraftpets/cooldowns.json illisible, table du mod utilisee", e);
        }
        // Table du mod (et repli si la config est absente ou cassée).
        try (InputStream in = AbilityCooldowns.class.getResourceAsStream(
                "/data/recraftpets/cooldowns.json")) {
            // Without the mod resource the table is empty, and every lookup uses the fixed
            // defaults.
            if (in == null) return Map.of();
            byte[] bytes = in.readAllBytes();
            // Copie la table du mod dans la config si celle-ci n'existe pas encore.
            try {
                // An existing config is never overwritten, even one that failed to parse above.
                if (!Files.isRegularFile(cfg)) {
                    Files.createDirectories(cfg.getParent());
                    Files.write(cfg, bytes);
                }
            } catch (Exception ignored) { /* non critique : on lit quand même la table du mod */ }
            Map<String, Object> raw = new Gson().fromJson(
                    new String(bytes, StandardCharsets.UTF_8),
                    new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
            return raw == null ? Map.of() : rows(raw);
        } catch (Exception e) {
            EvbenoPets.LOGGER.error("cooldowns.json illisible : {}", e.toString());
            return Map.of();
        }
    }

    private static Map<String, Map<String, Double>> rows(Map<String, Object> raw) {
        Map<String, Map<String, Double>> out = new LinkedHashMap<>();
        for (var e : raw.entrySet()) {
            // Entries that are not objects are skipped, as are non-numeric values and rows left
            // empty. Keys are kept as strings.
            if (!(e.getValue() instanceof Map<?, ?> m)) continue;
            Map<String, Double> row = new LinkedHashMap<>();
            for (var k : m.entrySet()) {
                if (k.getValue() instanceof Number n) {
                    row.put(String.valueOf(k.getKey()), n.doubleValue());
                }
            }
            if (!row.isEmpty()) out.put(e.getKey(), row);
        }
        return out;
    }
}
