/*
 * Renders the stone golem with GeckoLib from one fixed geo, texture and animation file, and adds a
 * glow layer. Before each draw it takes its size from the entity's manifest.
 */
package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.entity.StoneGolem;
import com.evbeno.recraftpets.model.ModelManifests;

import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Rendu GeckoLib du golem de pierre, a l'echelle de son manifeste (0,5 a defaut).
 */
public class StoneGolemRenderer extends GeoEntityRenderer<StoneGolem> {

    public StoneGolemRenderer(class_5617.class_5618 context) {
        super(context, new Model());
        this.field_4673 = 0.9f;
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    public void method_3936(StoneGolem entity, float entityYaw, float partialTick, class_4587 poseStack,
                            class_4597 bufferSource, int packedLight) {
        ModelManifests.Manifest mf = entity.manifest();
        // The scale is picked again on every render because one renderer draws every golem. A
        // missing manifest or a scale of 0 or less gives 0.5. It is set on scaleWidth/scaleHeight
        // before super so that this frame's draw uses it.
        float scale = mf != null && mf.scale > 0 ? (float) mf.scale : 0.5f;
        this.scaleWidth = scale;
        this.scaleHeight = scale;
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    protected float getDeathMaxRotation(StoneGolem animatable) {
        return 0.0f;    // pas de bascule a la mort
    }

    private static final class Model extends GeoModel<StoneGolem> {

        /**
         * The three resources are the same for every golem, unlike the summon model, which builds
         * its paths per entity.
         */
        private static final class_2960 GEO = rl("geo/stone_golem.geo.json");
        private static final class_2960 TEX = rl("textures/entity/stone_golem.png");
        private static final class_2960 ANIM = rl("animations/stone_golem.animation.json");

        @Override
        public class_2960 getModelResource(StoneGolem e) {
            return GEO;
        }

        @Override
        public class_2960 getTextureResource(StoneGolem e) {
            return TEX;
        }

        @Override
        public class_2960 getAnimationResource(StoneGolem e) {
            return ANIM;
        }

        private static class_2960 rl(String path) {
            return new class_2960("recraftpets", path);
        }
    }
}
