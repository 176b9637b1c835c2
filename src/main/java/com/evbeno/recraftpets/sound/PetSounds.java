package com.evbeno.recraftpets.sound;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.evbeno.recraftpets.EvbenoPets;
import com.evbeno.recraftpets.platform.Platform;
import com.evbeno.recraftpets.registry.ModSounds;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Table des sons des compagnons.
 *
 * La table est lue dans {@code config/recraftpets/vanilla_voices.json} (copiée depuis celle
 * du mod si elle est absente). On peut y mettre n'importe quel son du registre, y compris
 * vanilla (ex. {@code entity.cat.purr}). Un nom absent du registre retombe sur le son d'origine.
 *
 * {@code vanillaOnly} indique de s'en tenir aux sons vanilla.
 */
public final class PetSounds {
    /**
     * Gson builds this through its no-arg constructor, so keys missing from the file keep these
     * defaults: vanillaOnly stays true and the maps stay empty.
     */
    private static final class Table {
        boolean vanillaOnly = true;
        Map<String, Map<String, String>> voices = Map.of();
        Map<String, String> abilities = Map.of();
        Map<String, String> shared = Map.of();
        /** Volume par compagnon ou compétence, ex. {@code "saphir": 1.4} ou {@code "saphir.dash": 2}. */
        Map<String, Double> volume = Map.of();
    }

    /**
     * Volume multiplicatif d'un son, selon la clé {@code volume} de la table. Toujours au moins
     * 0 : une valeur négative fait taire le son. Clé inconnue = 1.
     */
    public static float volume(String key) {
        if (key == null) return 1f;
        Double v = TABLE.volume.get(key);
        return v == null ? 1f : (float) Math.max(0, v);
    }

    /** Volume d'un son de compétence, d'après {@code volume} dans la table, clé {@code petId.key}. */
    public static float abilityVolume(String petId, String key) {
        // Same clamping rule as volume(), keyed on the joined "petId.key": "saphir" and "dash"
        // look up "saphir.dash".
        Double v = TABLE.volume.get(petId + "." + key);
        return v == null ? 1f : (float) Math.max(0, v);
    }

    public static boolean vanillaOnly() {
        return TABLE.vanillaOnly;
    }

    /** petId.compétence → identifiant de son du mod (section {@code abilities} de sound_ids.json). */
    private static final Map<String, String> ABILITY_IDS = loadAbilityIds();

    private static Map<String, String> loadAbilityIds() {
        try (InputStream in = PetSounds.class.getResourceAsStream("/data/recraftpets/sound_ids.json")) {
            // A missing resource, a missing "abilities" section or any parse error all give an
            // empty map, and modAbility() then always returns null.
            if (in == null) return Map.of();
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!root.has("abilities")) return Map.of();
            JsonObject a = root.getAsJsonObject("abilities");
            Map<String, String> m = new java.util.HashMap<>();
            for (String k : a.keySet()) m.put(k, a.get(k).getAsString());
            return m;
        } catch (Exception e) {
            return Map.of();
        }
    }

    private static net.minecraft.class_3414 modSound(String id) {
        if (id == null) return null;
        var holder = ModSounds.byName(id);
        // A name that is registered but not yet bound counts as absent, just like an unknown one.
        return holder != null && holder.isBound() ? holder.get() : null;
    }

    /** Son du mod {@code petId_event}, ou {@code null} s'il n'est pas enregistré. */
    public static net.minecraft.class_3414 modVoice(String petId, String event) {
        if (petId == null || event == null) return null;
        return modSound(petId + "_" + event);
    }

    /** Son du mod d'une compétence, ou {@code null} s'il n'existe pas. */
    public static net.minecraft.class_3414 modAbility(String petId, String key) {
        if (petId == null || key == null) return null;
        return modSound(ABILITY_IDS.get(petId + "." + key));
    }

    /** Son de la table {@code shared} pour un événement commun à tous les compagnons. */
    public static net.minecraft.class_3414 forEvent(String event) {
        return event == null ? null : resolve(TABLE.shared.get(event));
    }

    /**
     * Static fields initialise in source order, so load() runs before WARNED is assigned and must
     * not go through resolve().
     */
    private static final Table TABLE = load();
    private static final java.util.Set<String> WARNED = new java.util.HashSet<>();

    private PetSounds() {
    }

    private static Table load() {
        java.nio.file.Path cfg =
                Platform.configDir().resolve("recraftpets").resolve("vanilla_voices.json");
        try {
            // A file that exists but parses to null, such as an empty one, falls through to the
            // bundled table below.
            if (Files.isRegularFile(cfg)) {
                try (Reader r = Files.newBufferedReader(cfg, StandardCharsets.UTF_8)) {
                    Table t = new Gson().fromJson(r, new TypeToken<Table>() {
                    }.getType());
                    if (t != null) {
                        return t;
                    }
                }
            }
        } catch (Exception ex) {
            EvbenoPets.LOGGER.warn("config/recraftpets/vanilla_voices.json illisible, table du mod utilisee", ex);
        }
        // Si la config manque, on y copie la table du mod pour la rendre éditable.
        try (InputStream in = PetSounds.class.getResourceAsStream("/data/recraftpets/vanilla_voices.json")) {
            if (in == null) {
                return new Table();
            }
            byte[] raw = in.readAllBytes();
            try {
                // An existing user file is never overwritten, even when it could not be read. A
                // failed write only loses the editable copy.
                if (!Files.isRegularFile(cfg)) {
                    Files.createDirectories(cfg.getParent());
                    Files.write(cfg, raw);
                }
            } catch (Exception ignored) {
                // dossier config non accessible : on joue depuis la table embarquée.
            }
            Table t = new Gson().fromJson(new String(raw, StandardCharsets.UTF_8),
                    new TypeToken<Table>() {
                    }.getType());
            return t != null ? t : new Table();
        } catch (Exception ex) {
            EvbenoPets.LOGGER.warn("vanilla_voices.json illisible, les sons du mod sont utilises tels quels", ex);
            return new Table();
        }
    }

    /** Son à substituer au cri vanilla de {@code event}, ou {@code null} pour garder l'original. */
    public static net.minecraft.class_3414 forPet(String petId, String event) {
        if (event == null) {
            return null;
        }
        Map<String, String> voice = petId == null ? null : TABLE.voices.get(petId);
        String name = voice == null ? null : voice.get(event);
        // The pet's own entry wins. The shared table is the fallback for every pet, including a
        // null petId.
        if (name == null) {
            name = TABLE.shared.get(event);
        }
        return resolve(name);
    }

    /** Son substitué d'un son de compétence, indexé par {@code "petId.key"}. */
    public static net.minecraft.class_3414 forAbility(String petId, String key) {
        return petId == null || key == null ? null : resolve(TABLE.abilities.get(petId + "." + key));
    }

    /**
     * Only per-pet voices count here, so an event covered only by the shared table gives false.
     */
    public static boolean hasVoice(String petId, String event) {
        Map<String, String> voice = petId == null ? null : TABLE.voices.get(petId);
        return voice != null && voice.get(event) != null;
    }

    /**
     * Identifiant de son ({@code minecraft:} implicite) → son enregistré. Un nom absent du
     * registre retombe sur {@code null} (son d'origine) avec un seul avertissement par nom.
     */
    private static net.minecraft.class_3414 resolve(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        net.minecraft.class_3414 sound;
        // Any RuntimeException from building or looking up the name is treated like an unknown
        // name.
        try {
            sound = net.minecraft.class_7923.field_41172
                    .method_10223(new net.minecraft.class_2960(name));
        } catch (RuntimeException ex) {
            sound = null;
        }
        // WARNED.add is false for a name already seen, so each bad name is logged once.
        if (sound == null && WARNED.add(name)) {
            EvbenoPets.LOGGER.warn("vanilla_voices.json : l'evenement sonore '{}' n'existe pas", name);
        }
        return sound;
    }
}
