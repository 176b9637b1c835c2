package com.evbeno.recraftpets.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Parties lumineuses du modele : la texture courante a son pendant {@code _glowmask} (meme nom,
 * suffixe avant .png), redessinee en emissif par-dessus le corps. Sans ce pendant, rien.
 */
public class GlowLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {
    private static final int FULL_BRIGHT = 15728880;
    /** Existence des textures _glowmask, par texture du corps. */
    private static final Map<class_2960, Boolean> EXISTS = new ConcurrentHashMap<>();

    public GlowLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    @Override
    public void render(class_4587 poseStack, T animatable, BakedGeoModel bakedModel, class_1921 renderType,
                       class_4597 bufferSource, class_4588 buffer, float partialTick,
                       int packedLight, int packedOverlay) {
        class_2960 glow = glowmask(getTextureResource(animatable));
        if (glow == null) return;
        class_1921 eyes = class_1921.method_23026(glow);
        // The mask is drawn at full brightness with colour factors of 1, so it keeps its own
        // colours rather than the body tint. The overlay is passed through.
        getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, eyes,
                bufferSource.getBuffer(eyes), partialTick, FULL_BRIGHT, packedOverlay, 1f, 1f, 1f, 1f);
    }

    /** La texture _glowmask de {@code tex}, ou null si elle n'existe pas. */
    private static class_2960 glowmask(class_2960 tex) {
        String path = tex.method_12832();
        // Only .png paths are mapped: "textures/entity/x.png" becomes
        // "textures/entity/x_glowmask.png" in the same namespace.
        if (!path.endsWith(".png")) return null;
        class_2960 glow = new class_2960(tex.method_12836(), path.substring(0, path.length() - 4) + "_glowmask.png");
        // The check runs once per body texture and the answer is kept. This class never clears the
        // cache, so a mask that appears later is not seen.
        boolean present = EXISTS.computeIfAbsent(tex, t -> class_310.method_1551().method_1478()
                .method_14486(glow).isPresent());
        return present ? glow : null;
    }
}
