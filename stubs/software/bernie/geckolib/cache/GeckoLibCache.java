// Stand-in for GeckoLib 4's GeckoLibCache: models and animations by resource (no asset is loaded here, so both stay empty).
package software.bernie.geckolib.cache;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.loading.object.BakedAnimations;

public final class GeckoLibCache {
    private static final Map<class_2960, BakedAnimations> ANIMATIONS = new HashMap<>();
    private static final Map<class_2960, BakedGeoModel> MODELS = new HashMap<>();

    public static Map<class_2960, BakedAnimations> getBakedAnimations() {
        return ANIMATIONS;
    }

    public static Map<class_2960, BakedGeoModel> getBakedModels() {
        return MODELS;
    }
}
