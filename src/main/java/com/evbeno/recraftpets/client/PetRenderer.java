package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.client.fx.EvolveScene;
import com.evbeno.recraftpets.entity.PetEntity;
import com.evbeno.recraftpets.model.ModelManifests;
import com.evbeno.recraftpets.pet.CosmeticResolver;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetProgression;
import com.evbeno.recraftpets.pet.ResolvedCosmetic;
import com.evbeno.recraftpets.pet.StageView;

import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_922;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** Pet body + layered extras:
 *    - GlowLayer adds the glowing parts of the model.
 *    - Shiny pets get a static tint; the chroma pet cycles its hue per frame.
 *    - A level tag floats above the pet via the shared {@link LevelTag},
 *      pushed up by the pet's height. */
public class PetRenderer extends GeoEntityRenderer<PetEntity> {

    /** 1 ⇒ fully whitened frame (during an evolution scene). */
    private float white;
    private Color renderColor = Color.WHITE;

    public PetRenderer(class_5617.class_5618 context) {
        super(context, new PetModel());
        addRenderLayer(new GlowLayer<>(this));
    }

    @Override
    public void method_3936(PetEntity entity, float entityYaw, float partialTick,
                         class_4587 poseStack, class_4597 buffer, int packedLight) {
        // Mid-evolution the scene may show a ghost of another stage instead.
        EvolveScene.Look look = EvolveScene.look(entity, partialTick);
        // The recursive call re-enters with the ghost. It only ends once the ghost's look stage
        // equals its own stage or no ghost is returned.
        if (look != null && look.stage() != entity.getStage()
                && EvolveScene.ghost(entity, look.stage()) instanceof PetEntity ghost) {
            method_3936(ghost, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }
        // Stored on the renderer because getPackedOverlay, called inside the super render below,
        // reads it. The value is valid only during this call.
        white = look != null ? look.white() : 0f;

        PetDef def = PetCatalog.get(entity.getPetId());
        StageView stage = PetProgression.stageView(def, entity.getStage());
        ResolvedCosmetic cos = CosmeticResolver.resolve(def, stage, entity.getVariant(), entity.isShinyPet(), entity.getCustomTint());

        float scale = PetProgression.resolveScale(def, entity.getStage(), entity.getLevel());
        scaleWidth = scale;
        scaleHeight = scale;

        // A shiny pet is a STATIC tint.
        renderColor = cos.shinyTint() != 0 ? new Color(cos.shinyTint()) : Color.WHITE;
        // Checked after the shiny tint, so chroma overrides even a shiny pet. mochi samples a
        // block only when unshiny and on the default variant.
        if ("chroma".equals(entity.getPetId())) {
            // The chroma pet cycles its hue per frame.
            renderColor = new Color(0xFF000000 | ChromaTint.rgb(partialTick));
        } else if ("mochi".equals(entity.getPetId()) && cos.shinyTint() == 0
                && CompanionRenderer.isDefaultVariant(entity.getVariant())) {
            // The default coat takes the colour of the block under its owner
            // (or under itself when it has none).
            class_1657 mp = entity.getOwner();
            class_2338 fp = (mp != null ? mp : entity).method_24515().method_10074();
            // The sampled colour is RGB only, so alpha is forced opaque. Example: 0x3A7F2C becomes
            // 0xFF3A7F2C.
            renderColor = new Color(0xFF000000 | BlockTint.sample(entity.method_37908(), fp));
        }

        // Emissive cosmetics and the whiteout render at full bright.
        int light = (!cos.emissive() && !(white > 0.3f)) ? packedLight : 15728880;

        // Membrane panels: armed on the baked model before the body draws, then
        // drawn after it.
        List<ModelManifests.Membrane> mSets = MembranePass.panels(entity);
        // The baked model is looked up only when panels exist. If the lookup fails, both arm and
        // draw are skipped.
        BakedGeoModel mBaked = mSets.isEmpty() ? null : bakedModel(entity);
        if (mBaked != null) MembranePass.arm(mBaked, mSets);
        // The body gets the possibly full-bright light, while the tag below keeps the original
        // packedLight.
        super.method_3936(entity, entityYaw, partialTick, poseStack, buffer, light);
        if (mBaked != null) MembranePass.draw(
                mBaked, mSets, modelRenderTranslations, buffer, method_3931(entity),
                light, class_922.method_23622(entity, 0),
                entity.method_5628(), entity.field_6012 + partialTick);

        // The tag sits 0.4 blocks above the pet's height, so it rises as the pet scales.
        LevelTag.render(field_4676, method_3932(), entity, entity.getLevel(),
                entity.method_17682() + 0.4f, poseStack, buffer, packedLight);
    }

    /** The white flash overlay during an evolution scene. */
    @Override
    public int getPackedOverlay(PetEntity animatable, float u, float partialTick) {
        // With no whiteout the default overlay is kept.
        if (white <= 0f) return super.getPackedOverlay(animatable, u, partialTick);
        // white drives the overlay's first coordinate, and the second is fixed at 10.
        return class_4608.method_23625(class_4608.method_23210(white), 10);
    }

    @Override
    public Color getRenderColor(PetEntity animatable, float partialTick, int packedLight) {
        // Returns the colour picked by the latest method_3936 call, so it is meaningful only
        // during that render.
        return renderColor;
    }

    /** Baked geo model for this entity — for the MembranePass lookup. */
    private BakedGeoModel bakedModel(PetEntity entity) {
        // Any failure returns null, which makes the membrane pass skip this frame.
        try {
            GeoModel<PetEntity> model = getGeoModel();
            return model.getBakedModel(model.getModelResource(entity));
        } catch (Exception ignored) {
            return null;
        }
    }
}
