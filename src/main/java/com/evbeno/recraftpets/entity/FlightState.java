package com.evbeno.recraftpets.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_265;
import net.minecraft.class_3532;

/**
 * Etat de vol d'une entite, derive du mouvement observe a chaque tick :
 *
 * - la <b>machine d'etats</b> des ailes (battement/plane/decollage/atterrissage/pique),
 *   avec hysteresis et durees minimales ;
 * - le <b>taux de battement</b> continu, selon l'effort (montee, acceleration) ;
 * - l'<b>inclinaison</b> en virage et le <b>tangage</b> le long de la trajectoire.
 *
 * Les angles sont interpoles entre deux ticks pour l'affichage.
 */
public final class FlightState {

    /** Etats des ailes, chacun associe a son clip (cf. {@link FlightClips}). */
    public enum Wing { FLAP, GLIDE, TAKEOFF, LAND, DIVE }

    private static final float MAX_BANK = 30f;
    private static final float MAX_PITCH = 22f;
    /** Tangage maximal vers le bas en pique (deg). */
    private static final float DIVE_PITCH = 40f;
    /** Entree en pique : vitesse de descente min (b/t) et angle de descente min (deg). */
    private static final float DIVE_ENTER_VY = 0.30f;
    private static final float DIVE_ENTER_ANGLE = 25f;
    /** Sortie du pique quand la descente ralentit sous cette vitesse (b/t). */
    private static final float DIVE_EXIT_VY = 0.08f;
    /** Cabrage ajoute a l'atterrissage (deg). */
    private static final float LAND_FLARE = 18f;
    /** Cabrage ajoute au decollage (deg). */
    private static final float TAKEOFF_PITCH = 12f;
    /** Duree minimale d'un etat avant certaines transitions (ticks). */
    private static final int MIN_HOLD = 20;
    /** Duree d'un decollage (ticks). */
    private static final int TAKEOFF_TICKS = 24;
    /** Duree minimale d'une rafale de battement apres un plane (ticks). */
    private static final int BURST_TICKS = 30;

    /** Faux tant qu'aucun tick n'a donne de position precedente. */
    private boolean primed;

    // Position/cap du tick precedent.
    private double px, py, pz;
    private float pyaw;
    /** Vitesse horizontale du tick precedent (pour l'acceleration). */
    private double hSpeedO;

    private float bank, bankO;        // inclinaison de virage (deg)
    private float pitch, pitchO;      // tangage (deg)
    private float need = 1;           // effort de battement lisse
    private float flap = 1, flapO = 1; // taux de battement
    private float air, speed;          // vitesse horizontale lissee + vitesse totale lissee

    private boolean diveCapable;
    private Wing wing = Wing.FLAP;
    /** Ticks passes dans l'etat courant. */
    private int held;
    /** Le battement courant est-il une rafale apres un plane ? */
    private boolean burst;
    /** Etait-on en vol au tick precedent ? */
    private boolean wasAirborne;
    private final class_2338.class_2339 probe = new class_2338.class_2339();

    /** Active ou non le pique ; le desactiver en plein pique repasse en plane. */
    public void diveCapable(boolean capable) {
        this.diveCapable = capable;
        if (!capable && wing == Wing.DIVE) {
            set(Wing.GLIDE);
        }
    }

    // ================================================================ observation

    /** Observer le mouvement du tick ecoule et avancer d'un tick.
     * @param airborne l'entite est-elle en vol.
     * @param allowTakeoff autorise l'etat de decollage au passage sol -> air.
     * @param allowLand autorise la detection du sol et l'etat d'atterrissage. */
    public void tick(class_1297 entity, boolean airborne, boolean allowTakeoff, boolean allowLand) {
        double x = entity.method_23317(), y = entity.method_23318(), z = entity.method_23321();
        float yaw = entity.method_36454();

        // The first tick only records the start point, so the spawn position is never measured as
        // movement.
        if (!primed) {                  // un point de depart, pas encore de mouvement
            px = x; py = y; pz = z; pyaw = yaw;
            primed = true;
            wasAirborne = airborne;
            return;
        }

        double dx = x - px, dz = z - pz;
        float vy = (float) (y - py);
        float h = (float) Math.sqrt(dx * dx + dz * dz);
        // Wrapped into [-180, 180), so turning from 359 to 1 degree counts as +2, not -358.
        float yawRate = class_3532.method_15393(yaw - pyaw);

        // Acceleration horizontale d'un tick a l'autre ; deltas annules en cas de teleportation.
        float accel = (float) (h - hSpeedO);
        // The previous position is stored before the teleport check, so a jump is absorbed after a
        // single tick.
        px = x; py = y; pz = z; pyaw = yaw;
        hSpeedO = h;
        // More than 4 blocks in one tick counts as a teleport: its deltas are zeroed so angles and
        // states don't jump.
        if (h > 4 || Math.abs(vy) > 4) {
            vy = 0; h = 0; yawRate = 0; accel = 0;
        }

        bankO = bank; pitchO = pitch; flapO = flap;
        held++;

        if (!airborne) {        // au sol : retour au repos
            wasAirborne = false;
            wing = Wing.FLAP;
            // When no takeoff is set, the air count starts from MIN_HOLD. A glide then needs about
            // 20 more ticks instead of 40.
            held = MIN_HOLD;
            burst = false;
            need = 1;
            flap += (1 - flap) * 0.2f;
            air *= 0.6f; speed *= 0.6f;
            bank += (0 - bank) * 0.25f;
            pitch += (0 - pitch) * 0.25f;
            return;
        }

        // Passage sol -> air : decollage.
        if (!wasAirborne && allowTakeoff) set(Wing.TAKEOFF);
        wasAirborne = true;

        // Effort instantane, lisse dans need.
        float inst;
        if (h < 0.06f) inst = 1f;                   // vertical pur = battement
        else if (vy > 0.03f) inst = 1f;             // montee = battement
        else if (accel > 0.01f) inst = 1f;          // mise en vitesse = battement
        else if (vy < -0.04f) inst = 0f;            // descente franche = plane
        else inst = 0.35f;
        // Moving average at 0.12 per tick: from 1 with a steady 0, need drops below 0.45 after 7
        // ticks.
        need += (inst - need) * 0.12f;

        // Hauteur au-dessus du sol et seuil d'atterrissage selon la taille de l'entite.
        float gap = allowLand ? groundGap(entity) : Float.MAX_VALUE;
        // At least 1.5 blocks. An entity 2 blocks tall starts landing below 2.4.
        float landAt = Math.max(1.5f, entity.method_17682() * 1.2f);

        switch (wing) {
            case FLAP -> {
                // Landing is checked first, so the ground approach always wins over a glide.
                if (allowLand && vy < -0.02f && gap < landAt) set(Wing.LAND);
                else if (need < 0.45f && held >= (burst ? BURST_TICKS : 40)) set(Wing.GLIDE);
            }
            case GLIDE -> {
                // Glide below 0.45 and flap again above 0.6: the gap keeps the state from
                // flickering around one threshold.
                if (allowLand && vy < -0.02f && gap < landAt) set(Wing.LAND);
                else if (need > 0.6f && held >= MIN_HOLD) {
                    set(Wing.FLAP);
                } else if (inst > 0.2f && held >= cruiseGlide(entity)) {
                    set(Wing.FLAP); burst = true;   // rafale apres un long plane
                }
            }
            case TAKEOFF -> {
                if (held >= TAKEOFF_TICKS) set(Wing.FLAP);
            }
            case DIVE -> {
                // Near the ground a dive lands whatever the vertical speed.
                if (allowLand && gap < landAt) set(Wing.LAND);
                else if (vy > -0.08f && held >= 6) set(Wing.GLIDE);
            }
            case LAND -> {
                // With allowLand false the gap is MAX_VALUE, so a landing state leaves on the next
                // tick.
                if (vy > 0.02f || gap > landAt * 2f) set(Wing.FLAP);
            }
        }
        // Descente rapide et raide, loin du sol : pique.
        if (diveCapable && (wing == Wing.FLAP || wing == Wing.GLIDE) && vy < -DIVE_ENTER_VY
                && Math.toDegrees(Math.atan2(-vy, h)) > DIVE_ENTER_ANGLE && gap >= landAt * 2f) set(Wing.DIVE);

        // ---- Taux de battement : vitesse, montee et acceleration l'augmentent, la descente le reduit.
        air += (h - air) * 0.15f;
        speed += ((float) Math.sqrt(h * h + vy * vy) - speed) * 0.2f;
        // Example: h 0.3, no climb or acceleration, gives 0.9 + 0.27 = 1.17 before clamping to
        // [0.7, 1.7].
        float targetFlap = 0.9f + air * 0.9f + Math.max(vy, 0f) * 3.5f - Math.max(-vy, 0f) * 1.5f
                + Math.max(accel, 0f) * 6f;
        if (wing == Wing.TAKEOFF) targetFlap += 0.35f;          // decollage a fond d'aile
        targetFlap = class_3532.method_15363(targetFlap, 0.7f, 1.7f);
        flap += (targetFlap - flap) * 0.08f;

        // ---- Inclinaison selon la vitesse de virage, tangage selon la trajectoire.
        float speedScale = class_3532.method_15363(h / 0.3f, 0.25f, 1f);
        float targetBank = class_3532.method_15363(yawRate * 3f * speedScale, -MAX_BANK, MAX_BANK);
        // The 0.15 floor keeps hovering from pitching toward 90 degrees: vy 0.1 with h 0 gives
        // 33.7, times 0.6 gives 20.2.
        float pathPitch = (float) Math.toDegrees(Math.atan2(vy, Math.max(h, 0.15f)));
        float targetPitch = wing == Wing.DIVE
                ? class_3532.method_15363(pathPitch * 0.8f, -DIVE_PITCH, MAX_PITCH)
                : class_3532.method_15363(pathPitch * 0.6f, -MAX_PITCH, MAX_PITCH);
        if (wing == Wing.LAND) targetPitch += LAND_FLARE;
        else if (wing == Wing.TAKEOFF) targetPitch += TAKEOFF_PITCH;

        bank += (targetBank - bank) * 0.18f;
        pitch += (targetPitch - pitch) * (wing == Wing.DIVE ? 0.12f : 0.15f);   // transition plus douce en pique
    }

    private void set(Wing next) {
        // Setting the same state keeps held counting instead of restarting it.
        if (wing == next) return;
        wing = next;
        held = 0;
        burst = false;
    }

    /** Duree d'un plane de croisiere avant une rafale : 70 a 130 ticks, fixe par entite
     *  (derivee de son id) pour que les entites ne se synchronisent pas. */
    private static int cruiseGlide(class_1297 entity) {
        // floorMod stays in 0..60 even when the product is negative or overflows, so the result is
        // 70..130.
        return 70 + Math.floorMod(entity.method_5628() * 37, 61);
    }

    /** Hauteur des pieds au-dessus de la premiere surface solide dans les 5 blocs
     *  en dessous, ou {@link Float#MAX_VALUE} si aucune. */
    private float groundGap(class_1297 entity) {
        class_1937 level = entity.method_37908();
        double feet = entity.method_23318();
        int x = class_3532.method_15357(entity.method_23317()), z = class_3532.method_15357(entity.method_23321());
        int top = class_3532.method_15357(feet);
        // Probes the block at the feet and the four below it.
        for (int i = 0; i <= 4; i++) {
            probe.method_10103(x, top - i, z);
            class_265 shape = level.method_8320(probe).method_26220(level, probe);
            // Blocks with no collision shape cannot be landed on and are skipped.
            if (shape.method_1110()) continue;
            double surface = probe.method_10264() + shape.method_1105(class_2350.class_2351.field_11052);
            // Surfaces above the feet are skipped, and the search goes on down. The 0.001
            // tolerance accepts standing exactly on a top face.
            if (surface <= feet + 0.001) return (float) (feet - surface);
        }
        return Float.MAX_VALUE;
    }

    // ================================================================ lecture (affichage interpole)

    public Wing wing() { return wing; }

    /** Ticks passes dans l'etat courant (remis a zero a chaque changement, cf. {@link #set}). */
    public int wingTicks() { return held; }

    /**
     * Interpolates between the previous and current tick by the partial tick pt.
     */
    public float bank(float pt) { return class_3532.method_16439(pt, bankO, bank); }
    public float pitch(float pt) { return class_3532.method_16439(pt, pitchO, pitch); }
    /** Le taux de battement continu. */
    public float flapRate() { return flap; }
    /** Vitesse horizontale lissee (b/t). */
    public float airspeed() { return air; }

    /** Vitesse totale lissee (horizontale et verticale, b/t). */
    public float speed() { return speed; }

    /** Inclinaison et tangage quasi nuls ? */
    public boolean idle() {
        // Checks previous values too, so the interpolated angle is also near zero.
        return Math.abs(bank) < 0.05f && Math.abs(pitch) < 0.05f
                && Math.abs(bankO) < 0.05f && Math.abs(pitchO) < 0.05f;
    }
}
