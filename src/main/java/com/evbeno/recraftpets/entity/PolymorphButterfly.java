package com.evbeno.recraftpets.entity;

import com.evbeno.recraftpets.registry.ModEntities;
import com.evbeno.recraftpets.world.Polymorph;

import java.util.Optional;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1324;
import net.minecraft.class_1331;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1395;
import net.minecraft.class_1407;
import net.minecraft.class_1408;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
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
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The butterfly a Polymorph turns its target into. The victim is stored as a full NBT
 * snapshot (never as a living entity) and respawned near the butterfly when the spell
 * expires or the butterfly dies.
 */
public class PolymorphButterfly extends class_1314 implements GeoEntity {
    /** Model/texture id. */
    public static final String MODEL = "butterfly_morph";

    /** Colour variants (texture suffixes), picked at random. */
    public static final String[] VARIANTS = {"", "_morpho", "_brimstone", "_cabbage"};

    private static final class_2940<Integer> VARIANT =
            class_2945.method_12791(PolymorphButterfly.class, class_2943.field_13327);
    /** Scale of model and hitbox. */
    private static final class_2940<Float> SIZE =
            class_2945.method_12791(PolymorphButterfly.class, class_2943.field_13320);

    private static final RawAnimation SPAWN =
            RawAnimation.begin().thenPlay(anim("takeoff")).thenLoop(anim("flutter"));
    private static final RawAnimation FLY = RawAnimation.begin().thenLoop(anim("fly"));
    private static final RawAnimation FLUTTER = RawAnimation.begin().thenLoop(anim("flutter"));
    private static final RawAnimation GLIDE = RawAnimation.begin().thenLoop(anim("glide"));
    private static final RawAnimation HOVER = RawAnimation.begin().thenLoop(anim("idle"));

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** The restorable victim snapshot (full NBT). Cleared once restored. */
    private class_2487 victim;
    /** The victim's location at cast time, used when the landing spot doesn't fit the body. */
    private class_243 origin;
    private int ticksLeft;
    private boolean restored;

    public PolymorphButterfly(class_1299<? extends class_1314> type, class_1937 level) {
        super(type, level);
        field_6207 = new class_1331(this, 20, true);
        method_5875(true);
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 6.0)
                .method_26868(class_5134.field_23719, 0.20)
                .method_26868(class_5134.field_23720, 0.45)
                .method_26868(class_5134.field_23717, 12.0);
    }

    /**
     * Turns {@code target} into a butterfly for {@code durationTicks} (at least 20). Returns
     * {@code null}, touching nothing, when the body can't be saved or the butterfly can't
     * be created.
     */
    public static PolymorphButterfly transform(class_3218 level, class_1308 target, int durationTicks) {
        class_2487 saved = new class_2487();
        // Nothing has been changed yet when saving fails, so the target stays in the world
        // untouched.
        if (!target.method_5662(saved)) {
            return null; // body can't be captured
        }
        PolymorphButterfly butterfly = ModEntities.POLYMORPH_BUTTERFLY.get().method_5883(level);
        if (butterfly == null) {
            return null;
        }
        butterfly.victim = saved;
        butterfly.origin = target.method_19538();
        // Floors the duration at 20 ticks, so a zero or negative duration still gives a brief
        // form.
        butterfly.ticksLeft = Math.max(20, durationTicks);
        butterfly.field_6011.method_12778(VARIANT, level.field_9229.method_43048(VARIANTS.length));
        butterfly.field_6011.method_12778(SIZE, sizeFor(target.method_17682()));
        // Refreshes the hitbox for the new SIZE before spawning, the same refresh method_5674 does
        // on later SIZE changes.
        butterfly.method_18382();
        // Carry the victim's max health and current health across the swap.
        class_1324 maxHealth = butterfly.method_5996(class_5134.field_23716);
        if (maxHealth != null) {
            // Floored at 1, so the butterfly never gets a zero maximum.
            maxHealth.method_6192(Math.max(1.0, target.method_6063()));
        }
        // Health is clamped to 1..new max: a victim at 0.5 starts at 1.
        butterfly.method_6033(Math.max(1.0F, Math.min(target.method_6032(), butterfly.method_6063())));
        // Spawns at the victim's mid-height, e.g. 1 block up for a 2-tall victim.
        butterfly.method_5808(target.method_23317(), target.method_23318() + target.method_17682() * 0.5,
                target.method_23321(), target.method_36454(), 0.0F);
        butterfly.method_5971();
        if (target.method_16914()) {
            butterfly.method_5665(target.method_5797());
        }
        target.method_5772();
        target.method_31472();
        level.method_8649(butterfly);
        return butterfly;
    }

    @Override
    protected void method_5693() {
        super.method_5693();
        field_6011.method_12784(VARIANT, 0);
        field_6011.method_12784(SIZE, 0.375F);
    }

    // --------------------------------------------------------------------- look

    /** Base model id + colour suffix. */
    public String texture() {
        int v = field_6011.method_12789(VARIANT);
        // floorMod keeps a negative or out-of-range saved variant inside the array.
        return MODEL + VARIANTS[Math.floorMod(v, VARIANTS.length)];
    }

    /** Body size from the victim's height, clamped to butterfly proportions. */
    static float sizeFor(float victimHeight) {
        // Examples: height 1.8 gives 0.36. Height 0.5 gives 0.23, raised to 0.24. Height 3.0 gives
        // 0.48, capped to 0.46.
        return (float) Math.max(0.24, Math.min(0.46, 0.18 + victimHeight * 0.10));
    }

    /** The synced model scale. */
    public float modelScale() {
        return field_6011.method_12789(SIZE);
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        // 0.375 is the default SIZE, so the default leaves the base dimensions unchanged and 0.46
        // scales them by about 1.23.
        return super.method_18377(pose).method_18383(field_6011.method_12789(SIZE) / 0.375F);
    }

    @Override
    public void method_5674(class_2940<?> key) {
        super.method_5674(key);
        // Tracker updates reach both sides, so this keeps the hitbox in step with SIZE everywhere.
        if (SIZE.equals(key)) {
            method_18382();
        }
    }

    // ----------------------------------------------------------------------- ai

    @Override
    protected class_1408 method_5965(class_1937 level) {
        class_1407 nav = new class_1407(this, level);
        nav.method_6332(false);
        nav.method_6354(true);
        nav.method_6331(true);
        return nav;
    }

    @Override
    protected void method_5959() {
        // A butterfly with nothing to chase just flutters: aimless wander, drift anywhere
        field_6201.method_6277(0, new class_1347(this));
        field_6201.method_6277(1, new class_1395(this, 1.0));
        field_6201.method_6277(2, new class_1361(this, class_1657.class, 6.0f));
        field_6201.method_6277(3, new class_1376(this));
    }

    // ---------------------------------------------------------------- lifecycle

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_37908().field_9236) {
            return;
        }
        // Covers a butterfly that has no snapshot, such as one loaded from a tag without "Victim".
        // It is discarded once its age passes 200 ticks.
        if (victim == null) {
            // No victim snapshot to restore: don't linger.
            if (field_6012 > 200) {
                method_31472();
            }
            return;
        }
        // Counted only on the server. A loaded butterfly whose TicksLeft is 0 or missing restores
        // on its first tick.
        if (--ticksLeft <= 0) {
            restore();
        }
    }

    // Feather-light like any butterfly: no fall damage
    @Override
    public boolean method_5747(float fallDistance, float multiplier, class_1282 source) {
        return false;
    }

    @Override
    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    protected void method_6087(class_1297 entity) {
    }

    @Override
    public boolean method_5974(double distance) {
        return false;
    }

    @Override
    public boolean method_5822() {
        return false;
    }

    @Override
    public boolean method_6054() {
        return false;
    }

    @Override
    protected boolean method_27071() {
        return false;
    }

    @Override
    public boolean method_5931(class_1657 player) {
        return false;
    }

    /** Killing the butterfly kills the restored victim. */
    @Override
    public void method_6078(class_1282 source) {
        // restored is set before respawning, so the removal from method_31472 below finds it set
        // in restore and spawns no second copy.
        if (method_37908() instanceof class_3218 serverLevel && !restored && victim != null) {
            restored = true;
            class_1297 back = respawnVictim(serverLevel);
            victim = null;
            // The victim takes the killing blow; anything that survives it is killed outright.
            if (back instanceof class_1309 living && living.method_5805()) {
                living.method_6033(1.0F);
                living.field_6008 = 0;
                // The damage exceeds max health plus the method_6067 amount by 1000, with
                // field_6008 zeroed first.
                living.method_5643(source, living.method_6063() + living.method_6067() + 1000.0F);
                if (living.method_5805()) {
                    // Anything the hit did not finish, including a cancelled hit, is killed
                    // outright.
                    living.method_5768();
                }
            } else if (back != null && back.method_5805()) {
                back.method_5768();
            }
            method_31472();
            return;
        }
        // Without a snapshot, or once restored, the butterfly dies normally.
        super.method_6078(source);
    }

    /**
     * Removals that destroy the butterfly (discard, kill) bring the victim back first, with
     * the butterfly's remaining health fraction. After a death the restored flag makes this
     * a plain discard.
     */
    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // Only reasons for which method_31486 is true bring the victim back, and only server-side.
        if (!method_37908().field_9236 && reason.method_31486()) {
            restore();
        }
        super.method_5650(reason);
    }

    /** Restores the victim and discards this butterfly. */
    private void restore() {
        // The restored flag makes this run once, whether reached from the tick countdown, death or
        // removal.
        if (restored || !(method_37908() instanceof class_3218 serverLevel)) {
            return;
        }
        restored = true;
        if (victim != null) {
            class_1297 back = respawnVictim(serverLevel);
            // Keep the butterfly's remaining health fraction.
            if (back instanceof class_1309 living && method_6063() > 0) {
                // Example: a butterfly at 3 of 6 health gives 0.5, so a victim with max 20 returns
                // at 10. The floor of 1 means it never returns at zero.
                float frac = Math.max(0, Math.min(1, method_6032() / method_6063()));
                living.method_6033(Math.max(1.0F, living.method_6063() * frac));
            }
            victim = null;
        }
        // Skipped when already removed, e.g. when reached from method_5650, so removal isn't
        // re-entered.
        if (!method_31481()) {
            method_31472();
        }
    }

    /**
     * Rebuilds the victim from its snapshot on the ground below the butterfly.
     */
    private class_1297 respawnVictim(class_3218 serverLevel) {
        Optional<class_1297> back = class_1299.method_5892(victim, serverLevel);
        if (back.isEmpty()) {
            return null;
        }
        class_1297 entity = back.get();
        // Land on the ground under the butterfly; if the body doesn't fit there,
        // rematerialize where it was taken.
        class_243 landing = ground(serverLevel, entity);
        entity.method_5808(landing.field_1352, landing.field_1351, landing.field_1350, this.method_36454(), entity.method_36455());
        // The origin is used only when it is known. If it is blocked too, the entity stays there.
        if (!serverLevel.method_17892(entity) && origin != null) {
            entity.method_5808(origin.field_1352, origin.field_1351, origin.field_1350, this.method_36454(), entity.method_36455());
        }
        // Resets the fall counter and velocity so the drop from butterfly height carries no fall
        // damage or momentum.
        entity.field_6017 = 0.0F;
        entity.method_18799(class_243.field_1353);
        if (entity instanceof class_1308 mob) {
            mob.method_5980(null);
        }
        // Returns null when adding fails, so death has nothing to kill and restore sets no health.
        if (!serverLevel.method_8649(entity)) {
            return null;
        }
        Polymorph.unpoof(serverLevel, entity);
        return entity;
    }

    /**
     * Drops straight down from the butterfly, at most 16 blocks, until the block below has
     * a collision shape.
     */
    private class_243 ground(class_3218 serverLevel, class_1297 entity) {
        class_2338.class_2339 pos =
                class_2338.method_49637(method_23317(), method_23318(), method_23321()).method_25503();
        // Stops after 16 steps or at the world bottom. Example: butterfly at y 70.4 with the first
        // solid block at 66 stops at 67, so the landing y is the top of that block.
        for (int dropped = 0; dropped < 16 && pos.method_10264() > serverLevel.method_31607(); dropped++) {
            class_2338 below = pos.method_10074();
            if (!serverLevel.method_8320(below)
                    .method_26220(serverLevel, below).method_1110()) {
                break;
            }
            pos.method_10100(0, -1, 0);
        }
        return new class_243(method_23317(), pos.method_10264(), method_23321());
    }

    // ----------------------------------------------------------------- storage

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        if (victim != null) {
            tag.method_10566("Victim", victim);
        }
        if (origin != null) {
            tag.method_10549("OriginX", origin.field_1352);
            tag.method_10549("OriginY", origin.field_1351);
            tag.method_10549("OriginZ", origin.field_1350);
        }
        tag.method_10569("TicksLeft", ticksLeft);
        tag.method_10569("Variant", field_6011.method_12789(VARIANT));
        tag.method_10548("Size", field_6011.method_12789(SIZE));
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // A missing "Victim" reads as null, which makes the tick discard the butterfly after 200
        // ticks of age.
        victim = tag.method_10545("Victim") ? tag.method_10562("Victim") : null;
        origin = tag.method_10545("OriginX")
                ? new class_243(tag.method_10574("OriginX"), tag.method_10574("OriginY"), tag.method_10574("OriginZ"))
                : null;
        ticksLeft = tag.method_10550("TicksLeft");
        field_6011.method_12778(VARIANT, tag.method_10550("Variant"));
        // Size is optional, so a tag without it keeps the default 0.375.
        if (tag.method_10545("Size")) {
            field_6011.method_12778(SIZE, tag.method_10583("Size"));
        }
    }

    // --------------------------------------------------------------- animation

    private static String anim(String name) {
        return "animation." + MODEL + "." + name;
    }

    private PlayState animate(AnimationState<PolymorphButterfly> event) {
        // Spawn flourish: the takeoff clip, then flutter
        if (field_6012 < 22) {
            return event.setAndContinue(SPAWN);
        }
        class_243 motion = method_18798();
        double speed = motion.method_37268();
        // Thresholds are squared speeds: 0.0009 is 0.03 blocks/tick, 0.0036 is 0.06, 0.0002 is
        // about 0.014. Falling is checked first, so a fast descent glides rather than flies.
        if (motion.field_1351 < -0.03 && speed > 0.0009) {
            return event.setAndContinue(GLIDE);
        }
        if (speed > 0.0036) {
            return event.setAndContinue(FLY);
        }
        if (speed > 0.0002 || Math.abs(motion.field_1351) > 0.02) {
            return event.setAndContinue(FLUTTER);
        }
        return event.setAndContinue(HOVER);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "wings", 5, this::animate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // No regular ambient sound; playAmbientSound plays a quiet, high-pitched one instead
    @Override
    protected class_3414 method_5994() {
        return null;
    }

    @Override
    public void method_5966() {
        // Played only on the server, with a null player, so it is broadcast to everyone nearby.
        if (method_37908() instanceof class_3218) {
            method_37908().method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_26980,
                    class_3419.field_15254, 0.25F, 1.6F + field_5974.method_43057() * 0.3F);
        }
    }
}
