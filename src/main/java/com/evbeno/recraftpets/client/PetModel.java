/*
 * GeckoLib model that works out a pet's geometry, texture and animation files every frame from its
 * catalog definition, current stage, variant, shiny flag and custom tint. Each resource getter
 * calls resolve() again. Geometry and texture names then go through ModelLod with the entity's far
 * flag, so distant pets can swap files. The animation path skips this step.
 */
package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.entity.PetEntity;
import com.evbeno.recraftpets.pet.CosmeticResolver;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetProgression;
import com.evbeno.recraftpets.pet.ResolvedCosmetic;
import com.evbeno.recraftpets.pet.StageView;

import net.minecraft.class_2960;
import net.minecraft.class_310;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/** Resolves the per-frame PetDef stage view + cosmetic resolution into the GeckoLib
 *  resource paths. All texture naming lives in {@link CosmeticResolver}. */
public class PetModel extends GeoModel<PetEntity> {

    @Override
    public class_2960 getModelResource(PetEntity entity) {
        // Distance LOD: far entities may use a different model.
        return rl("geo/" + ModelLod.model(resolve(entity).model(), ModelLod.far(entity)) + ".geo.json");
    }

    @Override
    public class_2960 getTextureResource(PetEntity entity) {
        // ModelLod gets the model key as well as the texture name, so the texture it picks for a
        // far pet can follow the model.
        ResolvedCosmetic c = resolve(entity);
        return rl("textures/entity/" + ModelLod.texture(c.texture(), c.model(), ModelLod.far(entity)) + ".png");
    }

    @Override
    public class_2960 getAnimationResource(PetEntity entity) {
        // No LOD step here: a pet uses the same animation file near or far.
        return rl("animations/" + resolve(entity).animation() + ".animation.json");
    }

    @Override
    public void setCustomAnimations(PetEntity entity, long instanceId, AnimationState<PetEntity> state) {
        // The default custom animations run first; FlightPose then changes bones on top, using the
        // entity's flight state.
        super.setCustomAnimations(entity, instanceId, state);
        // The flight-pose bone adjustments key off the entity's flight state.
        FlightPose.apply(getAnimationProcessor(), entity.flightState(),
                class_310.method_1551().method_1488());
    }

    /**
     * Rebuilt on every call with no cache, so a change of stage, variant or tint shows on the next
     * frame.
     */
    private static ResolvedCosmetic resolve(PetEntity entity) {
        PetDef def = PetCatalog.get(entity.getPetId());
        StageView stage = PetProgression.stageView(def, entity.getStage());
        return CosmeticResolver.resolve(def, stage, entity.getVariant(), entity.isShinyPet(), entity.getCustomTint());
    }

    /**
     * Every resource lives in the recraftpets namespace; "geo/x.geo.json" becomes
     * recraftpets:geo/x.geo.json.
     */
    private static class_2960 rl(String path) {
        return new class_2960("recraftpets", path);
    }
}
