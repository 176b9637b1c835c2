package com.evbeno.recraftpets.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evbeno.recraftpets.EvbenoPets;
import com.evbeno.recraftpets.platform.Platform;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Table des ancres corrigees (data/recraftpets/rig_overrides.json) par modele : selle et gueule.
 *  Une copie dans le dossier de config peut les surcharger modele par modele. */
public final class RigOverrides {
    private RigOverrides() {}

    /** Marqueur exige dans la copie de config ; sans lui, elle est ignoree. */
    public static final String TUNED_MARKER = "_tuned";

    /** Une ancre : os porteur et position (at, ou anchor a defaut). */
    public static final class Point { public String bone; public double[] at; public double[] anchor;
        /** Echelle du cavalier assis sur ce modele ; null si non reglee. */
        public Double riderScale;
        /**
         * When both at and anchor are set, at wins.
         */
        double[] value() { return at != null ? at : anchor; }
    }

    /**
     * The Map.of() defaults cannot be written to; mutable() replaces them with LinkedHashMaps once
     * parsed.
     */
    private static final class File { Map<String, Point> seat = Map.of(); Map<String, Point> mouth = Map.of(); }

    /** Table du mod, surchargee modele par modele par la copie de config. */
    private static final File DATA = load();
    /** Gueules telles que chargees (table du mod + config), sans les greffes ulterieures de setMouth. */
    private static final Map<String, Point> LOADED_MOUTH =
            new LinkedHashMap<>(DATA.mouth);

    /**
     * Applied per coordinate: one value beyond ±160, or one that is not finite, drops the whole
     * entry.
     */
    private static final double ANCHOR_LIMIT = 160.0;

    /** La selle en ESPACE .geo, ou null : absent de la table = le manifeste du modele tranche. */
    public static double[] seat(String model) {
        Point p = DATA.seat.get(model);
        return p == null ? null : p.value();
    }
    /** Os qui porte la selle, ou null. */
    public static String seatBone(String model) { Point p = DATA.seat.get(model); return p == null ? null : p.bone; }
    /** Echelle du cavalier assis sur ce modele, bornee a [0.1, 1] ; 1 si non reglee. */
    public static float riderScale(String model) {
        Point p = model == null ? null : DATA.seat.get(model);
        if (p == null || p.riderScale == null || !Double.isFinite(p.riderScale)) return 1f;
        // The scale is clamped, so 0.05 becomes 0.1 and 2.5 becomes 1.
        return (float) Math.max(0.1, Math.min(1.0, p.riderScale));
    }
    /** La bouche en ESPACE .geo, ou null : ABSENT DE LA TABLE = le manifeste du modele tranche. */
    public static double[] mouth(String model) {
        Point p = DATA.mouth.get(model);
        return p == null ? null : p.value();
    }
    /** Os qui porte la gueule, ou null. */
    public static String mouthBone(String model) { Point p = DATA.mouth.get(model); return p == null ? null : p.bone; }

    /** Gueule telle que chargee, sans les greffes de setMouth ; mouth()/mouthBone() les incluent. */
    public static double[] loadedMouth(String model) {
        Point p = LOADED_MOUTH.get(model);
        return p == null ? null : p.value();
    }
    /** Os de la gueule telle que chargee, sans les greffes de setMouth. */
    public static String loadedMouthBone(String model) { Point p = LOADED_MOUTH.get(model); return p == null ? null : p.bone; }

    /** Greffe une gueule en memoire, sans toucher aux fichiers. */
    public static synchronized void setMouth(String model, String bone, double[] at) {
        // Only the first three values of at are kept. A null model or a shorter array does
        // nothing.
        if (model == null || at == null || at.length < 3) return;
        if (!(DATA.mouth instanceof HashMap)) DATA.mouth = new HashMap<>(DATA.mouth);
        Point p = new Point();
        p.bone = bone;
        // Copied so that later changes to the caller's array do not move the stored mouth.
        p.at = new double[]{at[0], at[1], at[2]};
        // LOADED_MOUTH is a separate copy, so loadedMouth still returns the loaded point.
        DATA.mouth.put(model, p);
    }

    /** Table du mod + config greffée modèle par modèle, ancres hors portée écartées à chaque étage. */
    private static File load() {
        // Each level is filtered before merging, so an out-of-range config entry leaves the
        // shipped entry in place.
        File base = fix(shipped());
        File ovr = config();
        if (ovr != null) {
            fix(ovr);
            merge(base.seat, ovr.seat);
            merge(base.mouth, ovr.mouth);
        }
        return base;
    }

    /** La table du mod seule. */
    private static File shipped() {
        try (var in = RigOverrides.class.getResourceAsStream("/data/recraftpets/rig_overrides.json")) {
            // A missing bundled table gives empty tables, and nothing is logged.
            if (in == null) return mutable(new File());
            File f = new com.google.gson.Gson().fromJson(
                    new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8),
                    new TypeToken<File>() {}.getType());
            return mutable(f == null ? new File() : f);
        } catch (Exception e) { EvbenoPets.LOGGER.error("rig_overrides.json illisible : {}", e.toString()); return mutable(new File()); }
    }

    /** config/recraftpets/rig_overrides.json, ou null s'il est absent, illisible ou sans marqueur
     *  "_tuned". */
    private static File config() {
        Path cfg = configPath();
        // A missing config file is normal and is not logged.
        if (!java.nio.file.Files.isRegularFile(cfg)) return null;
        try (var r = java.nio.file.Files.newBufferedReader(cfg, StandardCharsets.UTF_8)) {
            com.google.gson.JsonElement root = com.google.gson.JsonParser.parseReader(r);
            // A root that is not an object counts as no override.
            if (root == null || !root.isJsonObject()) return null;
            com.google.gson.JsonObject obj = root.getAsJsonObject();
            // Only the presence of the marker is checked, not its value.
            if (!obj.has(TUNED_MARKER)) {
                EvbenoPets.LOGGER.info("[EvbenoPets] {} has no \"{}\" marker: stale copy of an older shipped table, ignored. The shipped seats and mouths apply.", cfg, TUNED_MARKER);
                return null;
            }
            File f = new Gson().fromJson(obj, new TypeToken<File>() {}.getType());
            return f == null ? null : mutable(f);
        } catch (Exception e) {
            EvbenoPets.LOGGER.warn("config/recraftpets/rig_overrides.json illisible, table du mod utilisee", e);
            return null;
        }
    }

    public static Path configPath() { return Platform.configDir().resolve("recraftpets").resolve("rig_overrides.json"); }

    /** L'override écrase la table modèle par modèle ; sans os ou sans riderScale, il garde ceux de
     *  la table. */
    private static void merge(Map<String, Point> into, Map<String, Point> over) {
        for (Map.Entry<String, Point> e : over.entrySet()) {
            Point o = e.getValue();
            // Entries that are null, or that have neither at nor anchor, are skipped, so the table
            // entry stays.
            if (o == null || o.value() == null) continue;
            Point b = into.get(e.getKey());
            if (b != null) {
                if (o.bone == null || o.bone.isEmpty()) o.bone = b.bone;  // ancre seule : l'os de la table reste
                if (o.riderScale == null) o.riderScale = b.riderScale;    // l'échelle de la table reste
            }
            // The override's own Point is stored; the lines above may fill in its bone and
            // riderScale.
            into.put(e.getKey(), o);
        }
    }

    private static File mutable(File f) {
        // A null map from the JSON becomes an empty one. The copy keeps key order and accepts
        // writes.
        f.seat = f.seat == null ? new LinkedHashMap<>() : new LinkedHashMap<>(f.seat);
        f.mouth = f.mouth == null ? new LinkedHashMap<>() : new LinkedHashMap<>(f.mouth);
        return f;
    }
    private static File fix(File f) {
        mutable(f);
        // A null entry passes this filter and stays in the map.
        f.seat.entrySet().removeIf(e -> tooFar(e.getKey(), "selle", e.getValue() == null ? null : e.getValue().value()));
        f.mouth.entrySet().removeIf(e -> tooFar(e.getKey(), "gueule", e.getValue() == null ? null : e.getValue().value()));
        return f;
    }
    private static boolean tooFar(String model, String what, double[] v) {
        if (v == null) return false;
        for (double d : v) if (!Double.isFinite(d) || Math.abs(d) > ANCHOR_LIMIT) {
            EvbenoPets.LOGGER.warn("[EvbenoPets] Ancre de {} hors de portee pour {} ({}) : reglage ignore, le manifeste du modele reprend la main.", what, model, Arrays.toString(v));
            return true;
        }
        return false;
    }
}
