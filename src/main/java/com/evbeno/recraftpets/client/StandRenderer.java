package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.block.PetStandBlockEntity;
import com.evbeno.recraftpets.entity.PetEntity;
import com.evbeno.recraftpets.registry.ModEntities;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_827;
import net.minecraft.class_898;

/**
 * Rendu du compagnon pose sur le presentoir.
 *
 * Aucune entite vivante n'est creee dans le monde : un seul objet factice par combinaison de
 * familier est garde en cache et dessine a chaque image avec la pose, l'orientation et l'echelle
 * du presentoir.
 */
public class StandRenderer implements class_827<PetStandBlockEntity> {

    /**
     * Entries are removed only by clear(). Each key holds one entity, shared by every stand
     * showing the same combination.
     */
    private static final Map<String, PetEntity> DUMMIES = new HashMap<>();

    public StandRenderer(class_5614.class_5615 context) {
    }

    @Override
    public void method_3569(PetStandBlockEntity be, float partialTick, class_4587 poseStack,
                            class_4597 buffers, int packedLight, int packedOverlay) {
        if (!be.hasPet()) {
            return;
        }
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            return;
        }
        PetEntity dummy = dummy(mc, be);
        if (dummy == null) {
            return;
        }
        // Aligne le dummy sur le temps du monde, la pose et l'orientation du presentoir.
        dummy.field_6012 = (int) mc.field_1687.method_8510();
        dummy.standPose = be.pose();
        float yaw = be.yaw();
        dummy.method_36456(yaw);
        dummy.field_5982 = yaw;
        dummy.method_5636(yaw);
        dummy.field_6220 = yaw;
        dummy.method_5847(yaw);
        dummy.field_6259 = yaw;
        dummy.method_36457(0);
        dummy.field_6004 = 0;

        poseStack.method_22903();
        // The block centre is moved to first, so the stand scale is applied around it.
        poseStack.method_22904(0.5D, 0.5D, 0.5D);
        float s = be.scale();
        poseStack.method_22905(s, s, s);

        class_898 dispatcher = mc.method_1561();
        // This is switched off only for the dummy and restored in finally, even when rendering
        // throws.
        dispatcher.method_3948(false);
        try {
            dispatcher.method_3954(dummy, 0.0D, 0.0D, 0.0D, 0.0F, partialTick,
                    poseStack, buffers, packedLight);
        } catch (Exception ignored) {
            // Un echec de rendu du dummy ne doit pas interrompre le rendu du bloc.
        } finally {
            dispatcher.method_3948(true);
            poseStack.method_22909();
        }
    }

    /** Un dummy en cache par familier, variante, shiny, stade et pose. */
    private static PetEntity dummy(class_310 mc, PetStandBlockEntity be) {
        // The pet level is not part of the key; it is set only when the dummy is created.
        String key = be.petId() + "|" + be.variant() + "|" + be.shiny() + "|" + be.stage()
                + "|" + be.pose().method_15434();
        PetEntity e = DUMMIES.get(key);
        if (e == null) {
            e = ModEntities.PET.get().method_5883(mc.field_1687);
            if (e == null) {
                return null;
            }
            e.setPetId(be.petId());
            e.setVariant(be.variant());
            e.setShinyPet(be.shiny());
            // Stage is clamped to at least 0 and level to at least 1.
            e.setStage(Math.max(0, be.stage()));
            e.setLevel(Math.max(1, be.petLevel()));
            DUMMIES.put(key, e);
        }
        return e;
    }

    /** Vide le cache des dummies. */
    public static void clear() {
        DUMMIES.clear();
    }
}
