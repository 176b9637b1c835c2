package com.evbeno.recraftpets.entity;
import com.evbeno.recraftpets.model.ModelManifests;
import com.evbeno.recraftpets.network.FxPacket;
import com.evbeno.recraftpets.registry.ModParticles;
import com.evbeno.recraftpets.talent.AstraelTalents;
import com.evbeno.recraftpets.talent.TalentStats;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1538;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;

import software.bernie.geckolib.animatable.GeoEntity;

public class CompanionEntity extends class_1321 implements GeoEntity, PetVisual {

    // --- Comet salvo state.
    private int cometsLeft;
    private int cometDelay;
    // Cue scheduling for the salvo (filled per use).
    private int[] cometCues;
    private int cometStart;
    private int cometTotal;
    private class_1657 cometRider;

    // Targets already hit by the current dash.
    private final java.util.Set<Integer> dashHitIds = new java.util.HashSet<>();

    /** Dash impact: an end effect (or a shock ring) and a small AoE at the stop point. */
    private void dashImpact(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sl)) return;
        class_243 look = (rider != null ? rider.method_5720() : method_5720()).method_18805(1, 0, 1);
        if (look.method_1027() < 1.0E-4) look = new class_243(0, 0, 1);
        look = look.method_1029();
        class_243 at = method_19538().method_1019(look.method_1021(method_17681() * 0.5 + 1.4));
        // Small AoE at the impact point (each distinct target hit once).
        double radius = 2.6;
        boolean hit = false;
        for (class_1309 e : livingNear(at, radius)) {
            if (dashHitIds.contains(e.method_5628())) continue;
            dashHitIds.add(e.method_5628());
            e.method_5643(sl.method_48963().method_48815(this, rider), (float) (9.0 * talentMult(rider)));
            e.method_6005(1.1, method_23317() - e.method_23317(), method_23321() - e.method_23321());
            hit = true;
        }
        String end = switch (getPetId()) {
            case "plumette" -> "plumette_dash_end";
            case "kitsune" -> "kitsune_dash_end";
            case "cerf" -> "cerf_gore_impact";
            case "nacre" -> "nacre_jet_impact";
            default -> null;
        };
        if (end != null) FxPacket.play(sl, end, at, look, 0, 1.0);
        else {
            sl.method_14199(part(ModParticles.SHOCKRING.get(), mountAccent(), 1.6f), at.field_1352, at.field_1351 + 0.4, at.field_1350, 1, 0, 0, 0, 0.0);
        }
        if (hit) sl.method_43128(null, at.field_1352, at.field_1351, at.field_1350, net.minecraft.class_3417.field_15016, net.minecraft.class_3419.field_15248, 1.0f, 0.8f);
    }

    /** Griffon rapt: seize the bite target and yank it skyward; with no target the grab
     *  still plays as a miss. */
    private boolean rapt(class_1657 rider) {
        triggerCombat(1, 10);            // the lunge beat
        class_1309 foe = findBiteTarget(rider);
        if (foe == null || !(method_37908() instanceof class_3218 sl)) {
            // No foe: the grab still plays, on the air.
            if (method_37908() instanceof class_3218 sl2) {
                class_243 look = rider.method_5720();
                FxPacket.play(sl2, "griffon_rapt_miss", muzzlePoint(look), look, 0, 1.0);
            }
            return true;
        }
        double hoist = 1.8 + ownerPower("dive_power", 0.0) * 0.1;   // upward velocity
        foe.method_5643(sl.method_48963().method_48815(this, rider), (float) (4.0 * talentMult(rider)));
        foe.method_18800(0.0, hoist, 0.0);
        foe.field_6037 = true;
        foe.field_6017 = 0.0F;
        // Effect scaled to the foe's height.
        double scale = Math.max(0.8, Math.min(1.6, foe.method_17682() / 1.6));
        FxPacket.play(sl, "griffon_rapt", foe.method_19538(), null, 0, scale);
        return true;
    }

    /** Givre's wall: a temporary ice rampart dropped ahead of the wolf. */
    private boolean iceWall(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sl)) return false;
        // A short wall of blocks directly in front, 3 high and a few wide, that melts.
        double yaw = Math.toRadians(field_6283);
        class_243 fwd = new class_243(-Math.sin(yaw), 0, Math.cos(yaw));
        class_243 side = new class_243(Math.cos(yaw), 0, Math.sin(yaw));
        class_243 base = method_19538().method_1019(fwd.method_1021(method_17681() * 0.5 + 2.0));
        int half = 2 + (int) ownerPower("frost_radius", 0.0);   // a touch wider with the talent
        int life = frostTicks();
        for (int s = -half; s <= half; s++) {
            for (int h = 0; h < 3; h++) {
                net.minecraft.class_2338 p = net.minecraft.class_2338.method_49637(
                        base.field_1352 + side.field_1352 * s, base.field_1351 + h, base.field_1350 + side.field_1350 * s);
                if (sl.method_8320(p).method_26215()) {
                    com.evbeno.recraftpets.world.TempBlocks.place(sl, p, net.minecraft.class_2246.field_10225.method_9564(), life);
                }
            }
        }
        FxPacket.play(sl, "givre_wall", base, side.method_1021(half), 0, 1.0);
        return true;
    }

    /** Lightning bolts striking foes around the aimed point; more bolts with the talent. */
    private boolean lightningHammer(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sl)) return false;
        class_243 ground = aimPoint(rider, 30);
        class_1309 primary = null;
        double best = 1e9;
        for (class_1309 e : livingNear(ground, 4.0)) {
            double d = e.method_5649(ground.field_1352, ground.field_1351, ground.field_1350);
            if (d < best) { best = d; primary = e; }
        }
        class_243 hit = primary != null ? primary.method_19538() : ground;
        // Bolts multiply with the talent, from one up to six.
        int bolts = Math.max(1, Math.min(6, 1 + (int) Math.round(ownerPower("bolt_power", 1.0))));
        double dmg = (9.0 + 3.0 * ownerPower("bolt_power", 1.0)) * talentMult(rider);
        double spread = 4.0;   // up to ~4 blocks around the strike point
        for (int i = 0; i < bolts; i++) {
            // First strike lands dead-center (primary target); extras scatter in a ring.
            class_243 spot = hit;
            if (i > 0) {
                double a = (Math.PI * 2) * i / bolts + sl.field_9229.method_43058() * 0.6;
                double r = spread * (0.4 + sl.field_9229.method_43058() * 0.6);
                spot = new class_243(hit.field_1352 + Math.cos(a) * r, hit.field_1351, hit.field_1350 + Math.sin(a) * r);
            }
            class_1538 bolt = class_1299.field_6112.method_5883(sl);
            if (bolt != null) {
                bolt.method_24203(spot.field_1352, spot.field_1351, spot.field_1350);
                bolt.method_29498(true);   // effect-only — never starts fires
                sl.method_8649(bolt);
            }
            // The lead bolt is the full mark, the scatters a smaller echo.
            FxPacket.play(sl, "nimbus_strike", spot, null, 0, i == 0 ? 1.2 : 0.85);
            for (class_1309 e : livingNear(spot, 3.0)) {
                e.method_5643(sl.method_48963().method_48809(), (float) dmg);
                e.field_6008 = 0;
            }
        }
        return true;
    }

    /** Chain lightning: each hop strikes the nearest foe not yet hit. */
    private boolean tesla(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sl)) return false;
        double dmg = (5.0 + 2.0 * ownerPower("storm_power", 0.0)) * talentMult(rider);
        class_243 cur = new class_243(method_23317(), method_23318() + method_17682() * 0.7, method_23321());
        java.util.Set<class_1309> hitSet = new java.util.HashSet<>();
        // Hop count grows with the talent.
        int fixedHops = Math.max(3, Math.min(10, 3 + (int) Math.round(ownerPower("storm_power", 0.0) * 2.0)));
        FxPacket.play(sl, "nimbus_tesla_cast", cur, null, 0, 1.0);   // the gathering charge
        for (int hops = 0; hops < fixedHops; hops++) {
            class_1309 next = null;
            double bestD = 1e9;
            for (class_1309 e : hops == 0 ? livingAround(10.0) : livingNear(cur, 8.0)) {
                if (hitSet.contains(e)) continue;
                double d = e.method_5649(cur.field_1352, cur.field_1351, cur.field_1350);
                if (d < bestD) { bestD = d; next = e; }
            }
            if (next == null) break;
            hitSet.add(next);
            class_243 to = next.method_19538().method_1031(0, next.method_17682() * 0.5, 0);
            // The arc from the current point to the foe.
            FxPacket.play(sl, "nimbus_arc", cur, to.method_1020(cur), 0, 1.0);
            next.method_5643(sl.method_48963().method_48815(this, rider), (float) dmg);
            cur = to;
        }
        sl.method_43128(null, method_23317(), method_23318(), method_23321(),
                net.minecraft.class_3417.field_14865, net.minecraft.class_3419.field_15248, 0.6f, 1.6f);
        return !hitSet.isEmpty();
    }

    /**
     * Nimbus — meteor. Spawns a falling meteor summon high above the aimed point.
     */
    private boolean meteor(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sl)) return false;
        class_243 center = aimPoint(rider, 30);
        class_243 pos = center.method_1031(0, 18, 0);
        SummonEntity.spawn(sl, "meteor", rider, pos, new class_243(0, -1.1, 0), 80,
                ownerPower("fireball_power", 1.0) + 1.0, 0, 1);
        sl.method_14199(part(ModParticles.STAR.get(), 0xFFB84C, 1.3f), pos.field_1352, pos.field_1351, pos.field_1350, 20, 0.5, 0.5, 0.5, 0.05);
        return true;
    }

    /**
     * Astrael — comets. Starts a salvo whose size comes from the talents; the comets are
     * released one at a time by tickComets().
     */
    private boolean comet(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sl)) return false;
        int volley = AstraelTalents.salvo(rider.method_5667(), sl, method_19538());
        cometTotal = volley;
        // The first bursts release on the cast animation's cue ticks when the model declares them.
        ModelManifests.Manifest mf = ModelManifests.get(modelName());
        cometCues = new int[volley];
        for (int i = 0; i < volley; i++)
            cometCues[i] = mf != null && i < 3 ? mf.cueTicks("cast_comet", "call_" + (i + 1)) : -1;
        cometsLeft = volley;
        // Without a cue, bursts follow 12 ticks apart; the first fires right away.
        cometStart = field_6012;
        cometDelay = 0;
        cometRider = rider;
        return true;
    }

    /** Releases one comet per step along the rider's look, credited to the rider. */
    private void tickComets() {
        if (cometsLeft <= 0 || !(method_37908() instanceof class_3218 sl)) return;
        // Fire on the cue ladder when the model declares one for this burst.
        int burst = cometTotal - cometsLeft;
        if (cometCues != null && burst < cometCues.length && cometCues[burst] >= 0) {
            if (field_6012 - cometStart < cometCues[burst]) return;
        } else if (cometDelay-- > 0) return;
        class_1657 rider = cometRider != null ? cometRider
                : (method_5642() instanceof class_1657 own ? own : null);
        if (rider == null) { cometsLeft = 0; return; }
        class_243 look = rider.method_5720();
        SummonEntity c = SummonEntity.spawn(sl, "comet", rider,
                mouthPos().method_1019(look.method_1021(1.0)),
                look.method_1021(1.2), 60,
                AstraelTalents.cometPower(rider.method_5667(), sl, method_19538()) * talentMult(rider), 0, 1);
        // Supernova signature: the final comet of the salvo is the supernova blast.
        TalentStats sst = ownerStats();
        if (c != null && cometsLeft == 1 && sst != null
                && sst.signatures.contains("astrael_supernova"))
            c.supernova();
        FxPacket.play(sl, "astrael_cast", mouthPos(), look, 0, 1.0);
        sl.method_43128(null, method_23317(), method_23318(), method_23321(),
                net.minecraft.class_3417.field_15013, net.minecraft.class_3419.field_15248, 0.8f, 1.4f);
        triggerCombat(1, 10);
        cometsLeft--;
        cometDelay = 12;
    }

    // ===== Summon-allies helpers =====

    private final java.util.List<java.util.UUID> allies = new java.util.ArrayList<>();
    private int alliesEnd;

    /** Summon `count` mobs of the given type in a ring beside the wolf; they fight for its owner
     *  and vanish after `lifeTicks`. Returns true if at least one was called. `tune` adjusts
     *  each for the kit's flavour. */
    private boolean summonAllies(net.minecraft.class_1299<? extends net.minecraft.class_1308> type, int count, int lifeTicks,
                                 java.util.function.Consumer<net.minecraft.class_1308> tune) {
        if (!(method_37908() instanceof class_3218 sl)) return false;
        dismissAllies();   // one set of calls at a time
        for (int i = 0; i < count; i++) {
            net.minecraft.class_1308 mob = (net.minecraft.class_1308) type.method_5883(sl);
            if (mob == null) continue;
            // A short ring around the wolf.
            double ang = (Math.PI * 2) * i / count + method_36454() * 0.017453292f;
            class_243 at = method_19538().method_1031(Math.cos(ang) * 1.6, 0, Math.sin(ang) * 1.6);
            mob.method_5808(at.field_1352, at.field_1351, at.field_1350, method_36454(), 0);
            mob.method_5971();
            if (tune != null) tune.accept(mob);
            if (sl.method_8649(mob)) {
                allies.add(mob.method_5667());
                sl.method_14199(net.minecraft.class_2398.field_11203, at.field_1352, at.field_1351 + 0.6, at.field_1350, 12, 0.3, 0.3, 0.3, 0.02);
            }
        }
        if (allies.isEmpty()) return false;
        alliesEnd = field_6012 + lifeTicks;
        sl.method_43128(null, method_23317(), method_23318(), method_23321(),
                net.minecraft.class_3417.field_14545, net.minecraft.class_3419.field_15248, 0.8f, 1.2f);
        return true;
    }

    /** Tick the current ally set: dismiss at their deadline, and steer each onto the
     *  chosen target so the call acts as the pet's pack. */
    private void tickAllies() {
        if (allies.isEmpty() || !(method_37908() instanceof class_3218 sl)) return;
        if (field_6012 >= alliesEnd) { dismissAllies(); return; }
        class_1309 target = allyTarget();
        for (java.util.Iterator<java.util.UUID> it = allies.iterator(); it.hasNext(); ) {
            net.minecraft.class_1297 e = sl.method_14190(it.next());
            if (!(e instanceof net.minecraft.class_1308 mob) || !mob.method_5805()) { it.remove(); continue; }
            if (target != null && target.method_5805() && mob.method_5968() != target) mob.method_5980(target);
        }
    }

    /** What the allies should attack — the owner's target, else its last attacker, else a hostile near the wolf. */
    private class_1309 allyTarget() {
        java.util.UUID oid = method_6139();
        if (oid == null || !(method_37908() instanceof class_3218 sl)) return null;
        class_1657 owner = sl.method_18470(oid);
        if (owner != null) {
            class_1309 t = owner.method_6052();
            if (t != null && t.method_5805() && t.method_5858(owner) < 32 * 32) return t;
            t = owner.method_6065();
            if (t != null && t.method_5805() && t.method_5858(owner) < 32 * 32) return t;
        }
        class_1309 nearest = null;
        double best = 20 * 20;
        for (net.minecraft.class_1588 m : sl.method_8390(net.minecraft.class_1588.class, method_5829().method_1014(20), net.minecraft.class_1309::method_5805)) {
            double d = m.method_5858(this);
            if (d < best) { best = d; nearest = m; }
        }
        return nearest;
    }

    /** Dismiss the current allies with a small departure puff. */
    private void dismissAllies() {
        if (allies.isEmpty()) return;
        if (method_37908() instanceof class_3218 sl) {
            for (java.util.UUID id : allies) {
                net.minecraft.class_1297 e = sl.method_14190(id);
                if (e instanceof net.minecraft.class_1308 mob && mob.method_5805()) {
                    sl.method_14199(net.minecraft.class_2398.field_11203, mob.method_23317(), mob.method_23318() + 0.6, mob.method_23321(), 10, 0.3, 0.3, 0.3, 0.02);
                    com.evbeno.recraftpets.talent.KitsuneTalents.foxFarewell(sl, mob);
                    mob.method_31472();
                }
            }
        }
        allies.clear();
    }

    /** Kitsune pack — summon a pack of foxes sized by the talents, for 400 ticks. */
    private boolean foxSummon(class_1657 rider) {
        int count = com.evbeno.recraftpets.talent.KitsuneTalents.packCount(rider.method_5667());
        boolean ok = summonAllies(net.minecraft.class_1299.field_17943, count, 400, mob -> {
            if (method_37908() instanceof class_3218 sl)
                FxPacket.play(sl, "kitsune_fox_spawn", mob.method_19538(), null, 0, 1.0);
            if (mob instanceof net.minecraft.class_4019 fox) {
                // Fixed variant; health and damage scale from the companion, plus a fixed armor.
                fox.method_47844(net.minecraft.class_4019.class_4039.field_17997);
                double hp = Math.max(20.0, method_6063() * 0.5), dmg = Math.max(3.0, method_26825(net.minecraft.class_5134.field_23721) * 0.5);
                fox.method_5996(net.minecraft.class_5134.field_23716).method_6192(hp);
                fox.method_5996(net.minecraft.class_5134.field_23721).method_6192(dmg);
                fox.method_5996(net.minecraft.class_5134.field_23724).method_6192(6.0);
                fox.method_6033(fox.method_6063());
                // Tags mark it as an ally and as part of this rider's pack.
                fox.method_5780("recraftpets:ally");
                fox.method_5780(com.evbeno.recraftpets.talent.KitsuneTalents.packTag(rider.method_5667()));
            }
        });
        if (ok && method_37908() instanceof class_3218 sl) {
            com.evbeno.recraftpets.network.FxPacket.play(sl, "kitsune_summon", method_19538(), null, 0, 1.0);
            com.evbeno.recraftpets.talent.KitsuneTalents.onSummon(rider);
        }
        return ok;
    }

    /** Galet golem — call a stone golem to hold the field. */
    private boolean golemSummon(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sl)) return false;
        // Called just ahead of the companion; lives 600 ticks.
        class_243 at = method_19538().method_1019(method_5720().method_18805(1, 0, 1).method_1029().method_1021(2.0));
        com.evbeno.recraftpets.entity.StoneGolem g = com.evbeno.recraftpets.entity.StoneGolem.spawn(
                sl, rider, at, 600, 1.0 + ownerPower("quake_power", 0.0));
        if (g != null) com.evbeno.recraftpets.network.FxPacket.play(sl, "galet_golem_slam", g.method_19538(), null, 0, 0.8);
        return g != null;
    }

    private int tentacleLeft;
    private class_1657 tentacleRider;

    /** Medusa tentacles: for 60 ticks, every 12 ticks six arms lash the nearest foes around
     *  the medusa; an arm that finds no foe whips at the air instead. */
    private boolean tentacles(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sl)) return false;
        tentacleLeft = 60;           // total duration in ticks
        tentacleRider = rider;
        FxPacket.play(sl, "medusa_tentacles_cast", method_19538().method_1031(0, method_17682() * 0.6, 0), null, 0, 1.0);
        return true;
    }

    /** Six whips every 12 ticks: each strikes a distinct nearest foe inside 9 blocks. An arm
     *  with no foe still whips at the air 4 blocks out. */
    private void tickTentacles() {
        if (tentacleLeft <= 0 || !(method_37908() instanceof class_3218 sl)) return;
        tentacleLeft--;
        if (tentacleLeft % 12 != 0) return;   // one wave every 12 ticks
        double dmg = (4.0 + 2.0 * ownerPower("venom_power", 0.0)) * talentMult(tentacleRider);
        class_243 at = new class_243(method_23317(), method_23318() + method_17682() * 0.6, method_23321());
        java.util.List<class_1309> near = livingAround(9.0);   // AoE around the medusa
        java.util.Set<class_1309> struck = new java.util.HashSet<>();
        for (int arm = 0; arm < 6; arm++) {   // 6 tentacles, nearest-first, each to a distinct foe
            class_1309 e = null;
            double best = 1e9;
            for (class_1309 c : near) {
                if (struck.contains(c)) continue;
                double d = c.method_5649(at.field_1352, at.field_1351, at.field_1350);
                if (d < best) { best = d; e = c; }
            }
            if (e == null) {
                // Nothing to hit: the arm still whips at the air 4 blocks out on a rotating
                // path around the medusa — cosmetic only.
                double a = (Math.PI * 2) * arm / 6.0 + field_6012 * 0.25;
                class_243 idle = at.method_1031(Math.cos(a) * 4.0, 0.5, Math.sin(a) * 4.0);
                com.evbeno.recraftpets.network.FxPacket.play(sl, "medusa_lash", at, idle.method_1020(at), 0, 0.6);
                continue;
            }
            struck.add(e);
            class_243 aim = e.method_19538().method_1031(0, e.method_17682() * 0.5, 0);
            com.evbeno.recraftpets.network.FxPacket.play(sl, "medusa_lash", at, aim.method_1020(at), 0, 1.0);
            e.method_5643(sl.method_48963().method_48815(this, tentacleRider), (float) dmg);
            e.field_6008 = 0;   // no i-frames — so all six actually land
            effect(e, net.minecraft.class_1294.field_5909, 40, 1);   // applied to the struck only
        }
        sl.method_43128(null, method_23317(), method_23318(), method_23321(),
                net.minecraft.class_3417.field_14865, net.minecraft.class_3419.field_15248, 0.35f, 1.8f);
    }

    /** Chroma orbs — 4 prism orbs summoned around the companion. */
    private boolean orbSummon(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sl)) return false;
        for (int i = 0; i < 4; i++)
            SummonEntity.spawn(sl, "prism_orb", rider, method_19538().method_1031(0, 1, 0), null, 160,
                    ownerPower("prism_power", 1.0), i, 4);
        com.evbeno.recraftpets.network.FxPacket.play(sl, "chroma_orb_cast", method_19538().method_1031(0, 1, 0), null, 0, 1.0);
        return true;
    }

    /** Soul beacon — temporary blocks at the aimed ground within 8 blocks, active for 200 ticks. */
    private boolean soulBeacon(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sl)) return false;
        class_243 at = aimPoint(rider, 8);
        class_2338 ground = groundAt(sl, at);
        if (ground == null) return false;
        if (!com.evbeno.recraftpets.world.TempBlocks.place(sl, ground.method_10074(),
                net.minecraft.class_2246.field_10114.method_9564(), 220)) return false;
        com.evbeno.recraftpets.world.TempBlocks.place(sl, ground,
                net.minecraft.class_2246.field_22089.method_9564(), 200);
        beaconAt = ground;
        beaconEnd = field_6012 + 200;
        com.evbeno.recraftpets.network.FxPacket.play(sl, "wisp_beacon", new class_243(ground.method_10263() + 0.5, ground.method_10264(), ground.method_10260() + 0.5), null, 0, 1.0);
        sl.method_43128(null, ground.method_10263(), ground.method_10264(), ground.method_10260(),
                net.minecraft.class_3417.field_23060, net.minecraft.class_3419.field_15248, 1.0f, 0.7f);
        return true;
    }

    private class_2338 beaconAt;
    private int beaconEnd;

    /** Soul beacon: while active, every 10 ticks heal players inside 6 blocks and damage
     *  valid targets inside 6, credited to the owner. */
    private void tickSoulBeacon() {
        if (beaconAt == null || !(method_37908() instanceof class_3218 sl)) return;
        if (field_6012 >= beaconEnd) { beaconAt = null; return; }
        if (field_6012 % 10 != 0) return;
        double r = 6.0;
        double dmg = 2.0 * ownerPower("soul_power", 1.0);
        class_243 at = new class_243(beaconAt.method_10263() + 0.5, beaconAt.method_10264() + 0.5, beaconAt.method_10260() + 0.5);
        net.minecraft.class_238 box = new net.minecraft.class_238(at, at).method_1014(r);
        for (class_1657 p : sl.method_18467(class_1657.class, box)) {
            if (p.method_5707(at) > r * r) continue;
            if (p.method_6032() < p.method_6063()) p.method_6025(2.0f);   // +1♥ when not at full health
        }
        for (class_1309 mob : sl.method_8390(class_1309.class, box, this::isValidTarget)) {
            if (mob.method_5707(at) > r * r) continue;
            mob.method_5643(sl.method_48963().method_48815(this, beaconOwner()), (float) dmg);
            mob.field_6008 = 0;
        }
        com.evbeno.recraftpets.network.FxPacket.play(sl, "wisp_beacon_pulse", at, null, 0, r / 6);   // scale relative to the base radius
    }

    private class_1657 beaconOwner() {
        java.util.UUID oid = method_6139();
        return oid != null && method_37908() instanceof class_3218 sl ? sl.method_18470(oid) : null;
    }

    /** Slime launcher — armed for 100 ticks. */
    private boolean slimeGatling(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sl)) return false;
        gatlingLeft = 100;
        gatlingArmed = true;
        gatlingRider = rider;
        sl.method_43128(null, method_23317(), method_23318(), method_23321(),
                net.minecraft.class_3417.field_15095, net.minecraft.class_3419.field_15248, 1.0f, 1.4f);
        return true;
    }

    private int gatlingLeft;
    private boolean gatlingArmed;
    private class_1657 gatlingRider;
}
