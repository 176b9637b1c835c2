package com.evbeno.recraftpets.client.fx;

import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Petrification shading: re-renders a visible living geo entity's model with
 * the shared STONE_SKIN texture, faded by the petrify cover amount.
 */
public class StoneSkinGeoLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {

    public StoneSkinGeoLayer(GeoRenderer<T> renderer) { super(renderer); }

    @Override
    public void render(class_4587 poseStack, T animatable, BakedGeoModel bakedModel, class_1921 renderType,
                       class_4597 bufferSource, class_4588 buffer, float partialTick,
                       int packedLight, int packedOverlay) {
        // Only living entities that pass this check get the stone pass. Other geo animatables
        // render unchanged.
        if (!(animatable instanceof class_1309 e) || e.method_5767()) return;
        float a = PetrifyClient.cover(e, partialTick);
        // When the cover is zero the second pass is skipped, so unpetrified entities pay nothing.
        if (a <= 0f) return;
        // Second pass with the stone texture, tinted and faded by the cover.
        class_1921 stone = class_1921.method_23580(PetrifyClient.STONE_SKIN);
        // The tint is slightly greenish grey. Alpha tops out at 0.9 at full cover, so the base
        // model still shows faintly through.
        getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, stone,
                bufferSource.getBuffer(stone), partialTick, packedLight, class_4608.field_21444,
                0.86f, 0.90f, 0.84f, 0.90f * a);
    }
}
