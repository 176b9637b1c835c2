package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.entity.PetVisual;
import com.evbeno.recraftpets.model.ModelManifests;
import com.evbeno.recraftpets.model.RigOverrides;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetProgression;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3532;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/** Resolves a pet's current mouth / seat anchor to a world position.
 *  The anchor is the manifest {@code at} offset run through the bone's current
 *  model-space matrix. Returns null when the pet has no anchor or the matrix
 *  isn't available this frame. */
public final class MouthTracker {

    /** The mouth (or seat, for mounts) manifest for a pet's current stage, or
     *  null when it declares no usable anchor. */
    public static ModelManifests.Mouth mouth(PetVisual visual) {
        // The model comes from the current stage, so the anchor changes when the pet evolves.
        PetDef def = PetCatalog.get(visual.getPetId());
        var mf = ModelManifests.get(PetProgression.stageView(def, visual.getStage()).model());
        var m = mf == null ? null : mf.mouth;
        // An anchor needs x, y and z. A shorter array counts as no anchor, which keeps world()
        // from indexing past its end.
        return (m == null || m.bone == null || m.at == null || m.at.length < 3) ? null : m;
    }

    /** The geo anchor bone in a model's baked skeleton, or null. */
    public static GeoBone bone(BakedGeoModel baked, ModelManifests.Mouth mouth) {
        // mouth must be non-null here. A bone the skeleton lacks yields null.
        return baked == null ? null : baked.getBone(mouth.bone).orElse(null);
    }

    /** The model key whose manifest declares the anchor for this entity. */
    public static String model(class_1297 pet) {
        if (pet instanceof PetVisual v) {
            PetDef def = PetCatalog.get(v.getPetId());
            return PetProgression.stageView(def, v.getStage()).model();
        }
        // Non-pet entities have no manifest key. The null reaches the override and tune lookups,
        // and MouthTune applies no delta for it.
        return null;
    }

    /** World position of the anchor for {@code pet}, using the render pass's
     *  {@code scale} + {@code partialTick}, or null when unavailable. The offset
     *  is rotated by the pet's interpolated body yaw, so a mount's anchor swings
     *  with the mount. */
    public static class_243 world(class_1297 pet, GeoBone bone,
            ModelManifests.Mouth mouth, float scale, float partialTick) {
        Matrix4f m = bone.getModelSpaceMatrix();
        // No matrix means no position this frame, and callers must handle the null.
        if (m == null) return null;
        String key = model(pet);
        double[] ov = RigOverrides.loadedMouth(key);
        // A loaded rig override replaces the manifest offset; any in-game tune
        // delta is applied on top of either.
        double[] at = MouthTune.resolved(key, ov != null ? ov : mouth.at);
        // Offsets and pivots are in model pixels, 16 to a block. Example: at {4, 8, 0} with a zero
        // pivot gives (-0.25, 0.5, 0).
        Vector3f p = new Vector3f((float) (-(at[0] + bone.getPivotX()) / 16.0),
                (float) ((at[1] - bone.getPivotY()) / 16.0), (float) ((at[2] - bone.getPivotZ()) / 16.0));
        m.transformPosition(p);
        // Scale is applied after the bone matrix. z is negated so that a positive fwd points ahead
        // of the pet.
        double right = p.x() * scale, up = p.y() * scale, fwd = -p.z() * scale;
        float yawDeg = pet instanceof class_1309 l
                ? class_3532.method_17821(partialTick, l.field_6220, l.field_6283)
                : pet.method_5705(partialTick);
        double yaw = Math.toRadians(yawDeg);
        // Rotates (right, fwd) by yaw. At 0° fwd moves +Z and right moves +X. At 90° fwd moves -X
        // and right moves +Z.
        double dx = -Math.sin(yaw) * fwd + Math.cos(yaw) * right;
        double dz =  Math.cos(yaw) * fwd + Math.sin(yaw) * right;
        // Each axis is lerped by partialTick, like the yaw, so the anchor follows the drawn pet
        // rather than stepping once per tick.
        return new class_243(
                class_3532.method_16436(partialTick, pet.field_6014, pet.method_23317()) + dx,
                class_3532.method_16436(partialTick, pet.field_6036, pet.method_23318()) + up,
                class_3532.method_16436(partialTick, pet.field_5969, pet.method_23321()) + dz);
    }

    private MouthTracker() {}
}
