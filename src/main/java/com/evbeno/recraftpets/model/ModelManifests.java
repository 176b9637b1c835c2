package com.evbeno.recraftpets.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evbeno.recraftpets.EvbenoPets;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Index des manifestes de modele embarques (data/recraftpets/model_manifests.json), par nom de modele. */
public final class ModelManifests {
    private ModelManifests() {}

    // ---- DTOs : miroirs des cles JSON, champs lus par reflexion Gson ----
    public static final class Manifest {
        /**
         * Gson runs the no-argument constructor, so a key absent from the JSON keeps its initial
         * value: null, false, 0, or the defaults below.
         */
        public String name, kind, family, stage, geometry;
        public Texture texture;
        public String glowmask, renderType;
        public boolean tintable, rideable;
        public Seat seat; public Mouth mouth; public Bite bite;
        /** Visee du regard ; null si le modele n'en a pas. */
        public Gaze gaze;
        public Frame frame;
        public double scale = 1.0;
        public List<Animation> animations = List.of();
        /** Ancres de particules nommees. */
        public List<Anchor> particles = List.of();
        public List<Cue> cues = List.of();
        /** Membranes du modele. */
        public List<Membrane> membranes = List.of();
        /** Texture ou pointent les UV des membranes, distincte de celle du corps, ou null. */
        public String membraneTexture;

        public boolean isSummon() { return "summon".equals(kind); }
        public boolean isBoss() { return "boss".equals(kind); }
        /**
         * A manifest without kind counts as a familiar. Kind comparisons are exact and
         * case-sensitive.
         */
        public boolean isFamiliar() { return kind == null || "familiar".equals(kind); }

        /** Instant d'effet (s) d'un cue, -1 si absent. */
        public double cue(String clip, String id) {
            // The first cue matching both clip and id wins. A cue whose at is negative reads the
            // same as an absent one.
            for (Cue c : cues) if (c.clip != null && c.clip.equals(clip) && c.id != null && c.id.equals(id)) return c.at;
            return -1;
        }

        /** Instant d'effet (tics) d'un cue, -1 si absent. */
        public int cueTicks(String clip, String id) {
            double s = cue(clip, id);
            // Twenty ticks per second, rounded: 0.53 s gives 10.6, so 11 ticks. The -1 for an
            // absent cue passes through unchanged.
            return s < 0 ? -1 : (int) Math.round(s * 20.0);
        }

        /** Le modele a-t-il cette animation ? */
        public boolean hasClip(String clip) {
            for (Animation a : animations) if (a.name != null && a.name.equals(clip)) return true;
            return false;
        }

        /** L'animation nommee, ou null. */
        public Animation animation(String clip) {
            for (Animation a : animations) if (a.name != null && a.name.equals(clip)) return a;
            return null;
        }
    }

    public static final class Cue { public String id, clip; public String bone; public double at; }

    /** Ancre de particules nommee. */
    public static final class Anchor {
        public String id, bone;
        public double[] anchor = new double[3];
        /** Rayon de dispersion. */
        public double radius;
        public String plane;
        public String shape;
        public String colour;
        public double density;
    }

    /** Sommet d'une membrane : os porteur et position. */
    public static final class Corner { public String bone; public double[] at = new double[3]; }

    /** Membrane : sommets portes par des os, et rectangle UV dans la texture. */
    public static final class Membrane {
        public String id, material, hem;
        public List<Corner> corners = List.of();
        public Uv uv;
    }

    public static final class Uv { public double u0, v0, u1, v1; }

    public static final class Texture { public String file; public int width, height; }
    public static final class Animation { public String name, id, category; public double length; public boolean loop; }
    /** Selle : os porteur et ancrage. */
    public static final class Seat { public String bone; public double[] anchor = new double[3]; public String pose; public String note; }
    /** Bouche : os porteur et point de sortie. */
    public static final class Mouth { public String bone; public double[] at = new double[3]; }
    /** Regard : os de l'oeil, chaine du cou, limites en yaw/pitch, part de convergence, et suivi par paire. */
    public static final class Gaze { public String bone; public double[] at; public List<String> neck = List.of();
        public double yaw, pitch, share; public List<String> pair = List.of(); public double pairShare; public double[] pairLag;
        /**
         * A missing array, or an index outside it, gives no lag.
         */
        public double pairLag(int i) { return pairLag == null || i < 0 || i >= pairLag.length ? 0 : pairLag[i]; }
        /** Part de la i-ème des n entrées ; les parts croissent avec i et se somment à share. */
        public double segmentShare(int i, int n) {
            if (n <= 0) return 0;
            // The weights are triangular. With n = 3 and share = 0.6 the divisor is 6, giving 0.1,
            // 0.2 and 0.3, which sum to 0.6. An i outside 0 to n-1 is not checked.
            return share * (i + 1) / (n * (n + 1) / 2.0);
        }
    }
    /** Morsure : os porteur et point. */
    public static final class Bite { public String bone; public double[] at = new double[3]; }
    /** Cadre du modele : bornes et dimensions. */
    public static final class Frame { public double[] min, max; public double width, height, length;
        /** Longueur caracteristique : racine cubique du volume, 0 si le volume est nul. */
        public double charLen() { double v = width * height * length; return v <= 0 ? 0 : Math.cbrt(v); }
    }

    /**
     * Loaded once, on first use of the class. Any failure leaves an empty map, so get then returns
     * null for every name.
     */
    private static final Map<String, Manifest> ALL = load();

    private static Map<String, Manifest> load() {
        try (var in = ModelManifests.class.getResourceAsStream("/data/recraftpets/model_manifests.json")) {
            if (in == null) { EvbenoPets.LOGGER.error("[EvbenoPets] model_manifests.json introuvable."); return new LinkedHashMap<>(); }
            try (var r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                // LinkedHashMap keeps the file's order of models for all().
                Map<String, Manifest> m = new Gson().fromJson(r, new TypeToken<LinkedHashMap<String, Manifest>>() {}.getType());
                // An empty file makes Gson return null.
                return m == null ? new LinkedHashMap<>() : m;
            }
        } catch (Exception e) {
            EvbenoPets.LOGGER.error("[EvbenoPets] model_manifests.json illisible : {}", e.toString());
            return new LinkedHashMap<>();
        }
    }

    public static Manifest get(String modelName) { return modelName == null ? null : ALL.get(modelName); }
    /**
     * The view blocks changes to the map only; the Manifest objects are shared and their fields
     * stay writable.
     */
    public static Map<String, Manifest> all() { return Collections.unmodifiableMap(ALL); }
}
