package com.evbeno.recraftpets.entity;

import com.evbeno.recraftpets.model.ModelManifests;
import com.evbeno.recraftpets.network.FxPacket;
import com.evbeno.recraftpets.platform.DeferredHolder;
import com.evbeno.recraftpets.registry.ModEntities;
import com.evbeno.recraftpets.registry.ModSounds;
import com.evbeno.recraftpets.sound.PetSounds;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1335;
import net.minecraft.class_1347;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1924;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_6025;
import net.minecraft.class_8103;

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
 * <b>Stone Golem</b> — the <i>protector</i> summon. A 100-HP wall of rock that follows its owner and
 * stomps nearby hostiles with area damage and knockback, sparing allies.
 *
 * <p>Behaviour:
 * <ul>
 *   <li>Rises from the ground (the manifest's {@code spawn}/{@code arrived} cue ends the intro), then
 *       guards until its lifetime runs out or the owner is gone.</li>
 *   <li><b>Hard recall</b> — past {@link #RECALL} from the owner it is moved to a spot behind the
 *       player and rises again.</li>
 *   <li><b>Follows the owner</b> when there's nothing to fight.</li>
 *   <li>On reaching a target it halts, turns to face it, and stomps — radial damage + knockback
 *       around the point in front of it, sparing allies.</li>
 *   <li>The stomp length <b>syncs to the model</b>: it comes from the manifest's {@code attack} clip
 *       and the damage frame from its {@code hit} cue.</li>
 * </ul>
 *
 * <p>Synced to the client:
 * <ul>
 *   <li>{@link #STATE} — the intro/main/outro rails ({@code ST_*}).</li>
 *   <li>{@link #STRIKE} — a counter bumped on each stomp so a stomp still plays when a new one chains
 *       straight off the last.</li>
 * </ul>
 * The walk-vs-idle gate is a <i>client-local</i> walk-speed test (not a synced flag).
 *
 * <p>Takes damage only from sources that bypass invulnerability.
 *
 * <p><b>Visual model</b>: manifest {@code stone_golem}; clips {@code spawn} / {@code idle} /
 * {@code walk} / {@code attack} / {@code despawn}, driven with GeckoLib. Sound cues:
 * {@code summon_open}, {@code arrived}, {@code hit}, {@code summon_close}, {@code gone}. VFX:
 * {@code galet_golem_rise} / {@code galet_golem_slam}.
 */
public class StoneGolem extends class_1314 implements GeoEntity, class_6025 {

    /** Model-registry id for this mob. */
    public static final String MODEL = "stone_golem";

    /* ---------------- states ---------------- */
    public static final int ST_SPAWNING = 0;   // rising from the ground, no walking
    public static final int ST_ACTIVE = 1;     // fighting/following
    public static final int ST_LEAVING = 3;    // closing — plays despawn, then removed

    /** Sync: the intro/main/outro rail ({@code ST_*}). */
    private static final class_2940<Integer> STATE =
            class_2945.method_12791(StoneGolem.class, class_2943.field_13327);
    /** Sync: incremented on every stomp so the client can fire a fresh {@code attack} clip. */
    private static final class_2940<Integer> STRIKE =
            class_2945.method_12791(StoneGolem.class, class_2943.field_13327);

    /* ---------------- tuning ---------------- */
    /** Foes farther than this from the owner are not picked. */
    private static final double LEASH = 14;
    /** Beyond this the golem snaps straight to the owner (hard recall). */
    private static final double RECALL = 24;
    /** Hysteresis on walking beside the owner so it doesn't jitter at the follow distance. */
    private static final double FOLLOW_START = 5.0;
    /**
     * Smaller than FOLLOW_START so following stops well inside where it starts.
     */
    private static final double FOLLOW_STOP = 3.0;
    /** Degrees/tick — slow, heavy turning so the stomp lines up rather than snapping on. */
    private static final float TURN = 14f;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Nullable private UUID ownerId;
    private int ttl = 600;          // ticks of active life before it leaves
    private double power = 1.0;

    private int stateAge;           // ticks in the current state
    private int activeAge;          // ticks spent ACTIVE (checked against ttl)
    /**
     * The slam goal and recall read -1 as free to move.
     */
    private int strikeAge = -1;     // ticks into the current stomp; -1 = not stomping

    // Client animation state.
    private String curKey;
    private RawAnimation curAnim;
    /** Last-seen {@link #STRIKE} value — bumped on each stomp so it fires {@code attack} fresh. */
    private int lastStrikeSeq = -1;
    /**
     * Game-tick until which the CLIENT is showing the {@code attack} clip; sized to the full stomp
     * ({@link #strikeLen()}).
     */
    private int strikeShownUntil;
    /**
     * Client-local walk hysteresis: walking starts once the walk speed is above 0.12 and then holds
     * until it drops to 0.05 or below.
     */
    private boolean walkingClient;

    public StoneGolem(class_1299<? extends class_1314> type, class_1937 level) {
        super(type, level);
        // Lets it climb a full block without jumping.
        method_49477(1.0f); // steps up a full block
        this.field_6194 = 0;
        this.field_6207 = new HeavyMoveControl(this);
        this.method_5942().method_6354(true);
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                // A wall of rock: 100 HP of tank, slow and heavy, with full knockback resistance.
                .method_26868(class_5134.field_23716, 100.0)
                .method_26868(class_5134.field_23719, 0.30)  // slow — a wall of rock, not a runner
                .method_26868(class_5134.field_23718, 1.0)
                .method_26868(class_5134.field_23717, 24.0);
    }

    /**
     * Spawns a stone golem on the ground below {@code at}, bound to {@code owner}, set to live
     * {@code ttlTicks} once active.
     *
     * @param owner the summoner
     * @param at the spawn position
     * @param ttlTicks active lifetime in ticks (at least 20)
     * @param power multiplier on the stomp damage (non-positive means 1.0)
     */
    @Nullable
    public static StoneGolem spawn(class_3218 level, class_1657 owner, class_243 at, int ttlTicks, double power) {
        // The factory can return null, which yields null here.
        StoneGolem g = ModEntities.STONE_GOLEM.get().method_5883(level);
        if (g == null) return null;
        class_243 ground = SummonEntity.groundBelow(level, at);
        // Spawns at the given point when no ground is found below it.
        if (ground == null) ground = at;
        float yaw = owner != null ? owner.method_36454() : 0f;
        g.method_5808(ground.field_1352, ground.field_1351, ground.field_1350, yaw, 0f);
        g.method_5847(yaw);
        g.field_6283 = yaw;
        g.ownerId = owner != null ? owner.method_5667() : null;
        // At least 20 ticks of active life.
        g.ttl = Math.max(20, ttlTicks);
        // Zero or negative power falls back to 1.0.
        g.power = power <= 0 ? 1.0 : power;
        g.method_5780("recraftpets:ally");

        // When the level refuses the entity, no cue plays and null is returned.
        if (!level.method_8649(g)) return null;
        g.playCue("summon_open");
        return g;
    }

    /* ================= sync data ================= */

    @Override
    protected void method_5693() {
        super.method_5693();
        this.field_6011.method_12784(STATE, ST_SPAWNING);
        this.field_6011.method_12784(STRIKE, 0);
    }

    public int getState() { return this.field_6011.method_12789(STATE); }

    private void setState(int s) {
        this.field_6011.method_12778(STATE, s);
        // Every state change restarts the state clock the spawning and leaving timers read.
        stateAge = 0;
    }

    /* ================= manifest / owner ================= */

    public ModelManifests.Manifest manifest() { return ModelManifests.get(MODEL); }

    @Override
    @Nullable
    public UUID method_6139() { return ownerId; }

    @Nullable
    public class_1657 owner() {
        // Looks the owner up in this golem's level; null when no such player is there.
        return ownerId == null ? null : method_37908().method_18470(ownerId);
    }

    /* ================= targeting ================= */

    @Override
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(1, new SlamGoal());
        this.field_6201.method_6277(2, new FollowSummonerGoal());
        // Wandering runs only while active.
        this.field_6201.method_6277(5, new class_1394(this, 0.6) { @Override public boolean method_6264() { return isActive() && super.method_6264(); } });
        this.field_6201.method_6277(6, new class_1361(this, class_1657.class, 8.0f));
        this.field_6201.method_6277(7, new class_1376(this));

        this.field_6185.method_6277(1, new GuardTargetGoal());
    }

    private boolean isActive() { return getState() == ST_ACTIVE; }

    /** No movement outside the active state. */
    @Override
    protected boolean method_6062() {
        // Makes the golem immobile while spawning or leaving.
        return super.method_6062() || getState() != ST_ACTIVE;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (!(method_37908() instanceof class_3218 sl)) return;

        stateAge++;
        class_1657 own = owner();
        ModelManifests.Manifest man = manifest();

        switch (getState()) {
            case ST_SPAWNING -> {
                // Hold while the rise plays; the manifest's "arrived" cue ends it.
                int arriveAt = man != null ? man.cueTicks("spawn", "arrived") : 0;
                // A negative cue clamps to 0; with no manifest the golem turns active on the first
                // tick.
                if (stateAge >= Math.max(0, arriveAt)) {
                    playCue("arrived");
                    FxPacket.play(sl, "galet_golem_rise", method_19538(), null, 0, 1.0);
                    setState(ST_ACTIVE);
                }
            }
            case ST_ACTIVE -> {
                if (own == null || !own.method_5805()) {
                    leave();
                    return;
                }
                // Lifetime limit.
                activeAge++;
                // activeAge is not reset by a recall or a reload, so the lifetime counts from
                // first activation; the golem leaves after ttl + 1 active ticks.
                if (activeAge > ttl) {
                    leave();
                    return;
                }
                // A different level also triggers recall, which then leaves.
                if (own.method_37908() != method_37908() || method_5739(own) > RECALL) recallTo(sl, own);
            }
            case ST_LEAVING -> {
                // Removed once the despawn clip reaches its "gone" cue.
                int gone = man != null ? man.cueTicks("despawn", "gone") : 10;
                // At least one tick in LEAVING, so the despawn clip is sent before removal.
                if (stateAge >= Math.max(1, gone)) method_31472();
            }
            default -> { }
        }
    }

    /** Starts leaving: stops, drops the target, plays the slam effect and the closing cues. */
    public void leave() {
        // Guards against a second call resetting stateAge and replaying the closing cues.
        if (getState() == ST_LEAVING) return; // already dissolving
        setState(ST_LEAVING);
        method_5942().method_6340();
        method_5980(null);
        strikeAge = -1;
        if (method_37908() instanceof class_3218 sl) FxPacket.play(sl, "galet_golem_slam", method_19538(), null, 0, 1.3);
        playCue("summon_close");
        // Both closing cues play at once; removal waits for the despawn clip's gone cue.
        playCue("gone");
    }

    /**
     * Beyond {@link #RECALL}: a hard recall — vanish and re-emerge two blocks behind the player.
     * Leaves instead if the owner is in another level.
     */
    private void recallTo(class_3218 sl, class_1657 own) {
        if (own.method_37908() != method_37908()) { leave(); return; }
        // The yaw direction scaled by -2 puts the spot two blocks behind the player.
        class_243 spot = own.method_19538().method_1019(class_243.method_1030(0, own.method_36454()).method_1021(-2.0));
        spot = SummonEntity.groundBelow(sl, spot);
        // With no ground behind the player the golem stays put and the recall retries next tick,
        // since it is still past RECALL.
        if (spot == null) return;
        FxPacket.play(sl, "galet_golem_slam", method_19538(), null, 0, 0.6);
        method_5942().method_6340();
        method_5980(null);
        strikeAge = -1;
        method_5859(spot.field_1352, spot.field_1351, spot.field_1350);
        method_18799(class_243.field_1353);
        // Back to SPAWNING replays the rise and blocks movement until the arrived cue.
        setState(ST_SPAWNING);
        FxPacket.play(sl, "galet_golem_slam", spot, null, 0, 0.8); // re-emerge flourish
    }

    /* ================= threat acquisition ================= */

    /**
     * A valid foe — a hostile mob that is not a player, companion, pet, stone golem, protected ally,
     * or an entity with an owner.
     */
    static boolean isFoe(class_1309 e) {
        // Only hostile-interface mobs count; the checks below exclude allies among them.
        if (!(e instanceof class_1569)) return false;
        if (e instanceof class_1657) return false;
        if (e instanceof CompanionEntity || e instanceof PetEntity || e instanceof StoneGolem) return false;
        if (ProtectedAllies.isAlly(e)) return false;
        // Anything with an owner is spared, whoever owns it.
        if (e instanceof class_6025 t && t.method_6139() != null) return false;
        return true;
    }

    /** Nearest visible foe near the owner; foes targeting the owner count as four times closer. */
    @Nullable
    private class_1309 pickTarget(class_1657 own) {
        class_1309 best = null;
        double bestDist = Double.MAX_VALUE;
        class_238 box = own.method_5829().method_1009(LEASH, 6, LEASH);
        for (class_1309 e : method_37908().method_8390(class_1309.class, box,
                le -> le.method_5805() && isFoe(le))) {
            // Only foes within the leash of the owner.
            if (e.method_5858(own) > LEASH * LEASH) continue;
            double d = e.method_5858(this);
            // Scaling the squared distance by 0.25 halves the real distance, so a foe 8 blocks
            // away that targets the owner ranks like one 4 blocks away.
            if (e instanceof class_1308 m && m.method_5968() == own) d *= 0.25; // it's targeting the player
            if (d >= bestDist) continue;
            if (!clearLine(e)) continue;
            bestDist = d;
            best = e;
        }
        return best;
    }

    private boolean clearLine(class_1309 e) {
        // Rays from 1.4 blocks above the feet to the foe's eye, through fluids, against block
        // colliders only.
        class_243 eye = new class_243(method_23317(), method_23318() + 1.4, method_23321());
        class_243 to = new class_243(e.method_23317(), e.method_23320(), e.method_23321());
        class_3959 ctx = new class_3959(eye, to, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, this);
        // Clear only when the ray hits no block.
        return method_37908().method_17742(ctx).method_17783() == class_239.class_240.field_1333;
    }

    /* ================= slam ================= */

    /**
     * How many game ticks one full stomp takes — the length of the manifest's {@code attack} clip.
     * Read live (no cache) so it follows manifest edits.
     */
    private int strikeLen() {
        ModelManifests.Manifest man = manifest();
        ModelManifests.Animation a = man != null ? man.animation("attack") : null;
        // Converts clip seconds to ticks at 20 per second, e.g. a 1.25 s clip gives 25 ticks.
        return a != null ? (int) Math.round(a.length * 20.0) : 30; // fallback ≈ 1.5 s
    }

    /** Earth-shaking stomp: radial damage + knockback in front of the golem, sparing allies. */
    private void slam(class_1309 target) {
        if (!(method_37908() instanceof class_3218 sl)) return;
        playCue("hit");
        class_1657 own = owner();
        class_1282 src = own != null
                ? sl.method_48963().method_48815(this, own)
                : sl.method_48963().method_48831();
        // Damage scales with power, e.g. power 1.5 gives 9 to the target and 4.5 to the rest.
        float dmg = (float) (6.0 * power);
        class_243 fwd = class_243.method_1030(0, field_6283);
        class_243 center = method_19538().method_1019(fwd.method_1021(1.4)); // lands just out in front
        // If the target is more than 3 blocks from that point, stomp around it instead.
        if (target.method_5707(center) > 9.0) center = target.method_19538();
        // The hit zone is 5.2 blocks wide and deep and 3 tall around the landing point.
        class_238 box = new class_238(center, center).method_1009(2.6, 1.5, 2.6);
        // Full damage to the target, half to every other foe in range; all are shoved away and slowed.
        for (class_1309 e : sl.method_8390(class_1309.class, box,
                le -> le.method_5805() && isFoe(le))) {
            boolean primary = e == target;
            e.method_5643(src, primary ? dmg : dmg * 0.5f);
            // Pushes each foe away from the landing point, harder for the primary target.
            e.method_6005(primary ? 0.9 : 0.5, center.field_1352 - e.method_23317(), center.field_1350 - e.method_23321());
            e.method_5762(0, 0.25, 0); // small upward pop
            // 30 ticks at amplifier 1, shown as level II.
            e.method_6092(new class_1293(class_1294.field_5909, 30, 1, false, true));
        }
        FxPacket.play(sl, "galet_golem_slam", center, null, 0, 1.0);
    }

    /* ================= movement / face ================= */

    /** Turns toward a point at a slow, capped rate, keeping yaw and body yaw in step. */
    private void turnToward(class_243 at) {
        double dx = at.field_1352 - method_23317();
        double dz = at.field_1350 - method_23321();
        // Skips turning when the point is within 0.01 block, where the angle is undefined.
        if (dx * dx + dz * dz < 1.0e-4) return;
        // atan2 gives the angle from +X; subtracting 90 turns it into yaw, where 0 faces +Z.
        float desired = (float) (class_3532.method_15349(dz, dx) * (180d / Math.PI)) - 90f;
        float next = class_3532.method_15388(method_36454(), desired, TURN);
        method_36456(next);
        field_6283 = next;
    }

    /** Angular error (degrees) toward a point. */
    private float bearingTo(class_243 at) {
        float desired = (float) (class_3532.method_15349(at.field_1350 - method_23321(), at.field_1352 - method_23317()) * (180d / Math.PI)) - 90f;
        // Wrapping to -180..180 makes the result the shorter way round.
        return Math.abs(class_3532.method_15393(desired - method_36454()));
    }

    /* ================= vanilla interactions switched off ================= */

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Only damage tagged to bypass invulnerability reaches the normal damage path.
        if (source.method_48789(class_8103.field_42242)) return super.method_5643(source, amount);
        return false; // immortal to everything else while it guards you
    }

    @Override
    public boolean method_5747(float dist, float mult, class_1282 src) { return false; } // no fall damage

    @Override
    public boolean method_5974(double dist) { return false; }

    @Override
    public void method_5982() { /* never despawns naturally */ }

    @Override
    public boolean method_31746() { return false; }

    @Override
    public boolean method_5822() { return false; }

    @Override
    public boolean method_5931(class_1657 player) { return false; } // can't be leashed

    @Override
    public boolean method_6054() { return false; }

    @Override
    protected boolean method_27071() { return false; }

    /** Pickable only while active. */
    @Override
    public boolean method_5863() {
        // Can't be hit or picked while rising or leaving.
        return getState() == ST_ACTIVE && super.method_5863();
    }

    /** Move control whose turn rate is capped at {@link #TURN} degrees per tick. */
    private static final class HeavyMoveControl extends class_1335 {
        HeavyMoveControl(class_1308 mob) { super(mob); }

        @Override
        protected float method_6238(float current, float desired, float maxStep) {
            // Caps the move control's own body turning at TURN too, so walking can't snap faster.
            return super.method_6238(current, desired, Math.min(maxStep, TURN));
        }
    }

    /**
     * Melee stomp: walks up to the target, and once it's in reach and faced, starts a stomp whose
     * damage lands on the manifest's {@code hit} cue.
     */
    private final class SlamGoal extends class_1352 {
        private int repath;

        SlamGoal() {
            // Shares move and look with the follow goal, so the higher-priority stomp wins.
            method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            class_1309 t = method_5968();
            return isActive() && t != null && t.method_5805();
        }

        @Override
        public boolean method_6266() {
            // Keeps running while a stomp is under way even if the target died, so the stomp
            // finishes and strikeAge returns to -1.
            return isActive() && (strikeAge >= 0 || method_6264());
        }

        @Override
        public void method_6269() { repath = 0; }

        @Override
        public void method_6270() {
            method_5942().method_6340();
            strikeAge = -1;
        }

        /**
         * Ticks the goal every game tick so strikeAge advances one per tick and the hit lands on
         * the cue's frame.
         */
        @Override
        public boolean method_38846() { return true; }

        @Override
        public void method_6268() {
            class_1309 t = method_5968();
            if (strikeAge >= 0) {
                // Mid-stomp: stand still, keep facing the target, land the hit on its frame.
                method_5942().method_6340();
                if (t != null) {
                    turnToward(t.method_19538());
                    method_5988().method_6226(t, 30f, 30f);
                }
                int len = strikeLen();
                ModelManifests.Manifest man = manifest();
                int hitAt = man != null ? man.cueTicks("attack", "hit") : 14;
                // A missing or out-of-range hit cue falls back to mid-stomp, e.g. a 30-tick stomp
                // hits on tick 15.
                if (hitAt < 0 || hitAt >= len) hitAt = len / 2;
                if (strikeAge == hitAt && t != null && t.method_5805()) slam(t);
                // strikeAge runs 0 to len-1, then -1 ends the stomp and lets the golem move again.
                if (++strikeAge >= len) strikeAge = -1;
                return;
            }
            if (t == null) return;
            method_5988().method_6226(t, 30f, 30f);
            // Reach is edge to edge plus 1.1, e.g. two bodies 1.0 wide give 1.6 blocks between
            // centres.
            double reach = method_17681() * 0.5 + t.method_17681() * 0.5 + 1.1;
            double d = Math.sqrt(class_3532.method_33723(t.method_23317() - method_23317())
                    + class_3532.method_33723(t.method_23321() - method_23321()));
            // In reach means within horizontal reach and no more than 2.5 blocks apart vertically.
            if (!(d > reach) && !(Math.abs(t.method_23318() - method_23318()) > 2.5)) {
                method_5942().method_6340();
                turnToward(t.method_19538());
                // Stomps only once within 30 degrees; at 14 degrees a tick, a target straight
                // behind takes about 11 ticks to line up.
                if (bearingTo(t.method_19538()) < 30f) {
                    strikeAge = 0;
                    // Bumping STRIKE is what makes clients start the attack clip.
                    field_6011.method_12778(STRIKE, field_6011.method_12789(STRIKE) + 1);
                }
                return;
            }
            if (--repath <= 0) {
                // Re-paths every 8 to 12 ticks rather than each tick.
                repath = 8 + method_6051().method_43048(5);
                method_5942().method_6335(t, 1.2);
            }
        }
    }

    /**
     * Walks back to the owner when there's no target: starts past {@link #FOLLOW_START}, stops inside
     * {@link #FOLLOW_STOP}, and hurries when more than 9 blocks away.
     */
    private final class FollowSummonerGoal extends class_1352 {
        private int repath;

        FollowSummonerGoal() {
            method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            class_1657 own = owner();
            return isActive() && method_5968() == null && own != null
                    && own.method_37908() == method_37908() && method_5858(own) > FOLLOW_START * FOLLOW_START;
        }

        @Override
        public boolean method_6266() {
            class_1657 own = owner();
            return isActive() && method_5968() == null && own != null
                    && own.method_37908() == method_37908() && method_5858(own) > FOLLOW_STOP * FOLLOW_STOP;
        }

        @Override
        public void method_6269() { repath = 0; }

        @Override
        public void method_6270() { method_5942().method_6340(); }

        @Override
        public void method_6268() {
            class_1657 own = owner();
            if (own == null) return;
            method_5988().method_6226(own, 10f, method_5978());
            if (--repath <= 0) {
                repath = 10;
                // Hurries at 1.25 when more than 9 blocks from the owner.
                method_5942().method_6335(own, method_5739(own) > 9.0f ? 1.25 : 1.0);
            }
        }
    }

    /**
     * Guard the player. Every 10 ticks picks the nearest foe near the owner; keeps it until it dies
     * or strays more than 16 blocks from the owner.
     */
    private final class GuardTargetGoal extends class_1352 {
        private int scan;
        GuardTargetGoal() { method_6265(EnumSet.of(class_1352.class_4134.field_18408)); }

        @Override
        public boolean method_6264() {
            // scan starts at 0, so the first check runs at once; after that it scans every 10
            // ticks.
            if (!isActive() || --scan > 0) return false;
            scan = 10;
            class_1657 own = owner();
            if (own == null) return false;
            class_1309 best = pickTarget(own);
            // Returns false when the nearest foe is already the target, so a re-scan doesn't
            // restart the goal.
            if (best == null || best == method_5968()) return false;
            method_5980(best);
            return true;
        }

        @Override
        public boolean method_6266() {
            class_1309 t = method_5968();
            class_1657 own = owner();
            return isActive() && t != null && t.method_5805() && own != null
                    && t.method_5858(own) <= 256.0;
        }

        @Override
        public void method_6270() { if (method_5968() != null && !method_6266()) method_5980(null); }
    }

    /* ================= sounds ================= */

    @Override protected void method_5712(class_2338 pos, class_2680 state) { /* heavy, low steps */
        // Lower pitch and volume than the default step.
        method_5783(class_3417.field_15233, 0.8f, 0.8f); }
    /**
     * No ambient sound.
     */
    @Override @Nullable protected class_3414 method_5994() { return null; }
    /**
     * No hurt sound.
     */
    @Override @Nullable protected class_3414 method_6011(class_1282 src) { return null; }

    /**
     * Plays the sound mapped to {@code soundId} at the golem (server side only), falling back to the
     * mod's own sound of that name unless vanilla-only sounds are configured.
     */
    private void playCue(String soundId) {
        // Server side only; the level broadcasts the sound to nearby clients.
        if (method_37908().field_9236) return;
        class_3414 se = PetSounds.forEvent(soundId);
        // A sound from PetSounds wins; the mod's own sound is the fallback unless vanilla-only is
        // set.
        if (se == null) {
            if (PetSounds.vanillaOnly()) return;
            DeferredHolder<class_3414, class_3414> own = ModSounds.byName(soundId);
            if (own == null) return;
            se = own.get();
        }
        float vol = 0.9f * PetSounds.volume(soundId);
        // Skips near-silent playback, e.g. a volume setting of 0.
        if (vol <= 0.001f) return;
        method_37908().method_43128(null, method_23317(), method_23318(), method_23321(), se, class_3419.field_15254,
                vol, 1.0f);
    }

    /* ================= NBT ================= */

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        if (ownerId != null) tag.method_25927("Owner", ownerId);
        tag.method_10569("Ttl", ttl);
        tag.method_10549("Power", power);
        tag.method_10569("ActiveAge", activeAge);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        if (tag.method_25928("Owner")) ownerId = tag.method_25926("Owner");
        // A missing tag reads as 0, which the clamp turns into 20 ticks.
        ttl = Math.max(20, tag.method_10550("Ttl"));
        // Power defaults to 1.0 when the tag is absent.
        power = tag.method_10545("Power") ? tag.method_10574("Power") : 1.0;
        // STATE is not saved, so a reloaded golem starts in SPAWNING and rises again.
        activeAge = tag.method_10550("ActiveAge");
    }

    /* ================= animation =================
     * Manifest-driven rig: spawn / despawn from STATE, idle/walk looped, attack played
     * (re-triggered per stomp via {@link #STRIKE}).
     */

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Blends 4 ticks between clips.
        controllers.add(new AnimationController<>(this, "body", 4, this::animate));
    }

    private PlayState animate(AnimationState<StoneGolem> state) {
        var ctrl = state.getController();
        // Client-paced from the actual walk animation speed.
        float pace = field_42108.method_48570(state.getPartialTick());
        // Walking starts above 0.12 and stops only at 0.05 or below, so the clip doesn't flicker
        // near one threshold.
        walkingClient = walkingClient ? pace > 0.05f : pace > 0.12f;

        // A new stomp is a synced STRIKE bump; show the attack clip for the stomp's full length.
        int strike = this.field_6011.method_12789(STRIKE);
        // The first STRIKE value this client sees is only recorded as a baseline, so a golem that
        // comes into view mid-fight does not replay an old stomp.
        boolean freshStrike = strike != lastStrikeSeq && lastStrikeSeq >= 0;
        if (strike != lastStrikeSeq) {
            if (freshStrike) strikeShownUntil = field_6012 + strikeLen();
            lastStrikeSeq = strike;
        }

        // State clips win; otherwise attack during the strike window, then walk or idle.
        String key;
        switch (getState()) {
            case ST_SPAWNING -> key = "spawn";
            case ST_LEAVING  -> key = "despawn";
            default          -> key =
                field_6012 < strikeShownUntil ? "attack"
                : (walkingClient ? "walk" : "idle");
        }
        // A fresh stomp landing mid-attack holds the same key, so force a restart or it reads stuck.
        if (freshStrike && "attack".equals(key)) {
            // A chained stomp keeps the key "attack", which wouldn't restart the clip on its own.
            ctrl.forceAnimationReset();
            // Clearing curKey forces the clip to be rebuilt below.
            curKey = null;
        }

        if (!key.equals(curKey)) {
            curKey = key;
            String name = "animation.stone_golem." + key;
            boolean loop = "walk".equals(key) || "idle".equals(key);
            curAnim = loop ? RawAnimation.begin().thenLoop(name) : RawAnimation.begin().thenPlay(name);
        }
        // Playback pace: scale the walk cycle to the client-local walk speed.
        ctrl.setAnimationSpeed("walk".equals(key) ? class_3532.method_15363(pace / 0.45f, 0.6f, 1.8f) : 1.0);
        ctrl.setAnimation(curAnim);
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public class_1924 method_48926() {
        return super.method_37908();
    }
}
