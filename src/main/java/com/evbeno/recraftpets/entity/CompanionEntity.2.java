package com.evbeno.recraftpets.entity;

import com.evbeno.recraftpets.EvbenoPets;
import com.evbeno.recraftpets.client.SeatTune;
import com.evbeno.recraftpets.model.ModelManifests;
import com.evbeno.recraftpets.model.RigOverrides;
import com.evbeno.recraftpets.network.CooldownPacket;
import com.evbeno.recraftpets.network.FxPacket;
import com.evbeno.recraftpets.network.PetNetwork;
import com.evbeno.recraftpets.pet.AbilityCooldowns;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetProgression;
import com.evbeno.recraftpets.progression.DailyService;
import com.evbeno.recraftpets.registry.ModParticles;
import com.evbeno.recraftpets.talent.PetKits;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1321;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3486;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;

/**
 * A tamed pet acting as a rideable mount: ridden movement (walking, swimming, flight and
 * dive flight), seat placement, mounted bite and the R / V mount powers.
 */
public class CompanionEntity extends class_1321 implements GeoEntity, PetVisual {

    private static final class_2940<Integer> CHANNEL = class_2945.method_12791(CompanionEntity.class, class_2943.field_13327);

    private int mountAttackLock;

    /** Set when a swing arrived while {@link #mountAttackLock} was counting down. */
    private boolean mountBiteQueued;

    private final long[] mountAbilityCd = new long[2];

    // Dash state
    private int dashTicks;
    private net.minecraft.class_243 dashVec = net.minecraft.class_243.field_1353;
    /** True when the dash follows the full dash vector, vertical part included. */
    private boolean dashFull;

    // Breath channelling: windup, then channel until breathTicks runs out
    private int breathTicks;
    private boolean breathing;
    private int breathKind;
    private int breathWindup;

    private int bounceTicks;
    private double bounceVy;

    // ---- flight: take off from the ground, then fly freely ----
    private boolean flightMode;
    /** Ticks left of climb assist after takeoff, so the pet clears the ground. */
    private int takeoffLift;
    /** Glide acceleration: builds while diving and bleeds off otherwise. */
    private double flightSurge;
    /** Current speed of the dive flight model. */
    private double diveEnergy;
    /** Ticks left holding speed after a steep dive. */
    private int diveHold;
    /** World-space glide direction (unit vector), eased toward the look direction. */
    @Nullable
    private net.minecraft.class_243 diveDir;

    @Override
    protected void method_49481(class_1657 rider, net.minecraft.class_243 travelVector) {
        // A mount never keeps the swimming pose.
        if (!method_37908().field_9236 && method_24345()) method_24346(false);

        // Channelled breaths, server-side: windup first, then the channel until it times out.
        if (!method_37908().field_9236 && breathing) {
            if (breathWindup > 0) {
                breathCharge(rider);
                if (--breathWindup == 0) {
                    field_6011.method_12778(CHANNEL, breathKind + 1);
                }
            } else if (breathTicks-- <= 0) stopBreath();
            else channelTick(rider);
        }

        if (!method_37908().field_9236) {
            tickSwallow();
            tickBall();
            tickMark();
        }
        if (dashTicks > 0) {
            int elapsed = 6 - dashTicks; // 0 on the first dash tick
            dashTicks--;
            if (!method_37908().field_9236) {
                dashSweep();
                if (dashTicks == 0) dashImpact(rider);
            }
            method_5710(rider.method_36454(), 0f);
            field_6241 = field_6283 = field_5982 = method_36454();
            // speed decays over the dash; a partial dash starts with a small hop, then falls
            double k = 0.35 + (dashTicks / 6.0) * 0.95;
            double vy = dashFull ? (dashVec.field_1351 * k)
                    : elapsed == 0 ? 0.42 : method_18798().field_1351 - 0.08;
            class_243 v = new class_243(dashVec.field_1352 * k, vy, dashVec.field_1350 * k);
            method_18799(v);
            method_5784(class_1313.field_6308, v);
            field_6037 = true;
            if (method_37908() instanceof class_3218 sl) {
                // swirl in the mount's accent colour around the runner
                sl.method_14199(part(ModParticles.SWIRL.get(), mountAccent(), 1.0f),
                        method_23317(), method_23318() + method_17682() * 0.45, method_23321(), 3, 0.15, 0.15, 0.15, 0.01);
                if ("nacre".equals(getPetId())) FxPacket.play(sl, "nacre_jet_trail",
                        method_19538().method_1031(0, method_17682() * 0.45, 0), dashVec, 0, 1.0);
            }
            return;
        }
        // Bounce: server-driven hop with rider steering.
        if (bounceTicks > 0) {
            bounceTicks--;
            float sp = method_49485(rider) * 1.3f;
            double yaw = Math.toRadians(rider.method_36454());
            double fwd = rider.field_6250, strafe = rider.field_6212 * 0.6;
            double tvx = (-Math.sin(yaw) * fwd + Math.cos(yaw) * strafe) * sp;
            double tvz = (Math.cos(yaw) * fwd + Math.sin(yaw) * strafe) * sp;
            net.minecraft.class_243 cur = method_18798();
            // ease the horizontal velocity toward the steering target
            class_243 v = new class_243(class_3532.method_16436(0.2, cur.field_1352, tvx), bounceVy,
                    class_3532.method_16436(0.2, cur.field_1350, tvz));
            method_18799(v);
            method_5784(class_1313.field_6308, v);
            field_6037 = true;
            method_5710(rider.method_36454(), 0f);
            field_6241 = field_6283 = field_5982 = method_36454();
            // gravity plus air drag
            bounceVy = (bounceVy - 0.08) * 0.98;
            if (bounceTicks <= 0 || (bounceVy < 0 && method_24828())) bounceTicks = 0;
            return;
        }
        super.method_49481(rider, travelVector);
        method_5710(steerYaw(rider), 0f);
        field_6241 = field_6283 = field_5982 = method_36454(); // body faces where its head looks
        boolean jump = rider.field_6282;

        if (method_5799() && !flightMode) {
            // In water, jump swims up and the mount stays afloat near the surface.
            class_243 v = method_18798();
            boolean headUnder = method_5777(net.minecraft.class_3486.field_15517);
            double vy = jump ? 0.25 : (headUnder ? 0.12 : Math.max(-0.02, v.field_1351));
            class_243 h = swimHorizontal(v);
            method_18800(h.field_1352, vy, h.field_1350);
        }

        if (isFlyingMount()) {
            if (!flightMode) {
                method_5875(false);
                // Jump on the ground takes off: a hop plus a few ticks of climb assist.
                if (jump && method_24828()) {
                    flightMode = true; takeoffLift = 12; flightSurge = 0; resetDiveFlight();
                    method_18800(method_18798().field_1352, 0.32, method_18798().field_1350);
                }
            } else if (method_24828() && !jump && takeoffLift <= 0 && method_18798().field_1351 <= 0) {
                // landed: back to walking
                flightMode = false; flightSurge = 0; resetDiveFlight();
                method_5875(false);
            } else {
                method_5875(true); // fly freely, no gravity
                if (isDiveFlyer()) {
                    diveFlightTick(rider, jump);
                    return;
                }
                float sp = method_49485(rider);
                boolean sprint = rider.method_5624();
                if (sprint) sp *= 1.6f;
                double yaw = Math.toRadians(rider.method_36454()),
                       pitch = Math.toRadians(rider.method_36455());
                double sinP = Math.sin(pitch);
                // sprinting keeps a minimum forward input
                float forward = Math.max(sprint ? 0.6f : 0f, rider.field_6250);
                boolean braking = rider.field_6250 < 0f;
                // surge builds while diving forward and fades otherwise
                double surgeTarget = forward > 0f
                        ? class_3532.method_15350(sinP * (sprint ? 1.2 : 0.6), -0.35, 1.2) : 0;
                flightSurge += (surgeTarget - flightSurge) * (surgeTarget > flightSurge ? 0.045 : 0.03);
                double mult = 1.0 + flightSurge;
                double flat = Math.cos(pitch) * forward * sp * mult;
                double side = rider.field_6212 * 0.35 * sp;
                double tvx = -Math.sin(yaw) * flat + Math.cos(yaw) * side;
                double tvz = Math.cos(yaw) * flat + Math.sin(yaw) * side;
                // pitch climbs / drops, jump climbs
                double tvy = jump ? sp : -sinP * forward * sp * mult - 0.05;
                if (takeoffLift > 0) { // just took off: keep climbing briefly so the pet clears the ground
                    double k = takeoffLift / 12.0;
                    tvy = Math.max(tvy, 0.12 + 0.3 * k);
                    takeoffLift--;
                }
                if (tvy < 0 && !jump) {
                    // soften the descent near the ground (down to 30%)
                    double gap = groundClearance(3.0);
                    if (gap < 3.0) tvy *= (0.3 + 0.7 * (gap / 3.0));
                }
                // inertia: ease the motion toward the target velocity
                net.minecraft.class_243 cur = method_18798();
                double curH = cur.field_1352 * cur.field_1352 + cur.field_1350 * cur.field_1350;
                double kh = braking ? 0.16 : (tvx * tvx + tvz * tvz > curH ? 0.12 : 0.08);
                double kv = 0.16;
                method_18800(class_3532.method_16436(kh, cur.field_1352, tvx),
                        class_3532.method_16436(kv, cur.field_1351, tvy),
                        class_3532.method_16436(kh, cur.field_1350, tvz));
            }
        } else if (jump && method_24828()) {
            method_18800(method_18798().field_1352, 0.5, method_18798().field_1350);
        }
    }

    /** Flying mounts whose definition enables {@code diveFlight}. */
    private boolean isDiveFlyer() {
        PetDef def = PetCatalog.get(getPetId());
        return def != null && def.diveFlight && "FLYING".equalsIgnoreCase(def.mountType);
    }

    private void resetDiveFlight() {
        diveEnergy = 0;
        diveHold = 0;
        diveDir = null;
    }

    /**
     * Dive flight model: diving builds speed above cruise, climbing bleeds it, and the
     * flight direction eases toward the look direction, more slowly at higher speed.
     */
    private void diveFlightTick(class_1657 rider, boolean jump) {
        double base = method_49485(rider);
        boolean sprint = rider.method_5624();
        double walkCruise = base * 0.55;
        double cruise = walkCruise * (sprint ? 1.6 : 1.0);
        double max = walkCruise * 3.5;
        boolean forward = rider.field_6250 > 0 || sprint;
        boolean braking = rider.field_6250 < 0;
        boolean gliding = forward || diveEnergy > cruise * 1.02;
        float pitchDeg = class_3532.method_15363(rider.method_36455(), -80f, 85f);
        // jumping while gliding pulls the nose up
        if (jump && gliding) pitchDeg = Math.min(pitchDeg, -35f);
        double sinP = Math.sin(Math.toRadians(pitchDeg));
        double e = diveEnergy;
        if (gliding) {
            if (sinP > 0) {
                e += sinP * 0.038;                       // descent adds speed
                if (e > cruise) e -= (e - cruise) * 0.03;
            } else if (e > cruise) e += sinP * 0.02;     // climbing bleeds it
            if (e > cruise) {
                if (sinP > 0.34) diveHold = 100;         // steep dive holds the speed
                else if (diveHold > 0) { diveHold--; e -= (e - cruise) * 0.002; }
                else e = cruise + (e - cruise) * 0.98;   // otherwise eased toward cruise
            } else if (forward) {
                e += (cruise - e) * 0.1;                 // below cruise: climb back to it
            }
        } else {
            e *= 0.85;
            diveHold = 0;
        }
        if (braking) { e *= 0.9; diveHold = 0; }
        if (field_5976) { e = Math.min(e, cruise * 0.5); diveHold = 0; } // collision slows it down
        e = class_3532.method_15350(e, 0, max);
        diveEnergy = e;
        double rush = class_3532.method_15350((e - cruise) / Math.max(0.001, max - cruise), 0, 1);
        class_243 look = class_243.method_1030(pitchDeg, rider.method_36454());
        if (diveDir == null) diveDir = look;
        else {
            // turn rate eases from 0.30 down to 0.12 as speed rises
            double k = class_3532.method_16436(rush, 0.30, 0.12);
            class_243 d = diveDir.method_1019(look.method_1020(diveDir).method_1021(k));
            diveDir = d.method_1027() < 1.0e-6 ? look : d.method_1029();
        }
        double yaw = Math.toRadians(rider.method_36454());
        double side = rider.field_6212 * 0.19 * base;
        double sx = Math.cos(yaw) * side, sz = Math.sin(yaw) * side;
        double vx = diveDir.field_1352 * e + sx;
        double vz = diveDir.field_1350 * e + sz;
        double vy;
        if (gliding) {
            vy = diveDir.field_1351 * e - 0.045 * (1.0 - rush);
            if (jump) vy = Math.max(vy, base * 0.6);
        } else {
            vy = jump ? base * 0.85 : -0.045;
        }
        if (takeoffLift > 0) { // just took off: keep climbing briefly so the pet clears the ground
            double k = takeoffLift / 12.0;
            vy = Math.max(vy, 0.12 + 0.3 * k);
            takeoffLift--;
        }
        if (vy < 0 && !jump) {
            // soften the descent near the ground (down to 30%); the band grows with speed
            double reach = 3.0 + 5.0 * rush;
            double gap = groundClearance(reach);
            if (gap < reach) vy *= (0.3 + 0.7 * (gap / reach));
        }
        method_18800(vx, vy, vz);
    }

    /** Dive intensity from 0 (sprint cruise) to 1 (max dive speed); 0 when not dive flying. */
    public float diveRush() {
        if (flightMode && method_5642() instanceof class_1657 p && isDiveFlyer()) {
            double walkCruise = method_49485(p) * 0.55;   // same reference as diveFlightTick
            double from = walkCruise * 1.6, to = walkCruise * 3.5;
            return (float) class_3532.method_15350((diveEnergy - from) / Math.max(0.001, to - from), 0, 1);
        }
        return 0f;
    }

    /** Seat height: measured from the model when available, otherwise from the pet definition. */
    public double seatHeight() {
        double[] m = measuredSeat();
        if (m != null) return m[0];
        PetDef def = PetCatalog.get(getPetId());
        return def != null ? def.mountRideHeight + def.seatUp : method_17682() * 0.75;
    }

    /**
     * Seat anchor from the rig override or the model manifest, scaled to world size:
     * {up, fwd, side}, or null when none is available.
     */
    private double[] measuredSeat() {
        String model = modelName();
        ModelManifests.Manifest mf = ModelManifests.get(model);
        double[] a = RigOverrides.seat(model);
        if (a == null) {
            a = mf != null && mf.seat != null ? mf.seat.anchor : null;
        }
        if (a == null || a.length < 3) return null;
        PetDef def = PetCatalog.get(getPetId());
        float scale = PetProgression.stageView(def, getStage()).worldScale();
        if (scale <= 0) scale = def != null ? def.worldScale : 0.5f;
        // model units are 1/16 block
        return new double[]{a[1] / 16.0 * scale, -a[2] / 16.0 * scale, a[0] / 16.0 * scale};
    }

    private double seatBobUp, seatBobFwd;
    private boolean seatBobInit;

    public void updateSeatBob(double up, double fwd) {
        seatBobInit = true;
        this.seatBobUp = class_3532.method_15350(up, -1.5, 1.5);
        this.seatBobFwd = class_3532.method_15350(fwd, -1.0, 1.0);
    }

    public double seatBobUpClient() { return seatBobUp; }
    public double seatBobFwdClient() { return seatBobFwd; }

    public void resetSeatBob() { seatBobInit = false; seatBobUp = 0; seatBobFwd = 0; }

    @Override
    protected void method_5865(class_1297 passenger, class_1297.class_4738 positioner) {
        if (!method_5626(passenger)) return;
        PetDef def = PetCatalog.get(getPetId());
        double[] m = measuredSeat();
        // the seat sinks a little into the back
        double up = seatHeight() + -0.35;
        double fwd = m != null ? m[1] : (def != null ? def.seatFwd : 0);
        double side = m != null ? m[2] : (def != null ? def.seatSide : 0);
        // client-side seat tuning offset
        if (method_37908().field_9236) {
            double[] tune = SeatTune.get(getPetId());
            if (tune != null) { up += tune[0]; fwd += tune[1]; side += tune[2]; }
        }
        // local offset rotated by the body yaw
        double yaw = Math.toRadians(field_6283);
        double dx = -Math.sin(yaw) * fwd + Math.cos(yaw) * side;
        double dz = Math.cos(yaw) * fwd + Math.sin(yaw) * side;
        positioner.accept(passenger, method_23317() + dx, method_23318() + up, method_23321() + dz);
    }

    @Override
    public boolean method_5747(float distance, float multiplier, class_1282 source) {
        // Flying mounts and mochi take no fall damage.
        boolean flying = isFlyingMount();
        if (flying || "mochi".equals(getPetId())) {
            return false;
        }
        return super.method_5747(distance, multiplier, source);
    }

    /** Mounted bite; honours the attack lock and plays the hit FX. */
    public boolean tryMountBite(class_1657 rider) {
        if (method_37908().field_9236) return false;
        if (!isRideableNow() || method_5642() != rider) return false;
        if (mountAttackLock > 0) {
            mountBiteQueued = true;
            return false;
        }
        mountBiteQueued = false;
        mountAttackLock = 16;
        class_1309 target = findBiteTarget(rider);
        boolean hit = target != null && method_6121(target);
        if (target == null) {
            triggerCombat(1, 10);
        }
        if (hit && method_37908() instanceof class_3218 sl) {
            class_243 look = rider.method_5720();
            // knockback grows with mount width, stronger while flying
            double push = 0.35 + 0.12 * method_17681() + (flightMode ? 0.25 : 0);
            target.method_6005(push, -look.field_1352, -look.field_1350);
            class_243 at = target.method_19538().method_1031(0, target.method_17682() * 0.55, 0);
            sl.method_14199(net.minecraft.class_2398.field_11227, at.field_1352, at.field_1351, at.field_1350, 1, 0, 0, 0, 0);
            sl.method_14199(part(ModParticles.SWIRL.get(), mountAccent(), 0.8f), at.field_1352, at.field_1351, at.field_1350, 6, 0.25, 0.25, 0.25, 0.04);
        }
        return true;
    }

    /** Attack reach based on both hitbox widths plus one block. */
    public boolean method_42150(net.minecraft.class_1309 target) {
        double reach = method_17681() * 0.5 + target.method_17681() * 0.5 + 1.0;
        return method_5649(target.method_23317(), target.method_23318(), target.method_23321()) <= reach * reach;
    }

    /** Nearest living non-player, non-pet entity in front of the rider, or null. */
    @Nullable
    private class_1309 findBiteTarget(class_1657 rider) {
        class_243 look = rider.method_5720();
        double reach = 1.0 + method_17681() + (flightMode ? 1.0 : 0.0);
        net.minecraft.class_243 origin = method_33571();
        net.minecraft.class_238 box = method_5829().method_18804(look.method_1021(reach)).method_1014(1.5);
        class_1309 best = null;
        double bestDist = Double.MAX_VALUE;
        for (class_1297 e : method_37908().method_8335(this, box)) {
            if (!(e instanceof class_1309 le) || !le.method_5805()) continue;
            if (le == this || le instanceof class_1657 || le instanceof CompanionEntity || le instanceof PetEntity) continue;
            class_243 to = le.method_19538().method_1020(origin);
            // forward only: never bite a target behind
            if (to.method_1026(look) <= 0) continue;
            double d = to.method_1027();
            if (d < bestDist) { bestDist = d; best = le; }
        }
        return best;
    }

    /**
     * R = slot 0, V = slot 1. Mode 0 is a discrete use; for channelled powers mode 1
     * starts the channel and mode 2 stops it.
     */
    public void useMountAbility(class_1657 rider, int index, int mode) {
        if (method_37908().field_9236 || index < 0 || index > 1) return;
        if (!isRideableNow() || method_5642() != rider) return;
        String pet = getPetId();
        if (mode != 2 && rider instanceof class_3222 sp) DailyService.progress(sp, "ability", 1);
        if (index == 0 && channeledR(pet)) { // R = channelled breath
            if (mode == 1) {
                if (field_6012 < mountAbilityCd[0]) return;
                startBreath(channelKind(pet), rider);
                if (rider instanceof class_3222 sp) PetKits.onMountPower(this, sp, 0);
            } else if (mode == 2) stopBreath();
            return;
        }
        if (index == 1 && channeledV(pet)) {
            if (mode == 1) {
                if (field_6012 < mountAbilityCd[1]) return;
                if (useV(pet, rider)) {
                    playAbilitySound("V");
                    if (rider instanceof class_3222 sp) PetKits.onMountPower(this, sp, 1);
                }
            }
            else if (mode == 2) stopGatling();
            return;
        }
        if (mode != 0 || field_6012 < mountAbilityCd[index]) return;
        // A failing power is logged and still put on cooldown.
        boolean ok;
        try {
            ok = index == 0 ? useR(pet, rider) : useV(pet, rider);
        } catch (RuntimeException ex) {
            EvbenoPets.LOGGER.error("Mount power {} of {} failed", index == 0 ? "R" : "V", pet, ex);
            armCooldown(rider, index);
            return;
        }
        if (ok) {
            armCooldown(rider, index);
            playAbilitySound(index == 0 ? "R" : "V");
            if (rider instanceof class_3222 sp) PetKits.onMountPower(this, sp, index);
        }
    }

    /** Arms a mount cooldown from {@link AbilityCooldowns} and sends it to the rider. */
    private void armCooldown(class_1657 rider, int index) {
        int ticks = AbilityCooldowns.ticks(getPetId(), index == 0 ? "R" : "V");
        mountAbilityCd[index] = field_6012 + ticks;
        if (rider == null && method_5642() instanceof class_1657 p) rider = p;
        if (rider instanceof class_3222 sp) PetNetwork.toClient(sp, new CooldownPacket(index, ticks));
    }

    /** Channelled breath kind per pet. */
    private int channelKind(String pet) {
        return switch (pet) {
            case "wyrmling" -> 0;
            case "givre" -> 1;
            case "wisp" -> 3;
            case "medusa" -> 4;
            case "chroma" -> 6;
            default -> 0;
        };
    }

    /** Mount R power per pet; the default is a dash. */
    private boolean useR(String pet, net.minecraft.class_1657 rider) {
        return switch (pet) {
            case "nimbus" -> lightningHammer(rider);
            case "mochi" -> mochiLaunch(rider);
            case "champi" -> sporeCloud(rider);
            case "galet" -> stoneSpikes(rider);
            case "plumette" -> windGrapple(rider);
            case "papillon_monarque" -> pollen(rider);
            case "cerf" -> goreCharge(rider);
            case "griffon" -> rapt(rider);
            case "rexy" -> ferociousBite(rider);
            case "astrael" -> comet(rider);
            case "ecaille" -> duneDive(rider);
            case "torchon" -> magmaVein(rider);
            case "nacre" -> pressureJet(rider);
            case "faucheur" -> boneReap(rider);
            case "vesper" -> twilightBlink(rider);
            case "kaiju" -> tripleBreath(rider);
            case "repoke" -> repokeSwallow(rider);
            default -> mountDash(rider);
        };
    }

}
