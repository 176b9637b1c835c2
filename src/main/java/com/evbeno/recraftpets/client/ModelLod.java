package com.evbeno.recraftpets.client;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Distance model LOD: past a hysteresis distance, swaps to a model's _lod geometry and
 * texture when those resources exist.
 */
public final class ModelLod {
    /**
     * The model switches to far beyond 16 blocks and back to near only inside 14. Between 14 and
     * 16 the previous state holds.
     */
    private static final double FAR = 16.0, NEAR = 14.0;  // hysteresis against LoD popping
    /**
     * Weak keys let entities that are no longer referenced drop out of the map.
     */
    private static final Map<class_1297, Boolean> STATE = new WeakHashMap<>();
    private static final Map<String, Boolean> HAS_LOD = new ConcurrentHashMap<>();

    private ModelLod() {}

    /** Updates and returns the entity's far state (mutates STATE). */
    public static boolean far(class_1297 e) {
        class_310 mc = class_310.method_1551();
        // A stale or unloaded instance reports near and leaves STATE untouched.
        if (e.method_37908() == null || e.method_37908().method_8469(e.method_5628()) != e) return false;
        // This is the distance from the camera position to the entity position.
        double d = mc.field_1773.method_19418().method_19326().method_1022(e.method_19538());
        boolean was = STATE.getOrDefault(e, false);
        boolean far = was ? d > NEAR : d > FAR;
        STATE.put(e, far);
        return far;
    }

    /** geo/ani name for the given distance; models without a _lod twin ignore far. */
    public static String model(String model, boolean far) {
        return far && hasLod(model) ? model + "_lod" : model;
    }

    /**
     * Texture for the given distance: when the model swaps to _lod and the texture starts with the
     * model name, use the matching _lod texture if it exists; otherwise keep the texture unchanged.
     */
    public static String texture(String texture, String model, boolean far) {
        if (!far || !hasLod(model) || !texture.startsWith(model)) return texture;
        // The model prefix is replaced by its _lod twin. For example, model "wolf" with texture
        // "wolf_red" gives "wolf_lod_red".
        String lod = model + "_lod" + texture.substring(model.length());
        return exists("textures/entity/" + lod + ".png") ? lod : texture;
    }

    private static boolean hasLod(String model) {
        return exists("geo/" + model + "_lod.geo.json");
    }

    private static boolean exists(String path) {
        // Results are cached in the recraftpets namespace, misses included, until clear() is
        // called.
        return HAS_LOD.computeIfAbsent(path, p -> class_310.method_1551().method_1478()
            .method_14486(new class_2960("recraftpets", p)).isPresent());
    }

    /** Forgets cached resource existence lookups. */
    public static void clear() { HAS_LOD.clear(); }
}
