package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.entity.SummonEntity;
import com.evbeno.recraftpets.model.ModelManifests;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

// Client renderer for SummonEntity. Models come from SummonModel; the black
// hole is drawn procedurally instead.
public class SummonRenderer extends GeoEntityRenderer<SummonEntity> {

    // Models drawn bigger than their scale (small actors), as a factor
    // multiplied onto the base scale.
    private static float boost(String model) {
        // The butterfly is 3x bigger.
        return "butterfly".equals(model) ? 3.0f : 1.0f;
    }

    // Every model except the stone golem and the viper is drawn at full
    // brightness; those two keep the light of their surroundings.
    private static boolean lit(String model) {
        return !"stone_golem".equals(model) && !"viper".equals(model);
    }

    public SummonRenderer(class_5617.class_5618 context) {
        super(context, new SummonModel());
    }

    @Override
    public void method_3936(SummonEntity entity, float entityYaw, float partialTick,
                       class_4587 poseStack, class_4597 buffer, int packedLight) {
        // Black hole: drawn procedurally by VoidSphere, without the GeckoLib
        // model, pulsing slowly over time.
        if ("black_hole".equals(entity.getModelName())) {
            // The radius swings 6% around 1.35, from about 1.27 to 1.43, with a period near 57
            // ticks (2π / 0.11).
            float r = 1.35f * (1.0f + 0.06f * (float) Math.sin((entity.field_6012 + partialTick) * 0.11));
            // The push/pop pair keeps VoidSphere's transforms out of later rendering, and the
            // return skips the GeckoLib path.
            poseStack.method_22903();
            VoidSphere.draw(poseStack, buffer, r, (entity.field_6012 + partialTick) * 2.6f);
            poseStack.method_22909();
            return;
        }
        ModelManifests.Manifest mf = entity.manifest();
        // A missing manifest or a non-positive scale falls back to 0.5, so the butterfly then
        // draws at 1.5.
        float scale = (mf != null && mf.scale > 0) ? (float) mf.scale : 0.5f;
        scale *= boost(entity.getModelName());
        // These fields persist between calls, so they are set on every call and one summon's scale
        // never carries over to the next.
        this.scaleWidth = scale;
        this.scaleHeight = scale;
        // Full-bright packed light for lit models, the real light otherwise.
        super.method_3936(entity, entityYaw, partialTick, poseStack, buffer,
                lit(entity.getModelName()) ? 0xF000F0 : packedLight);
    }
}
