package com.evbeno.recraftpets.entity;
import com.evbeno.recraftpets.EvbenoPets;
import com.evbeno.recraftpets.client.BreathStream;
import com.evbeno.recraftpets.client.SeatTune;
import com.evbeno.recraftpets.model.ModelManifests;
import com.evbeno.recraftpets.model.RigOverrides;
import com.evbeno.recraftpets.network.CooldownPacket;
import com.evbeno.recraftpets.network.FxPacket;
import com.evbeno.recraftpets.network.PetNetwork;
import com.evbeno.recraftpets.particle.ParticleSpecs;
import com.evbeno.recraftpets.particle.TintedParticleOptions;
import com.evbeno.recraftpets.particle.TintedParticleType;
import com.evbeno.recraftpets.pet.AbilityCooldowns;
import com.evbeno.recraftpets.pet.ParticleAnchor;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetProgression;
import com.evbeno.recraftpets.pet.StageView;
import com.evbeno.recraftpets.platform.DeferredHolder;
import com.evbeno.recraftpets.progression.DailyService;
import com.evbeno.recraftpets.registry.ModParticles;
import com.evbeno.recraftpets.registry.ModSounds;
import com.evbeno.recraftpets.sound.PetSounds;
import com.evbeno.recraftpets.talent.AstraelTalents;
import com.evbeno.recraftpets.talent.PetKits;
import com.evbeno.recraftpets.talent.TalentEngine;
import com.evbeno.recraftpets.talent.TalentStats;
import com.evbeno.recraftpets.world.BlackHole;
import com.evbeno.recraftpets.world.TempBlocks;
import com.evbeno.recraftpets.world.Tornado;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1314;
import net.minecraft.class_1321;
import net.minecraft.class_1335;
import net.minecraft.class_1347;
import net.minecraft.class_1350;
import net.minecraft.class_1361;
import net.minecraft.class_1366;
import net.minecraft.class_1376;
import net.minecraft.class_1386;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1403;
import net.minecraft.class_1406;
import net.minecraft.class_1538;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1924;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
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
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_4081;
import net.minecraft.class_4770;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5689;
import net.minecraft.class_5691;
import net.minecraft.class_5819;
import net.minecraft.class_7;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A tamed pet acting as a rideable mount: ridden movement (walking, swimming, flight and
 * dive flight), seat placement, mounted bite and the R / V mount powers.
 */
/**
 * A tameable, rideable companion pet that carries the player's pet look ({@link PetVisual}) and
 * casts special abilities.
 */
/**
 * A tamed companion that can be ridden and uses special mount abilities.
 */
public class CompanionEntity extends class_1321 implements GeoEntity, PetVisual {

    private static final class_2940<String> PET_ID =
            class_2945.method_12791(CompanionEntity.class, class_2943.field_13326);
    /** Synced id of the special animation clip currently playing ("" when none). */
    private static final class_2940<String> SPECIAL =
            class_2945.method_12791(CompanionEntity.class, class_2943.field_13326);
    private static final class_2940<Integer> STAGE =
            class_2945.method_12791(CompanionEntity.class, class_2943.field_13327);
    private static final class_2940<String> VARIANT =
            class_2945.method_12791(CompanionEntity.class, class_2943.field_13326);
    private static final class_2940<Boolean> SHINY =
            class_2945.method_12791(CompanionEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> TINT =
            class_2945.method_12791(CompanionEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> LEVEL = 
    class_2945.method_12791(CompanionEntity.class, class_2943.field_13327);

    private static final class_2940<Integer> COMBAT =
            class_2945.method_12791(CompanionEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> BALL =
            class_2945.method_12791(CompanionEntity.class, class_2943.field_13323);
    // Attack-landing counter. When it changes during an attack, the attack clip restarts from its
    // first frame instead of carrying on.
    private static final class_2940<Integer> HIT_SEQ =
            class_2945.method_12791(CompanionEntity.class, class_2943.field_13327);
    // synced channel state: kind + 1 (0 = idle), beam length and beam end point
    private static final class_2940<Integer> CHANNEL =
            class_2945.method_12791(CompanionEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> ASCENSION =
            class_2945.method_12791(CompanionEntity.class, class_2943.field_13327);
    // Replicated beam length and end point, read by the client to draw channelled beams.
    private static final class_2940<Float> CHANNEL_LEN =
            class_2945.method_12791(CompanionEntity.class, class_2943.field_13320);
    private static final class_2940<Vector3f> CHANNEL_END =
            class_2945.method_12791(CompanionEntity.class, class_2943.field_42237);

    public static final int COMBAT_NONE = 0;
    public static final int COMBAT_ATTACK = 1;
    public static final int COMBAT_HURT = 2;
    public static final int COMBAT_AGGRO = 3;
    public static final int COMBAT_EAT = 4;


    private static final String A_IDLE = "idle";
    private static final String A_WALK = "walk";
    private static final String A_RUN = "run";
    private static final String A_DEATH = "death";
    private static final String A_ATTACK = "attack";
    private static final String A_HURT = "hurt";
    private static final String A_AGGRO = "aggro";
    private static final String A_EAT = "eat";
    private static final String A_SIT = "sit";
    private static final String A_SIT_DOWN = "sit_down";
    private static final String A_STAND_UP = "stand_up";

    private static final String A_SWIM = "swim";

    private static final int ATTACK_TICKS = 10;
    private static final int HURT_TICKS = 8;
    private static final int AGGRO_TICKS = 12;
    private static final int EAT_TICKS = 24;
    private static final int MOUNT_BITE_CD = 16;
    private static final int MAIN_BLEND_TICKS = 4;
    private static final double RIDER_DROP = -0.35;
    private static final float REFERENCE_SPEED = 0.11f;
    private static final float RUN_THRESHOLD = 0.176f;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private RawAnimation curAnim;
    private RawAnimation actionAnim;
    private String actionKey;
    private int actionHitSeq = -1;    // last attack-landing seen on the action layer
    private int mainHitSeq = -1;      // last attack-landing seen on the main layer
    private String specialClip;
    private int specialTicks;
    private String curAnimKey;
    private FlightState flight;
    private int combatTicks;
    private int mountAttackLock;
    /** Set when a swing arrived while {@link #mountAttackLock} was counting down. */
    private boolean mountBiteQueued;
    /**
     * Per slot (0 = R, 1 = V): the tick from which the power may be used again.
     */
    private final long[] mountAbilityCd = new long[2];
    // Dash state
    private int dashTicks;
    private class_243 dashVec = class_243.field_1353;
    private int dashCd;           // tick before which no new bounce may start
    /** True when the dash follows the full dash vector, vertical part included. */
    private boolean dashFull;
    // Breath channelling: windup, then channel until breathTicks runs out
    private int breathTicks;
    private boolean breathing;
    private int breathKind;
    private int breathWindup;
    private int bounceTicks;
    private double bounceVy;
    private static final double BOUNCE_VY = 4.6;
    /**
     * Set by mochiLaunch and consumed by the first landing after the pet has been airborne.
     */
    private boolean bounceArmed;
    private boolean bounceAirborne;
    // ---- flight: take off from the ground, then fly freely ----
    private boolean flightMode;
    /** Ticks left of climb assist after takeoff, so the pet clears the ground. */
    private int takeoffLift;
    /** Glide acceleration: builds while diving and bleeds off otherwise. */
    private double flightSurge;
    private static final int TAKEOFF_LIFT_TICKS = 12;
    /** Current speed of the dive flight model. */
    private double diveEnergy;
    /** Ticks left holding speed after a steep dive. */
    private int diveHold;
    /** World-space glide direction (unit vector), eased toward the look direction. */
    @Nullable private class_243 diveDir;
    private boolean animSeated;     // main-layer: were we sitting last tick? (sit_down / stand_up)

    private int standUpEndTick;     // play stand_up until this game tick, then stop

    private class_2960 channelSound;   // the channel's loop SFX, to cut it on stop
    // --- Comet salvo state.
    // Cue scheduling for the salvo (filled per use).
    private int[] cometCues;
    private int cometStart;
    private int cometsLeft;
    private int cometDelay;
    private int cometTotal;
    private class_1657 cometRider;
    private double seatBobUp;

    private double seatBobFwd;
    private boolean seatBobInit;
    private static final double DIVE_CRUISE = 0.55;
    private static final double DIVE_SPRINT = 1.6;
    private static final double DIVE_MAX = 3.5;
    private static final double DIVE_GRAVITY = 0.038;
    private static final double DIVE_DRAG = 0.030;
    private static final double DIVE_CLIMB_COST = 0.020;
    private static final int DIVE_HOLD_TICKS = 100;
    private static final double DIVE_HOLD_DRAG = 0.002;
    private static final double DIVE_DECAY = 0.98;
    private static final double DIVE_SIN = 0.34;
    private static final double DIVE_TURN_SLOW = 0.30;
    private static final double DIVE_TURN_FAST = 0.12;
    private static final double DIVE_JUMP_CLIMB = 0.60;
    private static final double DIVE_HOVER_CLIMB = 0.85;
    private static final double DIVE_SINK = 0.045;

    private final Map<UUID, Integer> fleeing = new HashMap<>();
    // Entity id -> number of gaze beats that hit it.
    private final Map<Integer, Integer> petrified = new HashMap<>();
    private int channelAge;                                   // ticks of the current channel
    private class_243 clientMouth;        // mouth position tracked client-side for the channel beam
    private class_243 channelEndO, channelEnd;   // client: target end-point interpolation (smooths server re-aims)
    private class_1657 channelRider;   // the riding owner captured at channel start — stopBreath has no rider arg, so this feeds armCooldown
    private static final int[] PRISM_HUES =
            {0xFF4D4D, 0xFF9A3D, 0xFFE84D, 0x5BFF8A, 0x4DC8FF, 0xB84DFF};

    private static final float TURN_IN_PLACE = 6.0f;

    /** Maw capture state — the rexy bite: the prey is held in this companion's mouth (server-side). */
    private class_1309 mawPrey;
    private class_1657 mawRider;
    /**
     * −1 when no catch is pending; otherwise ticks until the jaws close.
     */
    private int mawCatchIn = -1;
    private int mawTicks;

    private class_1309 markPrey;
    private int markUntil;

    /**
     * Parallel lists: swallowDamage.get(i) is the damage owed to the mob stored at
     * swallowed.get(i).
     */
    private final List<class_2487> swallowed = new ArrayList<>();
    private final List<Float> swallowDamage = new ArrayList<>();
    private int swallowSuck;
    private int swallowHold;
    private class_1657 swallowRider;
    private boolean spitting;

    private int ballTicks;
    private class_1657 ballRider;
    private class_243 ballPrev;
    /**
     * Entity id mapped to the tick before which the ball may not hit it again.
     */
    private final Map<Integer, Integer> ballHitCd = new HashMap<>();
    private int dashHits;
    // Targets already hit by the current dash.
    private final java.util.Set<Integer> dashHitIds = new java.util.HashSet<>();
    private final java.util.List<java.util.UUID> allies = new java.util.ArrayList<>();
    private int alliesEnd;
    public static final String ALLY_TAG = "recraftpets:ally";
    private int tentacleLeft;
    private class_1657 tentacleRider;

    private static final int BEACON_TICKS = 200;

    private class_2338 beaconAt;

    private int beaconEnd;

    private static final int GATLING_MAX_TICKS = 100;
    private static final int GATLING_PER_TICK = 3;
    private int gatlingLeft;
    private boolean gatlingArmed;
    private class_1657 gatlingRider;

    /**
     * Each entry is {ticks left, index into pendingNames}.
     */
    private final java.util.ArrayDeque<int[]> pendingSounds = new java.util.ArrayDeque<>();
    private final java.util.ArrayList<String> pendingNames = new java.util.ArrayList<>();

    private static final double SWIM_SPEED = 0.12;
    // Rolling-ball pets tumble their own sphere model as they move; see tickBallRoll.
    private float ballRoll;
    private float ballRollO;
    private static final String A_BALL = "ball";

    public CompanionEntity(class_1299<? extends CompanionEntity> type, class_1937 level) {
        super(type, level);
        this.method_6173(true);
        this.field_6207 = new SmoothTurnMoveControl(this);
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 20)
                .method_26868(class_5134.field_23719, 0.32)
                .method_26868(class_5134.field_23721, 3)
                .method_26868(class_5134.field_23717, 16);
    }

    @Override
    protected void method_5693() {
        super.method_5693();
        // These defaults are what clients see before any set: CHANNEL 0 is idle, TINT −1, LEVEL 1.
        this.field_6011.method_12784(CHANNEL, 0);
        this.field_6011.method_12784(CHANNEL_LEN, 0.0f);
        this.field_6011.method_12784(CHANNEL_END, new Vector3f());
        this.field_6011.method_12784(HIT_SEQ, 0);
        this.field_6011.method_12784(BALL, false);
        this.field_6011.method_12784(PET_ID, "");
        this.field_6011.method_12784(STAGE, 0);
        this.field_6011.method_12784(SPECIAL, "");
        this.field_6011.method_12784(VARIANT, "");
        this.field_6011.method_12784(SHINY, false);
        this.field_6011.method_12784(TINT, -1);
        this.field_6011.method_12784(LEVEL, 1);
        this.field_6011.method_12784(COMBAT, COMBAT_NONE);
        this.field_6011.method_12784(ASCENSION, 0);
    }

    @Override
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        this.method_5941(class_7.field_18, 0.0f);
        this.method_5941(class_7.field_4, 0.0f);
        this.field_6201.method_6277(1, new class_1386(this));
        this.field_6201.method_6277(2, new class_1366(this, 1.2, true));
        this.field_6201.method_6277(4, new class_1350(this, 1.1, 6.0f, 2.0f, false));
        this.field_6201.method_6277(6, new class_1394(this, 1.0));
        this.field_6201.method_6277(7, new class_1361(this, class_1657.class, 8.0f));
        this.field_6201.method_6277(8, new class_1376(this));
        this.field_6185.method_6277(1, new class_1403(this));
        this.field_6185.method_6277(2, new class_1406(this));
        this.field_6185.method_6277(3, new class_1399(this, new Class[0]).method_6318(new Class[0]));
        this.field_6185.method_6277(4, new class_1400<class_1588>(this, class_1588.class, 5, true, false,
                e -> !this.method_24345()));
    }

    @Override
    public String getPetId() {
        return this.field_6011.method_12789(PET_ID);
    }

    public void setPetId(String id) {
        this.field_6011.method_12778(PET_ID, id);
    }

    @Override
    public class_2561 method_5477() {
        PetDef def = PetCatalog.get(getPetId());
        // Falls back to a fixed name when the id is not in the catalogue.
        return class_2561.method_43470(def != null ? def.displayName() : "Familier");
    }

    @Override
    public int getStage() {
        return this.field_6011.method_12789(STAGE);
    }

    public void setStage(int s) {
        // Negative stages are stored as 0.
        this.field_6011.method_12778(STAGE, Math.max(0, s));
    }

    public String getVariant() {
        return this.field_6011.method_12789(VARIANT);
    }

    public void setVariant(String v) {
        this.field_6011.method_12778(VARIANT, v == null ? "" : v);
    }

    public boolean isShinyPet() {
        return this.field_6011.method_12789(SHINY);
    }

    public void setShinyPet(boolean b) {
        this.field_6011.method_12778(SHINY, b);
    }

    public int getCustomTint() {
        return this.field_6011.method_12789(TINT);
    }

    public void setCustomTint(int argb) {
        this.field_6011.method_12778(TINT, argb);
    }

    public int getLevel() {
        return this.field_6011.method_12789(LEVEL);
    }

    public void setLevel(int level) {
        // The level is never stored below 1.
        this.field_6011.method_12778(LEVEL, Math.max(1, level));
    }

    public int getAscension() {
        return this.field_6011.method_12789(ASCENSION);
    }

    public void setAscension(int rank) {
        this.field_6011.method_12778(ASCENSION, Math.max(0, rank));
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Only the owner gets the ride, sit and item handling; others fall through to the
        // superclass.
        if (this.method_6171(player)) {
            if (!this.method_37908().field_9236) {
                class_1799 held = player.method_5998(hand);
                if (!held.method_7960()) {
                    class_2960 itemId = class_7923.field_41178.method_10221(held.method_7909());
                    // A daily item that is accepted ends the interaction before the ride or sit
                    // branch.
                    if (DailyService.tryGiveItem((class_3222) player, itemId)) {
                        // One item is consumed unless the field_7477 ability flag is set.
                        if (!player.method_31549().field_7477) held.method_7934(1);
                        if (this.method_37908() instanceof class_3218 serverLevel) {
                            serverLevel.method_14199(class_2398.field_11201,
                                    this.method_23317(),
                                    this.method_23318() + this.method_17682() * 0.7,
                                    this.method_23321(), 6, 0.3, 0.3, 0.3, 0.0);
                        }
                        playPetSound("happy", 0.0f);
                        return class_1269.field_5812;
                    }
                }
                
                // Mounting requires a rideable stage, method_21823 false for the player, and no
                // current passenger. The sit flag, target and navigation are cleared first.
                if (isRideableNow() && !player.method_21823() && this.method_5685().isEmpty()) {
                    this.method_24346(false);
                    this.method_5980(null); 
                    this.field_6189.method_6340();
                    player.method_5804(this);
                } else {
                    // Otherwise the method_24345 flag is flipped and movement and target are
                    // cleared.
                    this.method_24346(!this.method_24345());

                    this.field_6282 = false;
                    this.field_6189.method_6340();
                    this.method_5980(null);
                    playPetSound("greet", 0.0f);
                }
            }
            // Both sides report success for the owner, even when the server did nothing.
            return class_1269.method_29236(this.method_37908().field_9236);
        }
        return super.method_5992(player, hand);
    }

    public boolean isRideableNow() {
        return PetProgression.isMountable(PetCatalog.get(getPetId()), getStage());
    }

    private void tickFlight() {
        PetDef def = PetCatalog.get(getPetId());
        boolean canFly = def != null && ("FLYING".equalsIgnoreCase(def.mountType)
                || notBlank(def.flyAnimation));
        // Pets that cannot fly keep no flight state, and flightState() then returns null.
        if (!canFly) { flight = null; return; }
        if (flight == null)
            flight = new FlightState();
        // Dive handling only applies while a player controls the pet.
        flight.diveCapable(isDiveFlyer() && this.method_5642() instanceof net.minecraft.class_1657);
        flight.tick(this, !this.method_24828() && !this.method_5799() && !this.method_5765(),
                true, true);
        if (this.method_5642() instanceof net.minecraft.class_1657 && !this.method_24828())
            windStreaks();
    }

    private void windStreaks() {
        float air = Math.max(flight.airspeed(), flight.speed());
        // Below 0.45 no streaks at all. Airspeed and speed both count, whichever is larger.
        if (air < 0.45f) return;
        DeferredHolder<class_2396<?>, TintedParticleType> holder = ModParticles.holder("wind_stream");
        if (holder == null || !holder.isBound()) return;
        TintedParticleType type = holder.get();

        windStreak(type, air);
        // Above 0.8 a second streak may spawn, and from 1.2 on it always does ((air − 0.8) × 2.5 ≥
        // 1).
        if (air > 0.8f)
            if (this.field_5974.method_43057() < Math.min(1f, (air - 0.8f) * 2.5f))
                windStreak(type, air);
    }

    private void windStreak(class_2396<TintedParticleOptions> type,
                             float air) {
        // Each streak then spawns with chance (air − 0.45) × 1.6, capped at 0.9: air 0.75 gives
        // 0.48.
        double chance = class_3532.method_15363((air - 0.45f) * 1.6f, 0f, 0.9f);
        if (this.field_5974.method_43058() > chance) return;
        net.minecraft.class_243 v = this.method_18798();
        double yaw = Math.toRadians(this.method_36454());
        double rx = Math.cos(yaw), rz = Math.sin(yaw);
        double half = this.method_17681() * 0.5 + 0.4;
        // Streaks appear on a random side, half the width plus 0.4 out from the centre.
        double side = this.field_5974.method_43056() ? half : -half;
        double y = this.method_23318() + this.method_17682()
                * (0.35 + 0.4 * this.field_5974.method_43058());
        double x = this.method_23317() + rx * side;
        double z = this.method_23321() + rz * side;
        // Streak velocity runs opposite the pet's at a quarter of its speed, so streaks trail
        // behind.
        this.method_37908().method_8406(
                part(type, 0xE8F0FF, 0.55f + Math.min(air, 1.2f) * 0.4f),
                x, y, z, -v.field_1352 * 0.25, -v.field_1351 * 0.25, -v.field_1350 * 0.25);
    }

    public @Nullable FlightState flightState() {
        return flight;
    }

    private boolean isFlyingMount() {
        PetDef def = PetCatalog.get(getPetId());
        return def != null && "FLYING".equalsIgnoreCase(def.mountType);
    }

    @Override
    public @Nullable net.minecraft.class_1309 method_5642() {
        // Only the owner counts as the controlling rider, and only while the current stage is
        // mountable; otherwise the superclass decides.
        if (isRideableNow() && this.method_31483() instanceof net.minecraft.class_1657 rider
                && this.method_6171(rider))
            return rider;
        return super.method_5642();
    }

    @Override
    protected float method_49485(net.minecraft.class_1657 rider) {
        PetDef def = PetCatalog.get(getPetId());
        // 0.35 is used when the definition has no positive mountSpeed.
        float base = def != null && def.mountSpeed > 0f ? def.mountSpeed : 0.35f;
        // Ball mode ignores the sprint bonus and the flying doubling.
        if (isBallMode()) return base * 3.0f;
        // The sprint bonus only applies outside flight mode. The flying ×2 is applied after it, so
        // 0.35 sprinting on the ground gives 0.91.
        if (rider.method_5624() && !flightMode) base *= 1.3f;
        return isFlyingMount() ? base * 2.0f : base;
    }

    @Override
    public boolean method_48155() {
        return isRideableNow();
    }

    @Override
    protected net.minecraft.class_243 method_49482(net.minecraft.class_1657 rider, net.minecraft.class_243 travelVector) {
        // Airborne flying mounts take no ground input here
        if (isFlyingMount() && !this.method_24828())
            return net.minecraft.class_243.field_1353;
        // Strafe counts at half strength and backward input keeps a quarter, so reversing is slow.
        float strafe = rider.field_6212 * 0.5f;
        float forward = rider.field_6250;
        if (forward <= 0.0f) forward *= 0.25f;
        return new net.minecraft.class_243(strafe, 0.0, forward);
    }

    @Override
    protected void method_49481(class_1657 rider, net.minecraft.class_243 travelVector) {
        // A mount never keeps the swimming pose.
        if (!method_37908().field_9236 && method_24345()) method_24346(false);

        // Channelled breaths, server-side: windup first, then the channel until it times out.
        if (!method_37908().field_9236 && breathing) {
            // CHANNEL is published only when the 12-tick windup ends, so the client's beam and
            // cast clip start after it. breathTicks counts channel ticks only: with 60,
            // channelTick runs 60 times and the 61st call stops the channel.
            if (breathWindup > 0) {
                breathCharge(rider);
                if (--breathWindup == 0) {
                    field_6011.method_12778(CHANNEL, breathKind + 1);
                }
            } else if (breathTicks-- <= 0) stopBreath();
            else channelTick(rider);
        }

        // Runs every ridden tick on the server. Each of these returns at once while its ability is
        // idle.
        if (!method_37908().field_9236) {
            tickSwallow();
            tickBall();
            tickMark();
        }
        // A dash or a bounce replaces normal ridden movement and returns before the superclass
        // travel runs.
        if (dashTicks > 0) {
            int elapsed = 6 - dashTicks; // 0 on the first dash tick
            dashTicks--;
            if (!method_37908().field_9236) {
                dashSweep();
                if (dashTicks == 0) dashImpact(rider);
            }
            // Body, head and yaw all lock to the rider's yaw with zero pitch for the whole dash.
            method_5710(rider.method_36454(), 0f);
            field_6241 = field_6283 = field_5982 = method_36454();
            // speed decays over the dash; a partial dash starts with a small hop, then falls
            double k = 0.35 + (dashTicks / 6.0) * 0.95;
            // For the 6-tick dash, k runs from 1.14 on the first tick down to 0.35 on the last; an
            // 8-tick grapple starts near 1.46. elapsed is only read for partial dashes, and those
            // always last 6 ticks.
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
            // Steering speed is 1.3 × the mount speed; in ball mode that speed is already tripled.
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
            // Ends early once falling and on the ground. From 4.6, the first step leaves (4.6 −
            // 0.08) × 0.98 ≈ 4.43, so the 200-tick count only bounds a bounce that never lands.
            if (bounceTicks <= 0 || (bounceVy < 0 && method_24828())) bounceTicks = 0;
            return;
        }
        // The superclass travel runs first; the yaw below then overrides whatever facing it
        // produced.
        super.method_49481(rider, travelVector);
        method_5710(steerYaw(rider), 0f);
        field_6241 = field_6283 = field_5982 = method_36454(); // body faces where its head looks
        boolean jump = rider.field_6282;

        if (method_5799() && !flightMode) {
            // In water, jump swims up and the mount stays afloat near the surface.
            class_243 v = method_18798();
            boolean headUnder = method_5777(net.minecraft.class_3486.field_15517);
            // Jumping rises at 0.25 and a submerged head floats up at 0.12. Otherwise sinking is
            // limited to −0.02 per tick, so the mount stays near the surface.
            double vy = jump ? 0.25 : (headUnder ? 0.12 : Math.max(-0.02, v.field_1351));
            class_243 h = swimHorizontal(v);
            method_18800(h.field_1352, vy, h.field_1350);
        }

        if (isFlyingMount()) {
            if (!flightMode) {
                method_5875(false);
                // Jump on the ground takes off: a hop plus a few ticks of climb assist.
                if (jump && method_24828()) {
                    // Takeoff clears surge and dive state, so every flight starts from zero dive
                    // speed.
                    flightMode = true; takeoffLift = TAKEOFF_LIFT_TICKS; flightSurge = 0; resetDiveFlight();
                    method_18800(method_18798().field_1352, 0.32, method_18798().field_1350);
                }
            } else if (method_24828() && !jump && takeoffLift <= 0 && method_18798().field_1351 <= 0) {
                // landed: back to walking
                flightMode = false; flightSurge = 0; resetDiveFlight();
                // Landing also turns off the no-gravity flag that flight set.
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
                // Surge closes 4.5% of the gap per tick while rising and 3% while falling, so
                // speed gained in a dive lingers briefly after levelling out.
                flightSurge += (surgeTarget - flightSurge) * (surgeTarget > flightSurge ? 0.045 : 0.03);
                double mult = 1.0 + flightSurge;
                double flat = Math.cos(pitch) * forward * sp * mult;
                double side = rider.field_6212 * 0.35 * sp;
                double tvx = -Math.sin(yaw) * flat + Math.cos(yaw) * side;
                double tvz = Math.cos(yaw) * flat + Math.sin(yaw) * side;
                // pitch climbs / drops, jump climbs
                double tvy = jump ? sp : -sinP * forward * sp * mult - 0.05;
                if (takeoffLift > 0) { // just took off: keep climbing briefly so the pet clears the ground
                    // k falls from 1 toward about 0.08, so the climb floor drops from 0.42 on the
                    // first takeoff tick to 0.145 on the twelfth.
                    double k = takeoffLift / 12.0;
                    tvy = Math.max(tvy, 0.12 + 0.3 * k);
                    takeoffLift--;
                }
                if (tvy < 0 && !jump) {
                    // soften the descent near the ground (down to 30%)
                    double gap = groundClearance(3.0);
                    // Example: 1.5 blocks clear of a 3-block band scales the descent to 0.65.
                    if (gap < 3.0) tvy *= (0.3 + 0.7 * (gap / 3.0));
                }
                // inertia: ease the motion toward the target velocity
                net.minecraft.class_243 cur = method_18798();
                double curH = cur.field_1352 * cur.field_1352 + cur.field_1350 * cur.field_1350;
                // Easing is stronger when braking (16%) or speeding up (12%) than when slowing
                // without braking (8%).
                double kh = braking ? 0.16 : (tvx * tvx + tvz * tvz > curH ? 0.12 : 0.08);
                double kv = 0.16;
                method_18800(class_3532.method_16436(kh, cur.field_1352, tvx),
                        class_3532.method_16436(kv, cur.field_1351, tvy),
                        class_3532.method_16436(kh, cur.field_1350, tvz));
            }
        } else if (jump && method_24828()) {
            // A ground jump for non-flying mounts is a fixed 0.5 upward velocity.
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
        // Example with a flying mount of mountSpeed 0.35, doubled to 0.7 by method_49485: walk
        // cruise 0.385, sprint cruise 0.616, cap 1.3475 blocks per tick. The 1.3 sprint bonus
        // never applies here because flightMode is set.
        double base = method_49485(rider);
        boolean sprint = rider.method_5624();
        double walkCruise = base * DIVE_CRUISE;
        double cruise = walkCruise * (sprint ? DIVE_SPRINT : 1.0);
        double max = walkCruise * DIVE_MAX;
        boolean forward = rider.field_6250 > 0 || sprint;
        boolean braking = rider.field_6250 < 0;
        // Gliding continues without forward input while the speed is more than 2% above cruise, so
        // a fast dive coasts instead of stalling at once.
        boolean gliding = forward || diveEnergy > cruise * 1.02;
        // Positive pitch looks down. The clamp keeps the glide from pointing straight up or
        // straight down.
        float pitchDeg = class_3532.method_15363(rider.method_36455(), -80f, 85f);
        // jumping while gliding pulls the nose up
        if (jump && gliding) pitchDeg = Math.min(pitchDeg, -35f);
        double sinP = Math.sin(Math.toRadians(pitchDeg));
        double e = diveEnergy;
        if (gliding) {
            if (sinP > 0) {
                // Looking 45 degrees down, sinP ≈ 0.707 adds about 0.027 per tick before drag.
                e += sinP * DIVE_GRAVITY;                       // descent adds speed
                if (e > cruise) e -= (e - cruise) * DIVE_DRAG;
            } else if (e > cruise) e += sinP * DIVE_CLIMB_COST;     // climbing bleeds it
            if (e > cruise) {
                // Looking more than about 20 degrees down (sin 0.34) refreshes a 100-tick hold.
                // During it only 0.2% of the excess over cruise bleeds away per tick; afterwards
                // 2% is lost per tick.
                if (sinP > DIVE_SIN) diveHold = DIVE_HOLD_TICKS;         // steep dive holds the speed
                else if (diveHold > 0) { diveHold--; e -= (e - cruise) * DIVE_HOLD_DRAG; }
                else e = cruise + (e - cruise) * DIVE_DECAY;   // otherwise eased toward cruise
            } else if (forward) {
                e += (cruise - e) * 0.1;                 // below cruise: climb back to it
            }
        } else {
            // With no forward input and speed at cruise or below, speed decays by 15% per tick and
            // any hold is dropped.
            e *= 0.85;
            diveHold = 0;
        }
        // Backward input brakes by 10% per tick on top of everything above, and cancels the hold.
        if (braking) { e *= 0.9; diveHold = 0; }
        if (field_5976) { e = Math.min(e, cruise * 0.5); diveHold = 0; } // collision slows it down
        e = class_3532.method_15350(e, 0, max);
        diveEnergy = e;
        // 0 at the current cruise and 1 at the cap. The 0.001 floor keeps the divisor from
        // reaching zero.
        double rush = class_3532.method_15350((e - cruise) / Math.max(0.001, max - cruise), 0, 1);
        class_243 look = class_243.method_1030(pitchDeg, rider.method_36454());
        // The first tick of a dive flight starts straight along the look, with no easing.
        if (diveDir == null) diveDir = look;
        else {
            // turn rate eases from 0.30 down to 0.12 as speed rises
            double k = class_3532.method_16436(rush, DIVE_TURN_SLOW, DIVE_TURN_FAST);
            // Moves a fraction k of the way toward the look, then renormalises. If the result is
            // near zero because the look points almost opposite the old direction, the glide snaps
            // to the look.
            class_243 d = diveDir.method_1019(look.method_1020(diveDir).method_1021(k));
            diveDir = d.method_1027() < 1.0e-6 ? look : d.method_1029();
        }
        double yaw = Math.toRadians(rider.method_36454());
        // Strafing adds a sideways push of 0.19 × base that does not grow with dive speed.
        double side = rider.field_6212 * 0.19 * base;
        double sx = Math.cos(yaw) * side, sz = Math.sin(yaw) * side;
        double vx = diveDir.field_1352 * e + sx;
        double vz = diveDir.field_1350 * e + sz;
        double vy;
        if (gliding) {
            // The constant sink fades as speed rises: 0.045 at cruise, none at the cap.
            vy = diveDir.field_1351 * e - DIVE_SINK * (1.0 - rush);
            if (jump) vy = Math.max(vy, base * DIVE_JUMP_CLIMB);
        } else {
            // Hovering without glide speed: jump climbs at 0.85 × base, otherwise the pet sinks
            // slowly.
            vy = jump ? base * DIVE_HOVER_CLIMB : -DIVE_SINK;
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
            // At full rush the band is 8 blocks; with 4 blocks clear the descent is scaled to
            // 0.65.
            if (gap < reach) vy *= (0.3 + 0.7 * (gap / reach));
        }
        method_18800(vx, vy, vz);
    }

    /** Dive intensity from 0 (sprint cruise) to 1 (max dive speed); 0 when not dive flying. */
    public float diveRush() {
        if (flightMode && method_5642() instanceof class_1657 p && isDiveFlyer()) {
            double walkCruise = method_49485(p) * DIVE_CRUISE;   // same reference as diveFlightTick
            // Measured from sprint cruise rather than the current cruise, so a walk-cruise glide
            // reads 0, and so does anything slower.
            double from = walkCruise * DIVE_SPRINT, to = walkCruise * DIVE_MAX;
            return (float) class_3532.method_15350((diveEnergy - from) / Math.max(0.001, to - from), 0, 1);
        }
        return 0f;
    }

    /** Seat height: measured from the model when available, otherwise from the pet definition. */
    public double seatHeight() {
        double[] m = measuredSeat();
        if (m != null) return m[0];
        PetDef def = PetCatalog.get(getPetId());
        // Without a measured seat: ride height plus seatUp from the definition, or 0.75 of the
        // pet's height without one.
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
        // A rig override takes precedence over the manifest seat; anchors with fewer than three
        // values are ignored.
        if (a == null) {
            a = mf != null && mf.seat != null ? mf.seat.anchor : null;
        }
        if (a == null || a.length < 3) return null;
        PetDef def = PetCatalog.get(getPetId());
        float scale = PetProgression.stageView(def, getStage()).worldScale();
        // A stage scale of zero or below falls back to the definition's scale, then to 0.5.
        // Example: anchor {2, 24, −4} at scale 0.5 gives up 0.75, forward 0.125, side 0.0625.
        if (scale <= 0) scale = def != null ? def.worldScale : 0.5f;
        // model units are 1/16 block
        return new double[]{a[1] / 16.0 * scale, -a[2] / 16.0 * scale, a[0] / 16.0 * scale};
    }

    public void updateSeatBob(double up, double fwd) {
        seatBobInit = true;
        // Clamped to ±1.5 up and ±1.0 forward, whatever the caller passes.
        this.seatBobUp = class_3532.method_15350(up, -1.5, 1.5);
        this.seatBobFwd = class_3532.method_15350(fwd, -1.0, 1.0);
    }

    public double seatBobUpClient() { return seatBobUp; }
    public double seatBobFwdClient() { return seatBobFwd; }

    public void resetSeatBob() { seatBobInit = false; seatBobUp = 0; seatBobFwd = 0; }

    @Override
    protected void method_5865(class_1297 passenger, class_1297.class_4738 positioner) {
        // Only positions this entity's own passengers.
        if (!method_5626(passenger)) return;
        PetDef def = PetCatalog.get(getPetId());
        double[] m = measuredSeat();
        // the seat sinks a little into the back
        double up = seatHeight() + RIDER_DROP;
        double fwd = m != null ? m[1] : (def != null ? def.seatFwd : 0);
        double side = m != null ? m[2] : (def != null ? def.seatSide : 0);
        // client-side seat tuning offset
        if (method_37908().field_9236) {
            double[] tune = SeatTune.get(getPetId());
            if (tune != null) { up += tune[0]; fwd += tune[1]; side += tune[2]; }
        }
        // local offset rotated by the body yaw
        double yaw = Math.toRadians(field_6283);
        // Same body-yaw basis as mouthPos: forward is (−sin, cos) and side is (cos, sin).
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
        // A swing during the 16-tick lock is kept and replayed by the main tick once the lock
        // reaches zero; only one queued swing is kept.
        if (mountAttackLock > 0) {
            mountBiteQueued = true;
            return false;
        }
        mountBiteQueued = false;
        mountAttackLock = MOUNT_BITE_CD;
        class_1309 target = findBiteTarget(rider);
        boolean hit = target != null && method_6121(target);
        // With a target, the overridden method_6121 below already sets the attack state. This call
        // covers a swing at the air.
        if (target == null) {
            triggerCombat(COMBAT_ATTACK, ATTACK_TICKS);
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
        // Example: widths 1.0 and 0.6 give a reach of 1.8 blocks. The comparison is done squared.
        double reach = method_17681() * 0.5 + target.method_17681() * 0.5 + 1.0;
        return method_5649(target.method_23317(), target.method_23318(), target.method_23321()) <= reach * reach;
    }

    /** Nearest living non-player, non-pet entity in front of the rider, or null. */
    @Nullable
    private class_1309 findBiteTarget(class_1657 rider) {
        class_243 look = rider.method_5720();
        // Reach is one block plus the pet's width, and one more block in flight mode.
        double reach = 1.0 + method_17681() + (flightMode ? 1.0 : 0.0);
        net.minecraft.class_243 origin = method_33571();
        // The box is swept from the hitbox along the look, then grown by 1.5 on every side.
        net.minecraft.class_238 box = method_5829().method_18804(look.method_1021(reach)).method_1014(1.5);
        class_1309 best = null;
        double bestDist = Double.MAX_VALUE;
        for (class_1297 e : method_37908().method_8335(this, box)) {
            if (!(e instanceof class_1309 le) || !le.method_5805()) continue;
            // Players, companions, pets and the pet itself are never bitten.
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
        // Every press except a stop counts toward the daily ability task, before any cooldown
        // check.
        if (mode != 2 && rider instanceof class_3222 sp) DailyService.progress(sp, "ability", 1);
        // A channelled R checks the cooldown only when starting. The cooldown is armed when the
        // channel stops, in stopBreath.
        if (index == 0 && channeledR(pet)) { // R = channelled breath
            if (mode == 1) {
                if (field_6012 < mountAbilityCd[0]) return;
                startBreath(channelKind(pet), rider);
                if (rider instanceof class_3222 sp) PetKits.onMountPower(this, sp, 0);
            } else if (mode == 2) stopBreath();
            return;
        }
        // Mochi's channelled V arms its cooldown in stopGatling, either on release or when the
        // launcher runs out.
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
        // Discrete powers: only mode 0, and only once the slot's cooldown tick has passed.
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
        // A power that returns false arms no cooldown and plays no sound. duneDive and
        // twilightBlink arm it themselves before returning false.
        if (ok) {
            armCooldown(rider, index);
            playAbilitySound(index == 0 ? "R" : "V");
            if (rider instanceof class_3222 sp) PetKits.onMountPower(this, sp, index);
        }
    }

    /** Arms a mount cooldown from {@link AbilityCooldowns} and sends it to the rider. */
    private void armCooldown(class_1657 rider, int index) {
        int ticks = AbilityCooldowns.ticks(getPetId(), index == 0 ? "R" : "V");
        // Stored as the tick at which the slot frees up, so comparing with field_6012 is the whole
        // check.
        mountAbilityCd[index] = field_6012 + ticks;
        // Callers may pass null; the current controlling player is used instead.
        if (rider == null && method_5642() instanceof class_1657 p) rider = p;
        // Only server players are told the cooldown; other riders just get the stored tick.
        if (rider instanceof class_3222 sp) PetNetwork.toClient(sp, new CooldownPacket(index, ticks));
    }

    /** Channelled breath kind per pet. */
    private int channelKind(String pet) {
        // Kinds must agree with channelTick, playChannelSound and channelClip. Unlisted pets get
        // 0, the fire breath.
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
            // Box query first, then a true sphere test on entity positions, so the box corners are
            // excluded.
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
        // A mob standing exactly on the pet flees along +X.
        if (away.method_1027() < 1e-4) away = new class_243(1, 0, 0);
        class_243 to = mob.method_19538().method_1019(away.method_1029().method_1021(12));
        mob.method_5942().method_6337(to.field_1352, to.field_1351, to.field_1350, 1.6);
        effect(m, class_1294.field_5904, ticks, 1); // visible "fleeing" state
        // The expiry tick is kept per UUID, and tickFleeing re-paths the mob until it passes.
        fleeing.put(mob.method_5667(), this.field_6012 + ticks);
    }

    // Keep fleeing mobs moving (re-issue navigation) and clear them when the scare ends.
    private void tickFleeing() {
        if (fleeing.isEmpty() || !(method_37908() instanceof class_3218 sl)) return;
        fleeing.entrySet().removeIf(e -> {
            if (this.field_6012 > e.getValue()) return true;
            // Re-paths only every 10 ticks; the expiry check above runs every tick.
            if (this.field_6012 % 10 != 0) return false;
            var target = sl.method_14190(e.getKey());
            // Unloaded, dead or non-pathing entries are dropped.
            if (!(target instanceof class_1314 mob) || !mob.method_5805()) return true;
            mob.method_5980(null);
            class_243 away = mob.method_19538().method_1020(method_19538());
            // Too close to get a direction: the entry is kept but not re-pathed this time.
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
        // A running channel is never restarted or extended by a second press.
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
        // 3 seconds gives 60 channel ticks, all after the fixed 12-tick windup.
        breathTicks = (int) Math.round(secs * 20);
        breathWindup = 12;
        breathing = true;
        channelRider = rider;
        triggerCombat(COMBAT_ATTACK, ATTACK_TICKS);
        playChannelSound();
        // One-shot wind-up effect for the pets that have one.
        String windFx = switch (getPetId()) {
            case "givre" -> "givre_windup";
            case "wisp" -> "wisp_windup";
            case "medusa" -> "medusa_windup";
            default -> null;
        };
        // The wind-up effect needs a rider for its direction; without one only the sound plays.
        if (windFx != null && rider != null && method_37908() instanceof class_3218 wsl) {
            // Starts from breathOrigin so the effect lines up with where the beam will appear
            // after the windup.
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
        // Stored before the volume check, so a silent channel still sends its stop packet later.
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
        // CHANNEL holds kind + 1, so a negative kind means idle. A length of 0.1 or less counts as
        // no beam.
        if (channelKindClient() < 0 || this.field_6011.method_12789(CHANNEL_LEN) <= 0.1f) {
            channelEnd = null; channelEndO = null; return;
        }
        Vector3f v = this.field_6011.method_12789(CHANNEL_END);
        class_243 now = new class_243(v.x(), v.y(), v.z());
        // On the first live sample both ends are the same point, so the beam does not sweep in
        // from a stale position.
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
        // Only a channel that was running arms the R cooldown; a stop with nothing running is
        // free.
        boolean was = breathing;
        breathing = false; breathTicks = 0;
        this.field_6011.method_12778(CHANNEL, 0);             // ends the client beam / laser / gaze aura
        this.field_6011.method_12778(CHANNEL_LEN, 0f);
        breathWindup = 0;
        cutChannelSound();
        petrified.clear();                           // release petrified targets
        if (was) armCooldown(channelRider, 0);
        // Cleared after arming so the next channel cannot reuse a previous rider.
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

    /**
     * Same as spellTicks: 200 plus 2 per level, so level 10 gives 220 ticks.
     */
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
            // Sphere mask: for radius 2.5 the loop covers −3 to 3, but only offsets within 2.5 are
            // painted.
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
        // The effect scale is radius / 4, never below 0.7.
        FxPacket.play(sl, "chroma_orb_impact", at, null, 0, Math.max(0.7, radius / 4.0));
        paintAroundStatic(sl, at, radius, paintTicks);
    }

    /** Turn toward the rider's view: at most 6 degrees per tick while standing still on the
     *  ground, at once otherwise. */
    private float steerYaw(class_1657 rider) {
        float want = rider.method_36454();
        // In the air, or when moving faster than 0.02, the body snaps to the rider's yaw. Standing
        // still at 6 degrees per tick, a 180-degree turn takes 30 ticks.
        if (!this.method_24828() || this.method_18798().method_37267() > 0.02) return want;
        float delta = class_3532.method_15393(want - this.method_36454());
        return this.method_36454() + class_3532.method_15363(delta, -TURN_IN_PLACE, TURN_IN_PLACE);
    }

    /** Free space below the hitbox in half-block steps, up to max. */
    private double groundClearance(double max) {
        class_238 box = this.method_5829();
        for (double d = 0.5; d <= max; d += 0.5) {
            // Returns the last clear offset: blocked at 1.5 gives 1.0, and a column clear all the
            // way gives max.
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
        // The dead zone is a tenth of the manifest's gaze yaw, but at least 4 degrees; a gaze yaw
        // of 60 gives 6.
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
        // The pet's box is widened to its visual reach (at least 0.15), so the start point clears
        // the drawn model and not only the hitbox.
        var mine = this.method_5829().method_1014(Math.max(0.15, visualReach() - this.method_17681() * 0.5));
        var riderBox = this.method_5642() instanceof class_1657 r
                ? r.method_5829().method_1014(0.35) : null;
        // At most 40 steps of 0.25, which is 10 blocks along the look.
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

        // Stops 0.35 short of the hit. A hit closer than that returns the box centre.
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
        // Example: gaze and mouth points 8 model units apart at scale 0.5 are 0.25 blocks apart,
        // which the 0.4 floor raises.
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
            // Without a mouth point: 0.85 of the height, half the width plus 0.6 ahead.
            return new class_243(this.method_23317(), this.method_23318() + this.method_17682() * 0.85, this.method_23321())
                    .method_1019(fwd.method_1021(this.method_17681() * 0.5 + 0.6));
        }
        var def = PetCatalog.get(getPetId());
        float scale = PetProgression.stageView(def, getStage()).worldScale();
        if (scale <= 0f) scale = def != null ? def.worldScale : 0.5f;
        // Example: a mouth at z = −16 model units, scale 0.5, sits 0.5 blocks ahead of the entity
        // origin.
        double up = a[1] / 16.0 * scale;
        double ahead = -a[2] / 16.0 * scale;   // model −Z is the pet's front
        double side = a[0] / 16.0 * scale;
        var gz = mf == null ? null : mf.gaze;
        // Head rotation only applies while a player rides; otherwise the mouth stays at its rest
        // position.
        if (gz != null && gz.at != null && gz.at.length >= 3
                && method_5642() instanceof class_1657 r) {
            // Rotate about the gaze point: pitch first, then yaw, each clamped to the manifest limits.
            double gUp = gz.at[1] / 16.0 * scale;
            double gAhead = -gz.at[2] / 16.0 * scale;
            double pitch = Math.toRadians(class_3532.method_15363(r.method_36455(),
                    -(float) gz.pitch, (float) gz.pitch));
            double f = ahead - gAhead, u = up - gUp;
            // Rotation in the forward/up plane around the gaze point, with pitch limited to
            // ±gaze.pitch.
            ahead = gAhead + f * Math.cos(pitch) + u * Math.sin(pitch);
            up = gUp + u * Math.cos(pitch) - f * Math.sin(pitch);
            double dy = Math.toRadians(class_3532.method_15363(
                    class_3532.method_15393(r.method_36454() - this.field_6283), -(float) gz.yaw, (float) gz.yaw));
            double f2 = ahead - gAhead, s2 = side;
            // Then rotation in the forward/side plane by the rider's yaw relative to the body,
            // limited to ±gaze.yaw.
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
        // The projection is clamped to the segment, so a point beyond an end is measured to that
        // end.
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
        // Base reach plus the owner's breath_radius talent.
        double maxLen = breathReach(breathKind) + ownerPower("breath_radius", 0);
        class_239 hit = sl.method_17742(new class_3959(start,
                start.method_1019(look.method_1021(maxLen)), class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, this));
        // The beam stops at the first block; with no block it runs the full reach.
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
            // A target counts when its body centre lies within 2.5 blocks, plus half its width, of
            // the beam line.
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

    // Breath reach comes from the shared particle spec, scaled by growth stage; without a stream spec it falls back to
    // fixed defaults (30 for kind 0, 15 otherwise).
    private double breathReach(int type) {
        ParticleSpecs.Spec spec = ParticleSpecs.get(BreathStream.effectName(type));
        if (spec != null && spec.stream != null) {
            // Stage 0 shortens the spec reach (×0.5 for ice, ×0.55 otherwise) and stage 2
            // lengthens it ×1.6. A 20-block spec reaches 11 for a stage-0 fire breath.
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
        // The 0.2 lift keeps a point lying on a block's top face inside the air cell above it.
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
        // The talent value is rounded and capped at 3. The explosion argument below is raised to
        // at least 1.
        int power = Math.min(3, (int) Math.round(ownerPower("fireball_power", 1)));
        class_243 dir = look.method_1029();
        PetFireball fb = new PetFireball(sl, this, dir.field_1352, dir.field_1351, dir.field_1350, Math.max(1, power),
                "wyrmling_fireball_trail", "wyrmling_fireball_impact", 0.8f + 0.2f * power);
        fb.method_5814(from.field_1352, from.field_1351, from.field_1350);
        FxPacket.play(sl, "wyrmling_fireball_cast", from, dir, 0, 1.0);
        // Base speed 2.0 along the look, plus the pet's own forward speed (last-tick movement only if it is plausible).
        class_243 moved = new class_243(method_23317() - field_6014, method_23318() - field_6036, method_23321() - field_5969);
        // Whichever of the velocity and the last-tick move along the aim is larger counts. A move
        // of 4 blocks or more (squared ≥ 16) is ignored, and a backward carry adds nothing. Flying
        // forward at 1.0 launches the fireball at 3.0.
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
        // Shares dashCd with the dashes, so no bounce and dash can start within 40 ticks of each
        // other.
        if (bounceTicks > 0 || field_6012 < dashCd) {
            return;
        }
        bounceVy = BOUNCE_VY;
        // 200 ticks is only the upper bound; method_49481 ends the bounce on landing.
        bounceTicks = 200;
        dashCd = field_6012 + 40;
        field_6017 = 0;
        field_6007 = true;
        field_6037 = true;
    }

    /** Launch into a bounce and arm the landing slam; nearby mobs are popped upward. */
    private boolean mochiLaunch(class_1657 rider) {
        startBounce(rider);
        // Armed here. method_6007 waits to see the pet leave the ground and slams on the next
        // landing, so the launch tick cannot trigger the impact.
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
        triggerCombat(COMBAT_ATTACK, ATTACK_TICKS);
        return true;
    }

    // --- Landing slam: damage, knockback and slowness around the pet, scaled by bounce_power.
    private void mochiImpact() {
        if (!(method_37908() instanceof class_3218 sl)) {
            return;
        }
        double bp = ownerPower("bounce_power", 1);
        // bounce_power 1 gives a 4.2-block radius and 4 damage per mob.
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
        // glob_power 1 gives a 5.1-block radius and 120 ticks of each effect.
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
        triggerCombat(COMBAT_ATTACK, ATTACK_TICKS); return true;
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
        triggerCombat(COMBAT_ATTACK, ATTACK_TICKS);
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
            // Distance is measured from the body centre, not the feet as in livingAround.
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
        // The ray starts from the rider, so the aim follows the rider's view rather than the pet's
        // head.
        class_3965 hr = method_37908().method_17742(new class_3959(s, s.method_1019(l.method_1021(max)),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        return hr.method_17783() != class_239.class_240.field_1333 ? hr.method_17784()
                : s.method_1019(l.method_1021(max));
    }

    // Publishes the beam length and end point, rounded so small jitter does not resync every tick.
    private void publishBeam(class_243 end, double len) {
        // Length is rounded to 0.25 and the end to 1/32 block, and written only on change, so a
        // steady beam stops resending data. A length of 7.3 is sent as 7.25.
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
        // The first five in query order are struck, not the five nearest.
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
            // The beam is traced and published every tick, but damage and healing happen only on
            // the 10-tick beat.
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
            // 1.5 health per target hit on the beat, so three targets heal 4.5.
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
            // Effects are re-applied every tick while the beam holds the target, lasting 100 ticks
            // times the talent multiplier.
            int hold = (int) Math.round(100.0 * talentMult(rider));
            effect(m, class_1294.field_5909, hold, 6);
            effect(m, class_1294.field_5911, hold, 2);
            effect(m, class_1294.field_5901, hold, 3);
            if (beat) {
                m.field_6008 = 0;
                // Beats are counted per entity id for this channel only; stopBreath clears the
                // map.
                int held = petrified.merge(m.method_5628(), 1, Integer::sum);
                // Damage is 5 plus 1.5 per beat so far, capped at +10: 6.5 on the first beat and
                // 15 from the seventh on.
                m.method_5643(method_37908().method_48963().method_48815(this, rider),
                        (float) ((5.0 + Math.min(10.0, held * 1.5)) * mult));
                if (method_37908() instanceof class_3218 gsl) {
                    class_243 mc = m.method_19538().method_1031(0, m.method_17682() * 0.5, 0);
                    FxPacket.play(gsl, "medusa_gaze_hit", mc,
                            method_19538().method_1031(0, method_17682() * 0.6, 0).method_1020(mc), 0,
                            1.0 + Math.min(1.0, held * 0.15));
                    // Petrify applies from the second beat on, at the current hold length.
                    if (held >= 2) {
                        Petrify.apply(gsl, m, hold, true);
                    }
                }
            }
            // Horizontal motion is cut to 10% every tick the target stays in the beam.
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
            // Horizontal and perpendicular to the look; looking straight up or down falls back to
            // +X.
            class_243 side = new class_243(-look.field_1350, 0.0, look.field_1352);
            if (side.method_1027() < 0.0001) {
                side = new class_243(1.0, 0.0, 0.0);
            }
            // The second well opens 6 blocks to the side at 75% power.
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
        // The element changes every 20 ticks, cycling fire, frost, weakness and poison.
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
        // Block painting runs every 4 ticks and the hit effect every 8, so blocks change at most
        // five times a second.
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

    // ---- special abilities ----

    /** Prism nova — burns, slows and poisons every mob around, with a rainbow shard burst and a
     * shock ring. */
    private boolean prismNova(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        double r = 5.0 + this.ownerPower("prism_power", 0);
        for (class_1309 mob : livingAround(r)) {
            mob.method_5643(level.method_48963().method_48815(this, rider), (float) (4.0 * talentMult(rider)));
            mob.method_5639(3);
            effect(mob, class_1294.field_5909, 80, 3); // slowness
            effect(mob, class_1294.field_5899, 80, 1); // poison
        }
        // rainbow shard burst
        int[] shards = {0xFF5050, 0xFFB040, 0xFFF040, 0x50FF80, 0x50C0FF, 0xC060FF};
        for (int c : shards)
            level.method_14199(part(ModParticles.SHARD.get(), c, 1.2F), this.method_23317(),
                    this.method_23318() + 0.6, this.method_23321(), 12, r * 0.4, 0.3, r * 0.4, 0.05);
        level.method_14199(part(ModParticles.SHOCKRING.get(), 0xFFFFFF, (float) (r * 0.9)), this.method_23317(),
                this.method_23318() + 0.3, this.method_23321(), 1, 0, 0, 0, 0);
        return true;
    }

    /** Champilier spore bloom — heals the companion, the rider and nearby players, grants them
     * regeneration and purges one harmful effect from the rider. */
    private boolean sporeCloud(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        double r = 5.0 + this.ownerPower("spore_radius", 0);
        float heal = 6.0F + (float) this.ownerPower("spore_secs", 0);
        this.method_6025(heal);
        if (rider != null) {
            rider.method_6025(heal);
            effect(rider, class_1294.field_5924, 140, 1);
            removeOneBad(rider);
        }
        for (class_1657 other : level.method_18467(class_1657.class, this.method_5829().method_1014(r))) {
            if (other == rider) continue;
            other.method_6025(heal);
            effect(other, class_1294.field_5924, 120, 0);
        }
        FxPacket.play(level, "champi_bloom", this.method_19538(), null, 0, r / 5.0);
        return true;
    }

    /** Champilier spores — a burst that damages and poisons nearby mobs and pushes them away, plus a
     * wide spore cloud. */
    private boolean sporeBurst(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        double r = 5.0 + this.ownerPower("spore_radius", 0);
        for (class_1309 mob : livingAround(r)) {
            mob.method_5643(level.method_48963().method_48815(this, rider), (float) (3.0 * talentMult(rider)));
            effect(mob, class_1294.field_5899, 120, 2);
            mob.method_6005(0.5, this.method_23317() - mob.method_23317(),
                    this.method_23321() - mob.method_23321());
        }
        level.method_14199(part(ModParticles.SPORE.get(), 0xBEFFD6, 1.4F), this.method_23317(),
                this.method_23318() + 0.6, this.method_23321(), 60, r * 0.6, 0.4, r * 0.6, 0.06);
        level.method_14199(part(ModParticles.SHOCKRING.get(), 0xB0FFD2, (float) (r * 0.8)), this.method_23317(),
                this.method_23318() + 0.3, this.method_23321(), 1, 0, 0, 0, 0);
        return true;
    }

    /** Galetalpa stone spikes — a widening wedge of temporary pointed-dripstone spikes erupts ahead
     * along the look direction, damaging each mob they touch once. */
    private boolean stoneSpikes(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        class_243 look = (rider != null ? (net.minecraft.class_1297) rider : (net.minecraft.class_1297) this)
                .method_5720().method_18805(1.0, 0.0, 1.0);
        // A vertical look has no horizontal part, so +Z is used instead.
        if (look.method_1027() < 1.0e-4) look = new class_243(0, 0, 1);
        look = look.method_1029();
        class_243 side = new class_243(-look.field_1350, 0, look.field_1352);
        // quake_power 1 gives 8 damage per mob.
        double dmg = 6.0 + this.ownerPower("quake_power", 0) * 2.0;
        int life = 100;
        java.util.Set<Integer> hit = new java.util.HashSet<>();
        class_2680 spike = net.minecraft.class_2246.field_28048.method_9564()
                .method_11657(class_5689.field_28050, net.minecraft.class_2350.field_11036)
                .method_11657(class_5689.field_28051, class_5691.field_28065);
        int placed = 0;
        for (int step = 1; step <= 6; step++) {
            // off steps by step, so each row has three spikes: centre and ±step. Six rows give up
            // to 18 spikes, rows 1.4 blocks apart and sides 0.9 × step out.
            for (int off = -step; off <= step; off += Math.max(1, step)) {
                class_243 at = this.method_19538().method_1019(look.method_1021(step * 1.4))
                        .method_1019(side.method_1021(off * 0.9));
                class_2338 base = groundAt(level, at);
                if (base == null) continue;
                if (!level.method_8320(base).method_45474()) continue; // only into replaceable blocks
                // Only placements that succeed count toward placed.
                if (!TempBlocks.place(level, base, spike, life)) continue;
                placed++;
                // a 2-block pillar on every 4th spike for a taller silhouette
                if (placed % 4 == 0 && level.method_8320(base.method_10084()).method_45474()) {
                    class_2680 mid = net.minecraft.class_2246.field_28048.method_9564()
                            .method_11657(class_5689.field_28050, net.minecraft.class_2350.field_11036)
                            .method_11657(class_5689.field_28051, class_5691.field_28066);
                    // The base is swapped for the mid piece and the tip goes one block up.
                    TempBlocks.place(level, base, mid, life, false);
                    TempBlocks.place(level, base.method_10084(), spike, life, false);
                }
                level.method_14199(new class_2388(net.minecraft.class_2398.field_11217,
                        net.minecraft.class_2246.field_28049.method_9564()),
                        base.method_10263() + 0.5, base.method_10264(), base.method_10260() + 0.5,
                        14, 0.25, 0.1, 0.25, 0.05);
                for (class_1309 mob : level.method_8390(class_1309.class,
                        new class_238(base).method_1014(0.6), this::isValidTarget)) {
                    // Each mob is damaged once per cast, however many spikes touch it.
                    if (!hit.add(mob.method_5628())) continue;
                    mob.method_5643(level.method_48963().method_48837(), (float) dmg);
                }
            }
        }
        FxPacket.play(level, "galet_spikes", this.method_19538(), look, 0, 1.0);
        level.method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
                net.minecraft.class_3417.field_28033, net.minecraft.class_3419.field_15248, 1.0F, 0.7F);
        if (hit.isEmpty()) { /* still a big visual */ }
        return true;
    }

    /** Find the first solid ground at a column near {@code at} (searching a few blocks down). */
    private class_2338 groundAt(class_3218 level, class_243 at) {
        // Searches from one block above the pet's own height, not the aim height, and six blocks
        // down. The returned cell sits on a sturdy top face.
        class_2338 col = class_2338.method_49637(at.field_1352, this.method_23318() + 1.0, at.field_1350);
        for (int i = 0; i < 6; i++) {
            if (level.method_8320(col.method_10074()).method_26216(level, col.method_10074())) return col;
            col = col.method_10074();
        }
        return null;
    }

    /** Galetalpa quake pulse — damage, pop up and blind every mob near the companion, plus a
     * block-particle shock. */
    private boolean quake(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        double r = 4.5 + this.ownerPower("quake_power", 0);
        for (class_1309 mob : livingAround(r)) {
            mob.method_5643(level.method_48963().method_48815(this, rider), (float) (5.0 * talentMult(rider)));
            mob.method_18800(mob.method_18798().field_1352, 0.7, mob.method_18798().field_1350); // pop
            mob.field_6037 = true;
            effect(mob, class_1294.field_5919, 60, 0);
        }
        net.minecraft.class_2680 below = level.method_8320(this.method_24515().method_10074());
        if (!below.method_26215())
            level.method_14199(new class_2388(net.minecraft.class_2398.field_11217, below),
                    this.method_23317(), this.method_23318() + 0.1, this.method_23321(),
                    50, r * 0.5, 0.2, r * 0.5, 0.2);
        level.method_14199(part(ModParticles.SHOCKRING.get(), 0xC8C8C8, (float) (r * 0.9)),
                this.method_23317(), this.method_23318() + 0.2, this.method_23321(), 1, 0, 0, 0, 0);
        return true;
    }

    /** Gust — a mount dash plus a wind shove along the rider's gaze, with a swirl of particles. */
    private boolean gust(class_1657 rider) {
        this.startMountDash(rider);
        if (!(this.method_37908() instanceof class_3218 level)) return true;
        class_243 look = rider.method_5720();
        for (class_1309 mob : livingAround(6.0)) {
            class_243 to = mob.method_19538().method_1020(this.method_19538());
            if (to.method_1033() < 0.1 || to.method_1029().method_1026(look) < 0.3) continue;
            mob.method_18800(look.field_1352 * 1.4, 0.8, look.field_1350 * 1.4);
            mob.field_6037 = true;
            mob.method_5643(level.method_48963().method_48815(this, rider), (float) (2.0 * talentMult(rider)));
        }
        level.method_14199(part(ModParticles.SWIRL.get(), 0xD6FAFF, 1.2F), this.method_23317(),
                this.method_23318() + this.method_17682() * 0.5, this.method_23321(), 24, 0.5, 0.5, 0.5, 0.1);
        return true;
    }

    /** Raidon tornado — conjure a {@link Tornado} at the aim point, resolved down to ground level. */
    private boolean tornado(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        class_243 aim = this.aimPoint(rider, 20.0);
        class_2338 g = class_2338.method_49637(aim.field_1352, aim.field_1351, aim.field_1350);
        // step down through air until a floor is found (max 8 below)
        for (int i = 0; i < 8 && level.method_8320(g.method_10074()).method_26215(); i++) g = g.method_10074();
        class_243 base = new class_243(aim.field_1352, g.method_10264(), aim.field_1350);
        // Strength is talentMult × (1 + 0.15 × tornado_power).
        Tornado.open(level, base, rider, this.talentMult(rider)
                * (1.0 + this.ownerPower("tornado_power", 0) * 0.15), spellTicks());
        return true;
    }

    /** Monarch pollen — every mob nearby is set to target another random mob (turns them on each
     * other) and the rider gets a heal+regen puff. */
    private boolean pollen(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        double r = 5.0 + this.ownerPower("pollen_power", 0);
        java.util.List<class_1309> mobs = livingAround(r);
        for (class_1309 mob : mobs)
            if (mob instanceof class_1308 m && !mobs.isEmpty()) {
                class_1309 other = mobs.get(this.field_5974.method_43048(mobs.size()));
                if (other != mob) m.method_5980(other); // infighting
            }
        if (rider != null) { rider.method_6025(3.0F); effect(rider, class_1294.field_5924, 80, 0); }
        FxPacket.play(level, "monarch_pollen", this.method_19538(), null, 0, r / 5.0);
        return true;
    }

    /** Monarch swarm — damages every mob around, weakening them and briefly lifting them, with a
     * cloud of glowing particles. */
    private boolean swarm(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        double r = 6.0 + this.ownerPower("swarm_power", 0);
        for (class_1309 mob : livingAround(r)) {
            mob.method_5643(level.method_48963().method_48815(this, rider), (float) (2.5 * talentMult(rider)));
            effect(mob, class_1294.field_5911, 120, 1); // weakness
            effect(mob, class_1294.field_5902, 30, 0);  // brief levitation
        }
        for (int i = 0; i < 40; i++)
            level.method_14199(part(ModParticles.GLOW.get(), 0xFFC0E0, 1.0F), this.method_23317(),
                    this.method_23318() + 0.8, this.method_23321(), 1,
                    (this.field_5974.method_43058() - 0.5) * r, this.field_5974.method_43058() * 1.5,
                    (this.field_5974.method_43058() - 0.5) * r, 0.08);
        return true;
    }

    /** Cerf gore charge — the mount dash plus a blast that flings enemies ahead along the gaze. */
    private boolean goreCharge(class_1657 rider) {
        this.startMountDash(rider); // mount-dash movement
        if (!(this.method_37908() instanceof class_3218 level)) return true;
        class_243 look = rider.method_5720();
        for (class_1309 mob : livingAround(5.0)) {
            class_243 to = mob.method_19538().method_1020(this.method_19538());
            // Only mobs within about 78 degrees of the look (dot ≥ 0.2) are gored.
            if (to.method_1033() < 0.1 || to.method_1029().method_1026(look) < 0.2) continue;
            mob.method_5643(level.method_48963().method_48815(this, rider),
                    (float) (7.0 * talentMult(rider)));
            // Knockback along the look, pushing foes ahead of the charge.
            mob.method_6005(5.0, -look.field_1352, -look.field_1350);
            mob.method_18800(mob.method_18798().field_1352, 0.55, mob.method_18798().field_1350);
            mob.field_6037 = true;
        }
        FxPacket.play(level, "cerf_gore_cast", this.method_19538(), look, 0, 1.0);
        return true;
    }

    /** Cerf heal aura — mend the rider and nearby players and purge one harmful effect from the rider. */
    private boolean healAura(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        double r = 6.0 + ownerPower("heal_power", 0);
        // heal_power adds a block of radius and 2 health per point: 1 gives a 7-block reach and 6
        // health.
        float heal = (float) (4.0 + 2.0 * ownerPower("heal_power", 0));
        if (rider != null) {
            rider.method_6025(heal);
            effect(rider, class_1294.field_5924, 120, 1);
            removeOneBad(rider);
        }
        for (class_1657 p : level.method_18467(class_1657.class, this.method_5829().method_1014(r))) {
            if (p == rider) continue;
            p.method_6025(heal);
            effect(p, class_1294.field_5924, 100, 0);
        }
        FxPacket.play(level, "cerf_blessing", this.method_19538(), null, 0, r / 6.0);
        return true;
    }

    /** Remove the first harmful effect found on the entity. */
    private static void removeOneBad(class_1309 e) {
        // Only the first harmful effect in iteration order is removed.
        for (class_1293 inst : e.method_6026())
            if (inst.method_5579().method_18792() == class_4081.field_18272) {
                e.method_6016(inst.method_5579());
                return;
            }
    }

    /** Griffon dive — dash and slam down at speed, damaging mobs ahead along the gaze. */
    private boolean dive(class_1657 rider) {
        this.startMountDash(rider);
        if (!this.method_24828()) this.method_18800(this.method_18798().field_1352, -1.2,
                this.method_18798().field_1350); // push it down
        if (!(this.method_37908() instanceof class_3218 level)) return true;
        class_243 look = rider.method_5720();
        for (class_1309 mob : livingAround(5.0)) {
            class_243 to = mob.method_19538().method_1020(this.method_19538());
            // The cone is wide here: dot ≥ 0.1 is about 84 degrees either side of the look.
            if (to.method_1033() < 0.1 || to.method_1029().method_1026(look) < 0.1) continue;
            mob.method_5643(level.method_48963().method_48815(this, rider),
                    (float) (6.0 * talentMult(rider)));
            mob.method_6005(0.6, -look.field_1352, -look.field_1350); // pushed along the gaze
        }
        return true;
    }

    /** Griffon scream — a knockback shock wave that also slows, weakens and scares off mobs around.
     * Paired with the scream cast animation and sound. */
    private boolean screech(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        // screech_power raises the radius by one block per point, up to 10.
        double r = Math.min(10.0, 5.0 + this.ownerPower("screech_power", 0));
        for (class_1309 mob : livingAround(r)) {
            mob.method_6005(1.2, this.method_23317() - mob.method_23317(),
                    this.method_23321() - mob.method_23321()); // shove
            effect(mob, class_1294.field_5909, 80, 2);  // slowness
            effect(mob, class_1294.field_5911, 80, 1);  // weakness
            mob.method_5643(level.method_48963().method_48815(this, rider), (float) (2.0 * talentMult(rider)));
            flee(mob, 100); // panic
        }
        FxPacket.play(level, "griffon_screech", this.method_19538().method_1031(0, 1.0, 0), null, 0, r / 7.0);
        triggerSpecial("cast_screech");
        this.playAbilitySound("V");
        return true;
    }

    /** Rexy bite — starts the seize animation and schedules catching the target in the maw, where
     * {@link #tickMaw()} then holds and chews it. */
    private boolean ferociousBite(class_1657 rider) {
        // Only one prey at a time. Returning false here means useMountAbility arms no cooldown.
        if (mawPrey != null) return false; // already holding something
        class_1309 t = findBiteTarget(rider);
        this.triggerSpecial("cast_seize");
        if (this.method_37908() instanceof class_3218 level)
            FxPacket.play(level, "rexy_bite_cast", mouthPos(), rider.method_5720(), 0, 1.0);
        // Catch on the model's authored "catch" cue; fall back to a fixed delay without a manifest.
        com.evbeno.recraftpets.model.ModelManifests.Manifest mn =
                com.evbeno.recraftpets.model.ModelManifests.get(modelName());
        // cueTicks gives a negative value when the clip has no catch cue, which selects the 8-tick
        // fallback.
        int catchAt = mn != null ? mn.cueTicks("cast_seize", "catch") : -1;
        mawCatchIn = catchAt >= 0 ? catchAt : 8; // ~0.4s
        // May be null when the bite found nothing. The seize clip still plays and the catch step
        // below then clears the state.
        mawPrey = t;
        mawTicks = 0;
        mawRider = rider;
        return true;
    }

    /** Ticks the rexy bite: SNAP the prey in the gape on catch, hold it there, then release. */
    private void tickMaw() {
        if (mawPrey == null && mawCatchIn < 0) return;
        if (!(this.method_37908() instanceof class_3218 level)) return;
        com.evbeno.recraftpets.model.ModelManifests.Manifest manifest =
                com.evbeno.recraftpets.model.ModelManifests.get(modelName());
        com.evbeno.recraftpets.pet.PetDef def =
                com.evbeno.recraftpets.pet.PetCatalog.get(getPetId());
        float scale = com.evbeno.recraftpets.pet.PetProgression.stageView(def, getStage()).worldScale();
        if (scale <= 0f) scale = def != null ? def.worldScale : 0.5f;
        // The mouth point is recomputed every tick in both phases, so the held prey follows the
        // head as the pet turns.
        class_243 mouth = com.evbeno.recraftpets.entity.MawHold.point(this, manifest, scale);
        // Phase 1 — count down to the moment the jaws close.
        if (mawCatchIn > 0) {
            if (--mawCatchIn == 0) {
                // A miss, or prey that died during the windup, clears the maw at the moment the
                // jaws would close.
                if (mawPrey == null || !mawPrey.method_5805()) { clearMaw(); return; }
                // Catch, then hold for a duration scaled by the owner's bite power while the
                // devour clip plays.
                com.evbeno.recraftpets.entity.MawHold.snap(level, mouth);
                // bite_power below 1 is raised to 1, so the hold is never shorter than 100 ticks.
                // A bite_power of 1.5 holds for 150.
                int holdTicks = (int) Math.round(100.0 * Math.max(1.0, ownerPower("bite_power", 1.0)));
                mawTicks = holdTicks;
                this.field_6011.method_12778(SPECIAL, "cast_devour");
                specialClip = "cast_devour";
                specialTicks = Integer.MAX_VALUE; // the devour anim owns the jaws until the hold ends
            }
            return;
        }
        // Phase 2 — holding in the jaws; release when the time's up, the prey is gone, there is no
        // player controlling the mount, or the prey got too far away.
        if (mawPrey == null || !mawPrey.method_5805() || mawTicks <= 0
                || !(this.method_5642() instanceof class_1657) || mawPrey.method_5858(this) > 400) { clearMaw(); return; }
        // Chew on the devour clip's own "chew" cue, repeating once per clip length.
        com.evbeno.recraftpets.model.ModelManifests.Animation devour =
                manifest != null ? manifest.animation("cast_devour") : null;
        // Clip length in ticks, at least 1 so the modulo below never divides by zero. It is 40
        // when the clip is missing.
        int holdLen = devour != null ? Math.max(1, (int) Math.round(devour.length * 20.0)) : 40;
        // A manifest without a chew cue yields a negative value, and that turns chewing off.
        // Without any manifest, 8 is used.
        int chew = manifest != null ? manifest.cueTicks("cast_devour", "chew") : 8;
        // mawTicks counts down, so the chew lands at holdLen − 1 − chew within each cycle. With a
        // 40-tick clip and chew 8 it fires when mawTicks % 40 == 31, which is at 71 and at 31 of a
        // 100-tick hold.
        boolean chewFrame = chew >= 0
                && (mawTicks % holdLen) == (holdLen - 1 - Math.min(chew, holdLen - 1));
        com.evbeno.recraftpets.entity.MawHold.tick(level, this, mawPrey, mouth,
                mawRider, talentMult(mawRider) * ownerPower("bite_power", 1.0), chewFrame);
        // Decremented after the hold step, so a hold of N ticks runs exactly N steps.
        if (--mawTicks <= 0) clearMaw();
    }

    private void clearMaw() {
        mawPrey = null; mawRider = null; mawCatchIn = -1; mawTicks = 0;
        // Also releases the SPECIAL clip that tickMaw pinned at Integer.MAX_VALUE, so the action
        // layer drops the devour clip.
        specialClip = null; specialTicks = 0;
        this.field_6011.method_12778(SPECIAL, "");
    }

    /** The companion's attack damage attribute scaled by {@code factor} and the owner's talents. */
    private float abilityDamage(class_1657 rider, double factor) {
        // Example: attack 3, factor 0.5 and multiplier 1 give 1.5 damage.
        return (float) (this.method_26825(net.minecraft.class_5134.field_23721) * factor
                * talentMult(rider));
    }

    /** Dune dive — erupt where it stands, teleport up to 10 blocks ahead along the gaze, then erupt
     * again on arrival. Fails if the teleport finds no spot. */
    private boolean duneDive(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        class_243 look = rider.method_5720();
        class_243 origin = this.method_19538();
        // Horizontal only, 10 blocks at the pet's current height.
        class_243 dest = origin.method_1031(look.field_1352 * 10.0, 0, look.field_1350 * 10.0);
        FxPacket.play(level, "ecaille_dive", origin, null, 0, 1.0);
        burstAt(level, origin, rider, 6.0, 0.55); // the launch under its feet
        // A failed teleport arms the R cooldown here because returning false skips it in
        // useMountAbility; the launch burst has already hit.
        if (!this.method_6082(dest.field_1352, dest.field_1351, dest.field_1350, true)) {
            armCooldown(rider, 0);
            return false;
        }
        FxPacket.play(level, "ecaille_tunnel", this.method_19538(), this.method_19538().method_1020(origin),
                0, 1.0); // trail from the start point to the arrival
        burstAt(level, this.method_19538(), rider, 6.0, 0.55); // erupt on arrival
        level.method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
                net.minecraft.class_3417.field_15074, net.minecraft.class_3419.field_15248, 1.0F, 0.6F);
        triggerSpecial("cast_dive");
        return true;
    }

    /** Eruption blast — damages, lifts and blinds mobs around {@code at}; used by both dive ends. */
    private void burstAt(class_3218 level, class_243 at, class_1657 rider, double damage, double lift) {
        for (class_1309 mob : level.method_8390(class_1309.class,
                new class_238(at, at).method_1014(3.5), this::isValidTarget)) {
            // damage / 6 becomes the factor, so 6 deals exactly the attack attribute times
            // talentMult.
            mob.method_5643(level.method_48963().method_48815(this, rider), abilityDamage(rider, damage / 6.0));
            mob.method_18799(mob.method_18798().method_1031(0, lift, 0));
            mob.field_6037 = true;
            effect(mob, net.minecraft.class_1294.field_5919, 60, 0);
        }
        FxPacket.play(level, "ecaille_burst", at, null, 0, 1.0);
    }

    /** Sandstorm — a sand cone along the gaze that damages, blinds and slows everything in it. */
    private boolean sandstorm(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        class_243 look = rider.method_5720().method_1029();
        int caught = 0;
        for (class_1309 mob : livingAround(9.0)) {
            class_243 to = mob.method_19538().method_1020(this.method_19538()).method_1029();
            // The cone half-angle is about 57 degrees (dot ≥ 0.55).
            if (to.method_1026(look) < 0.55) continue;           // outside the cone
            mob.method_5643(level.method_48963().method_48815(this, rider), abilityDamage(rider, 0.5));
            effect(mob, net.minecraft.class_1294.field_5919, 120, 0); // blindness
            effect(mob, net.minecraft.class_1294.field_5909, 120, 1); // slowness
            caught++;
        }
        FxPacket.play(level, "ecaille_sandstorm",
                this.method_19538().method_1031(0, 0.8, 0), look, 0, 1.0);
        triggerSpecial("cast_sand");
        return caught >= 0;
    }

    /** Molten vein — scorch along the gaze out to 9 blocks: damages and sets fire to anything in the
     * line, healing the companion a little per mob hit. */
    private boolean magmaVein(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        class_243 look = rider.method_5720().method_1029();
        // The box reaches 9 blocks along the look and 1 up, then grows by 1 on every side.
        class_238 box = this.method_5829().method_1012(look.field_1352 * 9.0, 1.0, look.field_1350 * 9.0)
                .method_1014(1.0);
        for (class_1309 mob : level.method_8390(class_1309.class, box, this::isValidTarget)) {
            mob.method_5643(level.method_48963().method_48815(this, rider), abilityDamage(rider, 1.1));
            mob.method_5639(5); // scorch — fire 5s
            // Heals the pet by 1 for each mob scorched.
            this.method_6025(1.0F);
        }
        FxPacket.play(level, "torchon_vein",
                this.method_19538(), look, 0, 9.0);
        triggerSpecial("cast_forge");
        return true;
    }

    /** Forge sparks — a radial fire burst: mobs in range are damaged, set on fire and pushed away. */
    private boolean forgeSparks(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        for (class_1309 mob : livingAround(6.0)) {
            mob.method_5643(level.method_48963().method_48815(this, rider), abilityDamage(rider, 0.8));
            mob.method_5639(3);
            mob.method_6005(0.8, this.method_23317() - mob.method_23317(),
                    this.method_23321() - mob.method_23321());
        }
        FxPacket.play(level, "torchon_sparks",
                this.method_19538(), null, 0, 1.0);
        triggerSpecial("cast_sparks");
        return true;
    }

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
        // Only players within 7 blocks receive the effects.
        for (class_1657 player : sw.method_18467(class_1657.class, method_5829().method_1014(7.0))) {
            player.method_6092(new class_1293(class_1294.field_5923, 600, 0, true, true, true));
            player.method_6092(new class_1293(class_1294.field_5898, 300, 1, true, true, true));
            player.method_6092(new class_1293(class_1294.field_5900, 300, 0, true, true, true));
        }
        // Everything else in range is pushed away from the pet.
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
        // No target means false, so no cooldown is spent.
        if (target == null) return false;
        markPrey = target;
        // The mark window is 200 ticks, matching the effects below.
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
        // Compared with >, so the mark is still live on tick markUntil itself.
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
                // The client is told the V cooldown is now zero.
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
        // The same failure rule as duneDive: the cooldown is armed here and false is returned.
        if (!method_6082(to.field_1352, to.field_1351, to.field_1350, true)) {
            armCooldown(rider, 0);
            return false;
        }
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
        // Rider buffs apply whether or not anything was hit.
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
            // −12, 0 and +12 degrees. The rotation is horizontal and keeps the look's vertical
            // part before renormalising.
            double a = Math.toRadians(i * 12.0);
            double ca = Math.cos(a), sa = Math.sin(a);
            class_243 dir = new class_243(look.field_1352 * ca - look.field_1350 * sa, look.field_1351, look.field_1352 * sa + look.field_1350 * ca).method_1029();
            PetFireball ball = new PetFireball(sw, this, dir.field_1352, dir.field_1351, dir.field_1350, 1, "kaiju_fireball_trail", "kaiju_fireball_impact", 1.0f);
            ball.method_5814(from.field_1352, from.field_1351, from.field_1350);
            // Only the velocity's carry counts here, not the last-tick move as in fireball.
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
        // Returns before the level check and the instance query while no part of the swallow is
        // active. A loaded stomach with no suck or hold still passes here, so it is spat out.
        if (swallowSuck <= 0 && swallowHold <= 0 && swallowed.isEmpty()) return;
        if (!(method_37908() instanceof class_3218 sw)) return;
        // Losing the player rider, or method_29504 returning true, ends the swallow on the spot.
        // Everything held is spat out, whatever phase it was in.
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
                // Mobs more than 1.5 times the pet's height are passed over. At most 6 are held at
                // once; a full stomach stops this tick's scan early.
                if (e.method_17682() > method_17682() * 1.5) continue;
                swallowOne(sw, e);
            }
            // A hold only starts when something was caught. An empty suck ends here with nothing
            // to spit and no chomps.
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
            // Chomps land on the tick the hold is set to 100, then at 80, 60, 40 and 20. When the
            // hold reaches 0 the mobs are spat out first. A full hold therefore adds 5 × 3 ×
            // talentMult to each mob's owed damage, which is 15 at multiplier 1.
            float chomp = (float) (3.0 * talentMult(swallowRider));
            for (int i = 0; i < swallowDamage.size(); i++)
                swallowDamage.set(i, swallowDamage.get(i) + chomp);
            FxPacket.play(sw, "repoke_chomp", center, null, 0, 1.0);
        }
        // The belly effect plays every 6 ticks whenever the stomach is not empty, in every phase.
        if (field_6012 % 6 == 0 && !swallowed.isEmpty())
            FxPacket.play(sw, "repoke_belly", center, null, 0, Math.max(0.8, method_17682()));
    }

    /**
     * Only mobs that are alive, not riding, not ridden and pass method_5822 can be swallowed. The
     * target is cleared before the mob is stored.
     */
    private void swallowOne(class_3218 sw, class_1309 living) {
        if (!(living instanceof class_1308 mob) || !mob.method_5805()) return;
        if (mob.method_5765() || mob.method_5782() || !mob.method_5822()) return;
        mob.method_5980(null);
        class_2487 buffer = new class_2487();
        // A mob that does not write itself into the tag stays in the world. Only a mob with a
        // stored copy is ever removed.
        if (!mob.method_5662(buffer)) return;
        class_243 lc = mob.method_19538().method_1031(0.0, mob.method_17682() * 0.5, 0.0);
        FxPacket.play(sw, "repoke_gulp", lc, mouthPos().method_1020(lc), 0, 1.0);
        swallowed.add(buffer);
        swallowDamage.add(0.0f);
        // Removed only after its tag and a zero owed entry have been added. This keeps swallowed
        // and swallowDamage aligned index for index.
        mob.method_31472();
    }

    private void tickStomachGuard() {
        if (swallowed.isEmpty()) return;
        if (!(method_37908() instanceof class_3218 sw)) return;
        if (!(method_5642() instanceof class_1657)) spitAll(sw);
    }

    private void spitAll(class_3218 sw) {
        // Guard against a nested spitAll while this one is still spawning and damaging mobs. The
        // finally block always resets the flag and the stomach, even if a spawn throws.
        if (spitting) return;
        spitting = true;
        try {
            // Mobs are thrown along the pet's yaw with zero pitch, so they leave horizontally
            // whatever the rider is looking at.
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
                // Placed so the mob's centre sits at the mouth height, but never below the pet's
                // feet.
                double y = Math.max(method_23318(), mouth.field_1351 - entity.method_17682() * 0.5);
                entity.method_5808(mouth.field_1352 + out.field_1352 * 0.6 + side.field_1352,
                        y,
                        mouth.field_1350 + out.field_1350 * 0.6 + side.field_1350,
                        method_36454() + 180.0f, 0.0f);
                // If method_17892 rejects the mouth position, the mob is moved back to the pet's
                // own position, keeping its sideways offset.
                if (!sw.method_17892(entity)) {
                    entity.method_5808(method_23317() + side.field_1352, method_23318(), method_23321() + side.field_1350, method_36454() + 180.0f, 0.0f);
                }
                // Reset so the throw does not carry a fall distance from before the swallow.
                entity.field_6017 = 0.0f;
                // Only mobs that actually spawn take damage, are launched and count toward n.
                if (!sw.method_8649(entity)) continue;
                n++;
                if (entity instanceof class_1309 living) {
                    // field_6008 is reset first so the owed damage is not absorbed by a leftover
                    // hurt window.
                    living.field_6008 = 0;
                    // The owed damage built up in the stomach, plus a flat 4 × talentMult on
                    // release.
                    living.method_5643(sw.method_48963().method_48812(this), swallowDamage.get(i) + (float) (4.0 * mult));
                }
                // Thrown forward at 1.1 with a slight sideways fan and 0.45 upward, so spat mobs
                // do not land on top of one another.
                entity.method_18800(out.field_1352 * 1.1 + side.field_1352 * 0.4, 0.45, out.field_1350 * 1.1 + side.field_1350 * 0.4);
                entity.field_6037 = true;
            }
            if (n > 0) {
                FxPacket.play(sw, "repoke_spit", method_19538().method_1031(0, method_17682() * 0.6, 0), out, 0, 1.0);
            }
        } finally {
            // Runs even after an exception, so a failed spit never leaves stale mobs to be spawned
            // a second time.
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
        // Nothing extra is written while the stomach is empty, so the Swallowed key only exists
        // while mobs are held.
        if (swallowed.isEmpty()) return;
        class_2499 list = new class_2499();
        for (int i = 0; i < swallowed.size(); i++) {
            class_2487 c = new class_2487();
            c.method_10566("Mob", swallowed.get(i));
            // Each entry keeps the mob tag and its owed damage together, so the two lists rebuild
            // aligned on load.
            c.method_10548("Owed", swallowDamage.get(i));
            list.add(c);
        }
        tag.method_10566("Swallowed", list);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // Cleared first so a reload never appends to a stomach already in memory.
        swallowed.clear();
        swallowDamage.clear();
        if (!tag.method_10545("Swallowed")) return;
        // Type 10 selects compound entries, the type each Mob/Owed pair is written as.
        class_2499 list = tag.method_10554("Swallowed", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 c = list.method_10602(i);
            swallowed.add(c.method_10562("Mob"));
            swallowDamage.add(c.method_10583("Owed"));
        }
        swallowSuck = 0;
        // Suck state is not restored. With a hold of 20, the mobs come back out after 20 ticks
        // with no extra chomp, because the hold is decremented before the chomp check.
        swallowHold = swallowed.isEmpty() ? 0 : 20;
    }

    /* =======================================================
       REPOKE ball
       ======================================================= */

    private boolean repokeBall(class_1657 rider) {
        if (method_37908().field_9236) return false;
        // A second press while rolling ends the ball and still counts as a use.
        if (ballTicks > 0) {
            stopBall();
            return true;
        }
        ballTicks = 200;
        ballRider = rider;
        field_6011.method_12778(BALL, true);
        // Set on the rider at start and unset on whoever stopBall finds.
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
        // The first rolling tick has no previous position and sees no movement.
        class_243 step = ballPrev == null ? class_243.field_1353 : now.method_1020(ballPrev);
        ballPrev = now;
        double speed = step.method_37267();
        // Steps over 4 blocks in one tick are skipped without hitting; below 0.12 the ball rolls
        // harmlessly.
        if (speed > 4.0) return;
        if (speed < 0.12) return;
        if (field_6012 % 5 == 0)
            FxPacket.play(sw, "repoke_ball_roll", now, step, 0, 1.0);
        // Rolling 0.5 blocks per tick gives 10 damage before the talent multiplier.
        double impact = 4.0 + speed * 12.0;
        impact *= talentMult(ballRider);
        // The box extends back over the distance just rolled, so targets passed this tick are
        // caught.
        class_238 hitbox = method_5829().method_1012(-step.field_1352, 0, -step.field_1350).method_1014(0.6);
        // Expired cooldown entries are only pruned once the map grows past 32.
        if (ballHitCd.size() > 32) ballHitCd.values().removeIf(t -> t <= field_6012);
        class_243 hitAt = null;
        for (class_1297 e : sw.method_8333(this, hitbox, this::isValidTarget)) {
            if (!(e instanceof class_1309 living)) continue;
            if (ballHitCd.getOrDefault(living.method_5628(), 0) > field_6012) continue;
            // Each target can be hit again 10 ticks later.
            ballHitCd.put(living.method_5628(), field_6012 + 10);
            living.method_5643(sw.method_48963().method_48812(this), (float) impact);
            living.method_6005(0.9, method_23317() - living.method_23317(), method_23321() - living.method_23321());
            // The effect is placed halfway between the ball and the first target hit.
            if (hitAt == null) hitAt = now.method_1019(living.method_19538()).method_1021(0.5);
        }
        if (hitAt != null)
            FxPacket.play(sw, "repoke_ball_hit", hitAt, step, 0, Math.min(1.5, 0.8 + speed));
    }

    private void stopBall() {
        // The open effect plays only if the ball was actually rolling.
        if (ballTicks > 0 && method_37908() instanceof class_3218 sw)
            FxPacket.play(sw, "repoke_ball_open", method_19538(), null, 0, 1.0);
        ballTicks = 0;
        ballPrev = null;
        ballHitCd.clear();
        field_6011.method_12778(BALL, false);
        // Falls back to the current controlling player when no ball rider was kept.
        if (ballRider != null) ballRider.method_5648(false);
        else if (method_5642() instanceof class_1657 owner) owner.method_5648(false);
        ballRider = null;
        specialClip = null;
        specialTicks = 0;
        field_6011.method_12778(SPECIAL, "");
    }

    private boolean terrorRoar(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sw)) return false;
        // roar_power 2 gives a 12-block radius, capped at 20.
        double radius = Math.min(20.0, 8.0 + ownerPower("roar_power", 0) * 2.0);
        for (class_1309 e : livingAround(radius)) {
            e.method_6005(1.0, method_23317() - e.method_23317(), method_23321() - e.method_23321());
            effect(e, class_1294.field_5909, 100, 2);
            // Below 40% health, a stronger and shorter slowness is applied on top.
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
        // startGrapple does not clear the hit tracking, so this power clears it itself.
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

    /** Dash impact: an end effect (or a shock ring) and a small AoE at the stop point. */
    private void dashImpact(class_1657 rider) {
        if (!(method_37908() instanceof class_3218 sl)) return;
        class_243 look = (rider != null ? rider.method_5720() : method_5720()).method_18805(1, 0, 1);
        if (look.method_1027() < 1.0E-4) look = new class_243(0, 0, 1);
        look = look.method_1029();
        // The impact point is half the width plus 1.4 ahead on the horizontal look.
        class_243 at = method_19538().method_1019(look.method_1021(method_17681() * 0.5 + 1.4));
        // Small AoE at the impact point (each distinct target hit once).
        double radius = 2.6;
        boolean hit = false;
        for (class_1309 e : livingNear(at, radius)) {
            // Targets already hit by the sweep are skipped, so no target takes both hits of one
            // dash.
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
        triggerCombat(COMBAT_ATTACK, ATTACK_TICKS);            // the lunge beat
        class_1309 foe = findBiteTarget(rider);
        // A miss still counts as a use and arms the cooldown.
        if (foe == null || !(method_37908() instanceof class_3218 sl)) {
            // No foe: the grab still plays, on the air.
            if (method_37908() instanceof class_3218 sl2) {
                class_243 look = rider.method_5720();
                FxPacket.play(sl2, "griffon_rapt_miss", muzzlePoint(look), look, 0, 1.0);
            }
            return true;
        }
        // dive_power 0 gives 1.8 upward velocity, and each point adds 0.1.
        double hoist = 1.8 + ownerPower("dive_power", 0.0) * 0.1;   // upward velocity
        foe.method_5643(sl.method_48963().method_48815(this, rider), (float) (4.0 * talentMult(rider)));
        foe.method_18800(0.0, hoist, 0.0);
        foe.field_6037 = true;
        foe.field_6017 = 0.0F;
        // Effect scaled to the foe's height.
        double scale = Math.max(0.8, Math.min(1.6, foe.method_17682() / 1.6));
        // Effect scale is the foe's height / 1.6, clamped to 0.8..1.6.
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
        // The cast truncates, so frost_radius 1.9 adds only 1. The width is 2 × half + 1: 5 blocks
        // at zero.
        int half = 2 + (int) ownerPower("frost_radius", 0.0);   // a touch wider with the talent
        int life = frostTicks();
        for (int s = -half; s <= half; s++) {
            for (int h = 0; h < 3; h++) {
                net.minecraft.class_2338 p = net.minecraft.class_2338.method_49637(
                        base.field_1352 + side.field_1352 * s, base.field_1351 + h, base.field_1350 + side.field_1350 * s);
                // Ice only goes into air, so the wall has gaps where terrain is in the way.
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
        // The default bolt_power 1 gives 2 bolts of 12 damage × talentMult.
        double dmg = (9.0 + 3.0 * ownerPower("bolt_power", 1.0)) * talentMult(rider);
        double spread = 4.0;   // up to ~4 blocks around the strike point
        for (int i = 0; i < bolts; i++) {
            // First strike lands dead-center (primary target); extras scatter in a ring.
            class_243 spot = hit;
            if (i > 0) {
                // Evenly spaced by index with up to 0.6 rad of jitter, 1.6 to 4 blocks out.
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
                // Reset after each strike so overlapping bolts of the same cast each deal damage.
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
        // storm_power 0 gives 3 hops of 5 damage; storm_power 3.5 reaches the cap of 10.
        for (int hops = 0; hops < fixedHops; hops++) {
            class_1309 next = null;
            double bestD = 1e9;
            // The first hop searches 10 blocks around the pet, later hops 8 around the last
            // target; the hit set stops the chain from doubling back.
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
        // False when nothing was hit, so no cooldown is spent.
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
        // At zero the first uncued burst fires on the next tick. After each burst, 12 calls are
        // skipped and the 13th fires.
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
            // Cued bursts count from the cast start, not from the previous burst.
            if (field_6012 - cometStart < cometCues[burst]) return;
        } else if (cometDelay-- > 0) return;
        class_1657 rider = cometRider != null ? cometRider
                : (method_5642() instanceof class_1657 own ? own : null);
        // With no rider left, the rest of the salvo is dropped.
        if (rider == null) { cometsLeft = 0; return; }
        class_243 look = rider.method_5720();
        SummonEntity c = SummonEntity.spawn(sl, "comet", rider,
                mouthPos().method_1019(look.method_1021(1.0)),
                look.method_1021(1.2), 60,
                AstraelTalents.cometPower(rider.method_5667(), sl, method_19538()) * talentMult(rider), 0, 1);
        // Supernova signature: the final comet of the salvo is the supernova blast.
        TalentStats sst = ownerStats();
        // Only the salvo's last comet can become the supernova, and only with that signature.
        if (c != null && cometsLeft == 1 && sst != null
                && sst.signatures.contains("astrael_supernova"))
            c.supernova();
        FxPacket.play(sl, "astrael_cast", mouthPos(), look, 0, 1.0);
        sl.method_43128(null, method_23317(), method_23318(), method_23321(),
                net.minecraft.class_3417.field_15013, net.minecraft.class_3419.field_15248, 0.8f, 1.4f);
        triggerCombat(COMBAT_ATTACK, ATTACK_TICKS);
        cometsLeft--;
        cometDelay = 12;
    }

    // ===== Summon-allies helpers =====

    /** Summon `count` mobs of the given type in a ring beside the wolf; they fight for its owner
     *  and vanish after `lifeTicks`. Returns true if at least one was called. `tune` adjusts
     *  each for the kit's flavour. */
    private boolean summonAllies(net.minecraft.class_1299<? extends net.minecraft.class_1308> type, int count, int lifeTicks,
                                 java.util.function.Consumer<net.minecraft.class_1308> tune) {
        if (!(method_37908() instanceof class_3218 sl)) return false;
        dismissAllies();   // one set of calls at a time
        for (int i = 0; i < count; i++) {
            // A type that fails to create an entity is skipped; the ring keeps its spacing.
            net.minecraft.class_1308 mob = type.method_5883(sl);
            if (mob == null) continue;
            // A short ring around the wolf.
            double ang = (Math.PI * 2) * i / count + method_36454() * 0.017453292f;
            class_243 at = method_19538().method_1031(Math.cos(ang) * 1.6, 0, Math.sin(ang) * 1.6);
            mob.method_5808(at.field_1352, at.field_1351, at.field_1350, method_36454(), 0);
            mob.method_5971();
            if (tune != null) tune.accept(mob);
            if (sl.method_8649(mob)) {
                // Tracked by UUID; tickAllies drops any that can no longer be found.
                allies.add(mob.method_5667());
                sl.method_14199(net.minecraft.class_2398.field_11203, at.field_1352, at.field_1351 + 0.6, at.field_1350, 12, 0.3, 0.3, 0.3, 0.02);
            }
        }
        // alliesEnd is only set when at least one ally spawned.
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
            // Gone or dead allies leave the set.
            if (!(e instanceof net.minecraft.class_1308 mob) || !mob.method_5805()) { it.remove(); continue; }
            // Retargets only when the target differs, so an ally already on it is not reset.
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
            // The owner's candidates must be within 32 blocks of the owner (compared squared).
            if (t != null && t.method_5805() && t.method_5858(owner) < 32 * 32) return t;
            t = owner.method_6065();
            if (t != null && t.method_5805() && t.method_5858(owner) < 32 * 32) return t;
        }
        class_1309 nearest = null;
        // Fallback: the nearest class_1588 within 20 blocks of the pet.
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
                // Half the companion's max health, at least 20, and half its attack, at least 3.
                double hp = Math.max(20.0, method_6063() * 0.5), dmg = Math.max(3.0, method_26825(net.minecraft.class_5134.field_23721) * 0.5);
                fox.method_5996(net.minecraft.class_5134.field_23716).method_6192(hp);
                fox.method_5996(net.minecraft.class_5134.field_23721).method_6192(dmg);
                fox.method_5996(net.minecraft.class_5134.field_23724).method_6192(6.0);
                // Healed to full after max health is raised, so the fox starts at its new maximum.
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
        // Counted after the decrement, so waves fire at 48, 36, 24, 12 and 0: five waves per cast.
        if (tentacleLeft % 12 != 0) return;   // one wave every 12 ticks
        // venom_power 0 gives 4 damage per arm.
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
        // The block below lasts 220 ticks, 20 longer than the one placed on top. If it cannot be
        // placed, nothing is placed and the power fails.
        if (!com.evbeno.recraftpets.world.TempBlocks.place(sl, ground.method_10074(),
                net.minecraft.class_2246.field_10114.method_9564(), 220)) return false;
        com.evbeno.recraftpets.world.TempBlocks.place(sl, ground,
                net.minecraft.class_2246.field_22089.method_9564(), BEACON_TICKS);
        beaconAt = ground;
        beaconEnd = field_6012 + BEACON_TICKS;
        com.evbeno.recraftpets.network.FxPacket.play(sl, "wisp_beacon", new class_243(ground.method_10263() + 0.5, ground.method_10264(), ground.method_10260() + 0.5), null, 0, 1.0);
        sl.method_43128(null, ground.method_10263(), ground.method_10264(), ground.method_10260(),
                net.minecraft.class_3417.field_23060, net.minecraft.class_3419.field_15248, 1.0f, 0.7f);
        return true;
    }

    /** Soul beacon: while active, every 10 ticks heal players inside 6 blocks and damage
     *  valid targets inside 6, credited to the owner. */
    private void tickSoulBeacon() {
        if (beaconAt == null || !(method_37908() instanceof class_3218 sl)) return;
        if (field_6012 >= beaconEnd) { beaconAt = null; return; }
        // Twenty pulses over the 200-tick life.
        if (field_6012 % 10 != 0) return;
        double r = 6.0;
        // The default soul_power 1 gives 2 damage per pulse.
        double dmg = 2.0 * ownerPower("soul_power", 1.0);
        class_243 at = new class_243(beaconAt.method_10263() + 0.5, beaconAt.method_10264() + 0.5, beaconAt.method_10260() + 0.5);
        net.minecraft.class_238 box = new net.minecraft.class_238(at, at).method_1014(r);
        for (class_1657 p : sl.method_18467(class_1657.class, box)) {
            if (p.method_5707(at) > r * r) continue;
            // Only players who are hurt are healed, so full-health players are skipped.
            if (p.method_6032() < p.method_6063()) p.method_6025(2.0f);   // +1♥ when not at full health
        }
        for (class_1309 mob : sl.method_8390(class_1309.class, box, this::isValidTarget)) {
            if (mob.method_5707(at) > r * r) continue;
            // beaconOwner returns null when the owner is not in this level.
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
        gatlingLeft = GATLING_MAX_TICKS;
        gatlingArmed = true;
        gatlingRider = rider;
        sl.method_43128(null, method_23317(), method_23318(), method_23321(),
                net.minecraft.class_3417.field_15095, net.minecraft.class_3419.field_15248, 1.0f, 1.4f);
        return true;
    }

	/**
	 * Stops the gatling; starts the cooldown.
	 */
	private void stopGatling() {
		// Guards against arming the cooldown twice when both the stop key and the run-out end the
		// launcher.
		if (!gatlingArmed)
			return;
		gatlingArmed = false;
		gatlingLeft = 0;
		gatlingRider = null;
		armCooldown(method_5642() instanceof net.minecraft.class_1657 m ? m : null,
				1);
	}

	/**
	 * Gatling: fires bursts while the rider stays mounted, then runs out and
	 * ENDS the spell with the cooldown.
	 */
	private void tickGatling() {
		if (gatlingLeft <= 0)
			return;
		if (!(method_37908() instanceof net.minecraft.class_3218 sl))
			return;
		net.minecraft.class_1657 rider = gatlingRider != null ? gatlingRider
				: method_5642() instanceof net.minecraft.class_1657 m ? m : null;
		// Stops as soon as the captured rider no longer controls the pet.
		if (rider == null || method_5642() != rider) {
			stopGatling();
			return;
		}
		// Decremented before firing: 99 firing ticks of 3 shots each, 297 projectiles in all.
		if (--gatlingLeft <= 0) {
			stopGatling();
			return;
		}
		net.minecraft.class_243 d = rider.method_5720().method_1029();
		net.minecraft.class_243 from = muzzlePoint(d);
		for (int k = 0; k < GATLING_PER_TICK; k++) {
			// Each component is jittered by up to ±0.08 before renormalising.
			net.minecraft.class_243 dd = d
					.method_1031((sl.field_9229.method_43058() - 0.5) * 0.16,
							(sl.field_9229.method_43058() - 0.5) * 0.16,
							(sl.field_9229.method_43058() - 0.5) * 0.16)
					.method_1029();
			net.minecraft.class_1680 ball = new net.minecraft.class_1680(sl, this);
			// Launched from the muzzle point, so shots start outside the pet's and the rider's
			// boxes.
			ball.method_5814(from.field_1352, from.field_1351, from.field_1350);
			ball.method_18799(dd.method_1021(1.6));
			ball.method_16940(new net.minecraft.class_1799(net.minecraft.class_1802.field_8777));
			sl.method_8649(ball);
		}
		if (gatlingLeft % 3 == 0)
			com.evbeno.recraftpets.network.FxPacket.play(sl, "mochi_gatling", from, d, 0, 1.0);
		if (gatlingLeft % 6 == 0)
			sl.method_43128(null, method_23317(), method_23318(), method_23321(),
					net.minecraft.class_3417.field_15148, net.minecraft.class_3419.field_15248, 0.6f, 1.7f);
	}

	/**
	 * Champi : tire un projectile dans la direction du regard.
	 */
	private boolean mushroomShot(net.minecraft.class_1657 rider) {
		if (!(method_37908() instanceof net.minecraft.class_3218 sl))
			return false;
		net.minecraft.class_243 d = (rider != null ? rider : this).method_5720().method_1029();
		net.minecraft.class_243 from = muzzlePoint(d);
		net.minecraft.class_1680 ball = new net.minecraft.class_1680(sl, this);
		ball.method_5814(from.field_1352, from.field_1351, from.field_1350);
		ball.method_18799(d.method_1021(1.3));
		ball.method_16940(new net.minecraft.class_1799(net.minecraft.class_1802.field_17517));
		sl.method_8649(ball);
		com.evbeno.recraftpets.network.FxPacket.play(sl, "champi_shot", from, d, 0, 1.0);
		sl.method_43128(null, method_23317(), method_23318(), method_23321(),
				net.minecraft.class_3417.field_21903, net.minecraft.class_3419.field_15248, 1.0f, 1.3f);
		return true;
	}

	/**
	 * Bonus de rayon des spores, selon la puissance du propriétaire.
	 */
	double sporeBonus() {
		return ownerPower("spore_radius", 0.0);
	}

	/**
	 * Polymorphe les créatures éligibles proches (3 s + swarm_power, 5 s max).
	 */
	private boolean polymorph(net.minecraft.class_1657 rider) {
		if (!(method_37908() instanceof net.minecraft.class_3218 sl))
			return false;
		// swarm_power 1 gives 80 ticks; the cap is 100.
		int ticks = (int) Math.round(20.0 * Math.min(5.0, 3.0 + ownerPower("swarm_power", 0.0)));
		com.evbeno.recraftpets.network.FxPacket.play(sl, "monarch_polymorph", method_19538(), null, 0, 1.0);
		for (net.minecraft.class_1309 v : livingAround(6.0)) {
			if (!com.evbeno.recraftpets.world.Polymorph.eligible(v))
				continue;
			com.evbeno.recraftpets.world.Polymorph.cast(sl, v, ticks);
		}
		return true;
	}

	/**
	 * Talent multiplier from the rider's ascension rank for this pet; 1.0 when
	 * the rider is not a server player.
	 */
	private double talentMult(net.minecraft.class_1657 rider) {
		if (rider instanceof net.minecraft.class_3222 sp) {
			var prf = com.evbeno.recraftpets.data.PetProfileStore.getOrLoad(sp.method_5667(),
					sp.method_7334().getName());
			return com.evbeno.recraftpets.progression.Ascension.talentMultiplier(
					prf.getAscensionRank(getPetId()));
		}
		return 1.0;
	}

	/**
	 * Mount special: AoE damage + knockback around the pet, with a ring,
	 * particles and sound in the pet's accent color.
	 */
	private boolean mountSurge(net.minecraft.class_1657 rider) {
		if (!(method_37908() instanceof net.minecraft.class_3218 sl))
			return false;
		double r = 4.5;
		// Only class_1588 instances within a true 4.5-block sphere are hit, unlike the broader
		// livingAround target filter.
		java.util.List<net.minecraft.class_1588> targets = sl.method_8390(net.minecraft.class_1588.class,
				method_5829().method_1014(r), m -> m.method_5805() && m.method_5858(this) <= r * r);
		float dmg = (float) method_26825(net.minecraft.class_5134.field_23721);
		for (net.minecraft.class_1588 t : targets) {
			t.method_5643(sl.method_48963().method_48815(this, rider), dmg);
			t.method_6005(0.7, method_23317() - t.method_23317(),
					method_23321() - t.method_23321());
		}
		// Feedback tinted with the pet's accent color.
		int ac = mountAccent();
		double ty = method_23318() + 0.4;
		sl.method_14199(part(com.evbeno.recraftpets.registry.ModParticles.SHOCKRING.get(), ac,
				(float) (r * 0.9)), method_23317(), ty + 0.2, method_23321(),
				1, 0, 0, 0, 0);
		sl.method_14199(foxfire(ac, 1.2f), method_23317(), ty + 0.4, method_23321(),
				16, r * 0.4, 0.3, r * 0.4, 0.02);
		sl.method_43128(null, method_23317(), method_23318(), method_23321(),
				net.minecraft.class_3417.field_14858, net.minecraft.class_3419.field_15248, 0.9f, 1.3f);
		triggerCombat(COMBAT_ATTACK, ATTACK_TICKS);
		return true;
	}

	/** Accent color per pet, for mount ability effects. */
	private int mountAccent() {
		return switch (getPetId()) {
			case "wyrmling" -> 0xFF7A2E;
			case "griffon" -> 0xE8F0FF;
			case "rexy" -> 0xFFD76A;
			case "nimbus" -> 0x9FE8FF;
			case "givre" -> 0x8CD2F0;
			case "medusa" -> 0xBEFFD6;
			case "cerf" -> 0xFFE9A8;
			case "astrael" -> 0xFFFADE;
			case "chroma" -> 0xFFFFFF;
			case "papillon_monarque" -> 0xFFC0E0;
			case "mochi" -> 0xFFD0E0;
			case "champi" -> 0xB0FFD2;
			case "galet" -> 0xC8C8C8;
			case "plumette" -> 0xD6FAFF;
			default -> 0xFFA850;
		};
	}

	/**
	 * Short horizontal dash along the rider's look direction, with a 2 s
	 * cooldown.
	 */
	public void startMountDash(net.minecraft.class_1657 rider) {
		if (rider == null || dashTicks > 0 || field_6012 < dashCd)
			return;
		net.minecraft.class_243 f = rider.method_5720();
		// The horizontal part is normalised, so a steep look still dashes at the full 1.15. A look
		// straight up or down leaves a near-zero dash vector.
		double len = Math.sqrt(f.field_1352 * f.field_1352 + f.field_1350 * f.field_1350);
		if (len < 0.0001)
			len = 1.0;
		double sp = 1.15;
		dashVec = new net.minecraft.class_243(f.field_1352 / len * sp, 0, f.field_1350 / len * sp);
		dashFull = false;
		dashHitIds.clear();
		dashTicks = 6; // ~0.3 s
		dashCd = field_6012 + 40; // 2 s cooldown
		field_6037 = true;
	}

	/**
	 * Plumette: grapple = quick dash along the full look direction,
	 * 8 ticks, 45-tick cooldown.
	 */
	public void startGrapple(net.minecraft.class_1657 rider) {
		if (rider == null || dashTicks > 0 || field_6012 < dashCd)
			return;
		net.minecraft.class_243 look = rider.method_5720();
		double sp = 1.4;
		// The full look, vertical part included, so looking up pulls the pet upward; dashFull
		// makes method_49481 follow it.
		dashVec = look.method_1029().method_1021(sp);
		dashFull = true;
		dashTicks = 8;
		dashCd = field_6012 + 45;
		field_6037 = true;
	}

	/**
	 * Client side of the mount ability (index 0): bounce, grapple or dash.
	 */
	public void clientMountAbility(net.minecraft.class_1657 rider, int which) {
		// Only slot 0 moves the pet here. The client's own copy of the dash or bounce state then
		// drives method_49481 locally.
		if (!isRideableNow() || method_5642() != rider || which != 0)
			return;
		String id = getPetId();
		if ("mochi".equals(id))
			startBounce(rider);
		else if ("plumette".equals(id))
			startGrapple(rider);
		else if (usesGenericDash(id))
			startMountDash(rider);
	}

	/** Pets using the common short dash. */
	public static boolean usesGenericDash(String id) {
		return switch (id) {
			case "kitsune", "cerf" -> true;
			default -> false;
		};
	}

	/** Channeled V ability (Mochi). */
	public static boolean channeledV(String id) {
		return "mochi".equals(id);
	}

	/** Channeled R ability (Wyrmling, Givre, Wisp, Medusa, Chroma). */
	public static boolean channeledR(String id) {
		return switch (id) {
			case "wyrmling", "givre", "wisp", "medusa", "chroma" -> true;
			default -> false;
		};
	}

	public boolean isDashing() {
		return dashTicks > 0;
	}

	/** Tinted foxfire particle. */
	private static com.evbeno.recraftpets.particle.TintedParticleOptions foxfire(int c, float s) {
		return com.evbeno.recraftpets.particle.TintedParticleOptions
				.of(com.evbeno.recraftpets.registry.ModParticles.FOXFIRE.get(), c, s);
	}

	private static com.evbeno.recraftpets.particle.TintedParticleOptions part(
			net.minecraft.class_2396<com.evbeno.recraftpets.particle.TintedParticleOptions> t, int c, float s) {
		return com.evbeno.recraftpets.particle.TintedParticleOptions.of(t, c, s);
	}

	/**
	 * Mounted dash: damages and knocks back hostile mobs along its path, with
	 * a cast effect.
	 */
	private boolean mountDash(net.minecraft.class_1657 rider) {
		// Kitsune: remember the position/yaw BEFORE the dash.
		net.minecraft.class_243 from = method_19538();
		float yaw = method_36454();
		startMountDash(rider);
		if (!(method_37908() instanceof net.minecraft.class_3218 sl))
			return true;
		net.minecraft.class_243 look = rider.method_5720();
		double len = 5.0;
		// The box runs 5 blocks along the look and 0.5 up, grown by 0.8.
		net.minecraft.class_238 box = method_5829().method_1012(look.field_1352 * len, 0.5, look.field_1350 * len)
				.method_1014(0.8);

		// Hit hostile mobs along the dash path.
		float sdm = (float) method_26825(net.minecraft.class_5134.field_23721);
		for (net.minecraft.class_1588 m : sl.method_8390(net.minecraft.class_1588.class, box,
				m -> m.method_5805())) {
			m.method_5643(sl.method_48963().method_48815(this, rider), sdm);
			m.method_6005(0.5, -look.field_1352, -look.field_1350);
		}

		// Kitsune: cast effect and dash talents.
		double py = method_23318() + method_17682() * 0.45;
		if ("kitsune".equals(getPetId())) {
			com.evbeno.recraftpets.network.FxPacket.play(sl, "kitsune_dash_cast",
					new net.minecraft.class_243(method_23317(), py, method_23321()),
					look, 0, 1.0);
			com.evbeno.recraftpets.talent.KitsuneTalents.onDash(rider, from, yaw);
		} else {
			sl.method_14199(foxfire(mountAccent(), 1.3f), // pet accent color
					method_23317(), py, method_23321(), 26, 0.35, 0.3, 0.35, 0.02);
		}
		return true;
	}

	/**
	 * Mount special — shock wave.
	 * AoE damage + knockback on nearby hostile mobs.
	 */
	private boolean mountNova(net.minecraft.class_1657 rider) {
		if (!(method_37908() instanceof net.minecraft.class_3218 sl))
			return false;
		double r = 4.5;
		java.util.List<net.minecraft.class_1588> targets = sl.method_8390(net.minecraft.class_1588.class,
				method_5829().method_1014(r), m -> m.method_5805() && m.method_5858(this) <= r * r);
		float dmg = (float) method_26825(net.minecraft.class_5134.field_23721);
		for (net.minecraft.class_1588 t : targets) {
			t.method_5643(sl.method_48963().method_48815(this, rider), dmg);
			t.method_6005(0.6, method_23317() - t.method_23317(), method_23321() - t.method_23321());
		}
		double ty = method_23318() + 0.4;
		sl.method_14199(part(com.evbeno.recraftpets.registry.ModParticles.SHOCKRING.get(), 0xFFA850,
				(float) (r * 0.9)), method_23317(), ty + 0.2, method_23321(),
				1, 0, 0, 0, 0);
		sl.method_14199(foxfire(0xFFCE80, 1.2f), method_23317(), ty + 0.4, method_23321(),
				16, r * 0.4, 0.3, r * 0.4, 0.02);
		sl.method_43128(null, method_23317(), method_23318(), method_23321(),
				net.minecraft.class_3417.field_14858, net.minecraft.class_3419.field_15248, 0.9f, 1.5f);
		triggerCombat(COMBAT_ATTACK, ATTACK_TICKS);
		return true;
	}

	@Override
	public void method_6078(net.minecraft.class_1282 source) {
		if (!method_37908().field_9236) {
			// COMBAT is cleared so no combat clip remains on the synced state during death.
			field_6011.method_12778(COMBAT, COMBAT_NONE);
			com.evbeno.recraftpets.pet.CompanionManager.onCompanionDeath(this);
			dismissAllies();
			// The stomach is emptied before the superclass death handling runs.
			if (method_37908() instanceof net.minecraft.class_3218 sl)
				spitAll(sl);
		}
		super.method_6078(source);
	}

	@Override
	public void method_5650(net.minecraft.class_1297.class_5529 reason) {
		if (!method_37908().field_9236)
			dismissAllies();
		// Removed for good: everything in the stomach is spat out.
		if (reason.method_31486() && method_37908() instanceof net.minecraft.class_3218 sl)
			spitAll(sl);
		super.method_5650(reason);
	}

	@Override
	public boolean method_5753() {
		// Wyrmling is fire immune.
		return "wyrmling".equals(getPetId()) || super.method_5753();
	}

	@Override
	public boolean method_6121(net.minecraft.class_1297 target) {
		// Attack animation on every melee hit, whatever its source.
		triggerCombat(COMBAT_ATTACK, ATTACK_TICKS);
		return super.method_6121(target);
	}

	@Override
	public boolean method_5643(net.minecraft.class_1282 source, float amount) {
		net.minecraft.class_1297 attacker = source.method_5529();
		// A player who owns or currently rides the pet deals no damage at all, whatever the
		// source.
		if (attacker instanceof net.minecraft.class_1657 p && (method_6171(p) || method_5626(p)))
			return false; // no damage from the owner or a rider
		boolean hit = super.method_5643(source, amount);
		// The hurt state is set only for hits that landed while the pet is still alive.
		if (hit && !method_37908().field_9236 && method_5805()) {
			triggerCombat(COMBAT_HURT, HURT_TICKS);
		}
		return hit;
	}

	@Override
	public void method_5980(@Nullable class_1309 target) {
		// Alert only when a target is acquired while there was none.
		net.minecraft.class_1309 was = method_5968();
		super.method_5980(target);
		if (target != null && was == null && !method_37908().field_9236) {
			triggerCombat(COMBAT_AGGRO, AGGRO_TICKS);
		}
	}

	/**
	 * Order to eat — eating animation (driven server → synchronized clients).
	 */
	public void playEat() {
		if (!method_37908().field_9236)
			triggerCombat(COMBAT_EAT, EAT_TICKS); // bites
	}

	/**
	 * Applies the combat stats (HP/attack) from the progression config, scaled
	 * by ascension and the pet's own multipliers.
	 */
	public void applyCombatStats(int stage, int level) {
		var cfg = com.evbeno.recraftpets.config.ProgressionConfig.get();
		// Ascension multiplies HP/DMG, plus the pet's tuning (def.hpMul/dmgMul).
		var def = com.evbeno.recraftpets.pet.PetCatalog.get(getPetId());
		double am = com.evbeno.recraftpets.progression.Ascension.talentMultiplier(getAscension());
		double hpMul = def != null ? def.hpMul : 1.0;
		double dMul = def != null ? def.dmgMul : 1.0;
		// Example: config health 40, ascension multiplier 1.2 and hpMul 1.5 give a maximum of 72.
		double hp = cfg.companionHealth(stage, level) * am * hpMul;
		double dmg = cfg.companionDamage(stage, level) * am * dMul;
		var hpA = method_5996(net.minecraft.class_5134.field_23716);
		var atk = method_5996(net.minecraft.class_5134.field_23721);
		if (hpA != null)
			hpA.method_6192(hp);
		if (atk != null)
			atk.method_6192(dmg);
		// Current health never exceeds the new maximum.
		if (method_6032() > hp)
			method_6033((float) hp); // clamp current health to the new max
	}

	/**
	 * Sets the synced COMBAT state for some ticks. An attack (state 1) also
	 * increments HIT_SEQ, so clients can time their impact effects to it.
	 */
	private void triggerCombat(int state, int ticks) {
		// ne pas écraser une attaque en cours par une blessure/alerte/repas.
		if (field_6011.method_12789(COMBAT) == COMBAT_ATTACK && state != COMBAT_ATTACK && combatTicks > 0)
			return;
		field_6011.method_12778(COMBAT, state);
		// Re-triggering an attack writes the same COMBAT value, which on its own would not tell
		// clients a new swing began. The counter bump does, and both animation layers restart
		// their clip when they see it change.
		if (state == COMBAT_ATTACK)
			field_6011.method_12778(HIT_SEQ, field_6011.method_12789(HIT_SEQ) + 1);
		// une attaque dure au moins la longueur de son clip.
		if (state == COMBAT_ATTACK)
			ticks = Math.max(ticks, attackWindowTicks());
		// Minimum 1 tick — otherwise the state would never be cleared.
		combatTicks = Math.max(1, ticks);
		// Sounds; the attack sound follows the animation cues.
		switch (state) {
			// The attack sound is scheduled from the clip's hit cue, so it plays when the blow
			// lands rather than at the start of the swing.
			case COMBAT_ATTACK -> cueSound("attack", "hit");
			case COMBAT_HURT -> playPetSound("hurt", 0f);
			case COMBAT_AGGRO -> playPetSound("alert", 0f);
			case COMBAT_EAT -> playPetSound("eat", 0f);
			default -> {
			}
		}
	}

	private int attackWindowTicks() {
		ModelManifests.Manifest m = ModelManifests.get(modelName());
		PetDef def = PetCatalog.get(getPetId());
		ModelManifests.Animation clipAnim = m == null ? null : m.animation(anim(def == null ? null : def.attackAnimation, "attack"));
		// The clip length is rounded up to whole ticks: a 0.55 s clip gives 11, so the window is
		// 15. Without a manifest clip the window is 10 + 4 = 14, which still exceeds ATTACK_TICKS.
		int clip = clipAnim != null ? (int) Math.ceil(clipAnim.length * 20.0) : 10;
		return clip + 4; // durée du clip + 4 ticks de marge
	}

	private String modelName() {
		PetDef def = PetCatalog.get(getPetId());
		return PetProgression.stageView(def, getStage()).model();
	}

	private void cueSound(String animation, String sound) {
		if (method_37908().field_9236)
			return;
		ModelManifests.Manifest m = ModelManifests.get(modelName());
		if (m == null)
			return;
		// A negative value means the clip declares no cue of that name, and nothing is played.
		int at = m.cueTicks(animation, sound);
		if (at < 0)
			return; // aucun cue : pas de son
		// A cue at tick 0 plays at once instead of spending a tick in the queue.
		if (at == 0) {
			playPetSound(sound, 0f);
		} else {
			// sons déclenchés en différé par tickPendingSounds().
			pendingNames.add(sound);
			// Stores the delay and the index of the name just appended. The index stays valid
			// because pendingNames is only cleared once the queue is empty.
			pendingSounds.add(new int[] { at, pendingNames.size() - 1 });
		}
	}

	/**
	 * Server side: decrement the pending sounds; emit when they reach 0.
	 * Called during the main tick.
	 */
	private void tickPendingSounds() {
		if (pendingSounds.isEmpty())
			return;
		// Only the entries present at the start are handled. Re-queued ones wait for the next
		// call, so each entry loses exactly one tick per call.
		int n = pendingSounds.size();
		for (int i = 0; i < n; i++) {
			int[] p = pendingSounds.poll();
			if (p == null)
				break;
			// A cue at tick 6 plays on the sixth call after it was queued.
			if (--p[0] <= 0)
				playPetSound(pendingNames.get(p[1]), 0f);
			else
				pendingSounds.add(p);
		}
		// Queue entries point into pendingNames by position, so the list may only be emptied when
		// no entry is left.
		if (pendingSounds.isEmpty())
			pendingNames.clear();
	}

	/**
	 * Emits a pet SOUND at its position: the pet's mod voice, else its per-pet
	 * sound, else the generic mod sound of that name (not in vanilla-only
	 * mode). Pitch follows the pet stage.
	 */
	public void playPetSound(String key, float pitch) {
		if (method_37908().field_9236)
			return;
		net.minecraft.class_3414 ev = com.evbeno.recraftpets.sound.PetSounds.modVoice(getPetId(), key);
		if (ev == null)
			ev = com.evbeno.recraftpets.sound.PetSounds.forPet(getPetId(), key);
		if (ev == null) {
			if (com.evbeno.recraftpets.sound.PetSounds.vanillaOnly())
				return; // pas de son de remplacement générique
			com.evbeno.recraftpets.platform.DeferredHolder<net.minecraft.class_3414, net.minecraft.class_3414> h = ModSounds
					.byName(key);
			if (h == null)
				return;
			ev = h.get();
		}
		playAt(ev, pitch);
	}

	private void playAt(net.minecraft.class_3414 ev, float pitch) {
		playAt(ev, pitch, 1f);
	}

	private void playAt(net.minecraft.class_3414 ev, float pitch, float volume) {
		if (volume <= 0.001f)
			return;
		float p = ModSounds.pitchForStage(getStage()) + pitch;
		method_37908().method_43128(null, method_23317(), method_23318(),
				method_23321(), ev, net.minecraft.class_3419.field_15254,
				volume, Math.max(0.5f, p));
	}

	/**
	 * Joue le son d'une abilité du pet (son du mod, sinon celui de l'espèce),
	 * au volume défini pour cette abilité.
	 */
	private void playAbilitySound(String key) {
		if (method_37908().field_9236)
			return;
		net.minecraft.class_3414 ev = com.evbeno.recraftpets.sound.PetSounds.modAbility(getPetId(), key);
		if (ev == null)
			ev = com.evbeno.recraftpets.sound.PetSounds.forAbility(getPetId(), key);
		if (ev != null)
			playAt(ev, 0f, com.evbeno.recraftpets.sound.PetSounds.abilityVolume(getPetId(), key));
	}

	@Override
	public void method_6007() {
		// Server: a pet without a valid, known id despawns.
		if (!method_37908().field_9236) {
			String sid = getPetId();
			// Runs before the superclass tick, so an entity with no known id never ticks further.
			if (sid == null || sid.isBlank() || com.evbeno.recraftpets.pet.PetCatalog.get(sid) == null) {
				method_31472();
				return;
			}
		}
		super.method_6007();

		if (!method_37908().field_9236)
			tickStomachGuard();
		// The client runs only visual state and returns; everything below is server-only.
		if (method_37908().field_9236) {
			// Client : âge du cast de l'abilité channelée en cours.
			if (channelKindClient() >= 0)
				channelAge++;
			else
				channelAge = 0;
			tickChannelEnd();
			breathStreamTick();
			tickFlight();
			tickBallRoll();
			ShinySparkle.tick(this, isShinyPet()); // scintillement esthétique
			return;
		}
		// COMBAT returns to none on the tick combatTicks reaches zero.
		if (combatTicks > 0 && --combatTicks == 0)
			field_6011.method_12778(COMBAT, COMBAT_NONE);
		tickPendingSounds();
		tickFleeing();
		tickMaw();

		if (specialTicks > 0) {
			if (--specialTicks == 0) {
				specialClip = null;
				field_6011.method_12778(SPECIAL, "");
			}
		}

		// Dans l'eau (hors monture) : vitesse verticale inchangée, vitesse
		// horizontale ajustée pour la nage.
		if (method_5799() && !method_5782()) {
			net.minecraft.class_243 v = method_18798();
			net.minecraft.class_243 h = swimHorizontal(v);
			method_18800(h.field_1352, v.field_1351, h.field_1350);
		}

		tickComets();
		tickAllies();
		tickGatling();
		tickTentacles();
		tickSoulBeacon();
		if (mountAttackLock > 0)
			mountAttackLock--;
		// A queued bite is replayed on the same tick the lock reaches zero.
		if (mountAttackLock == 0 && mountBiteQueued) {
			mountBiteQueued = false;
			if (method_5642() instanceof net.minecraft.class_1657 rider)
				tryMountBite(rider);
		}
		// Fin de canalisage si plus monté.
		if (breathing && !(method_5642() instanceof net.minecraft.class_1657))
			stopBreath();
		// Ball mode ends once no player rides the pet.
		if (ballTicks > 0 && !(method_5642() instanceof net.minecraft.class_1657))
			stopBall();
		// Plus monté : la proie est relâchée.
		if (mawPrey != null && !(method_5642() instanceof net.minecraft.class_1657))
			clearMaw();
		// Mochi V "Bounce": impact dès le premier contact au sol après l'envol.
		if (bounceArmed) {
			// The slam waits until the pet has been seen off the ground at least once after the
			// launch.
			if (!method_24828())
				bounceAirborne = true;
			else if (bounceAirborne) {
				bounceArmed = false;
				bounceAirborne = false;
				mochiImpact();
			}
		}
		// Flying mount without a player rider: flight off.
		if (isFlyingMount() && !(method_5642() instanceof net.minecraft.class_1657)) {
			// Clears the no-gravity flag, flight mode and dive state once no player controls the
			// mount.
			if (this.method_5740())
				method_5875(false);
			flightMode = false;
			takeoffLift = 0;
			flightSurge = 0;
			resetDiveFlight();
		}

		// Only while no one rides, and only when the owner is in the same level.
		if (!method_5782()) {
			net.minecraft.class_1309 owner = method_35057();
			// Trop loin du propriétaire (plus de 32 blocs) : téléportation
			// auprès de lui.
			if (owner != null && owner.method_37908() == method_37908()
					&& method_5858(owner) > 32 * 32) {
				if (method_24345())
					method_24346(false);
				method_5808(owner.method_23317(), owner.method_23318(),
						owner.method_23321(), method_36454(), method_36455());
				method_5942().method_6340();
				// et abandon de la cible en cours.
				method_5980(null);
			}
		}
	}

	private static boolean notBlank(String s) {
		return s != null && !s.isBlank();
	}

    /**
     * Emit catalog {@link ParticleAnchor}s as ambient particles, every 8 ticks. Each anchor marks a
     * place on the pet; particles circle it (or fall from it) using the anchor's radius and density.
     */
    private void spawnAmbientParticles() {
        if (field_6012 % 8 != 0) return;
        PetDef def = PetCatalog.get(getPetId());
        if (def == null) return;
        List<ParticleAnchor> anchors = PetProgression.particlesFor(def, getStage());
        if (anchors.isEmpty()) return;
        StageView sv = PetProgression.stageView(def, getStage());
        float ws = sv.worldScale() > 0f ? sv.worldScale() : def.worldScale;
        // Anchors are in model units, 16 per block, times the world scale.
        float blockScale = ws / 16f;
        // Scale the particles with the model, but cap them so a large scale can't flood the air.
        float custScale = Math.max(0.25f, Math.min(0.8f, ws * 1.1f));
        // Dust gets its own, smaller cap.
        float dustSize = Math.max(0.25f, Math.min(0.55f, ws * 0.9f));
        double bx = method_23317(), by = method_23318(), bz = method_23321();
        double yaw = Math.toRadians(method_36454());
        double cosYaw = Math.cos(yaw);
        double sinYaw = Math.sin(yaw);
        for (ParticleAnchor a : anchors) {
            double ax = bx + (a.x * cosYaw - a.z * sinYaw) * blockScale;
            double ay = by + a.y * blockScale;
            double az = bz + (a.x * sinYaw + a.z * cosYaw) * blockScale;
            double radius = a.radius * blockScale;
            class_2394 particle = PetEntity.ambientParticleFor(a, dustSize, custScale);
            // Density 15 gives round(2.0) = 2 particles per emission; there is never fewer than 1.
            int count = Math.max(1, Math.round(a.density * 8f / 20f / 3f));
            // Movement trail: while moving, emit particles behind the pet and drift them backward.
            class_243 mv = method_18798();
            double spd = mv.method_37267();
            // While moving, particles are shifted back by 6 × the velocity and drift back at 0.35
            // × it.
            double trail = spd > 0.02 ? 6.0 : 0.0;
            double trailX = spd > 0.02 ? -mv.field_1352 * trail : 0.0;
            double trailZ = spd > 0.02 ? -mv.field_1350 * trail : 0.0;
            double drift = spd > 0.02 ? 0.35 : 0.0;
            double trailVX = spd > 0.02 ? -mv.field_1352 * drift : 0.0;
            double trailVZ = spd > 0.02 ? -mv.field_1350 * drift : 0.0;
            if ("fall".equals(a.plane)) {
                // Scatter puffs around the anchor and let them sink.
                for (int i = 0; i < count; i++) {
                    double ox = (field_5974.method_43058() - 0.5) * 2.0 * radius;
                    double oz = (field_5974.method_43058() - 0.5) * 2.0 * radius;
                    double vy = -0.03;       // slow downward drift
                    method_37908().method_8406(particle, ax + ox + trailX, ay, az + oz + trailZ, trailVX, vy, trailVZ);
                }
            } else {
                boolean vertical = "vertical".equals(a.plane);
                for (int i = 0; i < count; i++) {
                    // The hash modulo 7 adds a per-anchor phase of −6 to 6 rad, so anchors do not
                    // orbit in step.
                    double theta = field_6012 * 0.12 + i * (2 * Math.PI / count) + (a.id != null ? a.id.hashCode() % 7 : 0);
                    double lx, ly, lz;
                    if (vertical) {            // circle in the vertical plane
                        lx = Math.cos(theta) * radius; ly = Math.sin(theta) * radius; lz = 0.0;
                    } else {                   // circle in the horizontal plane
                        lx = Math.cos(theta) * radius; ly = 0.0; lz = Math.sin(theta) * radius;
                    }
                    double rx = lx * cosYaw - lz * sinYaw;
                    double rz = lx * sinYaw + lz * cosYaw;
                    method_37908().method_8406(particle, ax + rx + trailX, ay + ly, az + rz + trailZ, trailVX, 0.01, trailVZ);
                }
            }
        }
    }

    @Override
    @Nullable
    public class_1296 method_5613(class_3218 level, class_1296 partner) {
        return null;   // no breeding
    }

    @Override
    public boolean method_6481(class_1799 stack) {
        return false; // nothing counts as breeding food
    }

    // Size the body from this stage's catalogue hitbox when it has one, else from the registered
    // size; either way scaled by the stage's hitbox multiplier.
    @Override
    public class_4048 method_18377(class_4050 pose) {
        float[] hb = PetProgression.hitboxFor(PetCatalog.get(getPetId()), getStage());
        // Both catalogue dimensions must be positive for them to be used.
        if (hb[0] > 0.0f && hb[1] > 0.0f) {
            return class_4048.method_18384(hb[0], hb[1]).method_18383(hitboxScaleForStage());
        }
        return method_5864().method_18386().method_18383(hitboxScaleForStage());
    }

    /**
     * Hitbox multiplier for the current stage: the stage's own {@code hitboxScale} when set,
     * else the pet's top-level {@code hitboxScale}, else 1.
     */
    private float hitboxScaleForStage() {
        PetDef def = PetCatalog.get(getPetId());
        if (def == null) return 1.0f;
        int idx = getStage();
        // Stage n uses stages[n − 1]. Stage 0 and stages past the list use the pet's own
        // hitboxScale.
        if (idx > 0 && def.stages != null && idx <= def.stages.size()) {
            float hs = def.stages.get(idx - 1).hitboxScale;
            if (hs > 0.0f) return hs;
        }
        return def.hitboxScale > 0.0f ? def.hitboxScale : 1.0f;
    }

    @Override
    public void method_5674(class_2940<?> key) {
        super.method_5674(key);
        if (STAGE.equals(key)) this.method_18382();   // re-resolve the box when the stage flips
    }

    // Also true while a player is the controlling passenger.
    @Override
    public boolean method_6062() {
        return super.method_6062() || (method_5782() && method_5642() instanceof class_1657);
    }

    // Speed up horizontal swimming by 30%, capped at 0.12 blocks per tick.
    private class_243 swimHorizontal(class_243 v) {
        double hs = Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350);
        if (hs < 0.0001) return v;
        // 0.05 becomes 0.065, while 0.1 would become 0.13 and is capped at 0.12. Anything already
        // faster than 0.12 is slowed to 0.12.
        double target = Math.min(hs * 1.3, SWIM_SPEED);
        double k = target / hs;
        return new class_243(v.field_1352 * k, v.field_1351, v.field_1350 * k);
    }

    @Override
    public boolean method_17326() {
        return true;
    }

    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        return false;
    }

    // Not written to the world save on its own.
    @Override
    public boolean method_5662(class_2487 tag) {
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Two layers: main carries death, ball, combat, sitting and locomotion; action overlays
        // casts, channels, run-attacks and step turns.
        controllers.add(new SmoothSpeedController<>(this, "main", MAIN_BLEND_TICKS, this::animController));
        controllers.add(new AnimationController<>(this, "action", 2, this::actionController));
    }

    private PlayState actionController(AnimationState<CompanionEntity> state) {
        PetDef def = PetCatalog.get(this.getPetId());
        StageView sv = PetProgression.stageView(def, this.getStage());
        ModelManifests.Manifest m = ModelManifests.get(this.modelName());

        if (m == null || this.method_29504()) {
            return this.stopAction(state);
        }
        // A rolling ball plays no action clips.
        if (this.isBallMode()) return this.stopAction(state);

        // Special cast — plays on the action layer so the model keeps walking/standing.
        String special = this.field_6011.method_12789(SPECIAL);
        // Priority: special cast, then channel clip, then run-attack, then step; the first match
        // wins. layeredHere must follow the same order.
        if (special != null && !special.isEmpty() && m.hasClip(special)) {
            String want = clip(sv, special);
            state.getController().setAnimationSpeed(specialSpeed(special));
            // Rebuilt only when the clip name changes, so a playing clip is not restarted every
            // frame.
            if (!want.equals(actionKey)) {
                ModelManifests.Animation clip = m.animation(special);
                // Clips authored as looping loop; the rest play once.
                actionAnim = clip != null && clip.loop ? RawAnimation.begin().thenLoop(want)
                        : RawAnimation.begin().then(want, Animation.LoopType.PLAY_ONCE);
                actionKey = want;
            }
            return state.setAndContinue(actionAnim);
        }

        // Channeled cast: its hold clip loops on the action layer while the channel runs.
        int channelKind = this.channelKindClient();
        String chanClip = channelKind < 0 ? null : channelClip(channelKind);
        if (chanClip != null && m.hasClip(chanClip)) {
            String want = clip(sv, chanClip);
            if (!want.equals(actionKey)) {
                actionAnim = RawAnimation.begin().thenLoop(want);
                actionKey = want;
            }
            return state.setAndContinue(actionAnim);
        }

        // Attacking while moving: attack_run plays once per landing on the action layer.
        if (this.field_6011.method_12789(COMBAT) == COMBAT_ATTACK) {
            String layered = this.runAttackLayered(def, sv) ? "attack_run" : null;
            if (layered != null) {
                String want = clip(sv, layered);
                int seq = this.field_6011.method_12789(HIT_SEQ);
                if (!want.equals(actionKey) || seq != actionHitSeq) {
                    // A new landing restarts attack_run even while the same clip is still playing.
                    if (seq != actionHitSeq) state.getController().forceAnimationReset();
                    actionAnim = RawAnimation.begin().then(want, Animation.LoopType.PLAY_ONCE);
                    actionKey = want;
                    actionHitSeq = seq;
                }
                return state.setAndContinue(actionAnim);
            }
        }

        String step = this.stepClip();
        if (step != null && m.hasClip(step)) {
            String want = clip(sv, step);
            if (!want.equals(actionKey)) {
                actionAnim = RawAnimation.begin().thenLoop(want);
                actionKey = want;
            }
            return state.setAndContinue(actionAnim);
        }
        return this.stopAction(state);
    }

    private PlayState stopAction(AnimationState<CompanionEntity> state) {
        // Empty the action layer so the main layer shows through.
        actionKey = null;
        actionAnim = null;
        // The reset lets the next clip on this layer start from its first frame.
        state.getController().forceAnimationReset();
        return PlayState.STOP;
    }

    /** Map a channel's fx kind to its cast clip, or null for an unknown kind. */
    private static String channelClip(int fxKind) {
        return switch (fxKind) {
            case 0, 1 -> "cast_breath";
            case 2 -> "cast_tesla";
            case 3 -> "cast_ray";
            case 4 -> "cast_gaze";
            case 5 -> "cast_comet";
            case 6 -> "cast_ray";
            default -> null;
        };
    }

    private PlayState animController(AnimationState<CompanionEntity> state) {
        PetDef def = PetCatalog.get(this.getPetId());
        StageView sv = PetProgression.stageView(def, this.getStage());
        AnimationController<?> ctrl = state.getController();
        ctrl.transitionLength(MAIN_BLEND_TICKS);
        // Death wins over every other state, including for as long as field_6213 stays above zero.
        if (this.method_29504() || this.field_6213 > 0) {
            ctrl.setAnimationSpeed(1.0);
            return this.playOnce(state, clip(sv, anim(def != null ? def.deathAnimation : null, "death")));
        }

        // Rolling pet: ball mode overrides every other pose and plays `ball`.
        if (this.isBallMode() && hasClipHere("ball")) {
            ctrl.setAnimationSpeed(1.0);
            String want = clip(sv, "ball");
            if (curAnim == null || !want.equals(curAnimKey)) {
                curAnim = RawAnimation.begin().thenLoop(want);
                curAnimKey = want;
            }
            return state.setAndContinue(curAnim);
        }

        // In-air attack: a flier attacking in the air plays attack_air. Otherwise the combat clip
        // plays here unless the action layer already carries it.
        String air = airAttackClip(def, sv);
        // An air attack always plays here. A ground combat clip is skipped when the action layer
        // already carries a cast or a run-attack.
        String combat = air != null ? air
                : layeredHere() ? null
                : this.combatClip(def, sv);
        if (combat != null) {
            ctrl.setAnimationSpeed(1.0);
            if (air != null) ctrl.transitionLength(3);
            int hitSeq = this.field_6011.method_12789(HIT_SEQ);
            // A new landing restarts the clip; clearing curAnimKey forces holdOnce to rebuild it.
            if (this.field_6011.method_12789(COMBAT) == COMBAT_ATTACK && hitSeq != mainHitSeq) {
                ctrl.forceAnimationReset();
                curAnimKey = null;
                mainHitSeq = hitSeq;
            }
            return holdOnce(state, combat);
        }

        // Sitting: play sit_down once, then loop sit.
        boolean seated = this.method_6172() && !this.method_5782();
        if (seated) {
            this.animSeated = true;
            ctrl.setAnimationSpeed(1.0);
            String sitDown = clip(sv, "sit_down");
            String sit = clip(sv, "sit");
            // A fixed key for the two-part sequence, so it is built once per sitting and sit_down
            // is not replayed.
            String key = "SEQ_SIT";
            if (curAnim == null || !key.equals(curAnimKey)) {
                curAnim = RawAnimation.begin().then(sitDown, Animation.LoopType.PLAY_ONCE).thenLoop(sit);
                curAnimKey = key;
            }
            return state.setAndContinue(curAnim);
        }
        // Just stood back up: play stand_up for a fixed number of ticks before locomotion takes over.
        if (this.animSeated) {
            this.animSeated = false;
            // stand_up runs for 12 ticks from the first frame after sitting ends.
            this.standUpEndTick = this.field_6012 + 12;
        }
        if (this.field_6012 < this.standUpEndTick) {
            ctrl.setAnimationSpeed(1.0);
            return this.playOnce(state, clip(sv, "stand_up"));
        }

        float planar = (float) this.method_18798().method_37267();
        // A pet flies whenever it is a flying mount or has a fly animation.
        boolean hasFlight = def != null && ("FLYING".equalsIgnoreCase(def.mountType)
                || notBlank(def.flyAnimation));
        boolean swimming = method_5799() && !hasFlight;

        String anim;
        if (swimming && hasClipHere("swim")) {
            anim = clip(sv, "swim");
            // Swim playback follows horizontal speed: 0.11 plays at 1.0, clamped to 0.6..1.6.
            ctrl.setAnimationSpeed(Math.max(0.6, Math.min(1.6, planar / REFERENCE_SPEED)));
        } else if (!this.method_24828() && hasFlight) {
            anim = anim(def.flyAnimation, "fly");
            String stageAnim = sv.animation();
            String base = FlightClips.base(this.flight, stageAnim, anim);
            // The key combines the stage animation and the base clip, so a change in either
            // rebuilds the flight animation.
            String key = "FLIGHT:" + stageAnim + ":" + base;
            ctrl.setAnimationSpeed(FlightClips.speed(this.flight, stageAnim));
            ctrl.transitionLength(FlightClips.transition(this.flight));
            if (curAnim == null || !key.equals(curAnimKey)) {
                curAnim = FlightClips.raw(stageAnim, base, anim);
                curAnimKey = key;
            }
            return state.setAndContinue(curAnim);
        } else {
            // Only pets using the default walk clip switch to run; a custom walk clip is never
            // replaced.
            boolean grounded = def == null || def.walkAnimation == null || "walk".equals(def.walkAnimation);
            String move;
            if (swimming) {
                move = clip(sv, "walk");
                ctrl.setAnimationSpeed(0.6);
            } else if (planar > 0.01f) {
                boolean running = this.method_5642() instanceof class_1657 p && p.method_5624();
                String moveClip = grounded && (planar > RUN_THRESHOLD || running)
                        ? "run"
                        : def != null && notBlank(def.walkAnimation) ? def.walkAnimation : "walk";
                move = clip(sv, moveClip);
                // Example: a horizontal speed of 0.22 plays at 2.0; the range is 0.4..2.5.
                ctrl.setAnimationSpeed(Math.max(0.4, Math.min(2.5, planar / REFERENCE_SPEED)));
            } else {
                move = sv.idleAnim();
                ctrl.setAnimationSpeed(1.0);
            }
            anim = move;
        }
        if (curAnim == null || !anim.equals(curAnimKey)) {
            curAnim = RawAnimation.begin().thenLoop(anim);
            curAnimKey = anim;
        }
        return state.setAndContinue(curAnim);
    }

    /** True while the action layer carries a special cast, a channeled cast or a run-attack. */
    private boolean layeredHere() {
        ModelManifests.Manifest m = ModelManifests.get(this.modelName());
        if (m == null) return false;
        String special = this.field_6011.method_12789(SPECIAL);
        if (special != null && !special.isEmpty() && m.hasClip(special)) return true;
        int channelKind = this.channelKindClient();
        String chan = channelKind < 0 ? null : channelClip(channelKind);
        if (chan != null && m.hasClip(chan)) return true;
        if (this.field_6011.method_12789(COMBAT) != COMBAT_ATTACK) return false;
        PetDef def = PetCatalog.get(this.getPetId());
        return this.runAttackLayered(def, PetProgression.stageView(def, this.getStage()));
    }

    /** Whether this pet can fly: a flying mount or any def with a fly animation. */
    private static boolean canFlyDef(PetDef d) {
        return d != null && ("FLYING".equalsIgnoreCase(d.mountType) || notBlank(d.flyAnimation));
    }

    /**
     * The in-air attack clip while a flier attacks off the ground and out of water, else null
     * (the ground attack applies).
     */
    private String airAttackClip(PetDef d, StageView sv) {
        if (this.method_24828() || this.method_5799()) return null;
        if (!canFlyDef(d)) return null;
        if (this.field_6011.method_12789(COMBAT) != COMBAT_ATTACK) return null;
        return FlightClips.has(sv.animation(), "attack_air") ? clip(sv, "attack_air") : null;
    }

    /** Whether an attack while moving plays attack_run on the action layer; never for an airborne flier. */
    private boolean runAttackLayered(PetDef d, StageView sv) {
        if (!this.method_24828() && canFlyDef(d)) return false;
        if (this.method_18798().method_37267() <= 0.01) return false;
        ModelManifests.Manifest m = ModelManifests.get(this.modelName());
        // True when the manifest has attack_run, or when FlightClips lists it for the stage
        // animation; either source is enough.
        return m != null && m.hasClip("attack_run") || FlightClips.has(sv.animation(), "attack_run");
    }

    /**
     * Play a declared special clip on the action layer if its manifest has it; otherwise treat it as
     * a plain attack.
     */
    private void triggerSpecial(String clip) {
        ModelManifests.Manifest m = ModelManifests.get(this.modelName());
        if (m != null && m.hasClip(clip)) {
            ModelManifests.Animation entry = m.animation(clip);
            this.specialClip = clip;
            // Let the whole clip play out on the action layer.
            this.specialTicks = entry != null ? Math.max(4, (int) Math.round(entry.length * 20.0)) : 20;
            this.field_6011.method_12778(SPECIAL, clip);
        } else {
            this.triggerCombat(COMBAT_ATTACK, ATTACK_TICKS);
        }
    }

    /**
     * Server side: play a cast clip on the action layer when the model has it, unless a special
     * clip is still running.
     */
    public void playCastClip(String clip) {
        if (this.method_37908().field_9236 || clip == null || clip.isBlank()) return;
        // Never interrupts a running special, including the maw clip pinned for the whole hold.
        if (this.specialTicks > 0) return;
        ModelManifests.Manifest m = ModelManifests.get(this.modelName());
        String anim = (m != null && m.hasClip(clip)) ? clip : null;
        if (anim != null) this.triggerSpecial(anim);
    }

    private String combatClip(PetDef d, StageView sv) {
        return switch (this.field_6011.method_12789(COMBAT)) {
            case COMBAT_ATTACK -> clip(sv, anim(d != null ? d.attackAnimation : null, "attack"));
            case COMBAT_HURT -> clip(sv, anim(d != null ? d.hurtAnimation : null, "hurt"));
            case COMBAT_AGGRO -> clip(sv, anim(d != null ? d.aggroAnimation : null, "aggro"));
            case COMBAT_EAT -> clip(sv, "eat");
            default -> null;
        };
    }

    private static String anim(String override, String fallback) {
        return notBlank(override) ? override : fallback;
    }

    private static String clip(StageView sv, String suffix) {
        return "animation." + sv.animation() + "." + suffix;
    }

    /** Playback speed for a special-cast clip: cast_spit plays at 1.7×, everything else at 1.0. */
    private static double specialSpeed(String clip) {
        return "cast_spit".equals(clip) ? 1.7 : 1.0;
    }

    /** Radius of the rolling ball in blocks: the stage's ball radius (model units, default 8) times the world scale. */
    private double ballRadiusBlocks() {
        PetDef d = PetCatalog.get(this.getPetId());
        // Ball radius defaults to 8 model units; at scale 0.5 that is 0.25 blocks.
        float units = d != null && d.ballRadius != null && this.getStage() < d.ballRadius.length
                ? d.ballRadius[this.getStage()] : 8f;
        float scale = PetProgression.stageView(d, this.getStage()).worldScale();
        if (scale <= 0f) scale = d != null ? d.worldScale : 0.5f;
        // Floored so a degenerate scale/radius can't divide the roll into infinity.
        return Math.max(0.1, units * scale / 16.0);
    }

    /** Per-tick roll integration for ball mode: project this tick's displacement onto the facing
     *  axis and advance by arc-length / radius. Past ±1000 rad, whole turns are removed to keep precision. */
    private void tickBallRoll() {
        this.ballRollO = this.ballRoll;
        if (!this.isBallMode()) {
            this.ballRoll = 0f;
            this.ballRollO = 0f;
            return;
        }
        double yaw = Math.toRadians(this.field_6283);
        // Displacement along the body's facing (−sin, cos); sideways motion does not roll the
        // ball.
        double along = (this.method_23317() - this.field_6014) * -Math.sin(yaw)
                + (this.method_23321() - this.field_5969) * Math.cos(yaw);
        // With a 0.25-block radius, moving 0.25 blocks forward turns the ball 1 radian.
        this.ballRoll += (float) (along / this.ballRadiusBlocks());
        if (Math.abs(this.ballRoll) > 1000f) {
            // Both values shift by the same whole number of turns, so the interpolation between
            // them is unchanged.
            float wrap = 6.2831855F * Math.round(this.ballRoll / 6.283185307179586);
            this.ballRoll -= wrap;
            this.ballRollO -= wrap;
        }
    }

    /** Renderer hook: tumble angle (rad), interpolated between entity ticks. */
    public float ballRoll(float partialTick) {
        return class_3532.method_16439(partialTick, this.ballRollO, this.ballRoll);
    }

    private boolean hasClipHere(String suffix) {
        ModelManifests.Manifest m = ModelManifests.get(this.modelName());
        return m != null && m.hasClip(suffix);
    }

    private PlayState playOnce(AnimationState<CompanionEntity> state, String anim) {
        if (curAnim == null || !anim.equals(curAnimKey)) {
            curAnim = RawAnimation.begin().then(anim, Animation.LoopType.PLAY_ONCE);
            curAnimKey = anim;
        }
        return state.setAndContinue(curAnim);
    }

    /** Play once but freeze on the last keyframe (used for combat clips) instead of stopping. */
    private PlayState holdOnce(AnimationState<CompanionEntity> state, String anim) {
        // The HOLD: prefix keeps a held clip distinct from a looping or play-once clip of the same
        // name.
        String key = "HOLD:" + anim;
        if (curAnim == null || !key.equals(curAnimKey)) {
            curAnim = RawAnimation.begin().then(anim, Animation.LoopType.HOLD_ON_LAST_FRAME);
            curAnimKey = key;
        }
        return state.setAndContinue(curAnim);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public class_1924 method_48926() {
        return super.method_37908();
    }

    /**
     * Turns at most {@link #MAX_TURN} degrees per tick toward the move target and slows down while
     * still facing away from it.
     */
    static final class SmoothTurnMoveControl extends class_1335 {
        private static final float MAX_TURN = 14.0F;
        private static final float MIN_SPEED = 0.35F;

        SmoothTurnMoveControl(class_1308 mob) { super(mob); }

        @Override
        public void method_6240() {
            boolean moving = this.field_6374 == class_1335.class_1336.field_6378;
            float before = this.field_6371.method_36454();
            super.method_6240();
            // Only adjusts turns that super made while in the moving state.
            if (!moving) return;
            float wanted = class_3532.method_15393(this.field_6371.method_36454() - before);
            if (wanted == 0.0F) return;

            float target = before + wanted;
            double dx = this.field_6370 - this.field_6371.method_23317();
            double dz = this.field_6367 - this.field_6371.method_23321();
            // The heading is recomputed toward the move target unless it is within 0.01 blocks
            // (squared 1e-4).
            if (dx * dx + dz * dz > 1.0E-4D) {
                target = before + class_3532.method_15393((float)(class_3532.method_15349(dz, dx) * 57.2957763671875D) - 90f - before);
            }
            // The turn is limited to 14 degrees per tick either way.
            float turn = class_3532.method_15363(class_3532.method_15393(target - before), -MAX_TURN, MAX_TURN);
            float yaw = before + turn;
            this.field_6371.method_36456(yaw);
            this.field_6371.method_5636(yaw);
            float left = Math.abs(class_3532.method_15393(target - yaw));
            // Speed is scaled by the cosine of the angle still to turn, floored at 0.35: 60
            // degrees left gives 0.5, and 90 or more gives 0.35.
            float keep = Math.max(MIN_SPEED, class_3532.method_15362(Math.min(left, 90f) * 0.017453292F));
            this.field_6371.method_6125(this.field_6371.method_6029() * keep);
        }
    }
}
