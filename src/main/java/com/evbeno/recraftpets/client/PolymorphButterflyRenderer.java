/*
 * Draws the polymorph butterfly with GeckoLib and adds an auto-glowing layer. Before each draw,
 * the entity's modelScale is copied into the width and height scale, and then the default render
 * runs. The nested model always returns the same geometry and animation locations, but builds the
 * texture path from the entity on every call.
 */
package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.entity.PolymorphButterfly;

import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/** GeckoLib client renderer for the polymorph butterfly. Uses its own model +
 *  animation (geo/butterfly_morph, animations/butterfly_morph) with a
 *  per-entity texture, and scales the whole model by
 *  {@link PolymorphButterfly#modelScale}. */
public class PolymorphButterflyRenderer extends GeoEntityRenderer<PolymorphButterfly> {

    public PolymorphButterflyRenderer(class_5617.class_5618 ctx) {
        super(ctx, new Model());
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
        // This inherited field is set once to 0.25 and, unlike the model scale, stays the same for
        // every butterfly.
        this.field_4673 = 0.25f;
    }

    @Override
    public void method_3936(PolymorphButterfly entity, float entityYaw, float partialTick,
                            class_4587 poseStack, class_4597 buffer, int packedLight) {
        // One renderer instance serves every butterfly, so the scale is set again before each
        // draw; a modelScale of 2 draws the model twice as wide and twice as tall.
        float s = entity.modelScale();
        scaleWidth = s;
        scaleHeight = s;
        super.method_3936(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    private static final class Model extends GeoModel<PolymorphButterfly> {
        /**
         * Built once, because they never change; only the texture path depends on the entity.
         */
        private static final class_2960 GEO = rl("geo/butterfly_morph.geo.json");
        private static final class_2960 ANIM = rl("animations/butterfly_morph.animation.json");

        @Override public class_2960 getModelResource(PolymorphButterfly e) { return GEO; }
        @Override public class_2960 getTextureResource(PolymorphButterfly e) {
            // A texture() of "x" gives recraftpets:textures/entity/x.png.
            return rl("textures/entity/" + e.texture() + ".png");
        }
        @Override public class_2960 getAnimationResource(PolymorphButterfly e) { return ANIM; }

        private static class_2960 rl(String path) {
            return new class_2960("recraftpets", path);
        }
    }
}
