package com.evbeno.recraftpets.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.loading.object.BakedAnimations;

/**
 * Choix des clips de vol d'un modele selon l'etat des ailes ({@link FlightState}) :
 * quelle animation jouer (flap/glide/takeoff/dive/land) et a quelle vitesse.
 * Chaque variante est un clip optionnel de {@code animations/<nom>.animation.json} ;
 * a defaut, on retombe sur un clip voisin ou sur le clip de vol fourni.
 */
public final class FlightClips {

    /** Presence des clips, memorisee par instance du cache d'animations GeckoLib :
     *  videe des que cette map change. */
    private static Object cacheOwner;
    /**
     * Keys are "animation#clip". A false result is cached too, until the cache map changes.
     */
    private static final Map<String, Boolean> PRESENT = new HashMap<>();

    /** Clip de base pour l'etat courant des ailes, avec repli sur {@code fly}. */
    public static String base(FlightState state, String animation, String fly) {
        if (state == null) return fly;
        // No default branch, so adding a Wing constant fails compilation until every switch here
        // handles it.
        return switch (state.wing()) {
            case GLIDE -> has(animation, "glide") ? "glide" : fly;
            case DIVE -> has(animation, "dive") ? "dive"
                    : has(animation, "glide") ? "glide" : fly;   // le pique retombe sur le plane
            case TAKEOFF -> has(animation, "takeoff") ? "takeoff" : fly;
            case LAND -> has(animation, "land") ? "land"
                    : has(animation, "glide") ? "glide" : fly;   // approche planee
            case FLAP -> fly;
        };
    }

    /** Sequence de lecture d'une base : takeoff joue une fois puis enchaine sur
     *  {@code fly} en boucle ; land reste sur sa derniere frame ; les autres bouclent. */
    public static RawAnimation raw(String animation, String base, String fly) {
        String prefix = "animation." + animation + ".";
        return switch (base) {
            // Takeoff plays once, then the same sequence loops the flight clip. No extra
            // transition is needed after it.
            case "takeoff" -> RawAnimation.begin()
                    .then(prefix + "takeoff", Animation.LoopType.PLAY_ONCE)
                    .thenLoop(prefix + fly);
            case "land" -> RawAnimation.begin()
                    .then(prefix + "land", Animation.LoopType.HOLD_ON_LAST_FRAME);
            default -> RawAnimation.begin().thenLoop(prefix + base);
        };
    }

    /** Vitesse de lecture : le taux de battement en vol battu, un battement
     *  accelere au decollage quand le clip takeoff manque, sinon 1. */
    public static double speed(FlightState state, String animation) {
        if (state == null) return 1;
        return switch (state.wing()) {
            case FLAP -> state.flapRate();
            // Without a takeoff clip, base() plays the flight clip, sped up to at least 1.4: a
            // flap rate of 1.1 plays at 1.4.
            case TAKEOFF -> has(animation, "takeoff") ? 1 : Math.max(1.4, state.flapRate());
            default -> 1;
        };
    }

    /** Duree du fondu (ticks) vers l'etat courant. */
    public static int transition(FlightState state) {
        if (state == null) return 4;
        return switch (state.wing()) {
            case TAKEOFF -> 3;
            case DIVE -> 6;
            case GLIDE, LAND -> 8;
            case FLAP -> 8;
        };
    }

    /** Le clip {@code animation.<nom>.<clip>} existe-t-il dans les animations
     *  chargees du modele ? */
    public static synchronized boolean has(String animation, String clip) {
        Map<class_2960, BakedAnimations> all = GeckoLibCache.getBakedAnimations();
        // Identity check: only a new map instance clears the memo. Entries changed inside the same
        // map are not noticed.
        if (all != cacheOwner) {
            PRESENT.clear();
            cacheOwner = all;
        }
        String key = animation + '#' + clip;
        Boolean known = PRESENT.get(key);
        if (known != null) return known;
        // A null map counts as "no clip", and that answer is memorised while cacheOwner stays
        // null.
        BakedAnimations baked = all == null ? null : all.get(new class_2960("recraftpets",
                "animations/" + animation + ".animation.json"));
        boolean present = baked != null
                && baked.getAnimation("animation." + animation + "." + clip) != null;
        PRESENT.put(key, present);
        return present;
    }

    private FlightClips() {}
}
