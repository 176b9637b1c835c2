/*
 * Holds the talent kits for every pet, keyed by pet id, as one lazily loaded shared instance read
 * from talents.json in the config directory. A file that is missing, unreadable or has no pets
 * falls back to the shipped resources: a base talents_default.json with one file per pet laid over
 * it. That result is written back unless the file existed but could not be parsed. A readable file
 * is kept, but pets absent from it are added from the shipped default and any kit lacking one of
 * the shipped signature effects is replaced whole, then saved. get and reload share the static
 * instance under the class lock.
 */
package com.evbeno.recraftpets.talent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evbeno.recraftpets.EvbenoPets;
import com.evbeno.recraftpets.platform.Platform;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TalentConfig {

    // Ligne d'un kit : nodes = rangs par niveau ; ascension = déblocages d'ascension.
    public static class Line {
        /**
         * Level-gated ranks; each node's level is compared with the pet's level.
         */
        public List<TalentNode> nodes = new ArrayList<>();
        /**
         * Ascension ranks; here a node's level is compared with the ascension rank, not the pet
         * level.
         */
        public List<TalentNode> ascension = new ArrayList<>();
    }

    /**
     * Keyed by pet id; a file whose map is null or empty is treated as having no kits and is
     * replaced by the default.
     */
    public Map<String, Line> pets = new LinkedHashMap<>();

    /**
     * Pretty printing writes saved files indented, one field per line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static TalentConfig instance;
    private static TalentConfig embedded;

    /**
     * Loads on first use; later calls return the same object until reload builds a new one.
     */
    public static synchronized TalentConfig get() {
        if (instance == null) load();
        return instance;
    }

    /**
     * Rebuilds the shared instance from the file, picking up edits and re-running the back-fill
     * from the shipped default.
     */
    public static synchronized void reload() { instance = null; load(); }

    /**
     * Returns null both for a null id and for an id with no kit.
     */
    public Line line(String petId) { return petId == null ? null : pets.get(petId); }

    /** Défaut embarqué. */
    public static synchronized TalentConfig embedded() {
        // Cached after the first call; when the resource is missing or unreadable an empty config
        // is cached instead, so the resource is not retried.
        if (embedded == null) {
            embedded = loadResourceDefault();
            if (embedded == null) embedded = new TalentConfig();
        }
        return embedded;
    }

    /**
     * Resolved on every call, so it follows whatever Platform.configDir returns at that moment.
     */
    private static Path file() {
        return Platform.configDir().resolve("recraftpets").resolve("talents.json");
    }

    private static void load() {
        Path f = file();
        TalentConfig cfg = null;
        // Set only when the file exists but fails to parse, so the fallback below leaves that
        // file's content on disk untouched.
        boolean unreadable = false;
        if (Files.exists(f)) {
            try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                cfg = GSON.fromJson(r, TalentConfig.class);
            } catch (Exception e) {
                EvbenoPets.LOGGER.error("[EvbenoPets] talents.json illisible, valeurs par defaut : {}", e.toString());
                unreadable = true;
            }
        }
        if (cfg == null || cfg.pets == null || cfg.pets.isEmpty()) {
            cfg = createDefault();
            // A missing file or one with no pets gets the default written out; an unparsable one
            // is kept as is.
            if (!unreadable) save(cfg);
        } else {
            // Rétro‑portage : ajoute les familiers manquants depuis le défaut embarqué.
            TalentConfig def = loadResourceDefault();
            // If the shipped resource is unavailable, the file's kits are used without any
            // back-fill.
            if (def != null && def.pets != null) {
                boolean changed = false;
                for (Map.Entry<String, Line> e : def.pets.entrySet()) {
                    Line mine = cfg.pets.get(e.getKey());
                    // A pet with no kit in the file takes the shipped line object as is.
                    if (mine == null) {
                        cfg.pets.put(e.getKey(), e.getValue());
                        changed = true;
                        continue;
                    }
                    // On remplace le kit si des signatures du défaut embarqué y manquent.
                    if (!signatures(mine).containsAll(signatures(e.getValue()))) {
                        // containsAll compares sets of signature effect keys: if the shipped kit
                        // has {ruse, foxfire} and the file's kit only {ruse}, the file's kit is
                        // dropped for the shipped one along with any edits to it; extra signatures
                        // in the file do not trigger replacement.
                        EvbenoPets.LOGGER.info("[EvbenoPets] talents.json: kit '{}' replaced by the shipped rework", e.getKey());
                        cfg.pets.put(e.getKey(), e.getValue());
                        changed = true;
                    }
                }
                // Written only when something was added or replaced, so an up-to-date file is not
                // rewritten.
                if (changed) save(cfg);
            }
        }
        instance = cfg;
    }

    /**
     * Collects the effect keys of signature nodes from both lists, skipping null lists, null nodes
     * and null keys; a null line yields an empty set, which any kit contains.
     */
    private static java.util.Set<String> signatures(Line l) {
        java.util.Set<String> out = new java.util.HashSet<>();
        if (l == null) return out;
        for (List<TalentNode> list : java.util.Arrays.asList(l.nodes, l.ascension)) {
            if (list == null) continue;
            for (TalentNode n : list) if (n != null && n.isSignature() && n.effect != null) out.add(n.effect);
        }
        return out;
    }

    /** Sauvegarde la config des talents. */
    public static void save(TalentConfig cfg) {
        // Errors are logged and swallowed, so callers cannot tell whether the write succeeded.
        try {
            // Creates the recraftpets folder first, since newBufferedWriter fails when the parent
            // directory is missing.
            Files.createDirectories(file().getParent());
            try (Writer w = Files.newBufferedWriter(file(), StandardCharsets.UTF_8)) {
                GSON.toJson(cfg, w);
            }
        } catch (Exception e) {
            EvbenoPets.LOGGER.error("[EvbenoPets] Echec d'ecriture de talents.json : {}", e.toString());
        }
    }

    /**
     * The shipped default is used only if it has at least one pet; otherwise a config holding only
     * the built-in kitsune kit is returned.
     */
    private static TalentConfig createDefault() {
        // Défaut livré avec le jar ; repli Java si la ressource manque.
        TalentConfig c = loadResourceDefault();
        if (c != null && c.pets != null && !c.pets.isEmpty()) return c;
        c = new TalentConfig();
        c.pets.put("kitsune", kitsune());
        return c;
    }

    /** Fusionne les fichiers talents/<id>.json (un par familier) sur la config de base. */
    private static void overlayPetFiles(TalentConfig c) {
        // Guards against a null pets map from the base JSON before per-pet files are added.
        if (c.pets == null) c.pets = new LinkedHashMap<>();
        // Only ids listed in PetKits.PET_IDS are looked up; a per-pet file replaces that pet's
        // whole line from the base, never merging node by node.
        for (String pet : PetKits.PET_IDS) {
            try (InputStream in = TalentConfig.class
                    .getResourceAsStream("/data/recraftpets/talents/" + pet + ".json")) {
                // A pet with no file keeps the base line, if any.
                if (in == null) continue;
                try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    Line l = GSON.fromJson(r, Line.class);
                    // A file without nodes is ignored even if it has ascension entries.
                    if (l != null && l.nodes != null && !l.nodes.isEmpty()) c.pets.put(pet, l);
                }
            } catch (Exception e) {
                // A bad file only skips that pet; the loop continues with the others.
                EvbenoPets.LOGGER.error("[EvbenoPets] talents/{}.json illisible : {}", pet, e.toString());
            }
        }
    }

    /** Charge la base puis tous les fichiers par familier au dessus (défaut livré + surcharges). */
    private static TalentConfig loadResourceDefault() {
        try (InputStream in = TalentConfig.class.getResourceAsStream("/data/recraftpets/talents_default.json")) {
            // A missing base resource returns null, so per-pet files are never read on their own.
            if (in == null) return null;
            TalentConfig c;
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                c = GSON.fromJson(r, TalentConfig.class);
            }
            if (c != null) overlayPetFiles(c);
            return c;
        } catch (Exception e) {
            EvbenoPets.LOGGER.error("[EvbenoPets] talents_default.json (ressource) illisible : {}", e.toString());
            // Any read or parse failure also yields null, which callers treat like a missing
            // resource.
            return null;
        }
    }

    // ----- helpers kits -----
    private static TalentNode attr(int lvl, String id, String name, String attribute, double v, String op, String target) {
        // Builder for attribute nodes; op is kept as given and TalentStats.addAttr sorts it into
        // its add or mult slot.
        return new TalentNode(lvl, id, name, "ATTRIBUTE", attribute, v, op, target, false);
    }
    private static TalentNode eff(int lvl, String id, String name, String effect, double amp) {
        // The value is the effect amplifier, always aimed at the player; 0 gives the first level
        // of the effect.
        return new TalentNode(lvl, id, name, "MOB_EFFECT", effect, amp, "add", "PLAYER", false);
    }
    private static TalentNode stat(int lvl, String id, String name, String type, double v, String target) {
        // For flat stat types the effect key is empty because TalentEngine.apply reads only the
        // value.
        return new TalentNode(lvl, id, name, type, "", v, "add", target, false);
    }
    private static TalentNode sig(int lvl, String id, String name, String sigId) {
        // Signature nodes carry their key in effect; TalentEngine.apply records them before
        // checking target or deployed, so COMPANION and true here do not filter them.
        return new TalentNode(lvl, id, name, "SIGNATURE", sigId, 0, "add", "COMPANION", true);
    }

    // ===================================================================== //
    // KIT — KITSUNE (repli Java si la ressource embarquée manque)           //
    // ===================================================================== //
    private static Line kitsune() {
        // Built-in kit used only when the shipped talents_default.json gives no pets; the two
        // lists mirror the fields of Line.
        Line l = new Line();

        // ---- Rangs par niveau (5→100) ----
        l.nodes.add(attr(5, "griffes", "Griffes aiguisées", "attack_damage", 0.05, "mult", "BOTH"));
        l.nodes.add(eff(10, "oeil", "Œil du renard", "night_vision", 0));
        l.nodes.add(stat(15, "precision1", "Précision I", "CRIT_CHANCE", 0.04, "BOTH"));
        l.nodes.add(eff(20, "bond", "Bond", "jump_boost", 0));
        l.nodes.add(sig(25, "ruse", "Ruse", "ruse"));
        l.nodes.add(stat(30, "esquive1", "Esquive I", "EVASION", 0.03, "BOTH"));
        l.nodes.add(attr(35, "frappe", "Frappe rapide", "attack_speed", 0.08, "mult", "BOTH"));
        l.nodes.add(attr(40, "fortune", "Fortune", "luck", 1.0, "add", "PLAYER"));
        l.nodes.add(stat(45, "precision2", "Précision II", "CRIT_CHANCE", 0.04, "BOTH"));
        l.nodes.add(sig(50, "foxfire", "Feux-follets", "foxfire"));
        l.nodes.add(stat(55, "cruaute1", "Cruauté I", "CRIT_DAMAGE", 0.15, "BOTH"));
        l.nodes.add(eff(60, "braise", "Peau de braise", "fire_resistance", 0));
        l.nodes.add(stat(65, "esquive2", "Esquive II", "EVASION", 0.03, "BOTH"));
        l.nodes.add(stat(70, "volvie", "Vol de vie", "LIFESTEAL", 0.04, "BOTH"));
        l.nodes.add(sig(75, "foxfire_ch", "Feu-follet enchaîné", "foxfire_chain"));
        l.nodes.add(eff(80, "celerite", "Célérité", "speed", 0));
        l.nodes.add(stat(85, "precision3", "Précision III", "CRIT_CHANCE", 0.04, "BOTH"));
        l.nodes.add(attr(90, "vigueur", "Vigueur du renard", "max_health", 2.0, "add", "BOTH"));
        l.nodes.add(stat(95, "cruaute2", "Cruauté II", "CRIT_DAMAGE", 0.15, "BOTH"));
        l.nodes.add(sig(100, "danse", "Danse spectrale", "spectral_dance"));

        // ---- Chemin d'Ascension (un rang par ascension, 1→9) ----
        l.ascension.add(stat(1, "q_braise", "Queue de Braise", "EVASION", 0.02, "BOTH"));
        l.ascension.add(sig(2, "q_foudre", "Queue de Foudre", "foxfire_plus"));
        l.ascension.add(sig(3, "q_givre", "Queue de Givre", "foxfire_slow"));
        l.ascension.add(attr(4, "q_vent", "Queue de Vent", "movement_speed", 0.05, "mult", "BOTH"));
        l.ascension.add(stat(5, "q_or", "Queue d'Or", "XP_MULT", 0.10, "PLAYER"));
        l.ascension.add(stat(6, "q_sang", "Queue de Sang", "LIFESTEAL", 0.03, "BOTH"));
        l.ascension.add(sig(7, "q_ombre", "Queue d'Ombre", "ruse_cd"));
        l.ascension.add(sig(8, "q_stellaire", "Queue Stellaire", "foxfire_plus"));
        l.ascension.add(attr(9, "q_neuvieme", "Neuvième Queue", "attack_damage", 0.10, "mult", "BOTH"));

        // ---- Stade requis : 1 dès le niveau 40, 2 dès le niveau 60 ----
        for (TalentNode n : l.nodes) n.stage = n.level >= 60 ? 2 : n.level >= 40 ? 1 : 0;
        // The loop above sets stage on level ranks only: below 40 gives 0, 40 to 59 gives 1, and
        // 60 and up gives 2. So Fortune at level 40 needs stage 1 and Peau de braise at 60 needs
        // stage 2, while ascension nodes keep stage 0.
        return l;
    }
}
