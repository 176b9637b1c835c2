package com.evbeno.recraftpets.entity;
import com.evbeno.recraftpets.client.BreathStream;
import com.evbeno.recraftpets.model.ModelManifests;
import com.evbeno.recraftpets.model.RigOverrides;
import com.evbeno.recraftpets.network.FxPacket;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetProgression;
import com.evbeno.recraftpets.sound.PetSounds;
import com.evbeno.recraftpets.talent.TalentEngine;
import com.evbeno.recraftpets.talent.TalentStats;
import com.evbeno.recraftpets.world.TempBlocks;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1321;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2770;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5819;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;

public class CompanionEntity extends class_1321 implements GeoEntity, PetVisual {

    // synced channel state: kind + 1 (0 = idle), beam length and beam end point
    private static final class_2940<Integer> CHANNEL =
            class_2945.method_12791(CompanionEntity.class, class_2943.field_13327);
    private static final class_2940<Float> CHANNEL_LEN =
            class_2945.method_12791(CompanionEntity.class, class_2943.field_13320);
    private static final class_2940<Vector3f> CHANNEL_END =
            class_2945.method_12791(CompanionEntity.class, class_2943.field_42237);
    private int breathTicks;
    private boolean breathing;
    private int breathKind, breathWindup;
    private class_2960 channelSound;   // the channel's loop SFX, to cut it on stop
    private final Map<UUID, Integer> fleeing = new HashMap<>();

    private final Map<Integer, Integer> petrified = new HashMap<>();
    private int channelAge;                                   // ticks of the current channel
    private class_243 clientMouth;        // mouth position tracked client-side for the channel beam
    private class_243 channelEndO, channelEnd;   // client: target end-point interpolation (smooths server re-aims)
    private class_1657 channelRider;   // the riding owner captured at channel start — stopBreath has no rider arg, so this feeds armCooldown

    private boolean useV(String petId, class_1657 rider) {
        return switch (petId) {
            case "wyrmling" -> fireball(rider);
            case "givre" -> iceWall(rider);
            case "mochi" -> slimeGatling(rider);
            case "champi" -> mushroomShot(rider);
            case "galet" -> golemSummon(rider);
            case "plumette" -> tornado(rider);
            case "papillon_monarque" -> polymorph(rider);
            case "nimbus" -> tesla(rider);
            case "wisp" -> soulBeacon(rider);
            case "medusa" -> tentacles(rider);
            case "cerf" -> healAura(rider);
            case "griffon" -> screech(rider);
            case "rexy" -> terrorRoar(rider);
            case "astrael" -> blackHole(rider);
            case "chroma" -> orbSummon(rider);
            case "kitsune" -> foxSummon(rider);
            case "ecaille" -> sandstorm(rider);
            case "torchon" -> forgeSparks(rider);
            case "nacre" -> pearlBubble(rider);
            case "faucheur" -> reaperMark(rider);
            case "vesper" -> eclipse(rider);
            case "kaiju" -> kaijuQuake(rider);
            case "repoke" -> repokeBall(rider);
            default -> mountSurge(rider);
        };
    }

    private List<class_1309> livingAround(double r) {
        if (!(method_37908() instanceof class_3218 sl)) return List.of();
        List<class_1309> out = new ArrayList<>();
        for (class_1297 e : sl.method_8333(this, method_5829().method_1014(r), this::isValidTarget)) {
            if (e.method_5858(this) <= r * r) out.add((class_1309) e);
        }
        return out;
    }

    private TalentStats ownerStats() {
        UUID o = method_6139();
        return o == null ? null : TalentEngine.playerStats(o);
    }

    private void flee(class_1309 m, int ticks) {
        if (!(m instanceof class_1314 mob)) return;
        mob.method_5980(null);
        class_243 away = mob.method_19538().method_1020(method_19538());
        if (away.method_1027() < 1e-4) away = new class_243(1, 0, 0);
        class_243 to = mob.method_19538().method_1019(away.method_1029().method_1021(12));
        mob.method_5942().method_6337(to.field_1352, to.field_1351, to.field_1350, 1.6);
        effect(m, class_1294.field_5904, ticks, 1); // visible "fleeing" state
        fleeing.put(mob.method_5667(), this.field_6012 + ticks);
    }

    // Keep fleeing mobs moving (re-issue navigation) and clear them when the scare ends.
    private void tickFleeing() {
        if (fleeing.isEmpty() || !(method_37908() instanceof class_3218 sl)) return;
        fleeing.entrySet().removeIf(e -> {
            if (this.field_6012 > e.getValue()) return true;
            if (this.field_6012 % 10 != 0) return false;
            var target = sl.method_14190(e.getKey());
            if (!(target instanceof class_1314 mob) || !mob.method_5805()) return true;
            mob.method_5980(null);
            class_243 away = mob.method_19538().method_1020(method_19538());
            if (away.method_1027() < 1e-4) return false;
            class_243 to = mob.method_19538().method_1019(away.method_1029().method_1021(12));
            mob.method_5942().method_6337(to.field_1352, to.field_1351, to.field_1350, 1.6);
            return false;
        });
    }


    // Owner talent stat, or def when the owner has no talent stats.
    private double ownerPower(String key, double def) {
        TalentStats st = ownerStats();
        return st == null ? def : st.power(key, def);
    }

    // Start a continuous breath channel. Duration is an owner talent power, clamped to 2..14 seconds.
    private void startBreath(int kind, class_1657 rider) {
        if (breathing) return;
        double secs = switch (kind) {
            case 0 -> ownerPower("fire_breath_secs", 3);
            case 1 -> ownerPower("ice_breath_secs", 3);
            case 4 -> ownerPower("gaze_secs", 4);
            case 6 -> ownerPower("prism_secs", 4);
            default -> 4;
        };
        secs = Math.min(14, Math.max(2, secs));
        breathKind = kind;
        breathTicks = (int) Math.round(secs * 20);
        breathWindup = 12;
        breathing = true;
        channelRider = rider;
        triggerCombat(1, 10);
        playChannelSound();
        // One-shot wind-up effect for the pets that have one.
        String windFx = switch (getPetId()) {
            case "givre" -> "givre_windup";
            case "wisp" -> "wisp_windup";
            case "medusa" -> "medusa_windup";
            default -> null;
        };
        if (windFx != null && rider != null && method_37908() instanceof class_3218 wsl) {
            FxPacket.play(wsl, windFx, breathOrigin(rider.method_5720()), rider.method_5720(), 0, 1.0);
        }
    }

    // Play the channel's sound: the pet's own R ability sound, else a vanilla fallback per channel kind.
    private void playChannelSound() {
        if (!(method_37908() instanceof class_3218 sl)) return;
        var snd = PetSounds.modAbility(getPetId(), "R");
        if (snd == null) snd = PetSounds.forAbility(getPetId(), "R");
        if (snd == null) snd = switch (breathKind) {
            case 1 -> class_3417.field_27853;      // ice channel
            case 3 -> class_3417.field_23060;
            case 4 -> class_3417.field_38830;
            case 6 -> class_3417.field_14703;
            default -> class_3417.field_14970;          // fire channel / fallback
        };
        channelSound = snd.method_14833();
        float vol = 0.9f * PetSounds.abilityVolume(getPetId(), "R");
        if (vol <= 0.001f) return;     // volume slider at 0 → silent channel
        sl.method_43128(null, method_23317(), method_23318(), method_23321(), snd, class_3419.field_15248, vol,
                breathKind == 0 ? 0.7f : 1.1f);
    }

    /** Client: mouth position used as the origin of the channel beam and breath stream. */
    public void updateMouth(class_243 world) {
        this.clientMouth = world;
    }

    // Client: breath-stream particles from the mouth along the rider's look direction.
    private void breathStreamTick() {
        int kind = channelKindClient();
        if (!BreathStream.isStream(kind)) return;
        class_1309 rider = method_5642();
        if (rider == null) return;
        class_243 mouth = clientMouth != null ? clientMouth : mouthPos();
        BreathStream.tick(this, mouth, rider.method_5720(), kind, getStage());
    }

    /** Client-side: ticks of the current server channel. */
    public int channelAgeClient() { return channelAge; }

    /** Client-side: synced current beam length (blocks). */
    public float channelLengthClient() { return this.field_6011.method_12789(CHANNEL_LEN); }

    // Advance the interpolated beam end-point from the synced value; cleared when no channel is live.
    private void tickChannelEnd() {
        if (channelKindClient() < 0 || this.field_6011.method_12789(CHANNEL_LEN) <= 0.1f) {
            channelEnd = null; channelEndO = null; return;
        }
        Vector3f v = this.field_6011.method_12789(CHANNEL_END);
        class_243 now = new class_243(v.x(), v.y(), v.z());
        channelEndO = (channelEnd == null) ? now : channelEnd;
        channelEnd = now;
    }

    /** Client: interpolated beam end-point for smooth rendering, or null when no channel is live. */
    public class_243 channelEndClient(float partialTick) {
        if (channelEnd == null) return null;
        return channelEndO.method_35590(channelEnd, partialTick);
    }

    /** Client: origin the renderer draws the beam from. */
    public class_243 beamOriginClient() {
        return clientMouth != null ? clientMouth : mouthPos();
    }

    /** Client: synced channel kind, -1 when idle. */
    public int channelKindClient() { return this.field_6011.method_12789(CHANNEL) - 1; }

    // End a continuous breath channel and, if one was running, put it on cooldown.
    private void stopBreath() {
        boolean was = breathing;
        breathing = false; breathTicks = 0;
        this.field_6011.method_12778(CHANNEL, 0);             // ends the client beam / laser / gaze aura
        this.field_6011.method_12778(CHANNEL_LEN, 0f);
        breathWindup = 0;
        cutChannelSound();
        petrified.clear();                           // release petrified targets
        if (was) armCooldown(channelRider, 0);
        channelRider = null;
    }

    // Stop the channel loop for players within 64 blocks.
    private void cutChannelSound() {
        if (channelSound == null || !(method_37908() instanceof class_3218 sl)) return;
        var pkt = new class_2770(channelSound, class_3419.field_15248);
        for (class_3222 p : sl.method_18456()) {
            if (p.method_5858(this) <= 64 * 64) p.field_13987.method_14364(pkt);
        }
        channelSound = null;
    }

    // Spell duration in ticks: 200 plus 2 per level.
    private int spellTicks() { return 200 + Math.max(0, getLevel()) * 2; }

    private int frostTicks() { return spellTicks(); }

    // Random coloured block for the Chroma prism blast.
    private static class_2680 rainbowBlock(class_5819 rnd) {
        class_2248[] palette = {
                class_2246.field_10058,
                class_2246.field_10210,
                class_2246.field_10542,
                class_2246.field_10421,
                class_2246.field_10367,
                class_2246.field_10308,
                class_2246.field_10242,
                class_2246.field_10011,
                class_2246.field_10206,
                class_2246.field_10585,
                class_2246.field_10434
        };
        return palette[rnd.method_43048(palette.length)].method_9564();
    }

    // Temporarily paint the solid blocks around a point in rainbow colours (restored by TempBlocks).
    private void paintAround(class_3218 sl, class_243 center, double radius, int ticks) {
        paintAroundStatic(sl, center, radius, ticks);
    }

    private static void paintAroundStatic(class_3218 sl, class_243 center, double radius, int ticks) {
        class_2338 c = class_2338.method_49638(center);
        int r = (int) Math.ceil(radius);
        for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
            if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
            class_2338 bp = c.method_10069(dx, dy, dz);
            class_2680 st = sl.method_8320(bp);
            if (st.method_26215() || st.method_26214(sl, bp) < 0 || !st.method_26216(sl, bp)) continue; // skip air/unbreakable/non-solid
            TempBlocks.place(sl, bp, rainbowBlock(sl.field_9229), ticks);
        }
    }

    private void prismBlast(class_3218 sl, class_243 at, double radius) {
        prismBlastAt(sl, at, radius, spellTicks());
    }

    /** Chroma orb impact effect plus temporary rainbow paint around the point for paintTicks. */
    public static void prismBlastAt(class_3218 sl, class_243 at, double radius, int paintTicks) {
        FxPacket.play(sl, "chroma_orb_impact", at, null, 0, Math.max(0.7, radius / 4.0));
        paintAroundStatic(sl, at, radius, paintTicks);
    }

    /** Turn toward the rider's view: at most 6 degrees per tick while standing still on the
     *  ground, at once otherwise. */
    private float steerYaw(class_1657 rider) {
        float want = rider.method_36454();
        if (!this.method_24828() || this.method_18798().method_37267() > 0.02) return want;
        float delta = class_3532.method_15393(want - this.method_36454());
        return this.method_36454() + class_3532.method_15363(delta, -6f, 6f);
    }

    /** Free space below the hitbox in half-block steps, up to max. */
    private double groundClearance(double max) {
        class_238 box = this.method_5829();
        for (double d = 0.5; d <= max; d += 0.5) {
            if (!this.method_37908().method_8587(this, box.method_989(0, -d, 0))) return d - 0.5;
        }
        return max;
    }

    /** Step-in-place clip while grounded and still, when the rider's view turns away from the
     *  body yaw. */
    private String stepClip() {
        class_1309 rider = method_5642();
        if (rider == null || !this.method_24828()) return null;
        if (this.method_18798().method_37267() > 0.02) return null; // actually moving
        var mf = ModelManifests.get(modelName());
        if (mf == null || mf.gaze == null) return null;
        float delta = class_3532.method_15393(rider.method_36454() - this.method_36454());
        // Ignore small offsets.
        if (Math.abs(delta) < Math.max(4, mf.gaze.yaw * 0.1)) return null;
        return delta > 0 ? "step_right" : "step_left";
    }

    /** Beam/projectile origin outside the pet's (and the rider's) own hitbox: the mouth is
     *  stepped along the look ray in 0.25 steps until clear, then kept in open air. */
    private class_243 muzzlePoint(class_243 look) {
        class_243 dir = look.method_1027() < 1.0e-6
                ? new class_243(0, 0, 1) : look.method_1029();
        class_243 p = mouthPos();
        var mine = this.method_5829().method_1014(Math.max(0.15, visualReach() - this.method_17681() * 0.5));
        var riderBox = this.method_5642() instanceof class_1657 r
                ? r.method_5829().method_1014(0.35) : null;
        for (int i = 0; i < 40; i++) {
            boolean inside = mine.method_1006(p) || (riderBox != null && riderBox.method_1006(p));
            if (!inside) return clipMuzzleToOpenAir(p);
            p = p.method_1019(dir.method_1021(0.25));
        }
        return clipMuzzleToOpenAir(p);
    }

    /** Pull the muzzle back in front of any block between the hitbox centre and it, so effects
     *  never start inside or behind terrain. */
    private class_243 clipMuzzleToOpenAir(class_243 muzzle) {
        class_243 center = this.method_5829().method_1005();
        class_243 seg = muzzle.method_1020(center);
        double len = seg.method_1033();
        if (len < 1.0e-4) return center;

        class_3965 hit = this.method_37908().method_17742(new class_3959(
                center, muzzle,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                this));
        if (hit.method_17783() == class_239.class_240.field_1333) return muzzle;

        double d = hit.method_17784().method_1022(center) - 0.35;
        if (d <= 0.0) return center;
        return center.method_1019(seg.method_1021(d / len));
    }

    /** Breath / channel origin: the mouth pushed one head length along the look direction. */
    private class_243 breathOrigin(class_243 look) {
        class_243 dir = look.method_1027() < 1.0e-6
                ? new class_243(0, 0, 1) : look.method_1029();
        return mouthPos().method_1019(dir.method_1021(headLength()));
    }

    /** Distance from the model's gaze point to its mouth point in blocks at the pet's scale
     *  (at least 0.4; 0.5 when the manifest lacks them). */
    private double headLength() {
        var mf = ModelManifests.get(modelName());
        if (mf == null || mf.gaze == null || mf.gaze.at == null || mf.mouth == null) return 0.5;
        double[] g = mf.gaze.at, a = mf.mouth.at;
        var def = PetCatalog.get(getPetId());
        float scale = PetProgression.stageView(def, getStage()).worldScale();
        if (scale <= 0f) scale = def != null ? def.worldScale : 0.5f;
        double d = Math.sqrt((a[0] - g[0]) * (a[0] - g[0]) + (a[1] - g[1]) * (a[1] - g[1])
                + (a[2] - g[2]) * (a[2] - g[2]));
        return Math.max(0.4, d / 16.0 * scale); // model px → world blocks, times the pet's scale
    }

    /** Rough reach of the visible model: 0.6 of the larger hitbox dimension. */
    private double visualReach() {
        return Math.max(this.method_17681(), this.method_17682()) * 0.6;
    }

    /** Mouth position in the world from the model's mouth point, rotated about the gaze pivot by
     *  the rider's clamped look when the model has one. Fallback: a point ahead of the head. */
    private class_243 mouthPos() {
        final String model = modelName();
        var mf = ModelManifests.get(model);
        double yaw = Math.toRadians(this.field_6283); // model +Z is the body's local front
        class_243 fwd = new class_243(-Math.sin(yaw), 0, Math.cos(yaw));
        double[] a = RigOverrides.mouth(model);
        if (a == null) a = (mf != null && mf.mouth != null) ? mf.mouth.at : null;
        if (a == null || a.length < 3) {
            return new class_243(this.method_23317(), this.method_23318() + this.method_17682() * 0.85, this.method_23321())
                    .method_1019(fwd.method_1021(this.method_17681() * 0.5 + 0.6));
        }
        var def = PetCatalog.get(getPetId());
        float scale = PetProgression.stageView(def, getStage()).worldScale();
        if (scale <= 0f) scale = def != null ? def.worldScale : 0.5f;
        double up = a[1] / 16.0 * scale;
        double ahead = -a[2] / 16.0 * scale;   // model −Z is the pet's front
        double side = a[0] / 16.0 * scale;
        var gz = mf == null ? null : mf.gaze;
        if (gz != null && gz.at != null && gz.at.length >= 3
                && method_5642() instanceof class_1657 r) {
            // Rotate about the gaze point: pitch first, then yaw, each clamped to the manifest limits.
            double gUp = gz.at[1] / 16.0 * scale;
            double gAhead = -gz.at[2] / 16.0 * scale;
            double pitch = Math.toRadians(class_3532.method_15363(r.method_36455(),
                    -(float) gz.pitch, (float) gz.pitch));
            double f = ahead - gAhead, u = up - gUp;
            ahead = gAhead + f * Math.cos(pitch) + u * Math.sin(pitch);
            up = gUp + u * Math.cos(pitch) - f * Math.sin(pitch);
            double dy = Math.toRadians(class_3532.method_15363(
                    class_3532.method_15393(r.method_36454() - this.field_6283), -(float) gz.yaw, (float) gz.yaw));
            double f2 = ahead - gAhead, s2 = side;
            ahead = gAhead + f2 * Math.cos(dy) - s2 * Math.sin(dy);
            side = f2 * Math.sin(dy) + s2 * Math.cos(dy);
        }
        class_243 lat = new class_243(Math.cos(yaw), 0, Math.sin(yaw));
        return new class_243(method_23317(), method_23318() + up, method_23321())
                .method_1019(fwd.method_1021(ahead)).method_1019(lat.method_1021(side));
    }

    private void breathCharge(class_1657 rider) {}

    private boolean isValidTarget(class_1297 e) {
        return e instanceof class_1309 && e.method_5805() && e != this
                && !(e instanceof class_1657)
                && !(e instanceof CompanionEntity) && !(e instanceof PetEntity)
                && !(e instanceof SummonEntity) && !(e instanceof StoneGolem)
                && !(e instanceof PolymorphButterfly);
    }

    private static double distToSegment(class_243 p, class_243 a, class_243 b) {
        class_243 ab = b.method_1020(a);
        double len2 = ab.method_1027();
        if (len2 < 1e-6) return p.method_1022(a);
        double t = Math.max(0, Math.min(1, p.method_1020(a).method_1026(ab) / len2));
        return p.method_1022(a.method_1019(ab.method_1021(t)));
    }

    private void channelTick(class_1657 rider) {
        switch (breathKind) {
            case 0, 1 -> breathBeam(rider);  // fire / ice breath
            case 3 -> soulTick(rider);
            case 4 -> gazeTick(rider);
            case 6 -> prismTick(rider);
            default -> { }
        }
    }

    private void breathBeam(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sl)) return;
        boolean fire = breathKind == 0;
        class_243 look = rider.method_5720();
        class_243 start = breathOrigin(look);
        double maxLen = breathReach(breathKind) + ownerPower("breath_radius", 0);
        class_239 hit = sl.method_17742(new class_3959(start,
                start.method_1019(look.method_1021(maxLen)), class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, this));
        double len = hit.method_17783() != class_239.class_240.field_1333
                ? start.method_1022(hit.method_17784()) : maxLen;
        class_243 end = start.method_1019(look.method_1021(len));
        publishBeam(end, len);

        double mult = talentMult(rider);
        double beamR = 2.5;
        class_238 box = new class_238(start, end).method_1014(beamR);
        for (class_1297 e : sl.method_8333(this, box, this::isValidTarget)) {
            class_1309 m = (class_1309) e;
            class_243 c = m.method_19538().method_1031(0, m.method_17682() * 0.5, 0);
            if (distToSegment(c, start, end) > beamR + m.method_17681() * 0.5) continue;
            if (fire) {
                m.method_5639(6);
                m.method_5643(sl.method_48963().method_48815(this, rider), (float) (3.0 * mult));
            } else {
                m.method_6092(new class_1293(class_1294.field_5909, 60, 4, true, false, true));
                m.method_5643(sl.method_48963().method_48836(), (float) (2.5 * mult));
                m.method_32317(m.method_32312() + 80);
            }
        }
        // Area effect at the beam's end point.
        scorchArea(sl, end, fire, 1);
        // Wyrmling's fire breath: impact effect every 5 ticks while the beam hits a block.
        if (fire && "wyrmling".equals(getPetId()) && this.field_6012 % 5 == 0
                && hit.method_17783() != class_239.class_240.field_1333) {
            FxPacket.play(sl, "wyrmling_breath_hit", end, look, 0, 1.0);
        }
        // Givre's ice breath: the same impact effect in its own style.
        if (!fire && "givre".equals(getPetId()) && this.field_6012 % 5 == 0
                && hit.method_17783() != class_239.class_240.field_1333) {
            FxPacket.play(sl, "givre_breath_hit", end, look, 0, 1.0);
        }
    }

}
