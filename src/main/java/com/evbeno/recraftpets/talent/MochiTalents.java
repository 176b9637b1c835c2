/*
 * Tracks glue layers on individual mobs and per-owner combat resources for one pet kit, all driven
 * by the hooks inherited from PetKit. Hits, puddles, splatters, rebounds and shockwaves all feed
 * addGlue. addGlue stacks layers and calls englue at the cap; englue roots the mob, may schedule a
 * splatter and feeds the daifuku fill meter. Maps keyed by owner hold springs, cooldowns and
 * daifuku timers, and forget clears them together. tick polls pending jump-mount landings every
 * second tick and sweeps puddles and glue every twentieth; deadGlued is reset on each sweep, so
 * onKill only matches deaths that onAnyDeath recorded since then.
 */
package com.evbeno.recraftpets.talent;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;
import com.evbeno.recraftpets.platform.event.LivingDeathEvent;
import com.evbeno.recraftpets.platform.event.LivingFallEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1680;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/** Mochi talents.
 *
 * <p>Glue layers stack on foes; at 5 layers they are ENGLUED - rooted and
 * slowed - and may SPLATTER glue onto nearby foes. Each englue fills the
 * DAIFUKU meter; once full, the owner swells for a while. Hits taken bank
 * SPRINGS, released as bonus damage on the owner's next hit. SPRINGFALL turns
 * a fall into a ground slam, and heavy falls or jump-mount landings can leave
 * sticky PUDDLES. */
public final class MochiTalents extends PetKit {
    /**
     * Reaching this many layers englues the mob, but only once its root cooldown has passed; until
     * then the stack just stays full.
     */
    private static final int MAX_LAYERS = 5;
    /**
     * The sweep only runs every 20 ticks, so glue can actually dissolve up to 20 ticks later than
     * this.
     */
    private static final int GLUE_LIFE = 120; // 6s unhit -> glue dissolves
    /**
     * Added after the root ends, so with a 40-tick root the mob cannot be englued again for 200
     * ticks from the moment it was englued.
     */
    private static final int ROOT_COOLDOWN = 160;
    /**
     * Caps the glue map; new mobs beyond it get no glue until tickGlue or onAnyDeath removes
     * entries.
     */
    private static final int MAX_TRACKED = 256;
    /**
     * Global cap across all owners, checked in addPuddle after the per-owner eviction.
     */
    private static final int MAX_PUDDLES = 24;
    /**
     * Number of englues an owner needs to trigger swell.
     */
    private static final int DAIFUKU_FILL = 6;

    /**
     * Per-mob stack. owner is whoever added glue last, last and lastGain are the ticks of the
     * latest gain, rootUntil ends the root and rootCd is the earliest tick of the next englue.
     */
    private static final class Glue {
        final class_1309 mob;
        UUID owner;
        int layers;
        long last;
        /**
         * Starts far in the past so a fresh stack's first throttled gain passes the 4-tick check.
         */
        long lastGain = -100;
        long rootUntil;
        long rootCd;

        Glue(class_1309 mob, UUID owner) {
            this.mob = mob;
            this.owner = owner;
        }
    }

    /**
     * Immutable; tickPuddles drops it once now reaches end.
     */
    private record Puddle(class_3218 sl, class_243 at, double r, long end, UUID owner) {}

    /**
     * Keyed by the mob's method_5667 uuid.
     */
    private final Map<UUID, Glue> glue = new HashMap<>();
    /** Uuids of mobs that died while still rooted in glue (for the sugar talent). */
    private final Set<UUID> deadGlued = new HashSet<>();
    private final List<Puddle> puddles = new ArrayList<>();
    /**
     * Spring count per owner; the key is removed rather than stored as zero when springs are spent
     * or fully decayed.
     */
    private final Map<UUID, Integer> springs = new HashMap<>();
    /**
     * Tick of the last spring gain attempt. It is updated even when the count is already at its
     * cap, which resets both the 20-tick throttle and the idle decay timer in perSecond.
     */
    private final Map<UUID, Long> springAt = new HashMap<>();
    private final Map<UUID, Long> dampenCd = new HashMap<>();
    private final Map<UUID, Long> fallAt = new HashMap<>();
    private final Map<UUID, Long> waveAt = new HashMap<>();
    /**
     * Englues counted toward DAIFUKU_FILL; swell clears it.
     */
    private final Map<UUID, Integer> fill = new HashMap<>();
    private final Map<UUID, Long> daifukuUntil = new HashMap<>();
    /**
     * Tick after which fill may grow again, measured from the start of the swell.
     */
    private final Map<UUID, Long> daifukuCd = new HashMap<>();

    public MochiTalents() {
        super("mochi", "mochi_");
    }

    @Override
    public void forget(UUID owner) {
        // Only owner-keyed state is cleared; glue and deadGlued are keyed by mob and stay
        // untouched.
        springs.remove(owner);
        springAt.remove(owner);
        dampenCd.remove(owner);
        fallAt.remove(owner);
        waveAt.remove(owner);
        fill.remove(owner);
        daifukuUntil.remove(owner);
        daifukuCd.remove(owner);
        pending.remove(owner);
        puddles.removeIf(pd -> pd.owner().equals(owner));
    }

    /**
     * 40 + 10 per glob_power, capped at 100: power 2 gives 60 ticks, and power 6 or more gives
     * 100.
     */
    private static int rootTicks(TalentStats st) {
        return (int) Math.min(100.0, 40.0 + 10.0 * power(st, "glob_power"));
    }

    /**
     * 0.15 + 0.05 per glob_power, capped at 0.40: power 2 gives +25% damage, and power 5 or more
     * gives +40%.
     */
    private static double englueBonus(TalentStats st) {
        return Math.min(0.40, 0.15 + 0.05 * power(st, "glob_power"));
    }

    /**
     * A missing owner defaults to 0, so it reads as not swollen.
     */
    private boolean daifuku(UUID owner) {
        return daifukuUntil.getOrDefault(owner, 0L) > now;
    }

    /**
     * Base 3, +2 with mochi_spring_max and +3 while swollen, so the cap ranges from 3 to 8.
     */
    private int springMax(UUID owner, TalentStats st) {
        return 3 + (has(st, "mochi_spring_max") ? 2 : 0) + (daifuku(owner) ? 3 : 0);
    }

    private static boolean foe(class_1297 e) {
        return e instanceof class_1588 && e.method_5805();
    }

    /**
     * The throttle flag is set only by onOwnerHit, which limits direct hits to one gain per mob
     * every 4 ticks; area effects pass false and always stack.
     */
    private void addGlue(class_3218 sl, class_1309 m, UUID owner, TalentStats st, int n, boolean throttle) {
        if (!foe(m) || n <= 0) {
            return;
        }
        Glue g = glue.get(m.method_5667());
        if (g == null) {
            // The cap applies only to new entries; mobs already tracked keep gaining.
            if (glue.size() >= MAX_TRACKED) {
                return;
            }
            g = new Glue(m, owner);
            glue.put(m.method_5667(), g);
        }
        if (throttle && now - g.lastGain < 4) {
            return;
        }
        // Owner and timers are refreshed even for a rooted mob, so hitting a rooted mob keeps its
        // glue alive without adding layers.
        g.owner = owner;
        g.lastGain = now;
        g.last = now;
        if (g.rootUntil > now) {
            return;
        }
        g.layers = Math.min(MAX_LAYERS, g.layers + n);
        // Amplifier is layers - 1 capped at 3 (1 layer gives 0, 4 or 5 layers give 3), reapplied
        // for 60 ticks on every gain.
        m.method_6092(new class_1293(class_1294.field_5909, 60,
            Math.min(3, g.layers - 1), false, true));
        if (g.layers >= MAX_LAYERS && now >= g.rootCd) {
            englue(sl, g, st);
        } else {
            fx(sl, "mochi_glue_stack", chest(m), new class_243(m.method_5628(), g.layers, 0), 0, 1);
        }
    }

    /**
     * Resets layers to 0, so the mob must build a full stack again after the root and cooldown.
     */
    private void englue(class_3218 sl, Glue g, TalentStats st) {
        class_1309 m = g.mob;
        int t = rootTicks(st);
        g.layers = 0;
        g.rootUntil = now + t;
        g.rootCd = now + t + ROOT_COOLDOWN;
        m.method_6092(new class_1293(class_1294.field_5909, t, 6, false, true));
        // Keeps only downward vertical speed and zeroes horizontal speed.
        m.method_18800(0, Math.min(0, m.method_18798().field_1351), 0);
        m.field_6037 = true;
        fx(sl, "mochi_englue", m.method_19538(), new class_243(m.method_5628(), t, 0), 0, Math.max(0.7, m.method_17681() * 1.2));
        // Captured now because g.owner can be overwritten by another owner before the delayed
        // splatter runs.
        UUID owner = g.owner;
        if (has(st, "mochi_splatter")) {
            later(3, () -> splatter(sl, m, owner));
        }
        // Fill grows only when the owner is not swollen and daifukuCd has passed; reaching 6 calls
        // swell, which clears fill.
        if (has(st, "mochi_daifuku") && !daifuku(owner)
            && now >= daifukuCd.getOrDefault(owner, 0L)) {
            int f = fill.merge(owner, 1, Integer::sum);
            if (f >= DAIFUKU_FILL) {
                swell(sl, owner, st);
            }
        }
    }

    /**
     * Runs 3 ticks after the englue and fetches stats and player again, so it does nothing if the
     * owner is gone by then. Hits up to 6 other monsters within 3.0, and each gets 2 unthrottled
     * layers, which can chain into further englues and splatters.
     */
    private void splatter(class_3218 sl, class_1309 from, UUID owner) {
        TalentStats st = stats(owner);
        class_3222 p = player(sl, owner);
        if (st == null || p == null) {
            return;
        }
        double mult = mult(p);
        class_243 at = from.method_19538();
        int hit = 0;
        for (class_1588 m : monsters(sl, at, 3.0)) {
            if (m == from) {
                continue;
            }
            if (hit++ >= 6) {
                break;
            }
            hurt(m, p, (float) (3 * mult));
            addGlue(sl, m, owner, st, 2, false);
        }
        fx(sl, "mochi_splatter", at, new class_243(3, 0, 0), 0, 1);
    }

    /**
     * With max 3 and 2 springs banked, n = 2 gives min(3, 4) = 3. The throttle window counts from
     * the last attempt, not the last success.
     */
    private void gainSpring(class_3218 sl, UUID owner, TalentStats st, int n, boolean throttle) {
        if (!has(st, "mochi_spring") || n <= 0) {
            return;
        }
        long last = springAt.getOrDefault(owner, -100L);
        if (throttle && now - last < 20) {
            return;
        }
        int max = springMax(owner, st);
        int before = springs.getOrDefault(owner, 0);
        int after = Math.min(max, before + n);
        springAt.put(owner, now);
        if (after == before) {
            return;
        }
        springs.put(owner, after);
        class_3222 p = player(sl, owner);
        if (p != null) {
            fx(sl, "mochi_springs", p.method_19538(), new class_243(p.method_5628(), after, 0), 0, 1);
        }
    }

    /**
     * Up to 8 monsters near the target, excluding the target itself, take half the spring bonus,
     * get lifted by 0.35 and gain one layer.
     */
    private void boing(class_3218 sl, class_1309 target, class_3222 p, UUID owner, TalentStats st, float bonus) {
        class_243 at = target.method_19538();
        int hit = 0;
        for (class_1588 m : monsters(sl, at, 3.0)) {
            if (m == target) {
                continue;
            }
            if (hit++ >= 8) {
                break;
            }
            hurt(m, p, bonus * 0.5f);
            m.method_18799(m.method_18798().method_1031(0, 0.35, 0));
            m.field_6037 = true;
            addGlue(sl, m, owner, st, 1, false);
        }
        fx(sl, "mochi_boing", at, null, 0, 1);
    }

    /**
     * Lasts 240 ticks, or 360 with mochi_celestial. The cooldown counts from the start: 240 + 900
     * = 1140, or 360 + 600 = 960 ticks. The effect is shown on the companion if present, otherwise
     * on the player.
     */
    private void swell(class_3218 sl, UUID owner, TalentStats st) {
        boolean celestial = has(st, "mochi_celestial");
        int dur = celestial ? 360 : 240;
        daifukuUntil.put(owner, now + dur);
        daifukuCd.put(owner, now + dur + (celestial ? 600 : 900));
        fill.remove(owner);
        CompanionEntity c = companion(owner);
        class_3222 p = player(sl, owner);
        class_1297 host = c != null ? c : p;
        if (host != null) {
            fx(sl, "mochi_daifuku", host.method_19538(), new class_243(host.method_5628(), dur, 0), 0, 1);
        }
    }

    /** A rider's jump-mount in progress, waiting for the mount to land. */
    private static final class Pending {
        final CompanionEntity pet;
        final long start;
        boolean airborne;

        Pending(CompanionEntity pet, long start) {
            this.pet = pet;
            this.start = start;
        }
    }

    /**
     * Keyed by rider uuid; holds at most 64 riders.
     */
    private final Map<UUID, Pending> pending = new HashMap<>();

    @Override
    public void onMountPower(CompanionEntity pet, class_3222 rider, int slot, TalentStats st) {
        // Only power slot 0 counts, and only if one of the two landing talents is owned.
        if (slot != 0 || (!has(st, "mochi_puddle") && !has(st, "mochi_daifuku"))) {
            return;
        }
        // A rider already waiting may restart, which replaces the Pending and resets airborne; new
        // riders are refused at 64.
        if (pending.size() >= 64 && !pending.containsKey(rider.method_5667())) {
            return;
        }
        pending.put(rider.method_5667(), new Pending(pet, now));
    }

    @Override
    public void tick() {
        // Landings are polled on even ticks; everything below runs once per 20 ticks.
        if (now % 2 == 0 && !pending.isEmpty()) {
            tickPending();
        }
        if (now % 20 != 0) {
            return;
        }
        // Clearing here bounds deadGlued and limits the sugar talent to deaths recorded since the
        // last sweep.
        deadGlued.clear();
        if (!puddles.isEmpty()) {
            tickPuddles();
        }
        if (!glue.isEmpty()) {
            tickGlue();
        }
    }

    /** Watches each jumping rider's mount, flipping airborne then landing on
     * the first tick back on the ground (sampled at 10hz). */
    private void tickPending() {
        Iterator<Map.Entry<UUID, Pending>> it = pending.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Pending> en = it.next();
            Pending pd = en.getValue();
            // Times out 300 ticks after the power was used, even if the mount never left the
            // ground.
            if (!pd.pet.method_5805() || now - pd.start > 300) {
                it.remove(); // mount dead or timed out
                continue;
            }
            if (!pd.pet.method_24828()) {
                pd.airborne = true;
                continue;
            }
            if (!pd.airborne) {
                continue; // still on the ground from the jump yet
            }
            // Removed before land is called so each jump lands at most once.
            it.remove();
            land(pd.pet, en.getKey());
        }
    }

    /** The mount landed: the puddle talent leaves a puddle, and during
     * daifuku two rebound shockwaves follow. */
    private void land(CompanionEntity pet, UUID owner) {
        // Both effects need a class_3218 level.
        if (!(pet.method_37908() instanceof class_3218 sl)) {
            return;
        }
        TalentStats st = stats(owner);
        if (has(st, "mochi_puddle")) {
            addPuddle(sl, pet.method_19538(), 4.0, 120, owner);
        }
        if (has(st, "mochi_daifuku") && daifuku(owner)) {
            // The rebounds do not check daifuku again, so both fire even if the swell ends in
            // between.
            later(14, () -> rebound(sl, pet, owner, 1));
            later(28, () -> rebound(sl, pet, owner, 2));
        }
    }

    /**
     * Puddles are kept in insertion order, so the first match for this owner is the oldest. If an
     * owner at 3 puddles evicts one while the list holds 24, the list drops to 23 and the new
     * puddle still fits.
     */
    private void addPuddle(class_3218 sl, class_243 at, double r, int ticks, UUID owner) {
        int mine = 0;
        for (Puddle pd : puddles) {
            if (pd.owner().equals(owner)) {
                mine++;
            }
        }
        if (mine >= 3) { // per-owner cap evicts the caster's own oldest first
            Iterator<Puddle> it = puddles.iterator();
            while (it.hasNext()) {
                if (it.next().owner().equals(owner)) {
                    it.remove();
                    break;
                }
            }
        }
        if (puddles.size() >= MAX_PUDDLES) {
            return;
        }
        puddles.add(new Puddle(sl, at, r, now + ticks, owner));
        fx(sl, "mochi_puddle", at, new class_243(r, ticks, 0), 0, 1);
    }

    /**
     * bounce_power is floored at 1. Radius is 4 + 1.5 * step + 0.2 * bp: with bp 1, step 1 gives
     * 5.7 and step 2 gives 7.2. Damage is 2 * bp * mult, and up to 12 monsters each gain 2 layers.
     */
    private void rebound(class_3218 sl, CompanionEntity pet, UUID owner, int step) {
        TalentStats st = stats(owner);
        class_3222 p = player(sl, owner);
        if (st == null || p == null || !pet.method_5805()) {
            return;
        }
        double bp = Math.max(1.0, power(st, "bounce_power"));
        double r = 4.0 + 1.5 * step + bp * 0.2;
        float dmg = (float) (2 * bp * mult(p));
        class_243 at = pet.method_19538();
        int hit = 0;
        for (class_1588 m : monsters(sl, at, r)) {
            if (hit++ >= 12) {
                break;
            }
            hurt(m, p, dmg);
            m.method_6005(0.8, at.field_1352 - m.method_23317(), at.field_1350 - m.method_23321());
            addGlue(sl, m, owner, st, 2, false);
        }
        fx(sl, "mochi_rebound", at, null, 0, r / 4.0);
    }

    private void tickPuddles() {
        Iterator<Puddle> it = puddles.iterator();
        while (it.hasNext()) {
            Puddle pd = it.next();
            if (now >= pd.end()) {
                it.remove();
                continue;
            }
            TalentStats st = stats(pd.owner());
            // A puddle whose owner has no stats stays in the list but does nothing until it
            // expires.
            if (st == null) {
                continue;
            }
            int hit = 0;
            // One unthrottled layer per sweep, so a monster that stays in a puddle for 5 sweeps
            // reaches a full stack.
            for (class_1588 m : monsters(pd.sl(), pd.at(), pd.r())) {
                if (hit++ >= 8) {
                    break;
                }
                addGlue(pd.sl(), m, pd.owner(), st, 1, false);
            }
        }
    }

    private void tickGlue() {
        // Caramel damage is collected and applied after the loop, so any glue removal a
        // damage-triggered death causes cannot happen while the iterator is open.
        List<Runnable> burns = new ArrayList<>();
        Iterator<Glue> it = glue.values().iterator();
        while (it.hasNext()) {
            Glue g = it.next();
            class_1309 m = g.mob;
            if (!m.method_5805() || m.method_31481() || !(m.method_37908() instanceof class_3218 sl)) {
                it.remove();
                continue;
            }
            boolean rooted = g.rootUntil > now;
            // An idle stack with its cooldown over is dropped entirely; if its cooldown is still
            // running, the entry is kept so rootCd survives and only the layers are cleared.
            if (!rooted && now - g.last > GLUE_LIFE) {
                if (now >= g.rootCd) {
                    it.remove(); // fully dissolved stack: fresh tracking next gain
                    continue;
                }
                g.layers = 0;
            }
            if (rooted) {
                TalentStats st = stats(g.owner);
                class_3222 p = player(sl, g.owner);
                // While rooted, mochi_caramel deals 2 * mult to the mob once per sweep.
                if (p != null && has(st, "mochi_caramel")) {
                    float dmg = (float) (2 * mult(p));
                    burns.add(() -> {
                        hurt(m, p, dmg);
                        fx(sl, "mochi_caramel", chest(m), null, 0, 1);
                    });
                }
            } else if (g.layers > 0) {
                fx(sl, "mochi_glue_stack", chest(m), new class_243(m.method_5628(), g.layers, 0), 0, 0.01);
            }
        }
        for (Runnable r : burns) {
            r.run();
        }
    }

    @Override
    public void perSecond(class_3222 p, TalentStats st, CompanionEntity comp, double mult, boolean inCombat) {
        if (!(p.method_37908() instanceof class_3218 sl)) {
            return;
        }
        UUID id = p.method_5667();
        // Decay uses the count as read here; the trim and the daifuku gain below build on the
        // already-decayed value.
        int n = springs.getOrDefault(id, 0);
        // Out of combat and with no spring gain for over 300 ticks, one spring is lost per call.
        if (n > 0 && !inCombat && now - springAt.getOrDefault(id, 0L) > 300) {
            if (--n == 0) {
                springs.remove(id);
            } else {
                springs.put(id, n);
            }
        }
        int max = springMax(id, st);
        if (n > max) {
            n = max; // spring max shrank: trim the overflow
            springs.put(id, n);
        }
        if (daifuku(id)) {
            // While swollen, the player gets a 30-tick class_1294.field_5907 effect and one free
            // spring per call, up to the cap.
            p.method_6092(new class_1293(class_1294.field_5907, 30, 0, true, false, true));
            if (has(st, "mochi_spring") && n < max) {
                n++;
                springs.put(id, n);
            }
            class_1297 host = comp != null ? comp : p;
            fx(sl, "mochi_daifuku_aura", host.method_19538(), new class_243(host.method_5628(), 0, 0), 0, 1);
        } else {
            // Drops the expired end tick; daifukuCd is kept so the cooldown still holds.
            daifukuUntil.remove(id);
        }
        if (n > 0) {
            fx(sl, "mochi_springs", p.method_19538(), new class_243(p.method_5628(), n, 0), 0, 0.01);
        }
    }

    @Override
    public float onOwnerHit(LivingDamageEvent.Pre e, class_1309 victim, class_1297 src, UUID owner, TalentStats st, float amount) {
        if (!(victim.method_37908() instanceof class_3218 sl) || !foe(victim)) {
            return amount;
        }
        // Read before addGlue, so a hit that englues the foe does not itself get the bonus.
        Glue g = glue.get(victim.method_5667());
        if (g != null && g.rootUntil > now) {
            // Applied before the flat spring bonus, so springs are never scaled: 10 damage with a
            // 0.25 bonus gives 12.5, and 3 springs at mult 1 then add 6, for 18.5.
            amount *= (float) (1.0 + englueBonus(st)); // englued foes take extra damage
        }
        int n = springs.getOrDefault(owner, 0);
        // Springs release only when the player deals the hit directly, that is, when method_5526
        // of the source is that same player.
        if (n > 0 && src instanceof class_3222 p && e.getSource().method_5526() == p
            && has(st, "mochi_spring")) {
            float bonus = (float) (2.0 * n * mult(p));
            amount += bonus;
            springs.remove(owner);
            victim.method_18799(victim.method_18798().method_1031(0, 0.35 + 0.08 * n, 0));
            victim.field_6037 = true;
            fx(sl, "mochi_spring_release", chest(victim), new class_243(0, n, 0), 0, 1);
            if (n >= 3 && has(st, "mochi_boing")) {
                // bonus is captured now, so boing uses the bonus of this hit even though springs
                // were already cleared.
                later(2, () -> boing(sl, victim, p, owner, st, bonus));
            }
        }
        if (has(st, "mochi_glue")) {
            // 1 layer normally and 2 while swollen; a companion hit whose direct source is a
            // class_1680 also gives 2 with mochi_thick_glue.
            int layers = daifuku(owner) ? 2 : 1;
            boolean glob = src instanceof CompanionEntity
                && e.getSource().method_5526() instanceof class_1680;
            if (glob && has(st, "mochi_thick_glue")) {
                layers = 2;
            }
            addGlue(sl, victim, owner, st, layers, true);
        }
        return amount;
    }

    @Override
    public void onOwnerHurt(LivingDamageEvent.Pre e, class_1309 victim, UUID owner, class_1309 attacker, TalentStats st) {
        // Hits already reduced to zero feed nothing.
        if (!(victim.method_37908() instanceof class_3218 sl) || e.getNewDamage() <= 0) {
            return;
        }
        gainSpring(sl, owner, st, 1, true); // fed by any hit taken
        if (victim instanceof class_3222 p
            && has(st, "mochi_dampen") && now >= dampenCd.getOrDefault(owner, 0L)
            && e.getNewDamage() > p.method_6063() * 0.25f) {
            e.setNewDamage(e.getNewDamage() * 0.5f); // squishing soaks half
            dampenCd.put(owner, now + 400);
            gainSpring(sl, owner, st, 2, false);
            // Only non-player, non-companion attackers are pushed away.
            if (attacker != null && !(attacker instanceof class_1657) && !(attacker instanceof CompanionEntity)) {
                attacker.method_6005(1.4, p.method_23317() - attacker.method_23317(), p.method_23321() - attacker.method_23321());
            }
            fx(sl, "mochi_dampen", p.method_19538(), null, 0, 1);
        }
        if (daifuku(owner) && now - waveAt.getOrDefault(owner, -100L) >= 10) {
            // Stamped before the player lookup, so a missing player still uses up the 10-tick
            // window.
            waveAt.put(owner, now);
            class_3222 p = player(sl, owner);
            if (p == null) {
                return;
            }
            float dmg = (float) (3 * mult(p));
            class_243 at = victim.method_19538();
            int hit = 0;
            for (class_1588 m : monsters(sl, at, 3.0)) {
                if (hit++ >= 8) {
                    break;
                }
                hurt(m, p, dmg);
                m.method_6005(0.6, at.field_1352 - m.method_23317(), at.field_1350 - m.method_23321());
                addGlue(sl, m, owner, st, 1, false);
            }
            // monsters only yields class_1588, so a class_1308 attacker of another kind gets this
            // separate hit when method_5707 to the wave centre is under 25.
            if (attacker instanceof class_1308 mob && !(attacker instanceof class_1588)
                && !(attacker instanceof CompanionEntity)
                && attacker.method_5707(at) < 25) {
                hurt(mob, p, dmg);
            }
            fx(sl, "mochi_daifuku_wave", at, null, 0, 1);
        }
    }

    @Override
    public boolean onFall(LivingFallEvent e, class_1309 ent, UUID owner, TalentStats st) {
        // Falls under 3.0 pass through; from 3.0 on the event is cancelled and true is returned
        // even when no slam happens.
        if (!has(st, "mochi_springfall") || e.getDistance() < 3.0f) {
            return false;
        }
        e.setCanceled(true);
        if (!(ent instanceof class_3222 p) || !(p.method_37908() instanceof class_3218 sl)) {
            return true;
        }
        if (now - fallAt.getOrDefault(owner, -100L) < 10) {
            return true; // cancelled but shockwave-spammy: one slam per 0.5s
        }
        fallAt.put(owner, now);
        float dist = e.getDistance();
        // min(10, 2 + 0.5 * dist) * mult: a 6-block fall gives 5, and 16 blocks or more gives the
        // maximum of 10.
        float dmg = (float) (Math.min(10.0, 2.0 + 0.5 * dist) * mult(p));
        class_243 at = p.method_19538();
        int hit = 0;
        for (class_1588 m : monsters(sl, at, 3.0)) {
            if (hit++ >= 8) {
                break;
            }
            hurt(m, p, dmg);
            m.method_18799(m.method_18798().method_1031(0, 0.4, 0)); // launched
            m.field_6037 = true;
            addGlue(sl, m, owner, st, 1, false);
        }
        gainSpring(sl, owner, st, 1, false);
        // Sneaking skips the upward bounce.
        if (!p.method_5715()) {
            class_243 v = p.method_18798();
            // Bounce speed is 0.3 + 0.025 * dist, capped at 1.0: 8 blocks gives 0.5, and 28 or
            // more gives 1.0. Horizontal speed is kept.
            p.method_18800(v.field_1352, Math.min(1.0, 0.3 + dist * 0.025), v.field_1350);
            p.field_6037 = true;
        }
        p.field_6017 = 0f;
        // Only falls of 8 or more leave a small, 80-tick puddle.
        if (dist >= 8.0f && has(st, "mochi_puddle")) {
            addPuddle(sl, at, 2.5, 80, owner);
        }
        fx(sl, "mochi_springfall", at, null, 0, 0.8 + Math.min(1.2, dist / 15.0));
        return true;
    }

    @Override
    public void onKill(LivingDeathEvent e, class_1309 dead, UUID killer, TalentStats st) {
        // remove makes the sugar effect fire at most once per recorded death.
        if (!has(st, "mochi_sugar") || !deadGlued.remove(dead.method_5667())) {
            return;
        }
        if (!(dead.method_37908() instanceof class_3218 sl)) {
            return;
        }
        class_243 at = chest(dead);
        for (class_3222 ally : sl.method_8390(class_3222.class,
            new class_238(at, at).method_1014(6.0), pl -> pl.method_5805() && pl.method_5707(at) <= 36.0)) {
            ally.method_6025(2.0f);
            ally.method_6092(new class_1293(class_1294.field_5904, 80, 0, true, false, true));
        }
        gainSpring(sl, killer, st, 1, false);
        fx(sl, "mochi_sugar", at, null, 0, 1);
    }

    @Override
    public void onAnyDeath(class_1309 dead) {
        // Every death frees the mob's glue entry; only mobs still rooted are recorded, and at most
        // 64 are kept until the next sweep.
        Glue g = glue.remove(dead.method_5667());
        if (g != null && g.rootUntil > now && deadGlued.size() < 64) {
            deadGlued.add(dead.method_5667());
        }
    }
}
