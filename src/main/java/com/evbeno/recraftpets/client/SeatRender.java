package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.model.RigOverrides;

import java.util.ArrayDeque;

import net.minecraft.class_1657;
import net.minecraft.class_4587;

/**
 * Decale et met a l'echelle le modele du joueur qui chevauche un compagnon : il suit le
 * balancement de la selle et l'echelle de cavalier propre au modele du compagnon.
 */
public final class SeatRender {

    // Hauteur du pivot autour duquel le joueur est mis a l'echelle.
    private static final double SEAT_PIVOT = 0.59;

    // Une entree par onPre, pour que onPost ne depile la pose que si elle a ete empilee.
    private static final ArrayDeque<Boolean> PUSHED = new ArrayDeque<>();

    private SeatRender() {
    }

    public static void onPre(class_1657 player, class_4587 pose) {
        double[] offset = offset(player);
        float scale = riderScale(player);
        // A flag is queued even when nothing is pushed, so every onPost takes exactly one entry.
        boolean push = offset != null || scale != 1f;
        // Past 32 entries the queue is emptied; calls still in flight then find no entry and pop
        // nothing.
        if (PUSHED.size() > 32) {
            PUSHED.clear();
        }
        // push and poll both work on the head, so nested pre/post pairs match last in, first out.
        PUSHED.push(push);
        if (!push) {
            return;
        }
        pose.method_22903();
        if (offset != null) {
            pose.method_22904(offset[0], offset[1], offset[2]);
        }
        if (scale != 1f) {
            // Mise a l'echelle autour du pivot, pas des pieds.
            pose.method_22904(0.0, SEAT_PIVOT, 0.0);
            pose.method_22905(scale, scale, scale);
            pose.method_22904(0.0, -SEAT_PIVOT, 0.0);
        }
    }

    public static void onPost(class_1657 player, class_4587 pose) {
        Boolean pushed = PUSHED.poll();
        if (pushed != null && pushed) {
            pose.method_22909();
        }
    }

    /** Echelle du cavalier selon le modele du compagnon monte, 1 par defaut. */
    private static float riderScale(class_1657 player) {
        if (player == null || !(player.method_5854() instanceof CompanionEntity comp)) {
            return 1f;
        }
        try {
            return RigOverrides.riderScale(MouthTracker.model(comp));
        } catch (RuntimeException e) {
            return 1f;
        }
    }

    /** {dx, dy, dz} du balancement de selle, oriente selon le corps du compagnon, ou null. */
    private static double[] offset(class_1657 player) {
        if (player == null || !(player.method_5854() instanceof CompanionEntity comp)) {
            return null;
        }
        double up = comp.seatBobUpClient();
        double fwd = comp.seatBobFwdClient();
        if (up == 0 && fwd == 0) {
            return null;
        }
        double yaw = Math.toRadians(comp.field_6283);
        // The forward bob follows body yaw: at 0 degrees it goes entirely into +z, and at 90
        // degrees into -x.
        return new double[] { -Math.sin(yaw) * fwd, up, Math.cos(yaw) * fwd };
    }
}
