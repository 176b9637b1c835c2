package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.client.fx.EvolveScene;
import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.model.ModelManifests;
import com.evbeno.recraftpets.pet.CosmeticResolver;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetProgression;
import com.evbeno.recraftpets.pet.ResolvedCosmetic;
import com.evbeno.recraftpets.pet.StageView;
import com.evbeno.recraftpets.pet.VariantDef;

import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_922;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Rendu du compagnon (monture), sur le modele de {@link PetRenderer} : forme de l'evolution en
 * cours, teintes (shiny, chroma, pelage de mochi), membranes, couche lumineuse, etiquette de niveau.
 * C'est aussi la que le client mesure, a chaque image, ce que l'animation fait de la selle
 * (balancement du cavalier) et de la gueule (origine du rayon et du souffle).
 */
public class CompanionRenderer extends GeoEntityRenderer<CompanionEntity> {

    /** 1 = image entierement blanchie (scene d'evolution). */
    private float white;
    /**
     * Set every frame before the parent render, because getRenderColor only returns this field.
     */
    private Color renderColor = Color.WHITE;

    public CompanionRenderer(class_5617.class_5618 context) {
        super(context, new Model());
        addRenderLayer(new GlowLayer<>(this));
    }

    /** Pelage par defaut de mochi : sans variante, ou la variante marquee defaut au catalogue. */
    public static boolean isDefaultVariant(String variant) {
        // Null or blank counts as the default coat. If mochi or the variant is missing from the
        // catalog, the result is false.
        if (variant == null || variant.isBlank()) return true;
        PetDef mochi = PetCatalog.get("mochi");
        VariantDef v = mochi == null ? null : mochi.variantById(variant);
        return v != null && v.isDefault();
    }

    @Override
    public void method_3936(CompanionEntity entity, float entityYaw, float partialTick,
                            class_4587 poseStack, class_4597 buffer, int packedLight) {
        // En pleine evolution, la scene peut montrer un fantome d'une autre forme.
        EvolveScene.Look look = EvolveScene.look(entity, partialTick);
        // When the scene shows another stage, the ghost is drawn in this entity's place, and
        // nothing of this entity renders this frame.
        if (look != null && look.stage() != entity.getStage()
                && EvolveScene.ghost(entity, look.stage()) instanceof CompanionEntity ghost) {
            method_3936(ghost, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }
        // Reset every frame so white from an ended scene cannot linger. getPackedOverlay reads it
        // during the parent render.
        white = look != null ? look.white() : 0f;

        PetDef def = PetCatalog.get(entity.getPetId());
        StageView stage = PetProgression.stageView(def, entity.getStage());
        ResolvedCosmetic cos = CosmeticResolver.resolve(def, stage, entity.getVariant(), entity.isShinyPet(), entity.getCustomTint());

        // Echelle du monde de la forme (celle de la selle et de la gueule).
        float scale = stage.worldScale() > 0 ? stage.worldScale() : (def != null ? def.worldScale : 0.5f);
        scaleWidth = scale;
        scaleHeight = scale;

        // A shiny tint of 0 means no tint. Chroma overrides everything. Mochi's block colour
        // applies only when unshiny and on the default coat.
        renderColor = cos.shinyTint() != 0 ? new Color(cos.shinyTint()) : Color.WHITE;
        if ("chroma".equals(entity.getPetId())) {
            // The tint is plain RGB; OR-ing 0xFF000000 makes it opaque.
            renderColor = new Color(0xFF000000 | ChromaTint.rgb(partialTick));
        } else if ("mochi".equals(entity.getPetId()) && cos.shinyTint() == 0
                && isDefaultVariant(entity.getVariant())) {
            // Le pelage par defaut prend la couleur du bloc sous le maitre (ou sous lui-meme).
            class_1309 owner = entity.method_35057();
            class_2338 fp = (owner != null ? owner : entity).method_24515().method_10074();
            renderColor = new Color(0xFF000000 | BlockTint.sample(entity.method_37908(), fp));
        }

        // 15728880 is the same value as GlowLayer.FULL_BRIGHT. Emissive cosmetics and frames more
        // than 0.3 white ignore world light.
        int light = (!cos.emissive() && !(white > 0.3f)) ? packedLight : 15728880;

        // Os suivis pendant ce rendu : membranes, selle, gueule.
        String model = MouthTracker.model(entity);
        List<ModelManifests.Membrane> mSets = MembranePass.panels(entity);
        ModelManifests.Seat seat = SeatTracker.seat(entity);
        ModelManifests.Mouth mouth = MouthTracker.mouth(entity);
        // The baked model is fetched only when a bone must be tracked. If it is null, membranes,
        // seat and mouth are all skipped this frame.
        BakedGeoModel baked = mSets.isEmpty() && seat == null && mouth == null ? null : bakedModel(entity);
        if (baked != null && !mSets.isEmpty()) MembranePass.arm(baked, mSets);
        GeoBone seatBone = baked != null && seat != null ? SeatTracker.bone(baked, seat, model) : null;
        GeoBone mouthBone = baked != null && mouth != null ? MouthTracker.bone(baked, mouth) : null;
        // Tracking must be on before the parent render, which is when the bone matrices read below
        // get recorded.
        if (seatBone != null) seatBone.setTrackingMatrices(true);
        if (mouthBone != null) mouthBone.setTrackingMatrices(true);

        super.method_3936(entity, entityYaw, partialTick, poseStack, buffer, light);

        // Membranes are drawn after the body and reuse this pass's translations.
        if (baked != null && !mSets.isEmpty()) MembranePass.draw(
                baked, mSets, modelRenderTranslations, buffer, method_3931(entity),
                light, class_922.method_23622(entity, 0),
                entity.method_5628(), entity.field_6012 + partialTick);

        // Balancement de la selle, lu par SeatRender pour le cavalier.
        double[] bob = seatBone != null && entity.method_5782() ? SeatTracker.offset(seatBone, seat, model, scale) : null;
        // Without a tracked seat bone, or when method_5782 is false, the bob is reset so a stale
        // offset cannot move the rider.
        if (bob != null) entity.updateSeatBob(bob[0], bob[1]);
        else entity.resetSeatBob();
        // Gueule dans le monde : origine du rayon canalise et du souffle.
        class_243 at = mouthBone != null ? MouthTracker.world(entity, mouthBone, mouth, scale, partialTick) : null;
        // A frame with no mouth keeps the last stored position.
        if (at != null) entity.updateMouth(at);

        // The level tag uses the original packedLight, not the brightened value.
        LevelTag.render(field_4676, method_3932(), entity, entity.getLevel(),
                entity.method_17682() + 0.4f, poseStack, buffer, packedLight);
    }

    /** Voile blanc pendant une scene d'evolution. */
    @Override
    public int getPackedOverlay(CompanionEntity animatable, float u, float partialTick) {
        if (white <= 0f) return super.getPackedOverlay(animatable, u, partialTick);
        // Any white above zero replaces the default overlay entirely.
        return class_4608.method_23625(class_4608.method_23210(white), 10);
    }

    @Override
    public Color getRenderColor(CompanionEntity animatable, float partialTick, int packedLight) {
        return renderColor;
    }

    private BakedGeoModel bakedModel(CompanionEntity entity) {
        try {
            GeoModel<CompanionEntity> model = getGeoModel();
            return model.getBakedModel(model.getModelResource(entity));
        } catch (Exception ignored) {
            return null;
        }
    }

    /** Chemins GeckoLib de la forme et du cosmetique courants, comme {@link PetModel}. */
    private static final class Model extends GeoModel<CompanionEntity> {

        @Override
        public class_2960 getModelResource(CompanionEntity entity) {
            // The cosmetic is resolved again for each resource, so model, texture and animation
            // always follow the current stage and variant.
            return rl("geo/" + ModelLod.model(resolve(entity).model(), ModelLod.far(entity)) + ".geo.json");
        }

        @Override
        public class_2960 getTextureResource(CompanionEntity entity) {
            ResolvedCosmetic c = resolve(entity);
            return rl("textures/entity/" + ModelLod.texture(c.texture(), c.model(), ModelLod.far(entity)) + ".png");
        }

        @Override
        public class_2960 getAnimationResource(CompanionEntity entity) {
            return rl("animations/" + resolve(entity).animation() + ".animation.json");
        }

        @Override
        public void setCustomAnimations(CompanionEntity entity, long instanceId, AnimationState<CompanionEntity> state) {
            // Flight pose and ball roll are added after the clip has posed the bones, so they
            // adjust the pose rather than being overwritten.
            super.setCustomAnimations(entity, instanceId, state);
            float pt = class_310.method_1551().method_1488();
            FlightPose.apply(getAnimationProcessor(), entity.flightState(), pt);
            // En boule, tout le corps roule sur lui-meme vers l'avant.
            if (entity.isBallMode()) {
                CoreGeoBone root = getAnimationProcessor().getBone("root");
                // The roll is subtracted from root's X rotation, on top of any flight pitch
                // already applied to root.
                if (root != null) root.setRotX(root.getRotX() - entity.ballRoll(pt));
            }
        }

        private static ResolvedCosmetic resolve(CompanionEntity entity) {
            PetDef def = PetCatalog.get(entity.getPetId());
            StageView stage = PetProgression.stageView(def, entity.getStage());
            return CosmeticResolver.resolve(def, stage, entity.getVariant(), entity.isShinyPet(), entity.getCustomTint());
        }

        private static class_2960 rl(String path) {
            return new class_2960("recraftpets", path);
        }
    }
}
