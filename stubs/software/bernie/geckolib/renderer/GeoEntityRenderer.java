// Stand-in for GeckoLib 4's GeoEntityRenderer: draws nothing; runs the entity's animation controllers and keeps the scale and translations set.
package software.bernie.geckolib.renderer;

import org.joml.Matrix4f;

import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_897;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Here method_3936 only runs the animation pass and draws nothing, and getPackedOverlay returns a
 * fixed value; GeckoLib 4 draws the model and layers and tints the overlay for a hurt or dying
 * entity.
 */
public class GeoEntityRenderer<T extends class_1297 & GeoAnimatable> extends class_897<T> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected float scaleWidth = 1;
    protected float scaleHeight = 1;
    protected Matrix4f modelRenderTranslations = new Matrix4f();

    public GeoEntityRenderer(class_5617.class_5618 context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    /** Layers draw nothing here either: none is kept. */
    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        return this;
    }

    public class_2960 method_3931(T animatable) {
        return model.getTextureResource(animatable);
    }

    public void method_3936(T entity, float entityYaw, float partialTick, class_4587 poseStack,
                            class_4597 bufferSource, int packedLight) {
        AnimationState<T> state = new AnimationState<>(partialTick);
        state.setData(DataTickets.TICK, entity.field_6012 + (double) partialTick);
        model.handleAnimations(entity, entity.method_5628(), state);
    }

    public int getPackedOverlay(T animatable, float u, float partialTick) {
        return class_4608.field_21444;
    }

    public Color getRenderColor(T animatable, float partialTick, int packedLight) {
        return Color.WHITE;
    }

    protected float getDeathMaxRotation(T animatable) {
        return 90f;
    }
}
