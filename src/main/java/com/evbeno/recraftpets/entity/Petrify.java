package com.evbeno.recraftpets.entity;

import com.evbeno.recraftpets.network.FxPacket;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1510;
import net.minecraft.class_1528;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_7260;

/**
 * Generic stone-time: a living target turns to stone for a while, then shatters.
 *
 * <p>The petrified mobs and their deadlines live in a server-side table; a per-mob
 * {@code long[]} holds the deadline plus the last deadline the hold effect was sent for.
 * While stone, the held mob is frozen every tick. Each re-cast extends the deadline, and
 * the shared {@code petrify_hold} effect is re-sent only once the deadline has moved out by
 * STONE_RESYNC ticks since the last send.
 *
 * <p>Withers, ender dragons, wardens, companions and anything above {@link #BOSS_HP} max
 * health are exempt.
 */
public final class Petrify {

    /** Petrified mob → {deadlineGameTime, lastSyncedDeadline}. Server-side only. */
    private static final Map<class_1308, long[]> STONE = new WeakHashMap<>();

    /** Minimum deadline extension, in ticks, before the hold effect is re-sent. */
    private static final int STONE_RESYNC = 20;

    /** Health cap: bosses are immune to the stone-look. */
    private static final float BOSS_HP = 200f;

    private Petrify() {}

    /** Whether {@code target} is even eligible to be turned to stone. */
    public static boolean petrifiable(class_1309 target) {
        // Only class_1308 instances pass, so the cast in apply and the table's key type always
        // hold. The health check uses <=, so a mob at exactly BOSS_HP still qualifies.
        return target instanceof class_1308
                && target.method_5805()
                && !(target instanceof class_1528)
                && !(target instanceof class_1510)
                && !(target instanceof class_7260)
                && !(target instanceof CompanionEntity)
                && target.method_6063() <= BOSS_HP;
    }

    /** Whether the target is currently held in stone. */
    public static boolean isStone(class_1309 target) {
        return target instanceof class_1308 m && STONE.containsKey(m);
    }

    /**
     * Turns a mob to stone for {@code ticks}, extending the deadline if already stone
     * (never shortening it).
     *
     * @return {@code true} if the target is now stone (newly applied or extended);
     *         {@code false} if it is not petrifiable or {@code ticks} is not positive.
     * @param showStatue {@code true} plays the {@code medusa_petrify} effect on entry;
     *        {@code false} plays the plain {@code petrify_hold} effect instead.
     */
    public static boolean apply(class_3218 level, class_1309 target, int ticks, boolean showStatue) {
        if (!petrifiable(target) || ticks <= 0) {
            return false;
        }
        class_1308 mob = (class_1308) target;
        long now = level.method_8510();
        long[] state = STONE.get(mob);
        if (state == null) {
            // Both slots start at the same deadline, so a later re-cast only resends once it moves
            // the deadline at least STONE_RESYNC ticks past this one.
            STONE.put(mob, new long[] {now + ticks, now + ticks});
            // Clears the target on entry, as frozen does each tick, so the mob doesn't keep aiming
            // while stone.
            mob.method_5980(null);
            mob.method_5942().method_6340();
            if (showStatue) {
                FxPacket.play(level, "medusa_petrify", mob.method_19538(),
                        new class_243(mob.method_5628(), ticks, 0.0), 0,
                        Math.max(0.7, Math.min(1.8, mob.method_17682() / 1.8)));
            } else {
                FxPacket.play(level, "petrify_hold", mob.method_19538(),
                        new class_243(mob.method_5628(), ticks, 0.0), 0, 1.0);
            }
        } else {
            // Only resend once the deadline has pushed out a full cadence since the last send.
            state[0] = Math.max(state[0], now + ticks);
            if (state[0] - state[1] >= STONE_RESYNC) {
                state[1] = state[0];
                FxPacket.play(level, "petrify_hold", mob.method_19538(),
                        new class_243(mob.method_5628(), state[0] - now, 0.0), 0, 1.0);
            }
        }
        return true;
    }

    /** Frees a target from stone; {@code burst} additionally shatters its look. */
    public static void release(class_3218 level, class_1309 target, boolean burst) {
        // Not being in the table means nothing to undo, so repeated calls from frozen and from
        // callers are harmless.
        if (!(target instanceof class_1308 mob) || STONE.remove(mob) == null) {
            return;
        }
        class_243 pos = mob.method_19538().method_1031(0, mob.method_17682() * 0.5, 0);
        if (burst) {
            FxPacket.play(level, "medusa_shatter", pos, null, 0,
                    Math.max(0.7, Math.min(1.5, mob.method_17682() / 1.8)));
        }
        FxPacket.play(level, "petrify_release", pos, new class_243(mob.method_5628(), 0, 0), 0, 1.0);
    }

    /**
     * Per-mob freeze check. Returns {@code true} while the mob is stone; also expires the
     * entry (playing the shatter if the mob is still alive) once the deadline passes.
     */
    public static boolean frozen(class_1308 mob) {
        // The isEmpty check keeps the per-tick cost near zero when nothing is stone. Client-side
        // calls always return false because the table is filled only through the server level.
        if (STONE.isEmpty() || !(mob.method_37908() instanceof class_3218 level)) {
            return false;
        }
        long[] state = STONE.get(mob);
        if (state == null) {
            return false;
        }
        // A dead mob is released without the burst. A live mob whose deadline has passed shatters.
        if (!mob.method_5805() || level.method_8510() >= state[0]) {
            release(level, mob, mob.method_5805());
            return false;
        }
        class_243 delta = mob.method_18798();
        mob.method_18800(0, Math.min(0, delta.field_1351), 0); // keeps gravity settling onto the floor
        mob.field_6212 = 0;
        mob.field_6227 = 0;
        mob.field_6250 = 0;
        mob.method_6100(false);
        mob.method_5728(false);
        // Holding a target would re-aim.
        if (mob.method_5968() != null) {
            mob.method_5980(null);
        }
        mob.method_5942().method_6340();
        return true;
    }
}
