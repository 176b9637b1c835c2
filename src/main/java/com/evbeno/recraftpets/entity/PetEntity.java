package com.evbeno.recraftpets.entity;

import com.evbeno.recraftpets.block.StandPose;
import com.evbeno.recraftpets.model.ModelManifests;
import com.evbeno.recraftpets.particle.ParticleSpecs;
import com.evbeno.recraftpets.particle.TintedParticleOptions;
import com.evbeno.recraftpets.pet.ParticleAnchor;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetProgression;
import com.evbeno.recraftpets.pet.StageView;
import com.evbeno.recraftpets.progression.DailyService;
import com.evbeno.recraftpets.registry.ModParticles;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1314;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2394;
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
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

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
 * The companion pet: a GeckoLib mob that places itself next to its owner every
 * tick. Data-synced fields carry the pet id, stage and cosmetics to the client.
 */
public class PetEntity extends class_1314 implements GeoEntity, PetVisual {

    /**
     * Any mode value other than ORBIT or SHOULDER is positioned and animated as follow, since both
     * switches fall through to their default.
     */
    public static final int MODE_FOLLOW = 0;
    public static final int MODE_ORBIT = 1;
    public static final int MODE_SHOULDER = 2;

    private static final class_2940<Optional<UUID>> OWNER =
            class_2945.method_12791(PetEntity.class, class_2943.field_13313);
    private static final class_2940<String> PET_ID =
            class_2945.method_12791(PetEntity.class, class_2943.field_13326);
    private static final class_2940<Integer> MODE =
            class_2945.method_12791(PetEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> LEVEL =
            class_2945.method_12791(PetEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> STAGE =
            class_2945.method_12791(PetEntity.class, class_2943.field_13327);
    /** Cosmetic variant key ("" = default). */
    private static final class_2940<String> VARIANT =
            class_2945.method_12791(PetEntity.class, class_2943.field_13326);
    private static final class_2940<Boolean> SHINY =
            class_2945.method_12791(PetEntity.class, class_2943.field_13323);
    /** Player-chosen ARGB tint (-1 = none). */
    private static final class_2940<Integer> TINT =
            class_2945.method_12791(PetEntity.class, class_2943.field_13327);
    /** Permanent ascension rank (0+). */
    private static final class_2940<Integer> ASCENSION =
            class_2945.method_12791(PetEntity.class, class_2943.field_13327);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /** Cached RawAnimation, rebuilt only when needed to avoid per-frame allocation. */
    private RawAnimation idleAnim;
    /**
     * Cache key for idleAnim, compared by value. Stand, takeoff and loop clips share this one
     * slot, so switching between them always rebuilds.
     */
    private String idleAnimFor;

    public PetEntity(class_1299<? extends PetEntity> type, class_1937 level) {
        super(type, level);
        this.field_5960 = true;
        this.method_5875(true);
        this.method_5684(true);
        this.field_5985 = true;
        this.method_5977(true);
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 4.0)
                .method_26868(class_5134.field_23719, 0.3);
    }

    @Override
    protected void method_5693() {
        super.method_5693();
        this.field_6011.method_12784(OWNER, Optional.empty());
        // An empty id makes the server remove the pet on its first tick, so the id must be set
        // before the pet is ticked.
        this.field_6011.method_12784(PET_ID, "");
        this.field_6011.method_12784(MODE, MODE_FOLLOW);
        this.field_6011.method_12784(LEVEL, 1);
        this.field_6011.method_12784(STAGE, 0);
        this.field_6011.method_12784(VARIANT, "");
        this.field_6011.method_12784(SHINY, false);
        // -1 also equals 0xFFFFFFFF, so opaque white reads as "no tint" and cannot be chosen as a
        // tint.
        this.field_6011.method_12784(TINT, -1);
        this.field_6011.method_12784(ASCENSION, 0);
    }

    // --- synced accessors ----------------------------------------------------

    @Nullable
    public UUID getOwnerUUID() {
        return this.field_6011.method_12789(OWNER).orElse(null);
    }

    public void setOwnerUUID(@Nullable UUID uuid) {
        this.field_6011.method_12778(OWNER, Optional.ofNullable(uuid));
    }

    @Override
    public String getPetId() {
        return this.field_6011.method_12789(PET_ID);
    }

    public void setPetId(String id) {
        this.field_6011.method_12778(PET_ID, id);
    }

    public int getMode() {
        return this.field_6011.method_12789(MODE);
    }

    public void setMode(int mode) {
        this.field_6011.method_12778(MODE, mode);
    }

    public int getLevel() {
        return this.field_6011.method_12789(LEVEL);
    }

    /**
     * Level is clamped to at least 1, and stage and ascension to at least 0. Mode and tint are
     * stored unchecked.
     */
    public void setLevel(int level) {
        this.field_6011.method_12778(LEVEL, Math.max(1, level));
    }

    @Override
    public int getStage() {
        return this.field_6011.method_12789(STAGE);
    }

    public void setStage(int stage) {
        this.field_6011.method_12778(STAGE, Math.max(0, stage));
    }

    public String getVariant() {
        return this.field_6011.method_12789(VARIANT);
    }

    public void setVariant(String variant) {
        this.field_6011.method_12778(VARIANT, variant == null ? "" : variant);
    }

    public boolean isShinyPet() {
        return this.field_6011.method_12789(SHINY);
    }

    public void setShinyPet(boolean shiny) {
        this.field_6011.method_12778(SHINY, shiny);
    }

    /** Teinte cosmetique choisie par le joueur (ARGB) ; -1 = aucune. */
    public int getCustomTint() {
        return this.field_6011.method_12789(TINT);
    }

    public void setCustomTint(int argb) {
        this.field_6011.method_12778(TINT, argb);
    }

    /** Rang d ascension permanent (0+). */
    public int getAscension() {
        return this.field_6011.method_12789(ASCENSION);
    }

    public void setAscension(int rank) {
        this.field_6011.method_12778(ASCENSION, Math.max(0, rank));
    }

    @Nullable
    public class_1657 getOwner() {
        UUID ownerId = getOwnerUUID();
        // Only players in the pet's own level are searched, so an owner in another dimension gives
        // null.
        return ownerId == null ? null : this.method_37908().method_18470(ownerId);
    }

    @Override
    public class_2561 method_5477() {
        PetDef def = PetCatalog.get(getPetId());
        // Ids missing from the catalog show the fixed fallback name.
        return class_2561.method_43470(def != null ? def.displayName() : "Familier");
    }

    /**
     * Right-click an item onto your pet to offer it. The item is passed to
     * DailyService.tryGiveItem and consumed (outside creative) only when accepted.
     */
    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        class_1799 held = player.method_5998(hand);
        // Offerings are handled only on the server and only from the owner; the server-player cast
        // below relies on that.
        if (this.method_37908().field_9236 || !player.method_5667().equals(getOwnerUUID()) || held.method_7960()) {
            return super.method_5992(player, hand);
        }
        class_2960 itemId = class_7923.field_41178.method_10221(held.method_7909());
        if (DailyService.tryGiveItem((class_3222) player, itemId)) {
            // Creative players keep the item.
            if (!player.method_31549().field_7477) {
                held.method_7934(1);
            }
            if (this.method_37908() instanceof class_3218 sl) {
                sl.method_14199(class_2398.field_11201,
                        this.method_23317(), this.method_23318() + 0.4, this.method_23321(), 5, 0.25, 0.25, 0.25, 0);
            }
            return class_1269.field_5812;
        }
        // Pas une offrande acceptee : on ne consomme rien.
        return class_1269.field_5811;
    }

    /**
     * Client-side pick test, wired in by the client. Defaults to {@code false}
     * so this class stays loadable on the server.
     */
    public static Predicate<PetEntity> clientReach = pet -> false;

    @Override
    public boolean method_5863() {
        // On the server this is always false. On the client it depends on whatever predicate was
        // wired in.
        return this.method_37908().field_9236 && clientReach.test(this);
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        return false; // never takes damage
    }

    @Override
    public boolean method_5679(class_1282 source) {
        return true; // invulnerable to every damage source
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    protected void method_6087(class_1297 entity) {
    }

    @Override
    protected void method_6070() {
    }

    @Override
    public boolean method_30948() {
        return false;
    }

    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        // Distance from players never despawns the pet; removal is left to the checks in tick.
        return false;
    }

    @Override
    public boolean method_17326() {
        return true;
    }

    @Override
    protected void method_5959() {
        // No AI goals: the pet drives its own position each tick instead.
    }

    @Override
    public boolean method_5662(class_2487 tag) {
        return false; // never written to world saves
    }

    @Override
    public void method_5773() {
        // The age counter still advances because the orbit phase and the one-shot timing read it.
        this.field_6012++;
        // Intentionally skip Mob.tick() (AI steering + pathfinding) — we reposition.
        this.field_5953 = false;

        // Server side, a pet with a missing or unknown id removes itself.
        if (!this.method_37908().field_9236) {
            String petId = getPetId();
            if (petId == null || petId.isBlank() || PetCatalog.get(petId) == null) {
                this.method_31472();
                return;
            }
        }

        // Snapshot previous position and rotation for render interpolation.
        this.field_6038 = this.method_23317();
        this.field_5971 = this.method_23318();
        this.field_5989 = this.method_23321();
        this.field_5982 = this.method_36454();
        this.field_6004 = this.method_36455();
        this.field_6220 = this.field_6283;
        this.field_6259 = this.field_6241;

        class_1657 owner = getOwner();
        // Clients return without moving, so the pet holds its last position until the server's
        // removal arrives.
        if (owner == null || owner.method_31481() || owner.method_37908() != this.method_37908()) {
            // No owner in this level: the server removes the pet.
            if (!this.method_37908().field_9236) {
                this.method_31472();
            }
            return;
        }

        class_243 target = computeTarget(owner);
        // The check below compares squared distance: 100 means a teleport beyond 10 blocks.
        class_243 pos = this.method_19538();
        // Teleport when too far, otherwise glide toward the slot.
        if (pos.method_1025(target) > 100.0) {
            this.method_5814(target.field_1352, target.field_1351, target.field_1350);
        } else {
            // Shoulder snaps to the slot; other modes close half the gap per tick.
            double s = getMode() == MODE_SHOULDER ? 1.0 : 0.5;
            // Example: 4 blocks off at s = 0.5 becomes 2, then 1, then 0.5. The gap halves each
            // tick and never quite closes.
            class_243 next = pos.method_1019(target.method_1020(pos).method_1021(s));
            this.method_5814(next.field_1352, next.field_1351, next.field_1350);
        }
        // Velocity is zeroed because position is set directly each tick.
        this.method_18799(class_243.field_1353);
        // Match the owner's body yaw.
        float yaw = owner.field_6283;
        this.method_36456(yaw);
        // Previous yaw is overwritten with the new yaw, so the turn is not interpolated between
        // frames.
        this.field_5982 = yaw;
        this.method_5636(yaw);
        this.method_5847(yaw);
        // Client-side cosmetics: flight state and shiny sparkle.
        if (this.method_37908().field_9236) {
            tickFlight();
            ShinySparkle.tick(this, isShinyPet());
        }
    }

    /**
     * Only the color and custScale reach the particle options. A blank style, or one unknown to
     * ParticleSpecs, becomes "glow".
     */
    public static class_2394 ambientParticleFor(ParticleAnchor a, float dustSize, float custScale) {
        int rgb = parseHex(a.color);
        String style = a.style != null && !a.style.isBlank() ? a.style : "glow";
        if (ParticleSpecs.get(style) == null) {
            style = "glow";
        }
        return TintedParticleOptions.of(ModParticles.holder(style).get(), rgb, custScale);
    }

    /** Parses an "RRGGBB" / "#RRGGBB" color; white when missing or invalid. */
    private static int parseHex(String hex) {
        if (hex == null) {
            // 16777215 is 0xFFFFFF (white), also returned for unparsable text.
            return 16777215;
        }
        String s = hex.trim();
        if (s.startsWith("#")) {
            s = s.substring(1);
        }
        try {
            // Masked to 24 bits: "7F112233" gives 0x112233, while "FF112233" overflows int and
            // falls back to white. "#3A7" is read as 0x0003A7, not expanded.
            return Integer.parseInt(s, 16) & 0xffffff;
        } catch (NumberFormatException e) {
            return 16777215;
        }
    }

    private class_243 computeTarget(class_1657 owner) {
        class_243 o = owner.method_19538();
        float yawRad = (float) Math.toRadians(owner.field_6283);
        double fx = -Math.sin(yawRad);
        double fz = Math.cos(yawRad);
        // Yaw 0 gives forward (0, 1) and right (-1, 0) on X/Z. Positive shoulderSide therefore
        // moves along the right vector, and positive followSide moves opposite it.
        double rx = -fz;  // right vector
        double rz = fx;

        PetDef def = PetCatalog.get(getPetId());
        switch (getMode()) {
            case MODE_ORBIT -> {
                // The phase advances 0.08 rad per tick, so a full circle takes about 78.5 ticks.
                // The bob runs at twice that rate with 0.2 amplitude. Orbit ignores the owner's
                // yaw.
                float t = this.field_6012 * 0.08F;
                double radius = def != null ? def.orbitRadius : 1.4;
                double height = def != null ? def.orbitHeight : 1.2;
                return new class_243(o.field_1352 + Math.cos(t) * radius,
                        o.field_1351 + height + Math.sin(t * 2.0F) * 0.2,
                        o.field_1350 + Math.sin(t) * radius);
            }
            case MODE_SHOULDER -> {
                // Over the owner's shoulder; lowered and moved forward while sneaking.
                double lateral = def != null ? def.shoulderSide : 0.38;
                double up = def != null ? def.shoulderHeight : 1.40;
                double forward = 0.0;
                if (owner.method_18276()) {
                    up -= 0.35;
                    forward += 0.15;
                }
                return new class_243(o.field_1352 + fx * forward + rx * lateral,
                        o.field_1351 + up,
                        o.field_1350 + fz * forward + rz * lateral);
            }
            default -> {
                // Classic follow beside the owner.
                double side = def != null ? def.followSide : 0.75;
                double back = def != null ? def.followBack : 0.0; // + = behind, - = in front
                double fh = def != null ? def.followHeight : 1.5; // above feet
                // A positive back value subtracts the forward vector, placing the pet behind the
                // owner.
                return new class_243(o.field_1352 - rx * side - fx * back, o.field_1351 + fh,
                        o.field_1350 - rz * side - fz * back);
            }
        }
    }

    // --- GeckoLib -------------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller with a 4-tick blend; clip names are resolved in animController.
        controllers.add(new SmoothSpeedController<PetEntity>(this, "main", 4, this::animController));
    }

    /** Earliest tick for the next idle one-shot (jittered via the entity RNG). */
    private int nextOneShotTick = -1;

    /**
     * Current stand pose. When non-null it replaces the flight/walk/idle
     * animation via {@link #standAnimation}.
     */
    public StandPose standPose;

    /** Client-side flight state; only pets that can fly get one. */
    private FlightState flight;

    /**
     * The flight state is dropped while a stand pose is set, so flight restarts from a fresh state
     * afterwards.
     */
    private void tickFlight() {
        PetDef def = PetCatalog.get(getPetId());
        if (!canFly(def) || standPose != null) {
            flight = null;
            return;
        }
        if (flight == null) {
            flight = new FlightState();
        }
        flight.tick(this, getMode() != MODE_SHOULDER, true, false);
    }

    /** Whether the pet's def marks it as flying or declares a fly clip. */
    private static boolean canFly(PetDef def) {
        // Either condition is enough; a FLYING def without flyAnimation uses the clip "fly".
        return def != null && ("FLYING".equalsIgnoreCase(def.mountType)
                || (def.flyAnimation != null && !def.flyAnimation.isBlank()));
    }

    /** The flight state, or null when there is none or the pet sits on the shoulder. */
    @Nullable
    public FlightState flightState() {
        // tickFlight keeps ticking the state in shoulder mode; it is only hidden here.
        return flight != null && getMode() != MODE_SHOULDER ? flight : null;
    }

    private PlayState animController(AnimationState<PetEntity> state) {
        // Reset to 4 every call because the flight branch may set a different transition length.
        state.getController().transitionLength(4);
        PetDef def = PetCatalog.get(getPetId());
        StageView sv = PetProgression.stageView(def, getStage());
        int mode = getMode();
        // A stand pose takes priority over mode and flight.
        if (standPose != null) {
            return standAnimation(state, sv, def);
        }
        if (mode == MODE_SHOULDER) {
            return loopWithOneShots(state, "sit", sv, def);
        }
        boolean canFly = canFly(def);
        // Without the fly clip in the model, fall back to the ground animations.
        if (canFly && !hasClip(sv, def.flyAnimation != null && !def.flyAnimation.isBlank()
                ? def.flyAnimation : "fly")) {
            // A def can be flight-capable yet animate on the ground when its stage model lacks the
            // fly clip.
            canFly = false;
        }
        // Swim needs a non-flying pet, method_5799 true and a swim clip in the model.
        if (!canFly && method_5799() && hasClip(sv, "swim")) {
            return loopWithOneShots(state, "swim", sv, def);
        }
        if (canFly) {
            String flyClip = (def.flyAnimation != null && !def.flyAnimation.isBlank())
                    ? def.flyAnimation : "fly";
            AnimationController<?> ctrl = state.getController();
            String base = FlightClips.base(flight, sv.animation(), flyClip);
            ctrl.setAnimationSpeed(FlightClips.speed(flight, sv.animation()));
            ctrl.transitionLength(FlightClips.transition(flight));
            if ("takeoff".equals(base)) {
                // Takeoff is built by FlightClips.raw rather than the loop helper. It is cached
                // under a "FLIGHT:" key so it is not rebuilt while it plays.
                String key = "FLIGHT:" + sv.animation() + ":takeoff";
                if (idleAnim == null || !key.equals(idleAnimFor)) {
                    idleAnim = FlightClips.raw(sv.animation(), base, flyClip);
                    idleAnimFor = key;
                }
                return state.setAndContinue(idleAnim);
            }
            return loopWithOneShots(state, base, sv, def);
        }
        // Walk clip from the def, otherwise "walk".
        String moveClip = (def != null && def.walkAnimation != null && !def.walkAnimation.isBlank())
                ? def.walkAnimation : "walk";
        // Ground pets always loop the move clip here; no separate standing idle is chosen.
        return loopWithOneShots(state, moveClip, sv, def);
    }

    /**
     * Animation for a stand pose: the pose clip when the model has it, otherwise
     * the stage's idle loop.
     */
    private PlayState standAnimation(AnimationState<PetEntity> state, StageView sv, PetDef def) {
        // ENDORMI prefers "sleep", then "sit". ASSIS needs "sit". Other poses, or missing clips,
        // fall back to the stage idle loop.
        String clip = switch (standPose) {
            case ENDORMI -> hasClip(sv, "sleep") ? "sleep" : hasClip(sv, "sit") ? "sit" : null;
            case ASSIS -> hasClip(sv, "sit") ? "sit" : null;
            default -> null;
        };
        if (clip == null) {
            // Keyed on sv.idleAnim() as given, without the "animation." prefix used by the other
            // keys.
            if (idleAnim == null || !sv.idleAnim().equals(idleAnimFor)) {
                idleAnim = RawAnimation.begin().thenLoop(sv.idleAnim());
                idleAnimFor = sv.idleAnim();
            }
            return state.setAndContinue(idleAnim);
        }
        // Endormi loops its clip alone, without idle one-shots.
        if (standPose == StandPose.ENDORMI) {
            String full = "animation." + sv.animation() + "." + clip;
            if (idleAnim == null || !full.equals(idleAnimFor)) {
                idleAnim = RawAnimation.begin().thenLoop(full);
                idleAnimFor = full;
            }
            return state.setAndContinue(idleAnim);
        }
        return loopWithOneShots(state, clip, sv, def);
    }

    /** Whether the stage's model manifest declares the named clip. */
    private boolean hasClip(StageView sv, String name) {
        ModelManifests.Manifest mf = ModelManifests.get(sv.model());
        // A stage with no manifest has no clips, so every hasClip check fails.
        return mf != null && mf.hasClip(name);
    }

    /**
     * Loops the base clip and periodically plays one of the def's idle
     * one-shots once before returning to the loop.
     */
    private PlayState loopWithOneShots(AnimationState<PetEntity> state, String base, StageView sv, PetDef def) {
        // Example: animation "fox" and base "walk" give "animation.fox.walk".
        String baseClip = "animation." + sv.animation() + "." + base;
        if (idleAnim == null || !baseClip.equals(idleAnimFor)) {
            idleAnim = RawAnimation.begin().thenLoop(baseClip);
            idleAnimFor = baseClip;
            // The first one-shot falls 80 to 239 ticks after the base clip changes.
            nextOneShotTick = this.field_6012 + 80 + this.field_5974.method_43048(160);
        }
        // After a one-shot, idleAnimFor still equals baseClip, so that one-shot sequence stays
        // cached until the next due tick. No rebuild restarts it.
        if (def != null && def.idleOneShots != null && !def.idleOneShots.isEmpty()
                && this.field_6012 >= nextOneShotTick) {
            String clip = def.idleOneShots.get(this.field_5974.method_43048(def.idleOneShots.size()));
            String full = "animation." + sv.animation() + "." + clip;
            idleAnim = RawAnimation.begin()
                    .then(full, Animation.LoopType.PLAY_ONCE)
                    .thenLoop(baseClip);
            // Later one-shots come 120 to 339 ticks apart.
            nextOneShotTick = this.field_6012 + 120 + this.field_5974.method_43048(220);
        }
        return state.setAndContinue(idleAnim);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
