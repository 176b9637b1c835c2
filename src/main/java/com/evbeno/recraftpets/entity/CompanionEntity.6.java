package com.evbeno.recraftpets.entity;
import com.evbeno.recraftpets.network.CooldownPacket;
import com.evbeno.recraftpets.network.FxPacket;
import com.evbeno.recraftpets.network.PetNetwork;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import software.bernie.geckolib.animatable.GeoEntity;

/**
 * A tamed companion that can be ridden and uses special mount abilities.
 */
public class CompanionEntity extends class_1321 implements GeoEntity, PetVisual {
    private static final class_2940<String> SPECIAL = class_2945.method_12791(CompanionEntity.class,
            class_2943.field_13326);
    private static final class_2940<Boolean> BALL = class_2945.method_12791(CompanionEntity.class,
            class_2943.field_13323);
    private String specialClip;
    private int specialTicks;
    private final long[] mountAbilityCd = new long[2];
    private class_243 dashVec = class_243.field_1353;
    private class_1309 markPrey;
    private int markUntil;
    private final List<class_2487> swallowed = new ArrayList<>();
    private final List<Float> swallowDamage = new ArrayList<>();
    private int swallowSuck;
    private int swallowHold;
    private class_1657 swallowRider;
    private boolean spitting;
    private int ballTicks;
    private class_1657 ballRider;
    private class_243 ballPrev;
    private final Map<Integer, Integer> ballHitCd = new HashMap<>();
    private int dashHits;
    private final Set<Integer> dashHitIds = new HashSet<>();

    private boolean pressureJet(class_1657 rider) {
        startMountDash(rider);
        if (method_37908() instanceof class_3218 sw) {
            class_243 look = rider.method_5720();
            for (class_1309 e : livingAround(4.0)) {
                e.method_5643(sw.method_48963().method_48815(this, rider), abilityDamage(rider, 0.6));
                e.method_6005(1.0, -look.field_1352, -look.field_1350);
            }
            FxPacket.play(sw, "nacre_jet_cast", method_19538().method_1031(0, 0.5, 0), look, 0, 1);
        }
        triggerSpecial("cast_jet");
        return true;
    }

    private boolean pearlBubble(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sw)) return false;
        for (class_1657 owner : sw.method_18467(class_1657.class, method_5829().method_1014(7.0))) {
            owner.method_6092(new class_1293(class_1294.field_5923, 600, 0, true, true, true));
            owner.method_6092(new class_1293(class_1294.field_5898, 300, 1, true, true, true));
            owner.method_6092(new class_1293(class_1294.field_5900, 300, 0, true, true, true));
        }
        for (class_1309 e : livingAround(7.0)) {
            e.method_6005(1.2, method_23317() - e.method_23317(), method_23321() - e.method_23321());
        }
        FxPacket.play(sw, "nacre_bubble", method_19538(), null, 0, 1.0);
        triggerSpecial("cast_bubble");
        return true;
    }

    private boolean boneReap(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sw)) return false;
        for (class_1309 e : livingAround(5.0)) {
            e.method_5643(sw.method_48963().method_48815(this, rider), abilityDamage(rider, 1.4));
            effect(e, class_1294.field_5920, 80, 0);
            e.method_6005(0.7, e.method_23317() - method_23317(), e.method_23321() - method_23321());
        }
        FxPacket.play(sw, "faucheur_reap", method_19538(), rider.method_5720(), 0, 1.0);
        triggerSpecial("cast_scythe");
        return true;
    }

    private boolean reaperMark(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sw)) return false;
        class_1309 target = findBiteTarget(rider);
        if (target == null) return false;
        markPrey = target;
        markUntil = field_6012 + 200;
        effect(target, class_1294.field_5912, 200, 0);
        effect(target, class_1294.field_5911, 200, 1);
        effect(target, class_1294.field_5909, 200, 0);
        FxPacket.play(sw, "faucheur_mark", target.method_19538().method_1031(0, target.method_17682(), 0), null, 0, Math.max(0.8, target.method_17682() / 1.6));
        triggerSpecial("cast_mark");
        return true;
    }

    private void tickMark() {
        if (markPrey == null) return;
        if (field_6012 > markUntil) {
            markPrey = null;
            return;
        }
        // killing the marked prey resets the second mount ability cooldown
        if (!markPrey.method_5805()) {
            if (method_37908() instanceof class_3218 sw) {
                FxPacket.play(sw, "faucheur_reaped", markPrey.method_19538(), method_19538().method_1020(markPrey.method_19538()), 0, 1.0);
            }
            markPrey = null;
            mountAbilityCd[1] = 0;
            if (method_5642() instanceof class_3222 owner) {
                PetNetwork.toClient(owner, new CooldownPacket(1, 0));
            }
            if (method_37908() instanceof class_3218 sw) {
                sw.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_14627, class_3419.field_15248, 0.8F, 0.5F);
            }
            return;
        }
        if (field_6012 % 10 == 0 && method_37908() instanceof class_3218 sw) {
            FxPacket.play(sw, "faucheur_mark_tick", markPrey.method_19538().method_1031(0, markPrey.method_17682(), 0), null, 0, 1.0);
        }
    }

    private boolean twilightBlink(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sw)) return false;
        class_243 look = rider.method_5720();
        class_243 from = method_19538();
        class_243 to = from.method_1031(look.field_1352 * 12.0, 0.0, look.field_1350 * 12.0);
        FxPacket.play(sw, "vesper_blink_out", from, null, 0, 1.0);
        shadowBurst(sw, from, rider);
        if (!method_6082(to.field_1352, to.field_1351, to.field_1350, true)) return false;
        FxPacket.play(sw, "vesper_blink_trail", method_19538(), method_19538().method_1020(from), 0, 1.0);
        shadowBurst(sw, method_19538(), rider);
        sw.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_14879, class_3419.field_15248, 0.9F, 1.2F);
        triggerSpecial("cast_blink");
        return true;
    }

    private void shadowBurst(class_3218 sw, class_243 at, class_1657 rider) {
        for (class_1309 e : sw.method_8390(class_1309.class, new class_238(at, at).method_1014(3.0), this::isValidTarget)) {
            e.method_5643(sw.method_48963().method_48815(this, rider), abilityDamage(rider, 0.7));
            effect(e, class_1294.field_5919, 60, 0);
        }
        FxPacket.play(sw, "vesper_burst", at, null, 0, 1.0);
    }

    private boolean eclipse(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sw)) return false;
        for (class_1309 e : livingAround(10.0)) {
            effect(e, class_1294.field_5919, 160, 0);
            effect(e, class_1294.field_5909, 160, 1);
            e.method_5643(sw.method_48963().method_48815(this, rider), abilityDamage(rider, 0.6));
        }
        rider.method_6092(new class_1293(class_1294.field_5925, 600, 0, true, false, true));
        rider.method_6092(new class_1293(class_1294.field_5904, 160, 1, true, true, true));
        FxPacket.play(sw, "vesper_eclipse", method_19538(), null, 0, 1.0);
        triggerSpecial("cast_eclipse");
        return true;
    }

    private boolean tripleBreath(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sw)) return false;
        class_243 look = rider.method_5720().method_1029();
        class_243 from = muzzlePoint(look);
        // three fireballs fanned 12 degrees apart around the look direction
        for (int i = -1; i <= 1; i++) {
            double a = Math.toRadians(i * 12.0);
            double ca = Math.cos(a), sa = Math.sin(a);
            class_243 dir = new class_243(look.field_1352 * ca - look.field_1350 * sa, look.field_1351, look.field_1352 * sa + look.field_1350 * ca).method_1029();
            PetFireball ball = new PetFireball(sw, this, dir.field_1352, dir.field_1351, dir.field_1350, 1, "kaiju_fireball_trail", "kaiju_fireball_impact", 1.0f);
            ball.method_5814(from.field_1352, from.field_1351, from.field_1350);
            ball.method_18799(dir.method_1021(1.8 + Math.max(0, method_18798().method_1026(dir))));
            sw.method_8649(ball);
        }
        FxPacket.play(sw, "kaiju_breath_cast", from, look, 0, 1.0);
        triggerSpecial("cast_shift");
        return true;
    }

    private boolean kaijuQuake(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sw)) return false;
        for (class_1309 e : livingAround(9.0)) {
            e.method_5643(sw.method_48963().method_48815(this, rider), abilityDamage(rider, 1.2));
            e.method_6005(1.4, method_23317() - e.method_23317(), method_23321() - e.method_23321());
            e.method_5639(3);
            effect(e, class_1294.field_5909, 80, 1);
        }
        FxPacket.play(sw, "kaiju_quake", method_19538(), null, 0, 1.0);
        triggerSpecial("cast_burst");
        return true;
    }

    public boolean isBallMode() {
        return field_6011.method_12789(BALL);
    }

    /* =======================================================
       REPOKE swallow
       ======================================================= */

    private boolean repokeSwallow(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sw)) return false;
        if (swallowSuck > 0 || swallowHold > 0) return false;
        swallowSuck = 60;
        swallowHold = 0;
        swallowRider = rider;
        swallowed.clear();
        triggerSpecial("cast_capture");
        return true;
    }

    private void tickSwallow() {
        if (swallowSuck <= 0 && swallowHold <= 0 && swallowed.isEmpty()) return;
        if (!(method_37908() instanceof class_3218 sw)) return;
        if (method_29504() || !(method_5642() instanceof class_1657)) {
            spitAll(sw);
            return;
        }
        class_243 center = method_19538().method_1031(0.0, method_17682() * 0.5, 0.0);
        if (swallowSuck > 0) {
            swallowSuck--;
            if (swallowSuck % 3 == 0)
                FxPacket.play(sw, "repoke_suck", mouthPos(), class_243.method_1030(0, method_36454()), 0, 1.0);
            for (class_1309 e : livingAround(5.0)) {
                if (swallowed.size() >= 6) break;
                if (e.method_17682() > method_17682() * 1.5) continue;
                swallowOne(sw, e);
            }
            if (swallowSuck == 0) swallowHold = swallowed.isEmpty() ? 0 : 100;
        } else if (swallowHold > 0) {
            swallowHold--;
            if (swallowHold == 0) {
                spitAll(sw);
                return;
            }
        }
        // swallowed mobs accumulate damage that is dealt when they are spat out
        if (swallowHold > 0 && swallowHold % 20 == 0 && !swallowed.isEmpty()) {
            float chomp = (float) (3.0 * talentMult(swallowRider));
            for (int i = 0; i < swallowDamage.size(); i++)
                swallowDamage.set(i, swallowDamage.get(i) + chomp);
            FxPacket.play(sw, "repoke_chomp", center, null, 0, 1.0);
        }
        if (field_6012 % 6 == 0 && !swallowed.isEmpty())
            FxPacket.play(sw, "repoke_belly", center, null, 0, Math.max(0.8, method_17682()));
    }

    private void swallowOne(class_3218 sw, class_1309 living) {
        if (!(living instanceof class_1308 mob) || !mob.method_5805()) return;
        if (mob.method_5765() || mob.method_5782() || !mob.method_5822()) return;
        mob.method_5980(null);
        class_2487 buffer = new class_2487();
        if (!mob.method_5662(buffer)) return;
        class_243 lc = mob.method_19538().method_1031(0.0, mob.method_17682() * 0.5, 0.0);
        FxPacket.play(sw, "repoke_gulp", lc, mouthPos().method_1020(lc), 0, 1.0);
        swallowed.add(buffer);
        swallowDamage.add(0.0f);
        mob.method_31472();
    }

    private void tickStomachGuard() {
        if (swallowed.isEmpty()) return;
        if (!(method_37908() instanceof class_3218 sw)) return;
        if (!(method_5642() instanceof class_1657)) spitAll(sw);
    }

    private void spitAll(class_3218 sw) {
        if (spitting) return;
        spitting = true;
        try {
            class_243 out = class_243.method_1030(0.0f, method_36454());
            class_243 mouth = mouthPos();
            double mult = talentMult(swallowRider);
            int n = 0;
            for (int i = 0; i < swallowed.size(); i++) {
                Optional<class_1297> opt = class_1299.method_5892(swallowed.get(i), sw);
                if (opt.isEmpty()) continue;
                class_1297 entity = opt.get();
                // spread the spat-out mobs sideways so they don't stack
                double side2 = (n - (swallowed.size() - 1) * 0.5) * 0.35;
                class_243 side = new class_243(-out.field_1350, 0, out.field_1352).method_1021(side2);
                double y = Math.max(method_23318(), mouth.field_1351 - entity.method_17682() * 0.5);
                entity.method_5808(mouth.field_1352 + out.field_1352 * 0.6 + side.field_1352,
                        y,
                        mouth.field_1350 + out.field_1350 * 0.6 + side.field_1350,
                        method_36454() + 180.0f, 0.0f);
                if (!sw.method_17892(entity)) {
                    entity.method_5808(method_23317() + side.field_1352, method_23318(), method_23321() + side.field_1350, method_36454() + 180.0f, 0.0f);
                }
                entity.field_6017 = 0.0f;
                if (!sw.method_8649(entity)) continue;
                n++;
                if (entity instanceof class_1309 living) {
                    living.field_6008 = 0;
                    living.method_5643(sw.method_48963().method_48812(this), swallowDamage.get(i) + (float) (4.0 * mult));
                }
                entity.method_18800(out.field_1352 * 1.1 + side.field_1352 * 0.4, 0.45, out.field_1350 * 1.1 + side.field_1350 * 0.4);
                entity.field_6037 = true;
            }
            if (n > 0) {
                FxPacket.play(sw, "repoke_spit", method_19538().method_1031(0, method_17682() * 0.6, 0), out, 0, 1.0);
            }
        } finally {
            swallowed.clear();
            swallowDamage.clear();
            swallowSuck = 0;
            swallowHold = 0;
            swallowRider = null;
            spitting = false;
        }
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        if (swallowed.isEmpty()) return;
        class_2499 list = new class_2499();
        for (int i = 0; i < swallowed.size(); i++) {
            class_2487 c = new class_2487();
            c.method_10566("Mob", swallowed.get(i));
            c.method_10548("Owed", swallowDamage.get(i));
            list.add(c);
        }
        tag.method_10566("Swallowed", list);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        swallowed.clear();
        swallowDamage.clear();
        if (!tag.method_10545("Swallowed")) return;
        class_2499 list = tag.method_10554("Swallowed", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 c = list.method_10602(i);
            swallowed.add(c.method_10562("Mob"));
            swallowDamage.add(c.method_10583("Owed"));
        }
        swallowSuck = 0;
        swallowHold = swallowed.isEmpty() ? 0 : 20;
    }

    /* =======================================================
       REPOKE ball
       ======================================================= */

    private boolean repokeBall(class_1657 rider) {
        if (method_37908().field_9236) return false;
        if (ballTicks > 0) {
            stopBall();
            return true;
        }
        ballTicks = 200;
        ballRider = rider;
        field_6011.method_12778(BALL, true);
        rider.method_5648(true);
        if (method_37908() instanceof class_3218 sw)
            FxPacket.play(sw, "repoke_ball_close", method_19538(), null, 0, 1.0);
        return true;
    }

    private void tickBall() {
        if (ballTicks <= 0) return;
        if (!(method_37908() instanceof class_3218 sw)) return;
        if (method_29504() || !(method_5642() instanceof class_1657)) {
            stopBall();
            return;
        }
        ballTicks--;
        if (ballTicks == 0) {
            stopBall();
            return;
        }
        class_243 now = method_19538();
        class_243 step = ballPrev == null ? class_243.field_1353 : now.method_1020(ballPrev);
        ballPrev = now;
        double speed = step.method_37267();
        if (speed > 4.0) return;
        if (speed < 0.12) return;
        if (field_6012 % 5 == 0)
            FxPacket.play(sw, "repoke_ball_roll", now, step, 0, 1.0);
        double impact = 4.0 + speed * 12.0;
        impact *= talentMult(ballRider);
        class_238 hitbox = method_5829().method_1012(-step.field_1352, 0, -step.field_1350).method_1014(0.6);
        if (ballHitCd.size() > 32) ballHitCd.values().removeIf(t -> t <= field_6012);
        class_243 hitAt = null;
        for (class_1297 e : sw.method_8333(this, hitbox, this::isValidTarget)) {
            if (!(e instanceof class_1309 living)) continue;
            if (ballHitCd.getOrDefault(living.method_5628(), 0) > field_6012) continue;
            ballHitCd.put(living.method_5628(), field_6012 + 10);
            living.method_5643(sw.method_48963().method_48812(this), (float) impact);
            living.method_6005(0.9, method_23317() - living.method_23317(), method_23321() - living.method_23321());
            if (hitAt == null) hitAt = now.method_1019(living.method_19538()).method_1021(0.5);
        }
        if (hitAt != null)
            FxPacket.play(sw, "repoke_ball_hit", hitAt, step, 0, Math.min(1.5, 0.8 + speed));
    }

    private void stopBall() {
        if (ballTicks > 0 && method_37908() instanceof class_3218 sw)
            FxPacket.play(sw, "repoke_ball_open", method_19538(), null, 0, 1.0);
        ballTicks = 0;
        ballPrev = null;
        ballHitCd.clear();
        field_6011.method_12778(BALL, false);
        if (ballRider != null) ballRider.method_5648(false);
        else if (method_5642() instanceof class_1657 owner) owner.method_5648(false);
        ballRider = null;
        specialClip = null;
        specialTicks = 0;
        field_6011.method_12778(SPECIAL, "");
    }

    private boolean terrorRoar(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sw)) return false;
        double radius = Math.min(20.0, 8.0 + ownerPower("roar_power", 0) * 2.0);
        for (class_1309 e : livingAround(radius)) {
            e.method_6005(1.0, method_23317() - e.method_23317(), method_23321() - e.method_23321());
            effect(e, class_1294.field_5909, 100, 2);
            if (e.method_6032() < e.method_6063() * 0.4f)
                effect(e, class_1294.field_5909, 60, 6);
            e.method_5643(sw.method_48963().method_48815(this, rider), (float) (3.0 * talentMult(rider)));
        }
        class_243 mouthAt = mouthPos();
        FxPacket.play(sw, "rexy_roar", mouthAt, rider.method_5720(), 0, 1.0);
        FxPacket.play(sw, "rexy_roar_ground", method_19538(), null, 0, radius / 8.0);
        triggerSpecial("cast_roar");
        playAbilitySound("V");
        return true;
    }

    private boolean windGrapple(class_1657 rider) {
        startGrapple(rider);
        dashHits = 0;
        dashHitIds.clear();
        if (method_37908() instanceof class_3218 sw)
            FxPacket.play(sw, "plumette_grapple", method_19538().method_1031(0, method_17682() * 0.5, 0),
                    rider != null ? rider.method_5720() : method_5720(), 0, 1.0);
        return true;
    }

    private void dashSweep() {
        if (!(method_37908() instanceof class_3218 sw)) return;
        class_1657 rider = method_5642() instanceof class_1657 r ? r : null;
        String trailFx = switch (getPetId()) {
            case "plumette" -> "plumette_trail";
            case "kitsune" -> "kitsune_trail";
            case "cerf" -> "cerf_trail";
            default -> null;
        };
        if (trailFx != null)
            FxPacket.play(sw, trailFx, method_19538().method_1031(0, method_17682() * 0.5, 0), dashVec, 0, 1.0);
        // each target is hit at most once per dash
        for (class_1309 e : livingAround(method_17681() * 0.5 + 1.6)) {
            if (dashHitIds.contains(e.method_5628())) continue;
            dashHitIds.add(e.method_5628());
            e.method_5643(sw.method_48963().method_48815(this, rider), (float) (5.0 * talentMult(rider)));
            e.method_18800(e.method_18798().field_1352 * 0.6, 0.75, e.method_18798().field_1350 * 0.6);
            e.field_6037 = true;
            e.field_6017 = 0;
            dashHits++;
        }
    }
}
