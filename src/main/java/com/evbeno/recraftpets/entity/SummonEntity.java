/*
 * Drives a summoned, animated being through a five-state machine kept in synced tracked data: it
 * spawns until the manifest's "arrived" cue, then either orbits the owner or goes active, and ends
 * in an impact burst or a leaving window before it is removed. Only the server runs the logic;
 * each tick it dispatches on the state to orbit steering, behave (projectile flight with homing
 * and collision, static spinning, or circling the owner and striking monsters), the burst timer or
 * the leave timer. The animation controller reads the same state and the model's manifest to pick
 * a clip, so the manifest's clip names steer both timing and visuals. The spawn method sets owner,
 * lifetime, power and slot before the entity enters the world, and the same fields are written to
 * and read back from saved tags.
 */
package com.evbeno.recraftpets.entity;

import com.evbeno.recraftpets.model.ModelManifests;
import com.evbeno.recraftpets.network.FxPacket;
import com.evbeno.recraftpets.particle.ParticleSpecs;
import com.evbeno.recraftpets.particle.TintedParticleOptions;
import com.evbeno.recraftpets.registry.ModEntities;
import com.evbeno.recraftpets.registry.ModParticles;
import com.evbeno.recraftpets.registry.ModSounds;
import com.evbeno.recraftpets.sound.PetSounds;
import com.evbeno.recraftpets.talent.AstraelTalents;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * An <b>independent being</b> (a meteor, a comet…) with its own model and
 * animations from the model manifests. It either orbits the owner and hunts
 * monsters, stays put, or flies as a projectile and bursts on impact. Clip
 * lengths and cue timings come from the manifest.
 */
public class SummonEntity extends class_1297 implements GeoEntity {

    /**
     * These values travel through the STATE tracked key; both the tick switch and animate branch
     * on them, so renumbering changes saved worlds too.
     */
    public static final int ST_SPAWNING = 0;   // spawn clip plays until the "arrived" cue
    public static final int ST_ACTIVE = 1;     // hunting / idling / being thrown
    public static final int ST_IMPACT = 2;     // "impact" clip, then vanish
    public static final int ST_LEAVING = 3;    // "despawn" clip, then vanish
    public static final int ST_ORBIT = 4;      // orbiting the owner until ready

    /**
     * All three keys are registered with defaults in method_5693; STATE_AGE is reset to 0 by
     * setState, so every state timer counts from entry into that state.
     */
    private static final class_2940<String> MODEL = class_2945.method_12791(SummonEntity.class, class_2943.field_13326);
    private static final class_2940<Integer> STATE = class_2945.method_12791(SummonEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> STATE_AGE = class_2945.method_12791(SummonEntity.class, class_2943.field_13327);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * The built animation is cached with its clip key so a new RawAnimation is made only when the
     * chosen clip changes.
     */
    private RawAnimation curAnim;
    private String curAnimKey;

    /**
     * Null means no owner; owner() then yields null and the being falls back to its own facing or
     * stays put.
     */
    @Nullable private UUID ownerId;
    /**
     * The spawn method clamps this to at least 20; it is measured from entry into ACTIVE or ORBIT,
     * not from spawn.
     */
    private int ttl = 200;       // active lifetime ticks
    private double power = 1.0; // power multiplier
    /**
     * Slot among count siblings: it offsets the orbit angle by 2π/count per index and staggers
     * orbit launches by 8 ticks per index.
     */
    private int index;
    private int count = 1;
    /**
     * Set at spawn when the manifest has an "impact" clip; it selects the flight branch in behave
     * and the "fly" clip in activeClip.
     */
    private boolean projectile;
    private boolean supernova;

    public SummonEntity(class_1299<? extends SummonEntity> type, class_1937 level) {
        super(type, level);
        // Moved manually; passes through blocks.
        this.field_5960 = true;
        this.field_23807 = false;
    }

    /**
     * A fresh being defaults to the "prism_orb" model, the spawning state and age 0 until the
     * spawn method overwrites the model.
     */
    @Override protected void method_5693() {
        this.field_6011.method_12784(MODEL, "prism_orb");
        this.field_6011.method_12784(STATE, ST_SPAWNING);
        this.field_6011.method_12784(STATE_AGE, 0);
    }

    public String getModelName() { return this.field_6011.method_12789(MODEL); }
    public int getState() { return this.field_6011.method_12789(STATE); }
    public int getStateAge() { return this.field_6011.method_12789(STATE_AGE); }
    private void setState(int s) { this.field_6011.method_12778(STATE, s); this.field_6011.method_12778(STATE_AGE, 0); }

    /**
     * Null for an unknown model name; every caller supplies its own fallback (cue ticks, clip
     * lengths, clip names).
     */
    public ModelManifests.Manifest manifest() { return ModelManifests.get(getModelName()); }

    /** Spawn the being at {@code pos}, optionally thrown. */
    public static SummonEntity spawn(class_3218 level, String model, class_1657 owner, class_243 pos,
                                     @Nullable class_243 velocity, int ttlTicks, double power,
                                     int index, int count) {
        // Creation can fail; the spawn method then returns null, so callers must check.
        SummonEntity e = ModEntities.SUMMON.get().method_5883(level);
        if (e == null) return null;
        e.field_6011.method_12778(MODEL, model);
        e.ownerId = owner != null ? owner.method_5667() : null;
        // Example: ttlTicks 5 becomes 20; a non-positive power becomes 1.0.
        e.ttl = Math.max(20, ttlTicks);
        e.power = power <= 0 ? 1.0 : power;
        e.index = index;
        // Keeping count at least 1 prevents division by zero in the 2π/count orbit spacing.
        e.count = Math.max(1, count);
        e.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
        var mf = ModelManifests.get(model);
        e.projectile = mf != null && mf.hasClip("impact");
        // Without a velocity the being starts still; projectiles that orbit get their velocity
        // later from launch.
        if (velocity != null) e.method_18799(velocity);
        level.method_8649(e);
        // The cue sounds after the entity is added; playCue skips only on the client, and this is
        // a server level.
        e.playCue("summon_open");
        return e;
    }

    /**
     * Forces the next burst to be a supernova: double radius, 1.8× damage and outward knockback.
     */
    public void supernova() { this.supernova = true; }

    @Nullable public class_1657 owner() {
        // Looks the owner up by id each call, so it is null whenever no player with that id is
        // present in this level.
        return ownerId == null ? null : method_37908().method_18470(ownerId);
    }

    @Override public void method_5773() {
        super.method_5773();
        // Counted before the client return, so both sides advance the age between server syncs.
        this.field_6011.method_12778(STATE_AGE, getStateAge() + 1);
        if (method_37908().field_9236) return;
        var mf = manifest();
        switch (getState()) {
            case ST_SPAWNING -> {
                // Without a manifest arrival is tick 0, so the first server tick already leaves
                // SPAWNING; negative cue ticks are clamped to 0.
                int arrived = mf != null ? mf.cueTicks("spawn", "arrived") : 0;
                if (getStateAge() >= Math.max(0, arrived)) {
                    playCue("arrived");
                    // Beings with both orbit and fly clips orbit first, then launch.
                    setState(orbits(mf) ? ST_ORBIT : ST_ACTIVE);
                }
            }
            case ST_ACTIVE -> {
                behave();
                // Example: ttl 200 makes the being leave on the 201st tick after it became active.
                if (getStateAge() > ttl) leave();
            }
            case ST_IMPACT -> {
                int burst = mf != null ? mf.cueTicks("impact", "burst") : 0;
                // The equality check fires doImpact on exactly one tick because age rises by one
                // per tick; a burst cue of 0 maps to tick 1 so it still happens once.
                if (getStateAge() == Math.max(1, burst)) doImpact();
                var impact = mf != null ? mf.animation("impact") : null;
                // Clip length is in seconds; 0.6 s gives 12 ticks, which is also the default when
                // no impact clip exists.
                int end = impact != null ? (int) Math.round(impact.length * 20) : 12;
                if (getStateAge() >= end) method_31472();
            }
            case ST_LEAVING -> {
                // Without a manifest the despawn window is 10 ticks.
                int gone = mf != null ? mf.cueTicks("despawn", "gone") : 10;
                if (getStateAge() >= Math.max(1, gone)) method_31472();
            }
            case ST_ORBIT -> {
                orbitOwner();
                // Example: index 2 launches at 30 + 16 = 46 ticks; the ttl check only applies
                // while still orbiting.
                if (getStateAge() >= ORBIT_TICKS + index * 8) launch();
                else if (getStateAge() > ttl) leave();
            }
        }
    }

    /** True when the model has no movement clip. */
    private boolean isStatic() {
        // A missing manifest counts as non-static, so such beings use the native orbit-and-strike
        // branch.
        var mf = manifest();
        if (mf == null) return false;
        for (String move : new String[]{"walk", "run", "fly", "slither", "orbit"}) {
            if (mf.hasClip(move)) return false;
        }
        return true;
    }

    /** Static models that spin in place. */
    private static final Set<String> SPINS = Set.of("tornado", "black_hole");

    /** Ticks spent orbiting before launch (plus 8 per index). */
    private static final int ORBIT_TICKS = 30;

    /**
     * Both clips are needed: orbit is shown while circling and fly after launch.
     */
    private static boolean orbits(@Nullable ModelManifests.Manifest mf) {
        return mf != null && mf.hasClip("orbit") && mf.hasClip("fly");
    }

    /** Circle the owner; launches at once if the owner is gone. */
    private void orbitOwner() {
        class_1657 own = owner();
        if (own == null) { launch(); return; }
        // Lag-behind steering so the orbit glides instead of teleporting.
        double a = this.field_6012 * 0.16 + index * (Math.PI * 2 / count);
        class_243 want = own.method_19538().method_1031(Math.cos(a) * 1.8, 1.2, Math.sin(a) * 1.8);
        class_243 to = want.method_1020(method_19538());
        // Moving 35% of the remaining gap each tick makes the being converge on the moving orbit
        // point rather than snap to it.
        method_5814(method_23317() + to.field_1352 * 0.35, method_23318() + to.field_1351 * 0.35, method_23321() + to.field_1350 * 0.35);
        // Yaw in degrees from atan2 of x over z, facing the direction it is moving toward.
        float yr = (float) (Math.atan2(to.field_1352, to.field_1350) * (180 / Math.PI));
        this.method_36456(yr);
    }

    /** Launch toward the owner's aim (or along its own facing without an owner). */
    private void launch() {
        class_1657 own = owner();
        // Uses the look vector; a near-zero vector falls back to +Z so normalizing never divides
        // by zero.
        class_243 dir = own != null ? own.method_5720() : this.method_5720();
        if (dir.method_1027() < 1.0e-6) dir = new class_243(0, 0, 1);
        // Launch speed is 0.85 blocks per tick, which the homing in seek can raise to at most 1.1.
        this.method_18799(dir.method_1029().method_1021(0.85));
        setState(ST_ACTIVE);
    }

    /** Begin the leaving window once (impact handles its own vanish). */
    public void leave() {
        // Guards against restarting the window or cutting short an impact that removes itself.
        if (getState() == ST_LEAVING || getState() == ST_IMPACT) return;
        setState(ST_LEAVING);
        playCue("summon_close");
        playCue("gone");
    }

    /**
     * Find a standing spot near {@code p}: scans from 4 blocks above down to 8 below
     * for a sturdy top face with two free blocks over it.
     * Returns a class_243 whose Y is the block top; null if none is found.
     */
    @Nullable
    static class_243 groundBelow(class_3218 sl, class_243 p) {
        // Checks 13 heights from dy 4 down to -8 and returns the highest match; the returned Y is
        // the integer block coordinate of the free cell, i.e. the top of the supporting block.
        var base = class_2338.method_49638(p);
        for (int dy = 4; dy >= -8; dy--) {
            var at = base.method_10069(0, dy, 0);
            var below = sl.method_8320(at.method_10074());
            var here = sl.method_8320(at);
            var above = sl.method_8320(at.method_10084());
            if (below.method_26206(sl, at.method_10074(), class_2350.field_11036)
                    && here.method_26220(sl, at).method_1110()
                    && above.method_26220(sl, at.method_10084()).method_1110()) {
                return new class_243(p.field_1352, at.method_10264(), p.field_1350);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- behaviour

    private void behave() {
        class_1657 own = owner();
        if (projectile) {
            class_243 v = this.method_18798();
            // Only the "prism_orb" model homes; other projectiles keep their launch velocity.
            if ("prism_orb".equals(getModelName())) {
                v = seek(v); // home in on hostiles ahead
                this.method_18799(v);
            }
            // Position is advanced by hand with the velocity each tick, and no gravity or drag is
            // applied here.
            method_5814(method_23317() + v.field_1352, method_23318() + v.field_1351, method_23321() + v.field_1350);
            if (v.method_1027() > 1.0e-4) {
                // Face along the velocity.
                this.method_36456((float) (Math.atan2(v.field_1352, v.field_1350) * (180 / Math.PI)));
                // Pitch uses the horizontal speed, so a straight dive gives ±90 degrees.
                this.method_36457((float) (Math.atan2(-v.field_1351, v.method_37267()) * (180 / Math.PI)));
            }
            trailFx(v);
            // Comet talent: solar wake.
            if ("comet".equals(getModelName())) {
                AstraelTalents.wake(this, own, power);
            }
            class_1309 hit = firstTargetOnPath();
            // Since the being passes through blocks, impact is detected here: a living target
            // overlapping it, or a non-air block at its own position.
            if (hit != null || !method_37908().method_8320(method_24515()).method_26215()) {
                setState(ST_IMPACT);
                playCue("impact");
            }
            return;
        }
        // ---- statics (black_hole / tornado): stay put and keep spinning ----
        if (isStatic()) {
            if (SPINS.contains(getModelName())) {
                // Spins 54 degrees per tick; the stored previous yaw is set to the same value.
                method_36456(method_36454() + 54.0F);
                field_5982 = method_36454();
            }
            return;
        }
        // ---- natives: orbit the owner and strike nearby monsters ----
        if (own == null) return;
        if (own == null) { leave(); return; }
        // Slower and wider than the pre-launch orbit: 0.09 rad per tick, radius 2.2, 0.9 up,
        // closing 18% of the gap per tick.
        double a = this.field_6012 * 0.09 + index * (Math.PI * 2 / count);
        class_243 anchor = own.method_19538();
        class_243 want = anchor.method_1031(Math.cos(a) * 2.2, 0.9, Math.sin(a) * 2.2);
        class_243 to = want.method_1020(method_19538());
        method_5814(method_23317() + to.field_1352 * 0.18, method_23318() + to.field_1351 * 0.18, method_23321() + to.field_1350 * 0.18);
        method_36456((float) (Math.atan2(to.field_1352, to.field_1350) * (180 / Math.PI)));

        // strike a nearby monster once a second
        if (field_6012 % 20 != 0) return;
        // Searches a box grown by 9 blocks and picks the smallest squared distance.
        class_1588 t = nearestMonster(9.0);
        if (t == null) return;
        var mf = manifest();
        // Models with a "strike" clip cue "bite"; others cue "hit".
        String attackClip = (mf != null && mf.hasClip("strike")) ? "strike" : "attack";
        playCue("strike".equals(attackClip) ? "bite" : "hit");
        if (method_37908() instanceof class_3218 sl) {
            class_1657 p = owner();
            // Damage is 3 × power, e.g. 4.5 at power 1.5; the source is tied to the owner when
            // present, otherwise it has no owner.
            t.method_5643(p != null ? sl.method_48963().method_48815(p, p) : sl.method_48963().method_48831(), (float) (3 * power));
        }
    }

    private void doImpact() {
        // Area damage and particles run only on the server level.
        if (!(method_37908() instanceof class_3218 sl)) return;
        class_1657 p = owner();
        boolean comet = "comet".equals(getModelName());
        // Comet talent: a syzygy turns this burst into a supernova.
        if (comet && !supernova && AstraelTalents.syzygy(sl, method_19538(), p)) {
            supernova = true;
        }
        double grand = comet && supernova && AstraelTalents.grandSupernova(p) ? 1.3 : 1.0;
        // Example: power 2 gives r = 3.8, 7.6 as a supernova, 9.88 with the grand bonus; damage is
        // 12, or 21.6 as a supernova.
        double r = (3.0 + power * 0.4) * (supernova ? 2.0 : 1.0) * grand;
        float dmg = (float) (6 * power * (supernova ? 1.8 : 1.0));
        // The area is a cube of half-size r, not a sphere, and only living monsters of that class
        // are hit.
        for (class_1588 m : sl.method_8390(class_1588.class, new class_238(
                method_23317() - r, method_23318() - r, method_23321() - r, method_23317() + r, method_23318() + r, method_23321() + r),
                class_1309::method_5805)) {
            m.method_5643(p != null ? sl.method_48963().method_48815(p, p) : sl.method_48963().method_48831(), dmg);
            if (supernova) { // shockwave knockback away from the centre
                class_243 push = m.method_19538().method_1020(method_19538()).method_1029();
                // Components are negated because knockback drives the mob opposite to the given
                // x/z, so the mob is pushed away from the centre.
                m.method_6005(1.2, -push.field_1352, -push.field_1350);
            }
        }
        playCue("burst");
        onImpactFx(sl);
        if (comet) AstraelTalents.onCometImpact(sl, method_19538(), p, power, supernova, r);
    }

    // ------------------------------------------------- comet-only particle FX

    /** Live core+trail particles while a comet/meteor flies. */
    private void trailFx(class_243 v) {
        if (!(method_37908() instanceof class_3218 sl)) return;
        // Only models listed in TRAILS emit particles; others return silently.
        String[] fx = TRAILS.get(getModelName());
        if (fx == null) return;
        // Two tail puffs sit 0.45 and 0.9 blocks behind the centre, opposite the velocity.
        class_243 back = v.method_1027() > 1.0e-6 ? v.method_1029().method_1021(-0.45) : class_243.field_1353;
        class_243 at = method_19538().method_1031(0, method_17682() * 0.5, 0);
        // Core at the centre, then a short tail behind it.
        sl.method_14199(fxOf(fx[0]), at.field_1352, at.field_1351, at.field_1350, 1, 0, 0, 0, 0);
        for (int i = 1; i <= 2; i++) {
            class_243 p = at.method_1019(back.method_1021(i));
            // A count of 0 makes the offsets act as a motion vector, so each tail puff drifts
            // backward at 5% of the back offset.
            sl.method_14199(fxOf(fx[1]), p.field_1352, p.field_1351, p.field_1350, 0,
                    back.field_1352 * 0.05, back.field_1351 * 0.05, back.field_1350 * 0.05, 1.0);
        }
    }

    /** Burst + debris particles at impact. */
    private void onImpactFx(class_3218 sl) {
        String model = getModelName();
        // "prism_orb" uses the companion's blast effect instead of the table below.
        if ("prism_orb".equals(model)) { CompanionEntity.prismBlastAt(sl, method_19538(), 4.0, 200); return; }
        String[] fx = IMPACTS.get(model);
        if (fx == null) return;
        class_243 at = method_19538();
        if ("comet".equals(model)) {
            // Client splash scaled by power/supernova.
            FxPacket.play(sl, supernova ? "astrael_supernova" : "astrael_impact", at, null,
                0, Math.min(1.6, 0.85 + power * 0.15));
        }
        sl.method_14199(fxOf(fx[0]), at.field_1352, at.field_1351, at.field_1350, 1, 0.1, 0.02, 0.1, 0.0);
        // Debris is raised 0.3 above the centre and spread 0.4 horizontally.
        sl.method_14199(fxOf(fx[1]), at.field_1352, at.field_1351 + 0.3, at.field_1350, 14, 0.4, 0.3, 0.4, 0.22);
    }

    /** model → {core, trail} particle names. */
    private static final Map<String, String[]> TRAILS = Map.of(
        "comet", new String[]{"comet_core", "comet_trail"},
        "meteor", new String[]{"comet_core", "meteor_trail"}
    );

    /** model → impact {burst, debris} particle names. */
    private static final Map<String, String[]> IMPACTS = Map.of(
        "comet", new String[]{"meteor_impact", "rock_debris"},
        "meteor", new String[]{"meteor_impact", "rock_debris"}
    );

    /** A tinted particle by name, falling back to GLOW; specs without a tint render white. */
    private static class_2394 fxOf(String name) {
        var ro = ModParticles.holder(name);
        // An unknown or unbound particle name falls back to GLOW, so a typo still shows something.
        var type = ro != null && ro.isBound() ? ro.get() : ModParticles.GLOW.get();
        var spec = ParticleSpecs.get(name);
        // A missing spec or a negative tint renders white.
        int rgb = spec == null || spec.tintRgb() < 0 ? 0xFFFFFF : spec.tintRgb();
        return TintedParticleOptions.of(type, rgb, 1.0f);
    }

    // ---- seek steering ----

    /** Seekable mobs must lie within this angle of the nose. */
    private static final double SEEK_CONE = Math.toRadians(24.0);
    /**
     * Matches the search box expansion; targets beyond it are also skipped by distance in seek.
     */
    private static final double SEEK_RANGE = 16.0;
    /** Max steering per tick. */
    private static final double SEEK_TURN = Math.toRadians(7.0);
    private static final double SEEK_MAX_SPEED = 1.1;

    /**
     * Gentle homing: among living hostiles inside the forward cone, turn the
     * heading toward the best bearing by at most {@link #SEEK_TURN} per tick and
     * speed up slightly (capped). If nothing qualifies the velocity is unchanged.
     */
    private class_243 seek(class_243 v) {
        // A near-stationary projectile keeps its velocity, since there is no heading to steer.
        double speed = v.method_1033();
        if (speed < 1.0e-4) return v;
        class_243 f = v.method_1021(1 / speed);
        class_243 from = method_19538().method_1031(0, method_17682() * 0.5, 0); // chest height
        class_243 want = null;
        // Best = most aligned with the nose, slightly favouring nearer targets.
        double best = Math.cos(SEEK_CONE);
        // Candidates must be living hostiles of the monster interface and never a companion or
        // another summon.
        for (class_1297 e : method_37908().method_8333(this, this.method_5829().method_1014(SEEK_RANGE),
                x -> x instanceof class_1569
                        && x instanceof class_1309 le
                        && le.method_5805()
                        && !(x instanceof CompanionEntity) && !(x instanceof SummonEntity))) {
            class_243 to = e.method_19538().method_1031(0, e.method_17682() * 0.5, 0).method_1020(from);
            double d = to.method_1033();
            // Targets closer than 0.5 are skipped so the heading does not flip around a target
            // already on top of it.
            if (d < 0.5 || d > SEEK_RANGE) continue;
            // The near-bias subtracts 0.002 per block, e.g. 0.02 at 10 blocks, so equally aligned
            // targets favour the nearer one.
            double c = to.method_1026(f) / d - d * 0.002; // small near-bias
            if (c > best) { best = c; want = to.method_1021(1 / d); }
        }
        if (want == null) return v;
        // Rotate f toward want by at most SEEK_TURN.
        double ang = Math.acos(Math.max(-1, Math.min(1, f.method_1026(want))));
        // Blends the two headings by angle fractions; for a 21° gap the result is 2/3 of the old
        // heading plus 1/3 of the target bearing, renormalized.
        class_243 nf = ang <= SEEK_TURN ? want : f.method_1021(1 - SEEK_TURN / ang).method_1019(want.method_1021(SEEK_TURN / ang)).method_1029();
        // Speed grows 1.5% per tick, e.g. 0.85 becomes 0.86275, until capped at 1.1.
        return nf.method_1021(Math.min(SEEK_MAX_SPEED, speed * 1.015));
    }

    /** First living entity near the projectile that is not a player, companion, pet or summon. */
    @Nullable
    private class_1309 firstTargetOnPath() {
        // Returns the first match in list order, not the nearest one.
        var box = this.method_5829().method_1014(0.9);
        for (var e : method_37908().method_8335(this, box)) {
            if (e instanceof class_1309 le && le.method_5805()
                    && !(e instanceof class_1657)
                    && !(e instanceof CompanionEntity) && !(e instanceof PetEntity)
                    && !(e instanceof SummonEntity)) return le;
        }
        return null;
    }

    @Nullable
    private class_1588 nearestMonster(double r) {
        // Nearest by squared distance; null when no living monster is in the box.
        class_1588 best = null; double bd = Double.MAX_VALUE;
        for (var m : method_37908().method_8390(class_1588.class,
                this.method_5829().method_1014(r), class_1309::method_5805)) {
            double d = m.method_5858(this);
            if (d < bd) { bd = d; best = m; }
        }
        return best;
    }

    /** Cue a sound for an event id; silent if unmapped. */
    private void playCue(String soundId) {
        // Sounds are played from the server only.
        if (method_37908().field_9236) return;
        // Mapped sound first, then the mod's own sound of that name.
        class_3414 ev = PetSounds.forEvent(soundId);
        if (ev == null) {
            // Under the vanilla-only policy an unmapped event stays silent instead of using the
            // mod's sound.
            if (PetSounds.vanillaOnly()) return; // unmapped + vanilla policy
            var ro = ModSounds.byName(soundId);
            if (ro == null) return;
            ev = ro.get();
        }
        // The per-event volume scales a base of 0.9; anything at or below 0.001 is skipped.
        float vol = 0.9f * PetSounds.volume(soundId);
        if (vol <= 0.001f) return;
        method_37908().method_43128(null, method_23317(), method_23318(), method_23321(), ev, class_3419.field_15254, vol, 1.0f);
    }

    // ------------------------------------------------------------------ flags

    @Override public boolean method_5863() { return getState() == ST_ACTIVE; }
    @Override public boolean method_5732() { return false; }

    // ------------------------------------------------------------------ anim

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Zero transition ticks make clip changes take effect immediately.
        controllers.add(new AnimationController<>(this, "summon", 0, this::animate));
    }

    /**
     * Runs where animations are rendered and relies only on the synced model and state, since
     * owner and other fields are not tracked.
     */
    private PlayState animate(AnimationState<SummonEntity> state) {
        var mf = manifest();
        String clip = switch (getState()) {
            case ST_SPAWNING -> "spawn";
            case ST_IMPACT -> "impact";
            case ST_LEAVING -> "despawn";
            case ST_ORBIT -> "orbit";
            default -> activeClip(mf);
        };
        // If the manifest lacks the state clip, the looping life clip is used instead; with no
        // manifest the state clip name is kept.
        if (mf != null && !mf.hasClip(clip)) clip = activeClip(mf);
        if (!clip.equals(curAnimKey)) {
            curAnimKey = clip;
            // The loop flag comes from the manifest; without a manifest or clip entry the
            // animation plays once.
            boolean loop = mf != null && mf.animation(clip) != null && mf.animation(clip).loop;
            // Animation ids are animation.<model>.<clip>.
            String id = "animation." + getModelName() + "." + clip;
            curAnim = loop ? RawAnimation.begin().thenLoop(id) : RawAnimation.begin().thenPlay(id);
        }
        state.getController().setAnimation(curAnim);
        return PlayState.CONTINUE;
    }

    /** The being's looping life-clip (projectiles fly; natives prefer idle or orbit). */
    private String activeClip(@Nullable ModelManifests.Manifest mf) {
        // Picks the first preferred looping clip in manifest order, then any looping clip, and
        // "idle" only as a last resort.
        if (mf == null) return "idle";
        for (var a : mf.animations) {
            if (!a.loop || "spawn".equals(a.name) || "despawn".equals(a.name) || "impact".equals(a.name)) continue;
            if (projectile && "fly".equals(a.name)) return a.name;
            if (!projectile && ("idle".equals(a.name) || "orbit".equals(a.name))) return a.name;
        }
        for (var a : mf.animations) if (a.loop) return a.name; // first looping clip
        return "idle";
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    // ------------------------------------------------------------------ nbt

    @Override
    protected void method_5749(class_2487 tag) {
        // Absent numeric or flag keys read as 0 or false, and state age is not saved, so timers
        // restart after loading.
        if (tag.method_10545("Model")) this.field_6011.method_12778(MODEL, tag.method_10558("Model"));
        if (tag.method_25928("Owner")) this.ownerId = tag.method_25926("Owner");
        this.ttl = tag.method_10550("Ttl");
        this.power = tag.method_10574("Power");
        this.supernova = tag.method_10577("Supernova");
        this.index = tag.method_10550("Idx");
        // Count is clamped again so a missing or zero value cannot divide by zero in the orbit
        // spacing.
        this.count = Math.max(1, tag.method_10550("Cnt"));
        this.projectile = tag.method_10577("Proj");
        this.field_6011.method_12778(STATE, tag.method_10550("State"));
    }

    @Override
    protected void method_5652(class_2487 tag) {
        // Mirrors the reader key for key; state age and the animation cache are not written.
        tag.method_10582("Model", getModelName());
        if (ownerId != null) tag.method_25927("Owner", ownerId);
        tag.method_10569("Ttl", ttl);
        tag.method_10549("Power", power);
        tag.method_10556("Supernova", supernova);
        tag.method_10569("Idx", index);
        tag.method_10569("Cnt", count);
        tag.method_10556("Proj", projectile);
        tag.method_10569("State", getState());
    }

    /**
     * Always refuses damage, so nothing can hurt the being.
     */
    @Override public boolean method_5643(class_1282 source, float amount) { return false; }
    @Override public boolean method_5740() { return true; }
    @Override public boolean method_31746() { return false; }

    /**
     * Lists clip names in manifest order; empty for an unknown model.
     */
    public List<String> debugClips() {
        var mf = manifest();
        return mf == null ? List.of() : mf.animations.stream().map(a -> a.name).toList();
    }
}
