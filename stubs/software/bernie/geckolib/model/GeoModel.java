// Stand-in for GeckoLib 4's GeoModel: an animatable's resource paths, its baked model and the per-frame animation pass.
package software.bernie.geckolib.model;

import net.minecraft.class_2960;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;

/**
 * Controllers here only pick clips: GeckoLib 4 also applies their keyframes to bones, and with no
 * tick in the state falls back to the entity's or client's tick, not zero.
 */
public abstract class GeoModel<T extends GeoAnimatable> {
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();
    private BakedGeoModel currentModel;

    public abstract class_2960 getModelResource(T animatable);

    public abstract class_2960 getTextureResource(T animatable);

    public abstract class_2960 getAnimationResource(T animatable);

    public BakedGeoModel getBakedModel(class_2960 location) {
        BakedGeoModel model = GeckoLibCache.getBakedModels().get(location);
        if (model == null) throw new IllegalArgumentException("Unable to find model: " + location);
        if (model != currentModel) {
            processor.setActiveModel(model.bones());
            currentModel = model;
        }
        return model;
    }

    public AnimationProcessor<T> getAnimationProcessor() {
        return processor;
    }

    public void handleAnimations(T animatable, long instanceId, AnimationState<T> state) {
        Double tick = state.getData(DataTickets.TICK);
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(state, tick == null ? 0 : tick);
        }
        setCustomAnimations(animatable, instanceId, state);
    }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> state) {
    }
}
