package com.evbeno.recraftpets.client.particle;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_1059;
import net.minecraft.class_1060;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_3999;

/**
 * Les deux passes de rendu des particules du mod, sur l'atlas des particules : translucide
 * (melange alpha classique, spec {@code blend: "translucent"}) et additive (lueur, par defaut),
 * sans ecriture de profondeur. Ajoutees en fin d'ordre de rendu par ParticleEngineMixin.
 */
public final class EvbenoParticleRenderTypes {
    private EvbenoParticleRenderTypes() {}

    public static final class_3999 TRANSLUCENT = new Sheet(false, "RECRAFTPETS_TRANSLUCENT");
    public static final class_3999 ADDITIVE = new Sheet(true, "RECRAFTPETS_ADDITIVE");

    private record Sheet(boolean additive, String name) implements class_3999 {
        @Override
        public void method_18130(class_287 builder, class_1060 textures) {
            // Depth writes stay off so overlapping particles never hide each other. method_18131
            // turns them back on.
            RenderSystem.depthMask(false);
            RenderSystem.setShaderTexture(0, class_1059.field_17898);
            RenderSystem.enableBlend();
            if (additive) {
                // SRC_ALPHA, ONE adds the colour, scaled by alpha, onto what is behind. Overlaps
                // brighten into a glow, and black adds nothing.
                RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
            } else {
                // The translucent sheet uses ordinary alpha blending.
                RenderSystem.defaultBlendFunc();
            }
            builder.method_1328(class_293.class_5596.field_27382, class_290.field_1584);
        }

        @Override
        public void method_18131(class_289 tessellator) {
            // Draw first, then reset the blend and depth mask. Resetting before the draw would
            // leave this sheet's quads with default state.
            tessellator.method_1350();
            // On rend l'etat attendu par les passes suivantes.
            RenderSystem.defaultBlendFunc();
            RenderSystem.depthMask(true);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
