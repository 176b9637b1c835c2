package com.evbeno.recraftpets.entity;
import com.evbeno.recraftpets.particle.TintedParticleOptions;
import com.evbeno.recraftpets.particle.TintedParticleType;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetProgression;
import com.evbeno.recraftpets.platform.DeferredHolder;
import com.evbeno.recraftpets.progression.DailyService;
import com.evbeno.recraftpets.registry.ModParticles;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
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
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2396;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_7;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class CompanionEntity extends class_1321 implements GeoEntity, PetVisual {

    private static final class_2940<String> PET_ID =
            class_2945.method_12791(CompanionEntity.class, class_2943.field_13326);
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
    private static final class_2940<Integer> HIT_SEQ =
            class_2945.method_12791(CompanionEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> CHANNEL =
            class_2945.method_12791(CompanionEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> ASCENSION =
            class_2945.method_12791(CompanionEntity.class, class_2943.field_13327);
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
    private int actionHitSeq = -1;
    private int mainHitSeq = -1;
    private String specialClip;
    private int specialTicks;
    private String curAnimKey;
    private FlightState flight;
    private int combatTicks;
    private int mountAttackLock;
    private boolean mountBiteQueued;
    private final long[] mountAbilityCd = new long[2];
    private int dashTicks;
    private class_243 dashVec = class_243.field_1353;
    private int dashCd;
    private boolean dashFull;
    private int breathTicks;
    private boolean breathing;
    private int breathKind;
    private int breathWindup;
    private int bounceTicks;
    private double bounceVy;
    private static final double BOUNCE_VY = 4.6;
    private boolean bounceArmed;
    private boolean bounceAirborne;
    private boolean flightMode;
    private int takeoffLift;
    private double flightSurge;
    private static final int TAKEOFF_LIFT_TICKS = 12;
    private double diveEnergy;
    private int diveHold;
    @Nullable private class_243 diveDir;
    private boolean animSeated;

    private int standUpEndTick;

    private class_2960 channelSound;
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
    private final Map<Integer, Integer> petrified = new HashMap<>();
    private int channelAge;
    private class_243 clientMouth;
    private class_243 channelEndO;
    private class_243 channelEnd;
    private class_1657 channelRider;
    private static final int[] PRISM_HUES =
            {0xFF4D4D, 0xFF9A3D, 0xFFE84D, 0x5BFF8A, 0x4DC8FF, 0xB84DFF};

    private static final float TURN_IN_PLACE = 6.0f;

    private class_1309 mawPrey;
    private class_1657 mawRider;
    private int mawCatchIn = -1;
    private int mawTicks;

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

    private final java.util.ArrayDeque<int[]> pendingSounds = new java.util.ArrayDeque<>();
    private final java.util.ArrayList<String> pendingNames = new java.util.ArrayList<>();

    private static final double SWIM_SPEED = 0.12;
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
        this.field_6011.method_12784(COMBAT, 0);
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
        return class_2561.method_43470(def != null ? def.displayName() : "Familier");
    }

    @Override
    public int getStage() {
        return this.field_6011.method_12789(STAGE);
    }

    public void setStage(int s) {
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
        if (this.method_6171(player)) {
            if (!this.method_37908().field_9236) {
                class_1799 held = player.method_5998(hand);
                if (!held.method_7960()) {
                    class_2960 itemId = class_7923.field_41178.method_10221(held.method_7909());
                    if (DailyService.tryGiveItem((class_3222) player, itemId)) {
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
                
                if (isRideableNow() && !player.method_21823() && this.method_5685().isEmpty()) {
                    this.method_24346(false);
                    this.method_5980(null); 
                    this.field_6189.method_6340();
                    player.method_5804(this);
                } else {
                    this.method_24346(!this.method_24345());

                    this.field_6282 = false;
                    this.field_6189.method_6340();
                    this.method_5980(null);
                    playPetSound("greet", 0.0f);
                }
            }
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
        if (!canFly) { flight = null; return; }
        if (flight == null)
            flight = new FlightState();
        flight.diveCapable(isDiveFlyer() && this.method_5642() instanceof net.minecraft.class_1657);
        flight.tick(this, !this.method_24828() && !this.method_5799() && !this.method_5765(),
                true, true);
        if (this.method_5642() instanceof net.minecraft.class_1657 && !this.method_24828())
            windStreaks();
    }

    private void windStreaks() {
        float air = Math.max(flight.airspeed(), flight.speed());
        if (air < 0.45f) return;
        DeferredHolder<class_2396<?>, TintedParticleType> holder = ModParticles.holder("wind_stream");
        if (holder == null || !holder.isBound()) return;
        TintedParticleType type = holder.get();

        windStreak(type, air);
        if (air > 0.8f)
            if (this.field_5974.method_43057() < Math.min(1f, (air - 0.8f) * 2.5f))
                windStreak(type, air);
    }

    private void windStreak(class_2396<TintedParticleOptions> type,
                             float air) {
        double chance = class_3532.method_15363((air - 0.45f) * 1.6f, 0f, 0.9f);
        if (this.field_5974.method_43058() > chance) return;
        net.minecraft.class_243 v = this.method_18798();
        double yaw = Math.toRadians(this.method_36454());
        double rx = Math.cos(yaw), rz = Math.sin(yaw);
        double half = this.method_17681() * 0.5 + 0.4;
        double side = this.field_5974.method_43056() ? half : -half;
        double y = this.method_23318() + this.method_17682()
                * (0.35 + 0.4 * this.field_5974.method_43058());
        double x = this.method_23317() + rx * side;
        double z = this.method_23321() + rz * side;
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
        if (isRideableNow() && this.method_31483() instanceof net.minecraft.class_1657 rider
                && this.method_6171(rider))
            return rider;
        return super.method_5642();
    }

    @Override
    protected float method_49485(net.minecraft.class_1657 rider) {
        PetDef def = PetCatalog.get(getPetId());
        float base = def != null && def.mountSpeed > 0f ? def.mountSpeed : 0.35f;
        if (isBallMode()) return base * 3.0f;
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
        float strafe = rider.field_6212 * 0.5f;
        float forward = rider.field_6250;
        if (forward <= 0.0f) forward *= 0.25f;
        return new net.minecraft.class_243(strafe, 0.0, forward);
    }
}
