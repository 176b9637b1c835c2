/*
 * Registers the mod's sounds in the SOUNDS deferred register and records each holder by name in
 * BY_NAME through fixed(). Static initialization runs in textual order: SOUNDS and BY_NAME, then
 * the named constants with their ranges, then the static block that adds extra names read from the
 * bundled sound_ids.json. Since fixed() keeps the first holder for a name, the JSON can add sounds
 * but cannot change a constant's range. byName() turns an id back into its holder, and
 * pitchForStage() maps a stage number to a pitch value.
 */
package com.evbeno.recraftpets.registry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evbeno.recraftpets.EvbenoPets;
import com.evbeno.recraftpets.platform.DeferredHolder;
import com.evbeno.recraftpets.platform.DeferredRegister;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7924;

public final class ModSounds {

    public static final DeferredRegister<class_3414> SOUNDS =
            DeferredRegister.create(class_7924.field_41225, "recraftpets");

    /**
     * Must stay declared before the constants: each constant's initializer calls fixed(), which
     * would otherwise see a null map and fail class initialization. Insertion order is
     * registration order, constants first, then names from sound_ids.json.
     */
    private static final Map<String, DeferredHolder<class_3414, class_3414>> BY_NAME =
            new LinkedHashMap<>();

    /**
     * Registers a name once: computeIfAbsent returns the stored holder for a repeated name, so the
     * range of a later call is ignored. Example: if sound_ids.json lists "arc" with 30.0, ARC
     * keeps 24.0 because its initializer ran first and the static block just gets the existing
     * holder back.
     */
    private static DeferredHolder<class_3414, class_3414> fixed(String name, float range) {
        // The supplier captures range and builds the sound only when invoked, using the same name
        // n for both the register entry and the class_2960 passed to method_47909.
        return BY_NAME.computeIfAbsent(name, n -> SOUNDS.register(n,
                () -> class_3414.method_47909(new class_2960("recraftpets", n), range)));
    }

    /**
     * The second argument is the range handed to method_47909; values here run from 8.0 (EAT,
     * STEP_SOFT) to 48.0 (CRY, ROAR).
     */
    public static final DeferredHolder<class_3414, class_3414> ARC = fixed("arc", 24.0F);
    public static final DeferredHolder<class_3414, class_3414> ARRIVED = fixed("arrived", 20.0F);
    public static final DeferredHolder<class_3414, class_3414> BLESS = fixed("bless", 18.0F);
    public static final DeferredHolder<class_3414, class_3414> BREATH = fixed("breath", 24.0F);
    public static final DeferredHolder<class_3414, class_3414> CAST = fixed("cast", 20.0F);
    public static final DeferredHolder<class_3414, class_3414> EVOLVE = fixed("evolve", 32.0F);
    public static final DeferredHolder<class_3414, class_3414> FIRE_JET = fixed("fire_jet", 24.0F);
    public static final DeferredHolder<class_3414, class_3414> GAZE = fixed("gaze", 20.0F);
    public static final DeferredHolder<class_3414, class_3414> GONE = fixed("gone", 18.0F);
    public static final DeferredHolder<class_3414, class_3414> GUARD = fixed("guard", 18.0F);
    public static final DeferredHolder<class_3414, class_3414> HEAL = fixed("heal", 14.0F);
    public static final DeferredHolder<class_3414, class_3414> HOOK = fixed("hook", 20.0F);
    public static final DeferredHolder<class_3414, class_3414> LAUNCH = fixed("launch", 24.0F);
    public static final DeferredHolder<class_3414, class_3414> MORPH = fixed("morph", 20.0F);
    public static final DeferredHolder<class_3414, class_3414> ORBS = fixed("orbs", 18.0F);
    public static final DeferredHolder<class_3414, class_3414> PLANT = fixed("plant", 22.0F);
    public static final DeferredHolder<class_3414, class_3414> PLUNGE = fixed("plunge", 28.0F);
    public static final DeferredHolder<class_3414, class_3414> POLLEN = fixed("pollen", 16.0F);
    public static final DeferredHolder<class_3414, class_3414> PULL = fixed("pull", 18.0F);
    public static final DeferredHolder<class_3414, class_3414> RAISE = fixed("raise", 26.0F);
    public static final DeferredHolder<class_3414, class_3414> RAY = fixed("ray", 26.0F);
    public static final DeferredHolder<class_3414, class_3414> SEAL = fixed("seal", 20.0F);
    public static final DeferredHolder<class_3414, class_3414> SHELL = fixed("shell", 22.0F);
    public static final DeferredHolder<class_3414, class_3414> SPIN = fixed("spin", 18.0F);
    public static final DeferredHolder<class_3414, class_3414> SPIT = fixed("spit", 16.0F);
    public static final DeferredHolder<class_3414, class_3414> SUMMON = fixed("summon", 24.0F);
    public static final DeferredHolder<class_3414, class_3414> SUMMON_CLOSE = fixed("summon_close", 20.0F);
    public static final DeferredHolder<class_3414, class_3414> SUMMON_OPEN = fixed("summon_open", 20.0F);
    public static final DeferredHolder<class_3414, class_3414> THROW = fixed("throw", 16.0F);
    public static final DeferredHolder<class_3414, class_3414> BITE = fixed("bite", 16.0F);
    public static final DeferredHolder<class_3414, class_3414> BURST = fixed("burst", 22.0F);
    public static final DeferredHolder<class_3414, class_3414> GRAB = fixed("grab", 16.0F);
    public static final DeferredHolder<class_3414, class_3414> HIT = fixed("hit", 14.0F);
    public static final DeferredHolder<class_3414, class_3414> IMPACT = fixed("impact", 22.0F);
    public static final DeferredHolder<class_3414, class_3414> LAND = fixed("land", 20.0F);
    public static final DeferredHolder<class_3414, class_3414> LASH = fixed("lash", 24.0F);
    public static final DeferredHolder<class_3414, class_3414> QUAKE = fixed("quake", 40.0F);
    public static final DeferredHolder<class_3414, class_3414> SLAM = fixed("slam", 26.0F);
    public static final DeferredHolder<class_3414, class_3414> SPLASH = fixed("splash", 16.0F);
    public static final DeferredHolder<class_3414, class_3414> STRIKE = fixed("strike", 14.0F);
    public static final DeferredHolder<class_3414, class_3414> STEP_HOOF = fixed("step_hoof", 10.0F);
    public static final DeferredHolder<class_3414, class_3414> STEP_SOFT = fixed("step_soft", 8.0F);
    public static final DeferredHolder<class_3414, class_3414> STEP_STONE = fixed("step_stone", 14.0F);
    public static final DeferredHolder<class_3414, class_3414> WING_FLAP = fixed("wing_flap", 12.0F);
    public static final DeferredHolder<class_3414, class_3414> CALL = fixed("call", 32.0F);
    public static final DeferredHolder<class_3414, class_3414> CRY = fixed("cry", 48.0F);
    public static final DeferredHolder<class_3414, class_3414> DEATH_HEAVY = fixed("death_heavy", 24.0F);
    public static final DeferredHolder<class_3414, class_3414> DEATH_SOFT = fixed("death_soft", 16.0F);
    public static final DeferredHolder<class_3414, class_3414> EAT = fixed("eat", 8.0F);
    public static final DeferredHolder<class_3414, class_3414> GREET = fixed("greet", 10.0F);
    public static final DeferredHolder<class_3414, class_3414> HAPPY = fixed("happy", 10.0F);
    public static final DeferredHolder<class_3414, class_3414> HURT_HEAVY = fixed("hurt_heavy", 20.0F);
    public static final DeferredHolder<class_3414, class_3414> HURT_SOFT = fixed("hurt_soft", 12.0F);
    public static final DeferredHolder<class_3414, class_3414> HURT_STONE = fixed("hurt_stone", 16.0F);
    public static final DeferredHolder<class_3414, class_3414> ROAR = fixed("roar", 48.0F);

    /**
     * Sons supplementaires : un par entree de "ranges" dans sound_ids.json, avec sa portee.
     * Une ressource absente est ignoree.
     */
    static {
        // try-with-resources closes the stream on every path, including when parsing throws.
        try (InputStream in = ModSounds.class.getResourceAsStream("/data/recraftpets/sound_ids.json")) {
            // A missing resource leaves only the constants registered and logs nothing, unlike an
            // unreadable one.
            if (in != null) {
                // Parsing expects a JSON object at the root; any other shape throws inside
                // getAsJsonObject and lands in the catch below.
                JsonObject root = JsonParser.parseReader(
                        new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                // If "ranges" is absent this is null and the loop below throws a
                // NullPointerException, which the catch turns into a logged warning with no extra
                // sounds added.
                JsonObject ranges = root.getAsJsonObject("ranges");
                for (String name : ranges.keySet()) {
                    // Each value must be numeric; a bad value throws out of the loop, so names met
                    // before it stay registered and those after it are skipped.
                    fixed(name, ranges.get(name).getAsFloat());
                }
            }
        } catch (Exception e) {
            // Les sons fixes sont deja enregistres : une ressource illisible ne doit pas jeter.
            EvbenoPets.LOGGER.warn("sound_ids.json illisible : seuls les sons du contrat sont enregistres", e);
        }
    }

    private ModSounds() {
    }

    /**
     * The cases list the same names as the constants above and return the holders stored in
     * BY_NAME for them, so a sound missing from the switch still resolves through the default
     * branch.
     */
    public static DeferredHolder<class_3414, class_3414> byName(String id) {
        // Les autres ids sont cherches parmi les sons charges ; null si inconnu.
        return switch (id == null ? "" : id) {
            case "arc" -> ARC;
            case "arrived" -> ARRIVED;
            case "bless" -> BLESS;
            case "breath" -> BREATH;
            case "cast" -> CAST;
            case "evolve" -> EVOLVE;
            case "fire_jet" -> FIRE_JET;
            case "gaze" -> GAZE;
            case "gone" -> GONE;
            case "guard" -> GUARD;
            case "heal" -> HEAL;
            case "hook" -> HOOK;
            case "launch" -> LAUNCH;
            case "morph" -> MORPH;
            case "orbs" -> ORBS;
            case "plant" -> PLANT;
            case "plunge" -> PLUNGE;
            case "pollen" -> POLLEN;
            case "pull" -> PULL;
            case "raise" -> RAISE;
            case "ray" -> RAY;
            case "seal" -> SEAL;
            case "shell" -> SHELL;
            case "spin" -> SPIN;
            case "spit" -> SPIT;
            case "summon" -> SUMMON;
            case "summon_close" -> SUMMON_CLOSE;
            case "summon_open" -> SUMMON_OPEN;
            case "throw" -> THROW;
            case "bite" -> BITE;
            case "burst" -> BURST;
            case "grab" -> GRAB;
            case "hit" -> HIT;
            case "impact" -> IMPACT;
            case "land" -> LAND;
            case "lash" -> LASH;
            case "quake" -> QUAKE;
            case "slam" -> SLAM;
            case "splash" -> SPLASH;
            case "strike" -> STRIKE;
            case "step_hoof" -> STEP_HOOF;
            case "step_soft" -> STEP_SOFT;
            case "step_stone" -> STEP_STONE;
            case "wing_flap" -> WING_FLAP;
            case "call" -> CALL;
            case "cry" -> CRY;
            case "death_heavy" -> DEATH_HEAVY;
            case "death_soft" -> DEATH_SOFT;
            case "eat" -> EAT;
            case "greet" -> GREET;
            case "happy" -> HAPPY;
            case "hurt_heavy" -> HURT_HEAVY;
            case "hurt_soft" -> HURT_SOFT;
            case "hurt_stone" -> HURT_STONE;
            case "roar" -> ROAR;
            // A null id is turned into "" because switching on a null String throws; it reaches
            // this branch, and BY_NAME.get(null) returns null since no null key is ever stored.
            default -> BY_NAME.get(id);
        };
    }

    /**
     * Example: stage 1 gives 0.85, stage 2 gives 0.7, while 0, 3 or any negative stage gives 1.0,
     * so the pitch does not keep dropping past stage 2.
     */
    public static float pitchForStage(int stage) {
        // Chaque stade baisse le ton ; un palier inconnu reste au ton de base.
        return switch (stage) {
            case 1 -> 0.85F;
            case 2 -> 0.7F;
            default -> 1.0F;
        };
    }
}
