package com.evbeno.recraftpets.entity;
import com.evbeno.recraftpets.model.ModelManifests;
import com.evbeno.recraftpets.pet.ParticleAnchor;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetProgression;
import com.evbeno.recraftpets.pet.StageView;
import java.util.List;
import net.minecraft.class_1296;
import net.minecraft.class_1308;
import net.minecraft.class_1321;
import net.minecraft.class_1335;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1924;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_4048;
import net.minecraft.class_4050;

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

public class CompanionEntity extends class_1321 implements GeoEntity, PetVisual {

    private static final class_2940<String> SPECIAL = class_2945.method_12791(CompanionEntity.class, class_2943.field_13326);
    private static final class_2940<Integer> STAGE = class_2945.method_12791(CompanionEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> COMBAT = class_2945.method_12791(CompanionEntity.class, class_2943.field_13327);
    // Attack-landing counter. When it changes during an attack, the attack clip restarts from its
    // first frame instead of carrying on.
    private static final class_2940<Integer> HIT_SEQ = class_2945.method_12791(CompanionEntity.class, class_2943.field_13327);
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
    private boolean animSeated;     // main-layer: were we sitting last tick? (sit_down / stand_up)
    private int standUpEndTick;     // play stand_up until this game tick, then stop
    // Rolling-ball pets tumble their own sphere model as they move; see tickBallRoll.
    private float ballRoll;
    private float ballRollO;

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
            int count = Math.max(1, Math.round(a.density * 8f / 20f / 3f));
            // Movement trail: while moving, emit particles behind the pet and drift them backward.
            class_243 mv = method_18798();
            double spd = mv.method_37267();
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
        double target = Math.min(hs * 1.3, 0.12);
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
        controllers.add(new SmoothSpeedController<>(this, "main", 4, this::animController));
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
        if (special != null && !special.isEmpty() && m.hasClip(special)) {
            String want = clip(sv, special);
            state.getController().setAnimationSpeed(specialSpeed(special));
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
        if ((Integer) this.field_6011.method_12789(COMBAT) == 1) {
            String layered = this.runAttackLayered(def, sv) ? "attack_run" : null;
            if (layered != null) {
                String want = clip(sv, layered);
                int seq = (Integer) this.field_6011.method_12789(HIT_SEQ);
                if (!want.equals(actionKey) || seq != actionHitSeq) {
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
        ctrl.transitionLength(4);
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
        String combat = air != null ? air
                : layeredHere() ? null
                : this.combatClip(def, sv);
        if (combat != null) {
            ctrl.setAnimationSpeed(1.0);
            if (air != null) ctrl.transitionLength(3);
            int hitSeq = (Integer) this.field_6011.method_12789(HIT_SEQ);
            if ((Integer) this.field_6011.method_12789(COMBAT) == 1 && hitSeq != mainHitSeq) {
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
            ctrl.setAnimationSpeed(Math.max(0.6, Math.min(1.6, planar / 0.11f)));
        } else if (!this.method_24828() && hasFlight) {
            anim = anim(def.flyAnimation, "fly");
            String stageAnim = sv.animation();
            String base = FlightClips.base(this.flight, stageAnim, anim);
            String key = "FLIGHT:" + stageAnim + ":" + base;
            ctrl.setAnimationSpeed(FlightClips.speed(this.flight, stageAnim));
            ctrl.transitionLength(FlightClips.transition(this.flight));
            if (curAnim == null || !key.equals(curAnimKey)) {
                curAnim = FlightClips.raw(stageAnim, base, anim);
                curAnimKey = key;
            }
            return state.setAndContinue(curAnim);
        } else {
            boolean grounded = def == null || def.walkAnimation == null || "walk".equals(def.walkAnimation);
            String move;
            if (swimming) {
                move = clip(sv, "walk");
                ctrl.setAnimationSpeed(0.6);
            } else if (planar > 0.01f) {
                boolean running = this.method_5642() instanceof class_1657 p && p.method_5624();
                String moveClip = grounded && (planar > 0.176f || running)
                        ? "run"
                        : def != null && notBlank(def.walkAnimation) ? def.walkAnimation : "walk";
                move = clip(sv, moveClip);
                ctrl.setAnimationSpeed(Math.max(0.4, Math.min(2.5, planar / 0.11f)));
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
        if ((Integer) this.field_6011.method_12789(COMBAT) != 1) return false;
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
        if ((Integer) this.field_6011.method_12789(COMBAT) != 1) return null;
        return FlightClips.has(sv.animation(), "attack_air") ? clip(sv, "attack_air") : null;
    }

    /** Whether an attack while moving plays attack_run on the action layer; never for an airborne flier. */
    private boolean runAttackLayered(PetDef d, StageView sv) {
        if (!this.method_24828() && canFlyDef(d)) return false;
        if (this.method_18798().method_37267() <= 0.01) return false;
        ModelManifests.Manifest m = ModelManifests.get(this.modelName());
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
            this.triggerCombat(1, 10);
        }
    }

    /**
     * Server side: play a cast clip on the action layer when the model has it, unless a special
     * clip is still running.
     */
    public void playCastClip(String clip) {
        if (this.method_37908().field_9236 || clip == null || clip.isBlank()) return;
        if (this.specialTicks > 0) return;
        ModelManifests.Manifest m = ModelManifests.get(this.modelName());
        String anim = (m != null && m.hasClip(clip)) ? clip : null;
        if (anim != null) this.triggerSpecial(anim);
    }

    private String combatClip(PetDef d, StageView sv) {
        return switch ((Integer) this.field_6011.method_12789(COMBAT)) {
            case 1 -> clip(sv, anim(d != null ? d.attackAnimation : null, "attack"));
            case 2 -> clip(sv, anim(d != null ? d.hurtAnimation : null, "hurt"));
            case 3 -> clip(sv, anim(d != null ? d.aggroAnimation : null, "aggro"));
            case 4 -> clip(sv, "eat");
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
        double along = (this.method_23317() - this.field_6014) * -Math.sin(yaw)
                + (this.method_23321() - this.field_5969) * Math.cos(yaw);
        this.ballRoll += (float) (along / this.ballRadiusBlocks());
        if (Math.abs(this.ballRoll) > 1000f) {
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
            if (!moving) return;
            float wanted = class_3532.method_15393(this.field_6371.method_36454() - before);
            if (wanted == 0.0F) return;

            float target = before + wanted;
            double dx = this.field_6370 - this.field_6371.method_23317();
            double dz = this.field_6367 - this.field_6371.method_23321();
            if (dx * dx + dz * dz > 1.0E-4D) {
                target = before + class_3532.method_15393((float)(class_3532.method_15349(dz, dx) * 57.2957763671875D) - 90f - before);
            }
            float turn = class_3532.method_15363(class_3532.method_15393(target - before), -MAX_TURN, MAX_TURN);
            float yaw = before + turn;
            this.field_6371.method_36456(yaw);
            this.field_6371.method_5636(yaw);
            float left = Math.abs(class_3532.method_15393(target - yaw));
            float keep = Math.max(MIN_SPEED, class_3532.method_15362(Math.min(left, 90f) * 0.017453292F));
            this.field_6371.method_6125(this.field_6371.method_6029() * keep);
        }
    }
}
