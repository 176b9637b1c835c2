package com.evbeno.recraftpets.particle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evbeno.recraftpets.EvbenoPets;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Loads {@code data/recraftpets/particle_specs.json} — the description of
 * every EvbenoPets particle — and resolves a particle name to its spec.
 */
public final class ParticleSpecs {

    /** Emission parameters of a streamed particle; each array is a [min, max] range,
     *  or a single value when only one element is given. */
    public static final class Stream {
        public double[] perTick;       // particles emitted each tick (randomised range)
        public double[] offset;        // max random offset from the centre, in blocks
        public boolean stagger;        // staggered emission
        public double[] speed;         // particle velocity magnitude (random range)
        public double cone;            // cone spread: 0 = straight column
        public double[] size;          // scale multiplier (random range)
        public double[] life;          // lifetime in ticks (random range)
        public double[] grow;          // size multiplier [start, end] over the particle's life
        public double hold;            // share of its life spent still before a particle starts drifting
        public double drag = 1D;       // keeps this fraction of its speed each tick (1 = constant)
        public boolean settle;         // starts high and falls, like snow from the sky
        public double[] fade;          // opacity [start, end] over the particle's life

        /**
         * A null or empty array gives the default, and one element gives that fixed value. Two or
         * more elements give a uniform draw between the first two, and any extra elements are
         * ignored.
         */
        private static double pick(double[] r, Random rnd, double dflt) {
            if (r == null || r.length == 0) return dflt;
            if (r.length == 1) return r[0];
            return r[0] + rnd.nextDouble() * (r[1] - r[0]);
        }

        /**
         * Rounding a draw from [2, 5] yields 2 to 5. The two ends are half as likely as 3 or 4,
         * because each end covers only a half-unit of the range.
         */
        public int perTick(Random rnd) { return (int) Math.round(pick(perTick, rnd, 6)); }
        public double offset(Random rnd) { return pick(offset, rnd, 0.3); }
        public double speed(Random rnd) { return pick(speed, rnd, 1.5); }
        public double size(Random rnd) { return pick(size, rnd, 1.0); }
        public int life(Random rnd) { return (int) Math.round(pick(life, rnd, 16)); }

        /** Start/end size multiplier; [1, 0] = shrinks (default). */
        public double growFrom() { return grow != null && grow.length > 0 ? grow[0] : 1; }
        /**
         * The default end value is 0, so without a second element the particle shrinks to nothing.
         */
        public double growOver() { return grow != null && grow.length > 1 ? grow[1] : 0; }

        /** Start/end opacity; defaults to (1, 0). */
        public double fadeFrom() { return fade != null && fade.length > 0 ? fade[0] : 1; }
        public double fadeTo() { return fade != null && fade.length > 1 ? fade[1] : 0; }
        /**
         * True only with two or more elements. A single-element fade still sets fadeFrom, but this
         * reports false.
         */
        public boolean fades() { return fade != null && fade.length > 1; }

        /**
         * Approximate distance a particle travels over its own life — the stream's reach.
         * With a {@link #drag} between 0 and 1 its speed decays each tick (a geometric series);
         * otherwise it is speed × life.
         */
        public double reach() {
            // The midpoint is used only for arrays of two or more elements. Otherwise the defaults
            // apply (speed 1.5, life 16).
            double v = speed != null && speed.length > 1 ? (speed[0] + speed[1]) * 0.5 : 1.5;
            double l = life != null && life.length > 1 ? (life[0] + life[1]) * 0.5 : 16;
            // A drag of 1 or more, or 0 or less, counts as constant speed. This branch also
            // prevents the division by zero at drag = 1.
            if (drag >= 1 || drag <= 0) return v * l;
            // Example: v = 2, drag = 0.9, l = 10 gives 2 × (1 − 0.9^10) / 0.1 ≈ 13.0 blocks,
            // against 20 with constant speed.
            return v * (1 - Math.pow(drag, l)) / (1 - drag);
        }
    }

    /** One particle's description. Fields unused by a kind stay at their defaults. */
    public static final class Spec {
        public String shape;           // emission shape
        public String kind;            // particle kind ("aura" = drawn as a zone around the pet)
        public String motion;          // motion ("stream" = streamed)
        public double size;            // overall size / radius
        public double life;            // lifetime in ticks
        public String tint;            // hex "RRGGBB" tint
        public String family;          // colour family
        public String anchor;          // where the effect starts
        public String trigger;         // what fires it
        public double rate;            // emission rate
        public String owner;           // pet id this particle belongs to
        public String ability;         // key of the ability it illustrates
        public String points;          // anchor points for the shape
        public Boolean tinted;         // false = the texture is authored in its own colours
        public String blend;           // "translucent" = see-through blend
        public String orient;          // "flat" (a plane lying down) | "upright" (a plane standing in the direction of travel)
        public Stream stream;

        /** A plane lying on the ground. */
        public boolean flat() { return "flat".equals(orient); }
        /** A plane standing up along its travel. */
        public boolean upright() { return "upright".equals(orient); }
        /** Drawn in its own colours, ignoring the tint. */
        public boolean coloured() { return Boolean.FALSE.equals(tinted); }
        /** See-through blend. */
        public boolean translucent() { return "translucent".equals(blend); }
        /** Streamed rather than a puff. */
        public boolean isStream() { return stream != null || "stream".equals(motion); }
        /** Drawn as a zone around the pet rather than shed by it. */
        public boolean isAura() { return "aura".equals(kind); }
        /** Several animation frames. */
        public boolean animated() { return frames > 1; }

        /** Animation length in frames. */
        public int frames = 1;
        /** true = loops for as long as the particle lives.
         *  false (the default) = one pass over the particle's lifetime. */
        public boolean loop = false;

        /** {@link #tint} as an RGB int, or -1 when absent/invalid. */
        public int tintRgb() {
            // One leading '#' is allowed, and no alpha bits are added: "#FF8800" gives 0xFF8800.
            // Any value that fails to parse, such as "FFFFFFFF", which overflows int, returns -1.
            if (tint == null) return -1;
            try { return Integer.parseInt(tint.startsWith("#") ? tint.substring(1) : tint, 16); }
            catch (NumberFormatException e) { return -1; }
        }
    }

    /**
     * The file is loaded once, when the class initialises. NAMES must be declared after SPECS
     * because static fields initialise in declaration order.
     */
    private static final Map<String, Spec> SPECS = load();
    private static final List<String> NAMES = List.copyOf(SPECS.keySet());

    private ParticleSpecs() {}

    private static Map<String, Spec> load() {
        try (InputStream in = ParticleSpecs.class.getResourceAsStream(
                "/data/recraftpets/particle_specs.json")) {
            // A missing file is logged and yields an empty map, so class initialisation never
            // throws.
            if (in == null) {
                EvbenoPets.LOGGER.error("[EvbenoPets] particle_specs.json introuvable : aucune particule.");
                return new LinkedHashMap<>();
            }
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                Map<String, Spec> m = new Gson().fromJson(r, new TypeToken<LinkedHashMap<String, Spec>>() {}.getType());
                // Gson returns null for an empty document, which becomes an empty map here.
                return m == null ? new LinkedHashMap<>() : m;
            }
        } catch (Exception e) {
            EvbenoPets.LOGGER.error("[EvbenoPets] particle_specs.json illisible : {}", e.toString());
            return new LinkedHashMap<>();
        }
    }

    /**
     * The list is immutable and follows the order of the file, because the map it is built from
     * keeps insertion order.
     */
    public static List<String> names() { return NAMES; }

    /** The spec for {@code name}, or {@code null} if it is not described. */
    public static Spec get(String name) { return name == null ? null : SPECS.get(name); }

    /** All specs, by name (read-only). */
    public static Map<String, Spec> all() { return Collections.unmodifiableMap(SPECS); }
}
