package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.entity.PetVisual;
import com.evbeno.recraftpets.model.ModelManifests;
import com.evbeno.recraftpets.model.RigOverrides;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetProgression;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Mesure, a chaque rendu, de combien l'animation deplace l'ancre de selle du compagnon par
 * rapport a sa position de repos.
 */
final class SeatTracker {

    private SeatTracker() {
    }

    /** Selle du modele affiche, ou null si le modele n'en a pas. */
    static ModelManifests.Seat seat(PetVisual visual) {
        PetDef def = PetCatalog.get(visual.getPetId());
        String model = PetProgression.stageView(def, visual.getStage()).model();
        ModelManifests.Manifest mf = ModelManifests.get(model);
        ModelManifests.Seat s = mf == null ? null : mf.seat;
        // The manifest seat is used only when it has a bone and an anchor of at least three
        // values.
        if (s != null && s.bone != null && s.anchor != null && s.anchor.length >= 3) {
            return s;
        }
        // Pas de selle complete au manifeste : on se rabat sur la selle des overrides,
        // rattachee a l'os "body" si aucun os n'est donne.
        double[] tuned = RigOverrides.seat(model);
        if (tuned != null && tuned.length >= 3) {
            ModelManifests.Seat made = new ModelManifests.Seat();
            String bone = RigOverrides.seatBone(model);
            // A null or empty overrides bone falls back to "body".
            made.bone = bone == null || bone.isEmpty() ? "body" : bone;
            made.anchor = tuned;
            return made;
        }
        return null;
    }

    /** Os mesure : celui des overrides d'abord, celui de la selle ensuite. */
    static GeoBone bone(BakedGeoModel baked, ModelManifests.Seat seat, String model) {
        if (baked == null) {
            return null;
        }
        // An overrides bone wins even when the seat came from the manifest.
        String bone = RigOverrides.seatBone(model);
        if (bone == null || bone.isEmpty()) {
            bone = seat.bone;
        }
        // An unknown bone name gives null.
        return baked.getBone(bone).orElse(null);
    }

    /** {dy haut, dz} : deplacement de l'ancre de selle par la pose courante de l'os, en blocs,
     *  multiplie par scale ; null si l'os n'a pas encore de matrice. L'ancre des overrides prime
     *  sur celle de la selle. */
    static double[] offset(GeoBone bone, ModelManifests.Seat seat, String model, float scale) {
        Matrix4f matrix = bone.getModelSpaceMatrix();
        if (matrix == null) {
            return null;
        }
        double[] over = RigOverrides.seat(model);
        // The overrides anchor replaces the seat anchor here as well, so the rest position and the
        // measured point stay consistent.
        double[] anchor = over != null ? over : seat.anchor;
        // Model units are divided by 16 to get blocks. Y and z are taken relative to the bone
        // pivot, and x is negated together with the pivot.
        Vector3f local = new Vector3f(
                (float) (-(anchor[0] + bone.getPivotX()) / 16.0),
                (float) ((anchor[1] - bone.getPivotY()) / 16.0),
                (float) ((anchor[2] - bone.getPivotZ()) / 16.0));
        Vector3f now = matrix.transformPosition(local);
        float restY = (float) (anchor[1] / 16.0);
        float restZ = (float) (anchor[2] / 16.0);
        // Example: anchor y 16 gives rest 1.0. If the transformed y is 1.1 and scale is 2, dy is
        // 0.2. Z is returned with its sign flipped.
        return new double[] { (now.y() - restY) * scale, -(now.z() - restZ) * scale };
    }
}
