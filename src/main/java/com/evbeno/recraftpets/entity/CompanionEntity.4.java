package com.evbeno.recraftpets.entity;
import com.evbeno.recraftpets.client.BreathStream;
import com.evbeno.recraftpets.network.FxPacket;
import com.evbeno.recraftpets.particle.ParticleSpecs;
import com.evbeno.recraftpets.particle.TintedParticleOptions;
import com.evbeno.recraftpets.registry.ModParticles;
import com.evbeno.recraftpets.talent.AstraelTalents;
import com.evbeno.recraftpets.world.BlackHole;
import com.evbeno.recraftpets.world.TempBlocks;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1538;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2396;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4770;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;

public class CompanionEntity extends class_1321 implements GeoEntity, PetVisual {

    // Replicated beam length and end point, read by the client to draw channelled beams.
    private static final class_2940<Float> CHANNEL_LEN = class_2945.method_12791(CompanionEntity.class,
            class_2943.field_13320);
    private static final class_2940<Vector3f> CHANNEL_END = class_2945.method_12791(CompanionEntity.class,
            class_2943.field_42237);

    private int dashCd;           // tick before which no new bounce may start
    private int bounceTicks;
    private double bounceVy;
    private boolean bounceArmed;
    private boolean bounceAirborne;
    // Entity id -> number of gaze beats that hit it.
    private final Map<Integer, Integer> petrified = new HashMap<>();

    // Breath reach comes from the shared particle spec, scaled by growth stage; without a stream spec it falls back to
    // fixed defaults (30 for kind 0, 15 otherwise).
    private double breathReach(int type) {
        ParticleSpecs.Spec spec = ParticleSpecs.get(BreathStream.effectName(type));
        if (spec != null && spec.stream != null) {
            double k = switch (getStage()) { case 0 -> type == 1 ? 0.5 : 0.55; case 2 -> 1.6; default -> 1.0; };
            return spec.stream.reach() * k;
        }
        return type == 0 ? 30.0 : 15.0;
    }

    // Dresses the ground in a square of columns around the center: fire, or snow when not burning.
    private void scorchArea(class_3218 sl, class_243 center, boolean fire, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                scorchGround(sl, center.method_1031(dx, 0, dz), fire);
            }
        }
    }

    private void scorchGround(class_3218 sl, class_243 near, boolean fire) {
        class_2338 pos = class_2338.method_49637(near.field_1352, near.field_1351 + 0.2, near.field_1350);
        // First air block resting on a sturdy top face, from one above down to two below: place fire or snow there.
        for (int dy = 1; dy >= -2; dy--) {
            class_2338 gp = pos.method_10069(0, dy, 0);
            class_2338 below = gp.method_10074();
            if (sl.method_8320(gp).method_26215() && sl.method_8320(below).method_26216(sl, below)) {
                if (fire) {
                    sl.method_8501(gp, class_4770.method_24416(sl, gp));
                } else {
                    sl.method_8501(gp, class_2246.field_10477.method_9564());
                }
                return;
            }
        }
    }

    // --- Fireball: launched along the rider's look from the muzzle point; power (1..3) scales the explosion and size.
    private boolean fireball(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sl)) {
            return false;
        }
        class_243 look = rider.method_5720();
        class_243 from = muzzlePoint(look);
        int power = Math.min(3, (int) Math.round(ownerPower("fireball_power", 1)));
        class_243 dir = look.method_1029();
        PetFireball fb = new PetFireball(sl, this, dir.field_1352, dir.field_1351, dir.field_1350, Math.max(1, power),
                "wyrmling_fireball_trail", "wyrmling_fireball_impact", 0.8f + 0.2f * power);
        fb.method_5814(from.field_1352, from.field_1351, from.field_1350);
        FxPacket.play(sl, "wyrmling_fireball_cast", from, dir, 0, 1.0);
        // Base speed 2.0 along the look, plus the pet's own forward speed (last-tick movement only if it is plausible).
        class_243 moved = new class_243(method_23317() - field_6014, method_23318() - field_6036, method_23321() - field_5969);
        double carry = Math.max(method_18798().method_1026(dir),
                moved.method_1027() < 16.0 ? moved.method_1026(dir) : 0.0);
        fb.method_18799(dir.method_1021(2.0 + Math.max(0.0, carry)));
        sl.method_8649(fb);
        sl.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_15013, class_3419.field_15248, 1.0f, 0.8f);
        triggerSpecial("cast_spit");
        return true;
    }

    // --- Bounce: starts a high jump unless one is running or the cooldown has not passed.
    public void startBounce(class_1657 rider) {
        if (bounceTicks > 0 || field_6012 < dashCd) {
            return;
        }
        bounceVy = 4.6;
        bounceTicks = 200;
        dashCd = field_6012 + 40;
        field_6017 = 0;
        field_6007 = true;
        field_6037 = true;
    }

    /** Launch into a bounce and arm the landing slam; nearby mobs are popped upward. */
    private boolean mochiLaunch(class_1657 rider) {
        startBounce(rider);
        bounceArmed = true;
        bounceAirborne = false;
        field_6017 = 0;
        if (method_37908() instanceof class_3218 sl) {
            for (class_1309 m : livingAround(3.5)) {
                m.method_18800(m.method_18798().field_1352, 0.4, m.method_18798().field_1350);
                m.field_6037 = true;
            }
            FxPacket.play(sl, "mochi_launch", method_19538(), null, 0, 1);
            sl.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_14919, class_3419.field_15248, 1.0f, 0.7f);
        }
        triggerCombat(1, 10);
        return true;
    }

    // --- Landing slam: damage, knockback and slowness around the pet, scaled by bounce_power.
    private void mochiImpact() {
        if (!(method_37908() instanceof class_3218 sl)) {
            return;
        }
        double bp = ownerPower("bounce_power", 1);
        double r = 4.0 + bp * 0.2;
        for (class_1297 e : sl.method_8333(this, method_5829().method_1014(r), this::isValidTarget)) {
            class_1309 m = (class_1309) e;
            m.method_5643(sl.method_48963().method_48815(this, this), (float) (4.0 * bp));
            m.method_6005(1.0, method_23317() - m.method_23317(), method_23321() - m.method_23321());
            m.method_6092(new class_1293(class_1294.field_5909, 60, 2, true, false, true));
        }
        FxPacket.play(sl, "mochi_slam", method_19538(), null, 0, r / 4.0);
        class_2680 below = sl.method_8320(method_24515().method_10074());
        if (!below.method_26215()) {
            sl.method_14199(new class_2388(class_2398.field_11217, below), method_23317(), method_23318() + 0.1, method_23321(), 30, r * 0.3, 0.1, r * 0.3, 0.15);
        }
        sl.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_15095, class_3419.field_15248, 1.2f, 0.6f);
    }

    /** Sticky burst around the pet: damage, slowness and weakness scaled by glob_power, and a ring of particles. */
    private boolean mochiSplash(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sl)) {
            return false;
        }
        double gp = ownerPower("glob_power", 1);
        double r = 4.5 + gp * 0.6;
        for (class_1297 e : sl.method_8333(this, method_5829().method_1014(r), this::isValidTarget)) {
            class_1309 m = (class_1309) e;
            if (m.method_5858(this) > r * r) {
                continue;
            }
            m.method_5643(sl.method_48963().method_48815(this, rider), (float) (4.0 * talentMult(rider)));
            m.method_6092(new class_1293(class_1294.field_5909, (int) (120 * gp), 4, true, false, true));
            m.method_6092(new class_1293(class_1294.field_5911, (int) (120 * gp), 1, true, false, true));
            m.method_18799(m.method_18798().method_18805(0.05, 1.0, 0.05)); // nearly stops horizontal motion
        }
        double cy = method_23318() + 0.5;
        // 48 evenly spaced rays of particles spreading outward.
        for (int a = 0; a < 48; a++) {
            double ang = a * (Math.PI * 2 / 48);
            double dx = Math.cos(ang);
            double dz = Math.sin(ang);
            sl.method_14199(part(ModParticles.SPORE.get(), 0xFFC0D8, 1.3f), method_23317() + dx * 0.7, cy, method_23321() + dz * 0.7, 2, dx * 0.9, 0.15, dz * 0.9, 0.18);
            sl.method_14199(part(ModParticles.GLOW.get(), 0xFFE0EC, 1.0f), method_23317() + dx * 0.5, cy + 0.2, method_23321() + dz * 0.5, 1, dx * 0.5, 0.2, dz * 0.5, 0.1);
        }
        sl.method_14199(part(ModParticles.SHOCKRING.get(), 0xFFD0E0, (float) (r * 0.9)), method_23317(), cy - 0.3, method_23321(), 1, 0.0, 0.0, 0.0, 0.0);
        sl.method_14199(part(ModParticles.SPORE.get(), 0xFFB0CC, 1.2f), method_23317(), cy, method_23321(), 40, r * 0.4, 0.3, r * 0.4, 0.05);
        sl.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_15095, class_3419.field_15248, 1.2f, 1.0f);
        triggerCombat(1, 10); return true;
    }

    // --- Frost Nova: freezes, slows and damages mobs around the pet and lays snow on a ring; frost_radius grows it.
    private boolean frostNova(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sl)) {
            return false;
        }
        double r = 5.0 + ownerPower("frost_radius", 0);
        for (class_1297 e : sl.method_8333(this, method_5829().method_1014(r), this::isValidTarget)) {
            class_1309 m = (class_1309) e;
            if (m.method_5858(this) > r * r) {
                continue;
            }
            m.method_6092(new class_1293(class_1294.field_5909, 100, 6, true, false, true));
            m.method_32317(m.method_32312() + 140); // adds freezing ticks
            m.method_5643(sl.method_48963().method_48836(), (float) (5.0 * talentMult(rider)));
        }
        double cy = method_23318() + 0.4;
        sl.method_14199(part(ModParticles.SHOCKRING.get(), 0x9FE8FF, (float) (r * 1.1)), method_23317(), cy + 0.1, method_23321(), 1, 0.0, 0.0, 0.0, 0.0);
        sl.method_14199(part(ModParticles.SHARD.get(), 0xBFF3FF, 1.3f), method_23317(), cy + 0.4, method_23321(), 50, r * 0.45, 0.4, r * 0.45, 0.05);
        sl.method_14199(part(ModParticles.GLOW.get(), 0xCFF3FF, 1.0f), method_23317(), cy + 0.6, method_23321(), 24, r * 0.4, 0.5, r * 0.4, 0.02);
        // Snow on 16 points of a ring at 0.6 of the radius.
        for (int a = 0; a < 16; a++) {
            double ang = a * (Math.PI * 2 / 16);
            scorchGround(sl, new class_243(method_23317() + Math.cos(ang) * r * 0.6, cy, method_23321() + Math.sin(ang) * r * 0.6), false);
        }
        sl.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_15081, class_3419.field_15248, 1.0f, 0.6f);
        triggerCombat(1, 10);
        return true;
    }

    // Valid targets whose body center lies within r of c.
    private List<class_1309> livingNear(class_243 c, double r) {
        if (!(method_37908() instanceof class_3218 sl)) {
            return List.of();
        }
        List<class_1309> out = new ArrayList<>();
        class_238 box = new class_238(c.field_1352 - r, c.field_1351 - r, c.field_1350 - r, c.field_1352 + r,
                c.field_1351 + r, c.field_1350 + r);
        for (class_1297 e : sl.method_8333(this, box, this::isValidTarget)) {
            if (e.method_19538().method_1031(0, e.method_17682() * 0.5, 0).method_1025(c) <= r * r) {
                out.add((class_1309) e);
            }
        }
        return out;
    }

    /** The block the rider's crosshair ray hits within max, else the point max blocks ahead along the look. */
    private class_243 aimPoint(class_1657 rider, double max) {
        class_243 s = rider.method_33571();
        class_243 l = rider.method_5720();
        class_3965 hr = method_37908().method_17742(new class_3959(s, s.method_1019(l.method_1021(max)),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        return hr.method_17783() != class_239.class_240.field_1333 ? hr.method_17784()
                : s.method_1019(l.method_1021(max));
    }

    // Publishes the beam length and end point, rounded so small jitter does not resync every tick.
    private void publishBeam(class_243 end, double len) {
        float q = Math.round(len * 4.0) / 4.0F;
        if (field_6011.method_12789(CHANNEL_LEN) != q) {
            field_6011.method_12778(CHANNEL_LEN, q);
        }
        Vector3f e = new Vector3f(Math.round(end.field_1352 * 32.0) / 32.0F, Math.round(end.field_1351 * 32.0) / 32.0F,
                Math.round(end.field_1350 * 32.0) / 32.0F);
        if (!e.equals(field_6011.method_12789(CHANNEL_END))) {
            field_6011.method_12778(CHANNEL_END, e);
        }
    }

    // Traces a beam along the rider's look, stopped by blocks, and calls onHit for every target the beam touches.
    private void channelBeam(class_1657 rider, double maxLen, double beamR, int rgb,
            class_2396<TintedParticleOptions> shape, Consumer<class_1309> onHit) {
        if (!(method_37908() instanceof class_3218 sl)) {
            return;
        }
        class_243 look = rider.method_5720();
        class_243 start = breathOrigin(look);
        class_3965 hr = sl.method_17742(new class_3959(start, start.method_1019(look.method_1021(maxLen)),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        double len = hr.method_17783() != class_239.class_240.field_1333 ? start.method_1022(hr.method_17784())
                : maxLen;
        class_243 end = start.method_1019(look.method_1021(len));
        publishBeam(end, len);
        class_238 box = new class_238(start, end).method_1014(beamR);
        for (class_1297 e : sl.method_8333(this, box, this::isValidTarget)) {
            class_1309 m = (class_1309) e;
            if (distToSegment(m.method_19538().method_1031(0, m.method_17682() * 0.5, 0), start, end)
                    > beamR + m.method_17681() * 0.5) {
                continue;
            }
            onHit.accept(m);
        }
    }

    private void effect(class_1309 m, class_1291 e, int ticks, int amp) {
        m.method_6092(new class_1293(e, ticks, amp, true, false, true));
    }

    // --- Storm Cloud: lightning (visual only) and damage on up to five nearby mobs.
    private boolean stormCloud(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sl)) {
            return false;
        }
        double r = 6.0 + ownerPower("storm_power", 0);
        List<class_1309> mobs = livingAround(r);
        int n = Math.min(5, mobs.size());
        for (int i = 0; i < n; i++) {
            class_1309 m = mobs.get(i);
            class_1538 lb = class_1299.field_6112.method_5883(sl);
            if (lb != null) {
                lb.method_24203(m.method_23317(), m.method_23318(), m.method_23321());
                lb.method_29498(true);
                sl.method_8649(lb);
            }
            m.method_5643(sl.method_48963().method_48809(), (float) (7.0 * talentMult(rider)));
        }
        sl.method_14199(part(ModParticles.STAR.get(), 0x9FE8FF, 1.2f), method_23317(), method_23318() + 0.5,
                method_23321(), 30, r * 0.4, 0.3, r * 0.4, 0.05);
        return !mobs.isEmpty();
    }

    // --- Soul beam: every 10 ticks damages each target in the beam and heals the rider per target hit.
    private void soulTick(class_1657 rider) {
        double mult = talentMult(rider);
        double[] healed = {0.0};
        boolean beat = field_6012 % 10 == 0;
        channelBeam(rider, 16.0 + ownerPower("soul_power", 0), 1.6, 0xCFFFF0, ModParticles.GLOW.get(), m -> {
            if (!beat) {
                return;
            }
            m.field_6008 = 0; // skip hurt invulnerability so each beat lands
            m.method_5643(method_37908().method_48963().method_48815(this, rider), (float) (7.0 * mult));
            healed[0] += 1.0;
            if (method_37908() instanceof class_3218 hsl) {
                class_243 mc = m.method_19538().method_1031(0, m.method_17682() * 0.5, 0);
                FxPacket.play(hsl, "wisp_soul_hit", mc,
                        method_19538().method_1031(0, method_17682() * 0.6, 0).method_1020(mc), 0, 1.0);
            }
        });
        if (healed[0] > 0.0 && rider != null) {
            rider.method_6025((float) (healed[0] * 1.5));
        }
    }

    // --- Wisp Seekers: damages up to 3 + wisp_count nearby mobs.
    private boolean wispSeekers(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sl)) {
            return false;
        }
        double r = 8.0;
        int count = 3 + (int) Math.round(ownerPower("wisp_count", 0));
        List<class_1309> mobs = livingAround(r);
        boolean any = false;
        for (int i = 0; i < Math.min(count, mobs.size()); i++) {
            class_1309 m = mobs.get(i);
            m.method_5643(sl.method_48963().method_48815(this, rider), (float) (4.0 * talentMult(rider)));
            sl.method_14199(part(ModParticles.FOXFIRE.get(), 0xCFFFF0, 1.2f), m.method_23317(),
                    m.method_23318() + m.method_17682() * 0.6, m.method_23321(), 12, 0.3, 0.3, 0.3, 0.03);
            any = true;
        }
        return any;
    }

    // --- Gaze beam: holds targets with slowness, weakness and mining fatigue; every 10 ticks deals damage that grows
    // with repeated hits and petrifies a target from its second hit on.
    private void gazeTick(class_1657 rider) {
        double mult = talentMult(rider);
        boolean beat = field_6012 % 10 == 0;
        channelBeam(rider, 14.0, 1.4, 0xBEFFD6, ModParticles.GLOW.get(), m -> {
            int hold = (int) Math.round(100.0 * talentMult(rider));
            effect(m, class_1294.field_5909, hold, 6);
            effect(m, class_1294.field_5911, hold, 2);
            effect(m, class_1294.field_5901, hold, 3);
            if (beat) {
                m.field_6008 = 0;
                int held = petrified.merge(m.method_5628(), 1, Integer::sum);
                m.method_5643(method_37908().method_48963().method_48815(this, rider),
                        (float) ((5.0 + Math.min(10.0, held * 1.5)) * mult));
                if (method_37908() instanceof class_3218 gsl) {
                    class_243 mc = m.method_19538().method_1031(0, m.method_17682() * 0.5, 0);
                    FxPacket.play(gsl, "medusa_gaze_hit", mc,
                            method_19538().method_1031(0, method_17682() * 0.6, 0).method_1020(mc), 0,
                            1.0 + Math.min(1.0, held * 0.15));
                    if (held >= 2) {
                        Petrify.apply(gsl, m, hold, true);
                    }
                }
            }
            m.method_18799(m.method_18798().method_18805(0.1, 1.0, 0.1));
        });
    }

    // --- Venom Cloud: poison, weakness and light damage on mobs around the pet.
    private boolean venomCloud(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sl)) {
            return false;
        }
        double r = 5.0 + ownerPower("venom_power", 0);
        for (class_1309 m : livingAround(r)) {
            effect(m, class_1294.field_5899, 120, 2);
            effect(m, class_1294.field_5911, 120, 1);
            m.method_5643(sl.method_48963().method_48815(this, rider), (float) (2.0 * talentMult(rider)));
        }
        sl.method_14199(part(ModParticles.SPORE.get(), 0xBEFFD6, 1.3f), method_23317(), method_23318() + 0.6,
                method_23321(), 40, r * 0.5, 0.4, r * 0.5, 0.03);
        return true;
    }

    // --- Black Hole: opens a well at the aimed point; with the binary talent a second, weaker one opens 6 blocks to the side.
    private boolean blackHole(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sl)) {
            return false;
        }
        double power = talentMult(rider) * AstraelTalents.wellPower(rider.method_5667(), sl, method_19538());
        class_243 at = aimPoint(rider, 18.0);
        BlackHole.open(sl, at, rider, power, spellTicks());
        if (AstraelTalents.binary(rider.method_5667())) {
            class_243 look = rider.method_5720();
            class_243 side = new class_243(-look.field_1350, 0.0, look.field_1352);
            if (side.method_1027() < 0.0001) {
                side = new class_243(1.0, 0.0, 0.0);
            }
            BlackHole.open(sl, at.method_1019(side.method_1029().method_1021(6.0)), rider, power * 0.75,
                    spellTicks());
        }
        return true;
    }

    // --- Prism beam: cycles fire, frost, weakness and poison every second, and turns hit blocks into rainbow blocks
    // for the spell's duration.
    private void prismTick(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sl)) {
            return;
        }
        int elem = field_6012 / 20 % 4;
        int rgb = switch (elem) { case 0 -> 0xFF7A2E; case 1 -> 0x9FE8FF; case 2 -> 0xFFF080; default -> 0xBEFFD6; };
        double mult = talentMult(rider);
        channelBeam(rider, 22.0, 1.6, rgb, ModParticles.SHARD.get(), m -> {
            m.method_5643(sl.method_48963().method_48815(this, rider), (float) (2.5 * mult));
            switch (elem) {
                case 0 -> m.method_5639(4);
                case 1 -> {
                    effect(m, class_1294.field_5909, 60, 4);
                    m.method_32317(m.method_32312() + 60);
                }
                case 2 -> effect(m, class_1294.field_5911, 60, 1);
                default -> effect(m, class_1294.field_5899, 80, 1);
            }
        });
        if (field_6012 % 4 == 0) {
            class_243 from = mouthPos();
            class_243 to = from.method_1019(rider.method_5720().method_1021(22.0));
            class_3965 hit = sl.method_17742(new class_3959(from, to, class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348, this));
            if (hit.method_17783() == class_239.class_240.field_1332) {
                if (field_6012 % 8 == 0) {
                    FxPacket.play(sl, "chroma_beam_hit", hit.method_17784(), rider.method_5720(), rgb, 1.0);
                }
                class_2338 bp = hit.method_17777();
                class_2680 st = sl.method_8320(bp);
                // Only breakable blocks with a sturdy top face are replaced.
                if (!st.method_26215() && st.method_26214(sl, bp) >= 0.0F && st.method_26216(sl, bp)) {
                    TempBlocks.place(sl, bp, rainbowBlock(sl.field_9229), spellTicks());
                }
            }
        }
    }

}
