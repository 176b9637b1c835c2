/*
 * Tracks spore infections that each player puts on hostile mobs. A full stack turns a mob into a
 * temporary host, and on top of that sit healing rings, a timed mother form and a nutrient pool,
 * each gated by a talent id checked through has. The owner's hits and hurts feed addSpores, which
 * may call sprout, which may call awaken. tick acts once every 20 ticks: it walks infections and
 * rings and queues their side effects in a work list that runs only after both walks end. A host's
 * death schedules addRing, and nutrients gathered in tickInfections are spent in perSecond
 * (nourish) or onMountPower (feast). forget wipes one owner's entries from every map and shared
 * collection.
 */
package com.evbeno.recraftpets.talent;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;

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
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4081;

/**
 * Champi talents: spores stack on hit mobs and tick damage; a full stack sprouts the mob into a host that
 * spreads spores. Dying hosts leave healing spore rings, enough hosts awaken the mother form, and fed hosts
 * build a nutrient pool used for nourish and the mount feast.
 */
public final class ChampiTalents extends PetKit {

    private static final int MAX_SPORES = 6;
    /**
     * Ticks allowed since the last spore gain before stacks lapse; with beats every 20 ticks that
     * is six quiet beats.
     */
    private static final int SPORE_LIFE = 120;
    private static final int HOST_TICKS = 100;
    /**
     * Counted from the end of the host phase: sprout sets hostCd to now + 100 + 200, so a mob can
     * sprout again 200 ticks after it stops being a host.
     */
    private static final int HOST_COOLDOWN = 200;
    /**
     * Size cap on the infections map: once 256 mobs are tracked, untracked mobs get no spores,
     * while tracked ones keep gaining.
     */
    private static final int MAX_TRACKED = 256;
    private static final int MAX_RINGS = 32;
    /**
     * Nutrient pool ceiling; at the 3-per-beat gain limit, an empty pool needs at least ten beats
     * to fill.
     */
    private static final int MAX_NUTRIENTS = 30;
    private static final int MOTHER_HOSTS = 4;

    /** Per-mob infection state: spores ↔ host (mutually exclusive; spores drop to 0 at sprout). */
    private static final class Infection {
        final class_1309 mob;
        UUID owner;
        int spores;
        /**
         * Tick of the last spore gain; tickInfections measures SPORE_LIFE from here.
         */
        long last;
        /**
         * Tick of the last gain, used by the 4-tick throttle; starting at -100 lets the first
         * throttled hit through.
         */
        long lastGain = -100;
        long hostUntil;
        /**
         * Earliest tick this mob may sprout again.
         */
        long hostCd;
        /**
         * Tick of the last cordyceps lash, spacing lashes at least 40 ticks apart.
         */
        long lastLash;

        Infection(class_1309 mob, UUID owner) { this.mob = mob; this.owner = owner; }

        boolean host(long now) { return hostUntil > now; }
    }

    /**
     * A healing spore zone owned by one player; end is the absolute tick when tickRings drops it.
     */
    private record Ring(class_3218 level, class_243 at, double r, long end, UUID owner) {}

    private final Map<UUID, Infection> infections = new HashMap<>();
    private final List<Ring> rings = new ArrayList<>();
    // Per tick(): owners standing inside one of their rings (mycorrhiza buffs).
    private final Set<UUID> inRing = new HashSet<>();
    /**
     * Owner to nutrient count, 0..30; the entry is removed, not zeroed, when spent.
     */
    private final Map<UUID, Integer> nutrients = new HashMap<>();
    private final Map<UUID, Long> nourishCd = new HashMap<>();
    /**
     * Last network echo tick per owner; the default of -100 makes the first echo pass the 10-tick
     * cooldown.
     */
    private final Map<UUID, Long> networkAt = new HashMap<>();
    private final Map<UUID, Long> puffAt = new HashMap<>();
    /**
     * Absolute tick at which the mother form ends; perSecond removes expired entries.
     */
    private final Map<UUID, Long> motherUntil = new HashMap<>();
    /**
     * Earliest tick a new mother form may start, set at awaken time so it includes the form's own
     * duration.
     */
    private final Map<UUID, Long> motherCd = new HashMap<>();

    public ChampiTalents() { super("champi", "champi_"); }

    /*─────────────── lifecycle ───────────────*/

    @Override
    public void forget(UUID owner) {
        // Drops every trace of the owner, including rings and the infections they own, so no later
        // beat acts for them.
        inRing.remove(owner);
        nutrients.remove(owner);
        nourishCd.remove(owner);
        networkAt.remove(owner);
        puffAt.remove(owner);
        motherUntil.remove(owner);
        motherCd.remove(owner);
        rings.removeIf(r -> r.owner().equals(owner));
        infections.values().removeIf(in -> owner.equals(in.owner));
    }

    /** Whether the owner's mother form is active. */
    private boolean mother(UUID owner) {
        // Strictly greater than, so the form is already off on the tick it expires.
        return motherUntil.getOrDefault(owner, 0L) > now;
    }

    /** Spores needed to sprout — the mother form lowers it to 3. */
    private int sproutAt(UUID owner) {
        return mother(owner) ? 3 : MAX_SPORES;
    }

    /** Ring heal per beat — DEW doubles it. */
    private static float ringHeal(TalentStats st) {
        return has(st, "champi_dew") ? 2f : 1f;
    }

    /**
     * Counts only live monsters, so passive mobs, players and dead mobs never carry spores.
     */
    private static boolean foe(class_1297 e) {
        return e instanceof class_1588 && e.method_5805();
    }

    /**
     * True while the mob has stacks or is still a host; entries kept only for a host cooldown have
     * zero spores and fail this.
     */
    private boolean infected(Infection in) {
        return in != null && (in.spores > 0 || in.host(now));
    }

    /** Apply spores. Total infection cap 256; host mobs never take stacks. */
    private void addSpores(class_3218 level, class_1309 m, UUID owner, TalentStats st, int n, boolean throttle) {
        // Every spore source passes through here, so the foe check and the champi_spores talent
        // gate all of them.
        if (!foe(m) || n <= 0 || !has(st, "champi_spores")) {
            return;
        }
        Infection in = infections.get(m.method_5667());
        if (in == null) {
            if (infections.size() >= MAX_TRACKED) {
                return;
            }
            in = new Infection(m, owner);
            infections.put(m.method_5667(), in);
        }
        // Throttled callers (owner hits) gain at most once per 4 ticks; an ignored call does not
        // refresh the timers.
        if (throttle && now - in.lastGain < 4) {
            return;
        }
        // Ownership moves to the latest applier even if the mob is a host, so its later damage,
        // puffs and death ring belong to them.
        in.owner = owner;
        in.lastGain = now;
        in.last = now;
        // A host keeps its zero stacks; its timers were still refreshed above.
        if (in.host(now)) {
            return;
        }
        // Stacks always clamp at 6; in mother form the threshold is 3, so for example 2 + 1
        // sprouts at once if sprout is owned and the cooldown has passed.
        in.spores = Math.min(MAX_SPORES, in.spores + n);
        if (in.spores >= sproutAt(owner) && has(st, "champi_sprout") && now >= in.hostCd) {
            sprout(level, in, st);
        } else {
            fx(level, "champi_spore_stack", chest(m), new class_243(m.method_5628(), in.spores, 0), 0, 1.0);
        }
    }

    /** Mycelia sprout — the mob becomes a host for a while; CORDYCEPS also applies an effect to it. */
    private void sprout(class_3218 level, Infection in, TalentStats st) {
        class_1309 m = in.mob;
        // Stacks reset at sprout, so spore damage stops and only host behaviour runs while
        // hostUntil is ahead.
        in.spores = 0;
        in.hostUntil = now + HOST_TICKS;
        // Covers the 100-tick host phase plus 200 ticks, so a host cannot re-sprout during or
        // right after its phase.
        in.hostCd = now + HOST_TICKS + HOST_COOLDOWN;
        in.lastLash = now;
        if (has(st, "champi_cordyceps")) {
            m.method_6092(new class_1293(class_1294.field_5911, HOST_TICKS, 1, false, true));
        }
        fx(level, "champi_sprout", m.method_19538().method_1031(0, m.method_17682(), 0),
                new class_243(m.method_5628(), HOST_TICKS, 0), 0, Math.max(0.7, m.method_17681() * 1.1));
        UUID owner = in.owner;
        // Mother check: ≥4 living hosts of this player.
        if (has(st, "champi_mother") && !mother(owner) && now >= motherCd.getOrDefault(owner, 0L)) {
            int hosts = 0;
            for (Infection o : infections.values()) {
                if (owner.equals(o.owner) && o.host(now) && o.mob.method_5805()) {
                    hosts++;
                }
            }
            // Four is enough: three earlier live hosts plus this sprout awaken the form.
            if (hosts >= MOTHER_HOSTS) {
                awaken(level, owner, st);
            }
        }
    }

    private void awaken(class_3218 level, UUID owner, TalentStats st) {
        boolean eternal = has(st, "champi_eternal");
        // Eternal gives 400 ticks of form with an 800-tick cooldown after it; otherwise 300 and
        // 1200, so the next awakening is at least 1200 or 1500 ticks away.
        int dur = eternal ? 400 : 300;
        motherUntil.put(owner, now + dur);
        motherCd.put(owner, now + dur + (eternal ? 800 : 1200));
        class_3222 p = player(level, owner);
        if (p != null) {
            fx(level, "champi_mother", p.method_19538(), new class_243(p.method_5628(), dur, 0), 0, 1.0);
        }
    }

    /** Spore ring at a position — owner's cap 4 (oldest evicted), server cap 32. */
    private void addRing(class_3218 level, class_243 at, UUID owner, TalentStats st) {
        boolean wide = has(st, "champi_wide_ring");
        double r = wide ? 4.5 : 3.0;
        int ticks = wide ? 240 : 160;
        // Counts this owner's rings; the list is in insertion order, so the first match in the
        // loop below is the oldest.
        int mine = 0;
        for (Ring rg : rings) {
            if (rg.owner().equals(owner)) {
                mine++;
            }
        }
        if (mine >= 4) {
            Iterator<Ring> it = rings.iterator();
            while (it.hasNext()) {
                if (it.next().owner().equals(owner)) {
                    it.remove();
                    break;
                }
            }
        }
        // The server-wide cap of 32 is checked after the eviction above, so an owner at their
        // limit loses their oldest ring either way.
        if (rings.size() >= MAX_RINGS) {
            return;
        }
        rings.add(new Ring(level, at, r, now + ticks, owner));
        fx(level, "champi_ring", at, new class_243(r, ticks, 0), 0, 1.0);
    }

    private static void healPlayers(class_3218 level, class_243 at, double r, float amount) {
        // The box filter is then narrowed to a true sphere by squared distance.
        for (class_3222 pl : level.method_8390(class_3222.class,
                new class_238(at, at).method_1014(r), p -> p.method_5805() && p.method_5707(at) <= r * r)) {
            // Only players below full health are healed and get the heal effect.
            if (pl.method_6032() < pl.method_6063()) {
                pl.method_6025(amount);
                fx(level, "champi_heal", pl.method_19538(), null, 0, 1.0);
            }
        }
    }

    @Override
    public void tick() {
        // Runs on every 20th tick only, so "beat" timings below step in 20-tick units.
        if (now % 20 != 0) {
            return;
        }
        // Side effects are collected and run after the walks because they can add infections,
        // sprout, kill mobs or remove entries, which would break the live iterators.
        List<Runnable> work = new ArrayList<>();
        if (!infections.isEmpty()) {
            tickInfections(work);
        }
        if (!rings.isEmpty()) {
            tickRings(work);
        }
        for (Runnable r : work) {
            r.run();
        }
    }

    private void tickInfections(List<Runnable> work) {
        Map<UUID, Integer> fed = new HashMap<>();
        Iterator<Infection> it = infections.values().iterator();
        while (it.hasNext()) {
            Infection in = it.next();
            class_1309 m = in.mob;
            // Dead, removed or non-server-level mobs are dropped; the pattern also binds level for
            // later use.
            if (!m.method_5805() || m.method_31481() || !(m.method_37908() instanceof class_3218 level)) {
                it.remove();
                continue;
            }
            boolean host = in.host(now);
            // A non-host with no gain for over 120 ticks lapses: with 60 ticks example values, it
            // stays tracked and is zeroed until hostCd passes, so cooldowns are not forgotten.
            if (!host && now - in.last > SPORE_LIFE) {
                if (now >= in.hostCd) {
                    it.remove();
                    continue;
                }
                in.spores = 0;
                continue; // spores gone, host CD running: keep tracking
            }
            UUID owner = in.owner;
            TalentStats st = stats(owner);
            class_3222 p = player(level, owner);
            // With the owner offline or without stats, the entry stays and resumes when they
            // return.
            if (p == null || st == null) {
                continue;
            }
            // Counts every infection that gets this far, spore-only or host, toward the owner's
            // nutrient gain.
            fed.merge(owner, 1, Integer::sum);
            double mult = mult(p);
            if (in.spores > 0) {
                // Damage scales with stacks: 6 spores × 0.5 × mult 1.0 = 3.0 per beat, or 4.5 with
                // virulence.
                float dmg = (float) (in.spores * (has(st, "champi_virulence") ? 0.75 : 0.5) * mult);
                int n = in.spores;
                // Captured values are fixed now; the queued lambda runs after the walk.
                work.add(() -> hurt(m, p, dmg));
                fx(level, "champi_spore_stack", chest(m), new class_243(m.method_5628(), n, 0), 0, 0.01);
            }
            if (host) {
                work.add(() -> {
                    if (!m.method_5805()) {
                        return;
                    }
                    // Spore puff — spread 1 stack to up to 4 other monsters within 3.
                    int hit = 0;
                    for (class_1588 o : monsters(level, m.method_19538(), 3.0)) {
                        if (o == m) {
                            continue;
                        }
                        // Post-increment allows four spreads; on the fifth qualifying monster it
                        // breaks out.
                        if (hit++ >= 4) {
                            break;
                        }
                        // Host neighbours are skipped inside addSpores, so a puff cannot stack on
                        // other hosts.
                        addSpores(level, o, owner, st, 1, false);
                    }
                    fx(level, "champi_host_puff", chest(m), null, 0, 1.0);
                });
                // At 20-tick beats this fires every second beat at most.
                if (has(st, "champi_cordyceps") && now - in.lastLash >= 40) {
                    in.lastLash = now;
                    float dmg = (float) (3.0 * mult);
                    work.add(() -> {
                        if (!m.method_5805()) {
                            return;
                        }
                        // Only the first other monster within 4 is lashed, then the loop breaks.
                        for (class_1588 o : monsters(level, m.method_19538(), 4.0)) {
                            if (o != m) {
                                hurt(o, p, dmg);
                                fx(level, "champi_lash", chest(m), chest(o), 0, 1.0);
                                break;
                            }
                        }
                    });
                }
            }
        }
        // Nutrients: +1 per fed host each beat (max 3 per beat), pool capped at 30.
        for (var e : fed.entrySet()) {
            if (!has(e.getKey(), "champi_nutrients")) {
                continue;
            }
            // Gains up to 3 per beat; a first entry stores min(3, count) directly, so 5 infections
            // give 3, later beats add and clamp to 30.
            nutrients.merge(e.getKey(), Math.min(3, e.getValue()), (a, b) -> Math.min(MAX_NUTRIENTS, a + b));
        }
    }

    private void tickRings(List<Runnable> work) {
        // Cleared before the walk, so an owner counts as in a ring only if they stood in one on
        // this beat.
        inRing.clear();
        Iterator<Ring> it = rings.iterator();
        while (it.hasNext()) {
            Ring rg = it.next();
            if (now >= rg.end()) {
                it.remove();
                continue;
            }
            UUID owner = rg.owner();
            TalentStats st = stats(owner);
            class_3222 p = player(rg.level(), owner);
            if (st == null || p == null) {
                continue;
            }
            // Same-level check keeps a ring in one dimension from matching coordinates in another.
            if (p.method_37908() == rg.level() && p.method_5707(rg.at()) <= rg.r() * rg.r()) {
                inRing.add(owner);
            }
            float heal = ringHeal(st);
            // Read now, not when the work runs, so the bolt follows the form's state at scan time.
            boolean bolt = mother(owner);
            double mult = mult(p);
            work.add(() -> {
                healPlayers(rg.level(), rg.at(), rg.r(), heal);
                // Spore drip — grows stacks on up to 8 monsters in range (host mobs skipped inside).
                int hit = 0;
                for (class_1588 m : monsters(rg.level(), rg.at(), rg.r())) {
                    // Post-increment limits the drip to 8 monsters.
                    if (hit++ >= 8) {
                        break;
                    }
                    addSpores(rg.level(), m, owner, st, 1, false);
                }
                if (bolt) {
                    // Mother: one bolt per beat at a monster near the ring, adding 2 spores.
                    List<class_1588> near = monsters(rg.level(), rg.at(), rg.r() + 5.0);
                    if (!near.isEmpty()) {
                        // Targets the first monster in the list within radius + 5, for example 8
                        // blocks for a 3-block ring.
                        class_1588 t = near.get(0);
                        hurt(t, p, (float) (3.0 * mult));
                        // Two spores from a bolt can sprout a mother-form target holding one
                        // stack, since the threshold is 3.
                        addSpores(rg.level(), t, owner, st, 2, false);
                        fx(rg.level(), "champi_bolt", rg.at().method_1031(0, 0.6, 0),
                                chest(t), 0, 1.0);
                    }
                }
            });
        }
        // Mycorrhiza: owners standing in one of their rings get a short buff.
        for (UUID owner : inRing) {
            if (!has(owner, "champi_mycorrhiza")) {
                continue;
            }
            CompanionEntity pet = companion(owner);
            // The player is looked up through the companion's level, so an owner with no pet
            // loaded gets no buff.
            if (pet == null || !(pet.method_37908() instanceof class_3218 level)) {
                continue;
            }
            class_3222 p = player(level, owner);
            if (p != null) {
                // Thirty ticks outlasts the 20-tick gap between beats, so standing in a ring keeps
                // the effect up.
                p.method_6092(new class_1293(class_1294.field_5907, 30, 0, true, false, true));
            }
        }
    }

    @Override
    public void perSecond(class_3222 p, TalentStats st, CompanionEntity comp, double mult, boolean inCombat) {
        if (!(p.method_37908() instanceof class_3218 level)) {
            return;
        }
        UUID id = p.method_5667();
        int n = nutrients.getOrDefault(id, 0);
        // Nourish — consume all nutrients: heal 0.3 per nutrient, purge one harmful effect (20s CD).
        if (has(st, "champi_nutrients") && n >= 10 && p.method_6032() < p.method_6063() * 0.5f
                && now >= nourishCd.getOrDefault(id, 0L)) {
            p.method_6025(0.3f * n);
            purgeOne(p);
            // Nourish spends the whole pool, not just 10.
            nutrients.remove(id);
            // 400 ticks, matching the 20s noted above.
            nourishCd.put(id, now + 400);
            fx(level, "champi_nourish", p.method_19538(), new class_243(p.method_5628(), n, 0), 0, 1.0);
        }
        if (mother(id)) {
            healPlayers(level, p.method_19538(), 4.0, ringHeal(st));
            int hit = 0;
            // Aura stacks up to 8 monsters within 4 of the player each call, alongside the
            // ring-sized heal.
            for (class_1588 m : monsters(level, p.method_19538(), 4.0)) {
                if (hit++ >= 8) {
                    break;
                }
                addSpores(level, m, id, st, 1, false);
            }
            fx(level, "champi_mother_aura", p.method_19538(), new class_243(p.method_5628(), 0, 0), 0, 1.0);
        } else {
            // Clears an expired or absent entry so the map does not keep stale ticks.
            motherUntil.remove(id);
        }
    }

    private static void purgeOne(class_3222 p) {
        // Walks a copy because removing an effect changes the collection being read.
        for (class_1293 ef : new ArrayList<>(p.method_6026())) {
            // Stops after the first effect in the harmful category, so only one is removed per
            // nourish.
            if (ef.method_5579().method_18792() == class_4081.field_18272) {
                p.method_6016(ef.method_5579());
                return;
            }
        }
    }

    @Override
    public float onOwnerHit(LivingDamageEvent.Pre e, class_1309 victim, class_1297 src, UUID owner,
            TalentStats st, float amount) {
        if (!(victim.method_37908() instanceof class_3218 level) || !foe(victim)) {
            return amount;
        }
        Infection in = infections.get(victim.method_5667());
        // Network — hitting an infected mob echoes 25% of the hit to up to 3 other infected mobs nearby.
        if (infected(in) && has(st, "champi_network") && amount > 0
                && now - networkAt.getOrDefault(owner, -100L) >= 10) {
            class_3222 p = player(level, owner);
            if (p != null) {
                networkAt.put(owner, now);
                float echo = amount * 0.25f;
                List<class_1309> targets = new ArrayList<>();
                for (Infection other : infections.values()) {
                    // Only other live infections of the same owner in the same level within
                    // squared distance 144, that is 12 blocks.
                    if (other == in || !owner.equals(other.owner) || !infected(other)
                            || !other.mob.method_5805() || other.mob.method_37908() != level
                            || other.mob.method_5858(victim) > 144) {
                        continue;
                    }
                    targets.add(other.mob);
                    // At most three targets; an 8-damage hit echoes 2 to each.
                    if (targets.size() >= 3) {
                        break;
                    }
                }
                class_243 from = chest(victim);
                // Targets are fixed now; the damage lands a tick later and skips any that died
                // meanwhile.
                later(1, () -> {
                    for (class_1309 t : targets) {
                        if (!t.method_5805()) {
                            continue;
                        }
                        hurt(t, p, echo);
                        fx(level, "champi_network", from, chest(t), 0, 1.0);
                    }
                });
            }
        }
        // Standing in one's ring with mycorrhiza doubles the gain per hit; the call is throttled
        // to once per 4 ticks per mob.
        int n = has(st, "champi_mycorrhiza") && inRing.contains(owner) ? 2 : 1;
        addSpores(level, victim, owner, st, n, true);
        return amount;
    }

    @Override
    public void onOwnerHurt(LivingDamageEvent.Pre e, class_1309 victim, UUID owner, class_1309 attacker,
            TalentStats st) {
        if (!has(st, "champi_puffball") || !(victim instanceof class_3222 p)
                || !(p.method_37908() instanceof class_3218 level)) {
            return;
        }
        // 40-tick cooldown per owner, starting free because of the -100 default.
        if (now - puffAt.getOrDefault(owner, -100L) < 40) {
            return; // 2s CD
        }
        puffAt.put(owner, now);
        // An attacker within squared distance 64 gets two stacks; addSpores ignores it if it is
        // not a live monster.
        if (attacker != null && attacker.method_5858(p) < 64) {
            addSpores(level, attacker, owner, st, 2, false);
        }
        int hit = 0;
        for (class_1588 m : monsters(level, p.method_19538(), 2.5)) {
            // The attacker is skipped so it is not stacked twice; up to 6 others within 2.5 get
            // two each.
            if (m == attacker) {
                continue;
            }
            if (hit++ >= 6) {
                break;
            }
            addSpores(level, m, owner, st, 2, false);
        }
        fx(level, "champi_puff", p.method_19538(), null, 0, 1.0);
    }

    @Override
    public void onAnyDeath(class_1309 dead) {
        // Removed for every death so dead mobs leave no entries; only a mob still in its host
        // phase leaves a ring.
        Infection in = infections.remove(dead.method_5667());
        if (in == null || !in.host(now) || !(dead.method_37908() instanceof class_3218 level)) {
            return;
        }
        TalentStats st = stats(in.owner);
        if (has(st, "champi_ring")) {
            class_243 at = dead.method_19538();
            UUID owner = in.owner;
            // The ring is added two ticks later, using values captured now.
            later(2, () -> addRing(level, at, owner, st));
        }
    }

    @Override
    public void onMountPower(CompanionEntity pet, class_3222 rider, int slot, TalentStats st) {
        // Only slot 0 triggers the feast, and only with the nutrients talent.
        if (slot != 0 || !has(st, "champi_nutrients") || !(pet.method_37908() instanceof class_3218 level)) {
            return;
        }
        int n = nutrients.getOrDefault(rider.method_5667(), 0);
        if (n <= 0) {
            return;
        }
        // The feast spends the whole pool: 30 nutrients heal each player in range by 6.
        nutrients.remove(rider.method_5667());
        // Base radius 5 grows by the spore_radius power value.
        double r = 5.0 + power(st, "spore_radius");
        float heal = 0.2f * n;
        class_243 at = pet.method_19538();
        for (class_3222 pl : level.method_8390(class_3222.class,
                new class_238(at, at).method_1014(r), pp -> pp.method_5805() && pp.method_5707(at) <= r * r)) {
            pl.method_6025(heal);
        }
        fx(level, "champi_feast", at, new class_243(r, n, 0), 0, 1.0);
    }
}
