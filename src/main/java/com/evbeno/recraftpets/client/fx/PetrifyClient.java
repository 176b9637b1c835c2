package com.evbeno.recraftpets.client.fx;

import com.evbeno.recraftpets.mixin.client.WalkAnimationStateAccessor;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_638;

/**
 * Client-side tracking of petrified entities: freezes their rendered pose, drops stone dust
 * off them, and flashes when the stone is released.
 */
public final class PetrifyClient {

    public static final class_2960 STONE_SKIN = new class_2960("recraftpets", "textures/beam/stone_skin.png");

    private static final int STONE = 0x9A9A92;
    private static final int SLATE = 0x5E5E5A;
    private static final int MINT = 0xBEFFD6;
    /** Ticks the grey-out takes to settle in once the effect lands. */
    private static final float CLOSE = 8F;

    /**
     * The pose captured the first time the statue is rendered, replayed for every frame after.
     * The entity's live fields are parked before each render and put back afterwards.
     */
    private static final class Pose {
        /**
         * Game time after which the stone expires.
         */
        long until;
        /** Game time the stone took, for the grey-out to close in over {@link #CLOSE} ticks. */
        long since;
        boolean taken;
        float body;
        float head;
        float pitch;
        float walkPos;
        float walkSpeed;
        /** The entity's own animation age, frozen with the pose. */
        int age;
        /** The entity's live angles, parked while the statue owns the fields. */
        float sBody;
        float sBodyO;
        float sHead;
        float sHeadO;
        float sPitch;
        float sPitchO;
        float sWalkPos;
        float sWalkSpeed;
        float sWalkSpeedOld;
        int sAge;
        boolean swapped;
    }

    /**
     * Keyed by entity id.
     */
    private static final Map<Integer, Pose> STATUES = new HashMap<>();

    private PetrifyClient() {
    }

    private static long now() {
        class_638 level = class_310.method_1551().field_1687;
        // Without a loaded level, time reads as 0.
        return level == null ? 0L : level.method_8510();
    }

    public static void set(int entityId, int ticks) {
        // Zero or negative durations are ignored rather than creating an entry.
        if (ticks <= 0) {
            return;
        }
        Pose pose = STATUES.get(entityId);
        long now = now();
        if (pose == null) {
            pose = new Pose();
            pose.since = now;
            STATUES.put(entityId, pose);
        }
        // Re-applying only ever extends the expiry: with until at 100, a call at time 90 for 5
        // ticks keeps 100. The start time is set only on first application, so the grey-out does
        // not restart.
        pose.until = Math.max(pose.until, now + ticks);
    }

    public static void release(int entityId) {
        Pose pose = STATUES.remove(entityId);
        class_638 level = class_310.method_1551().field_1687;
        if (pose == null || level == null) {
            return;
        }
        class_1297 entity = level.method_8469(entityId);
        if (entity == null) {
            return;
        }
        // Flashes are centred at half the entity's height.
        class_243 at = entity.method_19538().method_1031(0, entity.method_17682() * 0.5, 0);
        // Flash size follows height, clamped to 0.8..2.0; a 0.5-high entity uses 0.8, so the flare
        // is 2.08.
        float scale = Math.max(0.8F, Math.min(2.0F, entity.method_17682()));
        BeamRenderer.flash(at, BeamRenderer.FLARE_IMPACT, 2.6F * scale, MINT, 10);
        BeamRenderer.flash(at, BeamRenderer.SIGIL_GORGON, 2.0F * scale, STONE, 14);
    }

    public static boolean isStone(class_1309 entity) {
        return STATUES.containsKey(entity.method_5628());
    }

    /** 0..1 for the grey-out, easing in over {@link #CLOSE} ticks from when the stone took. */
    public static float cover(class_1309 entity, float tickDelta) {
        Pose pose = STATUES.get(entity.method_5628());
        if (pose == null) {
            return 0F;
        }
        // Example: 4 ticks after the stone took, with tickDelta 0.5, gives 4.5 / 8 = 0.5625.
        float since = (now() - pose.since + tickDelta) / CLOSE;
        return Math.max(0F, Math.min(1F, since));
    }

    /** The statue's frozen animation age; NaN if it has no captured pose. */
    public static double frozenTick(class_1309 entity) {
        Pose pose = STATUES.get(entity.method_5628());
        return pose != null && pose.taken ? (double) pose.age : Double.NaN;
    }

    /** Freeze the captured pose into the live fields for the mesh to render a frame with. */
    public static void pre(class_1309 entity) {
        Pose pose = STATUES.get(entity.method_5628());
        if (pose == null) {
            return;
        }
        var anim = (WalkAnimationStateAccessor) entity.field_42108;
        // The pose is captured on the first render after the stone lands, not when set() runs, so
        // frozenTick() stays NaN until then.
        if (!pose.taken) {
            pose.taken = true;
            pose.body = entity.field_6283;
            pose.head = entity.field_6241;
            pose.pitch = entity.method_36455();
            pose.walkPos = anim.recraftpets$getPosition();
            pose.walkSpeed = anim.recraftpets$getSpeed();
            pose.age = entity.field_6012;
        }
        pose.sBody = entity.field_6283;
        pose.sBodyO = entity.field_6220;
        pose.sHead = entity.field_6241;
        pose.sHeadO = entity.field_6259;
        pose.sPitch = entity.method_36455();
        pose.sPitchO = entity.field_6004;
        pose.sWalkPos = anim.recraftpets$getPosition();
        pose.sWalkSpeed = anim.recraftpets$getSpeed();
        pose.sWalkSpeedOld = anim.recraftpets$getSpeedOld();
        pose.sAge = entity.field_6012;
        // Every pre() must be followed by post() in the same render, or the entity keeps the
        // frozen values as its own.
        pose.swapped = true;
        // Both fields of each pair take the captured value so the frozen pose cannot drift between
        // them during a frame.
        entity.field_6283 = entity.field_6220 = pose.body;
        entity.field_6241 = entity.field_6259 = pose.head;
        entity.method_36457(pose.pitch);
        entity.field_6004 = pose.pitch;
        // Walk state pinned, with the old speed equal to the current one.
        anim.recraftpets$setPosition(pose.walkPos);
        anim.recraftpets$setSpeed(pose.walkSpeed);
        anim.recraftpets$setSpeedOld(pose.walkSpeed);
        // The animation age is frozen too.
        entity.field_6012 = pose.age;
    }

    /** Put the entity's own live angles back. */
    public static void post(class_1309 entity) {
        Pose pose = STATUES.get(entity.method_5628());
        // The swapped flag makes post() a no-op without a matching pre(), so live values are never
        // restored twice.
        if (pose == null || !pose.swapped) {
            return;
        }
        pose.swapped = false;
        var anim = (WalkAnimationStateAccessor) entity.field_42108;
        entity.field_6283 = pose.sBody;
        entity.field_6220 = pose.sBodyO;
        entity.field_6241 = pose.sHead;
        entity.field_6259 = pose.sHeadO;
        entity.method_36457(pose.sPitch);
        entity.field_6004 = pose.sPitchO;
        anim.recraftpets$setPosition(pose.sWalkPos);
        anim.recraftpets$setSpeed(pose.sWalkSpeed);
        anim.recraftpets$setSpeedOld(pose.sWalkSpeedOld);
        entity.field_6012 = pose.sAge;
    }

    public static void tick() {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) {
            // Leaving the world drops every statue, since entity ids refer to that level only.
            STATUES.clear();
            return;
        }
        if (STATUES.isEmpty()) {
            return;
        }
        long now = level.method_8510();
        var rng = level.field_9229;
        var it = STATUES.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            class_1297 entity = level.method_8469(entry.getKey());
            // Entries linger 10 ticks past expiry before being dropped, and vanish at once when
            // the entity is missing or dead. Only release() flashes; removal here is silent.
            if (entity == null || !entity.method_5805() || now > entry.getValue().until + 10) {
                it.remove();
                continue;
            }
            // Stone dust crumbling off the statue.
            if (rng.method_43048(5) == 0) {
                double spread = entity.method_17681() * 0.6;
                class_243 at = entity.method_19538().method_1031((rng.method_43058() - 0.5) * spread,
                        rng.method_43058() * entity.method_17682(),
                        (rng.method_43058() - 0.5) * spread);
                var dust = FxDirector.p("petrify_dust", at, new class_243(0, -0.02, 0),
                        rng.method_43056() ? STONE : SLATE, 0.5F + rng.method_43057() * 0.4F);
                if (dust != null) {
                    dust.gravity(0.4F).life(16 + rng.method_43048(10));
                }
                // Occasionally a stone flake as well.
                if (rng.method_43048(6) == 0) {
                    var flake = FxDirector.p("fxmedusa_stone", at, class_243.field_1353, STONE, 0.35F);
                    if (flake != null) {
                        flake.gravity(0.8F).life(14);
                    }
                }
            }
        }
    }
}
