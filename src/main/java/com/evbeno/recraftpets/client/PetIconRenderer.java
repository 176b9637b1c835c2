package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.block.StandPose;
import com.evbeno.recraftpets.entity.PetEntity;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetProgression;
import com.evbeno.recraftpets.registry.ModEntities;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_490;

import org.joml.Quaternionf;

/** Renders a live pet in a GUI slot via the vanilla entity-in-inventory
 *  pipeline, from its (petId, variant, shiny, stage, level) tuple. */
public final class PetIconRenderer {

    private PetIconRenderer() {}

    // Dummies cached under a per-identity key so they are not recreated every
    // frame; a changed stage/variant gets its own dummy.
    private static final Map<String, PetEntity> DUMMIES = new HashMap<>();

    public static void render(class_332 gg, int x, int feetY, int scale,
                              String petId, String variant, boolean shiny,
                              int stage, int level) {
        render(gg, x, feetY, scale, petId, variant, shiny, stage, level, null, 0);
    }

    /** Render with an explicit {@code standPose} and extra yaw so a pet placed
     *  on a stand block shows the way it rests there. */
    public static void render(class_332 gg, int x, int feetY, int scale,
                              String petId, String variant, boolean shiny,
                              int stage, int level, StandPose standPose,
                              float extraYaw) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || petId == null) return;
        // Level is not in the key, so a cached dummy keeps the level it was first built with. A
        // null variant and "" share one key.
        String key = petId + "|" + (variant == null ? "" : variant) + "|" + shiny + "|" + stage
                + (standPose == null ? "" : "|" + standPose.name());
        PetEntity e = DUMMIES.get(key);
        if (e == null) {
            // A null result draws nothing and caches nothing, so the next frame tries again.
            e = ModEntities.PET.get().method_5883(mc.field_1687);
            if (e == null) return;
            e.setPetId(petId);
            e.setVariant(variant == null ? "" : variant);
            e.setShinyPet(shiny);
            e.setStage(Math.max(0, stage));
            e.setLevel(Math.max(1, level));
            e.standPose = standPose;
            DUMMIES.put(key, e);
        }
        // Advance age every frame so idle animations play — the GUI only renders
        // the dummy, it never ticks it.
        e.field_6012 = (int) mc.field_1687.method_8510();
        // Scale adapted by the stage sizeMul so each form fits the slot.
        PetDef def = PetCatalog.get(petId);
        float sizeMul = PetProgression.stageView(def, Math.max(0, stage)).sizeMul();
        // Example: scale 30 at sizeMul 1.5 gives 20. The 0.01 floor prevents division by zero, and
        // the result is at least 1.
        int adj = Math.max(1, Math.round(scale / Math.max(0.01f, sizeMul)));

        // Fixed three-quarter yaw plus the caller's extra turn, level pitch.
        float yaw = 205f + extraYaw;
        // Rotation is set on every frame, not only at creation. extraYaw is not part of the key,
        // so one cached dummy can be drawn at different yaws.
        e.method_36456(yaw);            e.field_5982 = yaw;
        e.method_5636(yaw);    e.field_6220 = yaw;
        e.method_5847(yaw); e.field_6259 = yaw;
        e.method_36457(0f);             e.field_6004 = 0f;

        // Flip the model upright (rotZ π) and tilt it 10° on X toward the camera.
        Quaternionf poseX = new Quaternionf().rotateX((float) Math.toRadians(10));
        // The Z flip is applied first and then the X tilt. poseX is also passed on its own next to
        // the combined rotation.
        Quaternionf poseQ = new Quaternionf().rotateZ((float) Math.PI)
                .mul(new Quaternionf(poseX));
        try {
            // Any exception from the draw is swallowed, so a failing pet leaves the slot blank
            // instead of breaking the screen.
            class_490.method_48472(gg, x, feetY, adj, poseQ, poseX, e);
        } catch (Exception ignored) {}
    }

    /**
     * Dummies are built against the world that was current when they were created. Clearing makes
     * the next render build new ones.
     */
    public static void clear() {
        DUMMIES.clear();
    }
}
