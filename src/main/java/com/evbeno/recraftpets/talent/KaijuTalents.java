/*
 * Runs one pet talent tree per owner UUID, keeping all state in maps keyed by owner or by mob UUID
 * and reading time from now. Owner hits, damage taken, forge, spit and rider powers build heat,
 * which a hit turns into a breath once it reaches 100. Breath, spit, scales, rifts and chain
 * blasts stack radiation on foes in rads. tick drains those stacks as damage every 20 ticks and
 * pulses rifts. onAnyDeath turns a stacked corpse into a blast that can stack the next mobs, so
 * chains spread until the per-second budget runs out.
 */
package com.evbeno.recraftpets.talent;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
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
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * The Kaiju tree — heat builds into a radiation breath, irradiated mobs take
 * damage over time and blow up on death (chain), the pet's spit irradiates,
 * and the rider abilities open up: slot 0 = triad roar, slot 1 = rift.
 * Three quick breaths awaken titan form.
 */
public final class KaijuTalents extends PetKit {
    /**
     * Caps only new entries in rads; mobs already tracked still refresh and stack when the cap is
     * reached.
     */
    private static final int MAX_TRACKED = 256;

    /**
     * One irradiated mob: n is its stack count (1 to 5), owner gets credit for the damage, and
     * expires is the tick after which tick() drops it.
     */
    private static final class Rad {
        final class_1309 mob;
        java.util.UUID owner;
        int n;
        long expires;
        Rad(class_1309 m, java.util.UUID o) { this.mob = m; this.owner = o; }
    }

    /**
     * Keyed by the mob's UUID, not the owner's; forget() clears it by scanning for matching owner
     * fields.
     */
    private final Map<java.util.UUID, Rad> rads = new HashMap<>();
    private final Map<java.util.UUID, Double> heat = new HashMap<>();
    private final Map<java.util.UUID, Long> heatHitAt = new HashMap<>();
    private final Map<java.util.UUID, Long> spitAt = new HashMap<>();
    private final Map<java.util.UUID, Long> triadUntil = new HashMap<>();
    private final Map<java.util.UUID, Long> scalesAt = new HashMap<>();
    private final Map<java.util.UUID, Long> shieldCd = new HashMap<>();
    private final Map<java.util.UUID, Rift> rifts = new HashMap<>();
    private final Map<java.util.UUID, Long> titanUntil = new HashMap<>();
    private final Map<java.util.UUID, Long> titanCd = new HashMap<>();
    /**
     * Tick stamps of the last non-titan breaths, trimmed to at most three within 800 ticks; used
     * to trigger titan form.
     */
    private final Map<java.util.UUID, Deque<Long>> recentBreaths = new HashMap<>();
    /**
     * Pairs of {second number, blasts used in that second} that cap chain blasts per owner.
     */
    private final Map<java.util.UUID, long[]> chainBudget = new HashMap<>();
    /**
     * Owners for whom the forge effect already played in the current burn, so it plays once per
     * burn rather than every second.
     */
    private final Set<java.util.UUID> burning = new HashSet<>();

    /**
     * A rift pulses at a fixed point in its level until the tick in until; each rider holds at
     * most one, since a new one replaces the old.
     */
    private record Rift(class_3218 level, class_243 at, long until) {}

    public KaijuTalents() {
        super("kaiju", "kaiju_");
    }

    /**
     * Drops every per-owner entry plus all radiation stacks credited to that owner, so stale
     * owners stop dealing tick damage.
     */
    @Override
    public void forget(java.util.UUID owner) {
        heat.remove(owner); heatHitAt.remove(owner); spitAt.remove(owner); triadUntil.remove(owner);
        scalesAt.remove(owner); shieldCd.remove(owner); rifts.remove(owner); titanUntil.remove(owner);
        titanCd.remove(owner); recentBreaths.remove(owner); chainBudget.remove(owner); burning.remove(owner);
        rads.values().removeIf(r -> owner.equals(r.owner));
    }

    /** Titan form active — awakened by three quick breaths. */
    private boolean titan(java.util.UUID owner) {
        return titanUntil.getOrDefault(owner, 0L) > now;
    }

    /**
     * Damage scale shared by all talents: mult(p) times 15% per atomic_power point, so power 2
     * gives 1.3 times mult(p).
     */
    private static double dm(class_3222 p, TalentStats st) {
        return mult(p) * (1.0 + 0.15 * power(st, "atomic_power"));
    }

    /**
     * Only entities passing this check can be irradiated; irradiate() rejects any other mob
     * outright.
     */
    private static boolean foe(class_1297 e) {
        return e instanceof class_1588 && e.method_5805();
    }

    /**
     * Wider than foe(): any living entity that is neither a player nor a companion counts, so
     * scales can strike back at non-monsters.
     */
    private static boolean foeOrAggressor(class_1309 e) {
        return e.method_5805() && !(e instanceof class_1657)
                && !(e instanceof com.evbeno.recraftpets.entity.CompanionEntity);
    }

    // ---------------------------------------------------------------
    // Heat & radiation
    // ---------------------------------------------------------------

    private void addHeat(class_3218 sl, class_3222 p, TalentStats st, double base) {
        // Heat only exists with kaiju_core; without it every heat source in the tree does nothing.
        if (!has(st, "kaiju_core") || base <= 0) return;
        java.util.UUID id = p.method_5667();
        double before = heat.getOrDefault(id, 0.0);
        // Heat is pinned at 100 until breath() or the shield resets it.
        if (before >= 100) return; // must dump it before gaining more
        // Example: base 6 with heat_power 1 in titan form gives 6 * 1.2 * 2 = 14.4, then the
        // result is clamped to 100.
        double gain = base * (1.0 + 0.2 * power(st, "heat_power")) * (titan(id) ? 2.0 : 1.0);
        double after = Math.min(100, before + gain);
        heat.put(id, after);
        if (after >= 100) fx(sl, "kaiju_brim", p.method_19538(), new class_243(p.method_5628(), 0, 0), 0, 1.0);
    }

    private void irradiate(class_3218 sl, class_1309 m, java.util.UUID owner, int n) {
        if (!foe(m) || n <= 0) return;
        Rad r = rads.get(m.method_5667());
        if (r == null) {
            // New mobs are silently skipped when the table is full; existing entries are not
            // evicted.
            if (rads.size() >= MAX_TRACKED) return;
            r = new Rad(m, owner);
            rads.put(m.method_5667(), r);
        }
        // The latest source takes ownership, so tick damage and chain blasts credit whoever
        // irradiated the mob last.
        r.owner = owner;
        // Each application resets the window to 160 ticks, so stacks last as long as they keep
        // being refreshed.
        r.expires = now + 8 * 20L;
        r.n = Math.min(5, r.n + n);
        fx(sl, "kaiju_rad", chest(m), new class_243(m.method_5628(), r.n, 0), 0, 1.0);
    }

    // ---------------------------------------------------------------
    // Breath
    // ---------------------------------------------------------------

    private void breath(class_3218 sl, class_3222 p, class_1309 target, TalentStats st) {
        java.util.UUID id = p.method_5667();
        // Heat is spent before anything else, so onOwnerHit cannot trigger a second breath on the
        // next hit.
        heat.put(id, 0.0); // breath spends the heat
        double d = dm(p, st);
        class_243 from = p.method_33571().method_1031(0, -0.3, 0);
        class_243 aim = chest(target).method_1020(from);
        // If the target's chest sits almost exactly on the origin, normalizing would fail, so the
        // direction from p.method_5720() is used instead.
        if (aim.method_1027() < 1.0E-4) aim = p.method_5720();
        aim = aim.method_1029();
        boolean three = titan(id);
        List<class_1309> struck = new ArrayList<>();
        // Titan form fires three rays at -20, 0 and +20 degrees; otherwise i runs only over 0 for
        // one straight ray.
        for (int i = three ? -1 : 0; i <= (three ? 1 : 0); i++) {
            class_243 dir = yaw(aim, i * 20.0);
            class_243 to = from.method_1019(dir.method_1021(10));
            fx(sl, "kaiju_breath", from, to, 0, three ? 0.8 : 1.0);
            int other = 0;
            // Sampling at the ray's midpoint with radius 6 covers the whole 10-block ray, since
            // both ends are 5 away.
            for (class_1588 m : monsters(sl, from.method_1019(dir.method_1021(5)), 6)) {
                if (m == target || struck.contains(m)) continue;
                // A mob is hit if its chest lies within 1.2 plus half its width of the ray
                // segment.
                if (segDist(chest(m), from, to) > 1.2 + m.method_17681() * 0.5) continue;
                // Skipped mobs don't count; each ray adds at most 4 new mobs, so a titan breath
                // can splash up to 12.
                if (other++ >= 4) break; // splash is capped
                struck.add(m);
            }
        }
        // Damage lands 2 ticks later, after the visual effect, so liveness is checked again: the
        // main target takes 8*d and each splashed mob takes 5*d, and each of them gains 2 stacks.
        later(2, () -> {
            if (target.method_5805()) {
                hurt(target, p, (float) (8 * d));
                irradiate(sl, target, id, 2);
            }
            for (class_1309 m : struck) {
                if (!m.method_5805()) continue;
                hurt(m, p, (float) (5 * d));
                irradiate(sl, m, id, 2);
            }
        });
        if (has(st, "kaiju_ember_heart")) p.method_6025(3f);
        // Breaths made in titan form don't count toward the next awakening.
        if (has(st, "kaiju_titan") && !three) {
            Deque<Long> q = recentBreaths.computeIfAbsent(id, k -> new ArrayDeque<>());
            q.addLast(now);
            while (q.size() > 3) q.removeFirst();
            while (!q.isEmpty() && now - q.peekFirst() > 40 * 20L) q.removeFirst();
            // Three breaths inside 40 seconds awaken titan form once the cooldown has ended;
            // clearing the queue means three fresh breaths are needed afterwards.
            if (q.size() >= 3 && now >= titanCd.getOrDefault(id, 0L)) {
                q.clear();
                awaken(sl, p, st);
            }
        }
    }

    /**
     * Rotates v around the vertical axis, keeping its y part and renormalizing; for example
     * (1,0,0) at 20 degrees becomes (cos 20°, 0, sin 20°).
     */
    private static class_243 yaw(class_243 v, double deg) {
        if (deg == 0) return v;
        double a = Math.toRadians(deg);
        double c = Math.cos(a), s = Math.sin(a);
        return new class_243(v.field_1352 * c - v.field_1350 * s, v.field_1351, v.field_1352 * s + v.field_1350 * c).method_1029();
    }

    /** Distance from point q to segment ab. */
    private static double segDist(class_243 q, class_243 a, class_243 b) {
        class_243 ab = b.method_1020(a);
        // t is the projection of q onto ab, clamped to [0,1] so points beyond either end measure
        // to the nearest endpoint.
        double t = Math.max(0, Math.min(1, q.method_1020(a).method_1026(ab) / ab.method_1027()));
        return q.method_1022(a.method_1019(ab.method_1021(t)));
    }

    private void awaken(class_3218 sl, class_3222 p, TalentStats st) {
        java.util.UUID id = p.method_5667();
        // Titan lasts 200 ticks, or 300 with kaiju_supernova.
        int dur = has(st, "kaiju_supernova") ? 300 : 200;
        titanUntil.put(id, now + dur);
        // The cooldown runs from the awakening until 1200 ticks after titan form ends.
        titanCd.put(id, now + dur + 60 * 20L);
        fx(sl, "kaiju_titan", p.method_19538(), new class_243(p.method_5628(), dur, 0), 0, 1.0);
        if (has(st, "kaiju_supernova")) {
            // The supernova fires as titan form ends, and only if the owner is alive and still in
            // the same level; it hits up to 8 monsters within 6 for 8*d each.
            later(dur, () -> {
                if (!p.method_5805() || p.method_37908() != sl) return;
                double d = dm(p, st);
                int hit = 0;
                for (class_1588 m : monsters(sl, p.method_19538(), 6)) {
                    if (hit++ >= 8) break;
                    hurt(m, p, (float) (8 * d));
                    irradiate(sl, m, id, 2);
                }
                fx(sl, "kaiju_supernova", p.method_19538(), null, 0, 1.0);
            });
        }
    }

    // ---------------------------------------------------------------
    // Tick: radiation damage, rifts
    // ---------------------------------------------------------------

    @Override
    public void tick() {
        // Everything below runs once every 20 ticks, so rad damage and rift pulses are per second.
        if (now % 20 != 0) return;
        if (!rads.isEmpty()) {
            // Dead, removed and expired mobs are pruned first, and damage is dealt from a separate
            // list so changes to rads made while dealing damage don't disturb the iteration.
            List<Rad> live = new ArrayList<>();
            for (Iterator<Rad> it = rads.values().iterator(); it.hasNext(); ) {
                Rad r = it.next();
                if (!r.mob.method_5805() || r.mob.method_31481() || now > r.expires) { it.remove(); continue; }
                live.add(r);
            }
            for (Rad r : live) {
                if (!(r.mob.method_37908() instanceof class_3218 sl)) continue;
                class_3222 p = player(sl, r.owner);
                // Stacks whose owner isn't found in that level deal no damage but stay until they
                // expire.
                if (p == null) continue;
                // Example: 5 stacks with d = 1 deal 2.0 damage per second.
                hurt(r.mob, p, (float) (0.4 * r.n * dm(p, stats(r.owner))));
                if (r.mob.method_5805()) fx(sl, "kaiju_rad", chest(r.mob), new class_243(r.mob.method_5628(), r.n, 0), 0, 0.01);
            }
        }
        if (!rifts.isEmpty()) {
            // Snapshot the live rifts before pulsing them.
            List<Map.Entry<java.util.UUID, Rift>> live = new ArrayList<>();
            for (Iterator<Map.Entry<java.util.UUID, Rift>> it = rifts.entrySet().iterator(); it.hasNext(); ) {
                var en = it.next();
                if (now > en.getValue().until()) { it.remove(); continue; }
                live.add(Map.entry(en.getKey(), en.getValue()));
            }
            for (var en : live) {
                Rift rf = en.getValue();
                class_3222 p = player(rf.level(), en.getKey());
                if (p == null) continue;
                double d = dm(p, stats(en.getKey()));
                int hit = 0;
                // Each pulse hits up to 8 monsters within 6 of the rift for 2*d and adds 1 stack
                // to each.
                for (class_1588 m : monsters(rf.level(), rf.at(), 6)) {
                    if (hit++ >= 8) break;
                    hurt(m, p, (float) (2 * d));
                    m.method_5639(2);
                    irradiate(rf.level(), m, en.getKey(), 1);
                }
                fx(rf.level(), "kaiju_rift_pulse", rf.at(), null, 0, 1.0);
            }
        }
    }

    @Override
    public void perSecond(class_3222 p, TalentStats st, CompanionEntity comp, double mult, boolean inCombat) {
        if (!(p.method_37908() instanceof class_3218 sl)) return;
        java.util.UUID id = p.method_5667();
        boolean big = titan(id);
        // titan() already returns false after the end tick; this only removes the stale entry.
        if (!big && titanUntil.containsKey(id)) titanUntil.remove(id); // expired

        if (has(st, "kaiju_forge")) {
            class_1293 fr = p.method_6112(class_1294.field_5918);
            // Re-applies a 320-tick effect whenever it is missing or has fewer than 220 ticks
            // left, so with one call per second it never drops below about 200.
            if (fr == null || fr.method_5584() < 220) p.method_6092(new class_1293(class_1294.field_5918, 320, 0, true, false, true));
            // Either check adds 5 heat per second; the forge effect plays only when id newly
            // enters burning.
            if (p.method_5809() || p.method_5771()) {
                addHeat(sl, p, st, 5);
                if (burning.add(id)) fx(sl, "kaiju_forge", p.method_19538(), new class_243(p.method_5628(), 0, 0), 0, 1.0);
            } else {
                burning.remove(id);
            }
        }

        if (has(st, "kaiju_core")) {
            double h = heat.getOrDefault(id, 0.0);
            // Out of combat heat decays 10 per second, for example 35, 25, 15, 5, then removed at
            // 0.
            if (!inCombat && h > 0) {
                h = Math.max(0, h - 10);
                if (h <= 0) heat.remove(id);
                else heat.put(id, h);
            }
            // Drawn from the decayed value, so the heat effect shows only while heat is 50 or
            // more.
            if (h >= 50) fx(sl, "kaiju_heat", p.method_19538(), new class_243(p.method_5628(), h, 0), 0, 0.01);
        }

        // Spit loop — every second while the triad roar or titan form is up, otherwise every 3 s.
        if (has(st, "kaiju_spit") && inCombat && comp != null) {
            boolean triad = triadUntil.getOrDefault(id, 0L) > now;
            // Interval in ticks: 20 during triad or titan, else 60.
            int every = triad || big ? 20 : 60;
            // The 2-tick slack tolerates calls that arrive slightly early; the -1000 default lets
            // the first spit fire at once.
            if (now - spitAt.getOrDefault(id, -1000L) >= every - 2) {
                int n = 1 + (has(st, "kaiju_fourth_head") ? 1 : 0);
                // Triad sets at least 3 heads; otherwise it is 1, or 2 with kaiju_fourth_head.
                if (triad) n = Math.max(n, 3);
                List<class_1588> near = monsters(sl, comp.method_19538(), 12);
                // The time is stamped only when a target exists, so with no monsters near the spit
                // retries the next second.
                if (!near.isEmpty()) {
                    spitAt.put(id, now);
                    double d = dm(p, st);
                    class_243 from = chest(comp).method_1031(0, comp.method_17682() * 0.25, 0);
                    for (int i = 0; i < Math.min(n, near.size()); i++) {
                        class_1309 m = near.get(i);
                        fx(sl, "kaiju_spit", from, chest(m), 0, 1.0);
                        // Each spit lands 5 ticks later for 3*d, adds 1 stack and 4 heat, and only
                        // if the mob is still alive.
                        later(5, () -> {
                            if (!m.method_5805()) return;
                            hurt(m, p, (float) (3 * d));
                            irradiate(sl, m, id, 1);
                            addHeat(sl, p, st, 4);
                        });
                    }
                }
            }
        }

        if (big) fx(sl, "kaiju_titan_aura", p.method_19538(), new class_243(p.method_5628(), 0, 0), 0, 1.0);
    }

    // ---------------------------------------------------------------
    // Owner hurt — damage reduction, scales, shield.
    // ---------------------------------------------------------------

    @Override
    public void onOwnerHurt(LivingDamageEvent.Pre e, class_1309 victim, java.util.UUID owner, class_1309 attacker, TalentStats st) {
        // Acts only when the owner player is the victim, is in a server level, and damage is
        // positive.
        if (!(victim instanceof class_3222 p) || !p.method_5667().equals(owner)
                || !(p.method_37908() instanceof class_3218 sl) || e.getNewDamage() <= 0) return;
        float dmg = e.getNewDamage();
        // Both reductions multiply: 0.85 * 0.8 = 0.68, so 10 damage becomes 6.8.
        if (has(st, "kaiju_scales") && heat.getOrDefault(owner, 0.0) >= 50) dmg *= 0.85f;
        if (titan(owner)) dmg *= 0.8f; // armored form
        if (dmg != e.getNewDamage()) e.setNewDamage(dmg);
        // Heat is added on every damaging hit with no cooldown, even one the reductions above made
        // smaller.
        addHeat(sl, p, st, 8); // taking damage builds heat

        // Scales strike back at most once per 10 ticks, and only when the source's method_5526()
        // entity is the attacker itself.
        if (has(st, "kaiju_scales") && attacker != null && foeOrAggressor(attacker)
                && e.getSource().method_5526() == attacker
                && now - scalesAt.getOrDefault(owner, -100L) >= 10) {
            scalesAt.put(owner, now);
            hurt(attacker, p, (float) (2 * dm(p, st)));
            irradiate(sl, attacker, owner, 1);
            fx(sl, "kaiju_scales", chest(attacker), p.method_19538(), 0, 1.0);
        }

        // Triggers when the health left after this hit would fall under 40% of method_6063();
        // cooldown is 800 ticks.
        if (has(st, "kaiju_shield") && p.method_6032() - e.getNewDamage() < p.method_6063() * 0.4f
                && now >= shieldCd.getOrDefault(owner, 0L)) {
            shieldCd.put(owner, now + 40 * 20L);
            // Shell is heat / 10 clamped to 4..10: heat 100 gives 10, heat 30 gives 4, heat 65
            // gives 6.5.
            float shell = (float) Math.max(4, Math.min(10, heat.getOrDefault(owner, 0.0) / 10.0));
            heat.remove(owner); // plates pop, shedding the stored heat
            // Keeps whichever is larger, the current value or shell, so an existing larger value
            // is not lowered.
            p.method_6073(Math.max(p.method_6067(), shell));
            for (class_1588 m : monsters(sl, p.method_19538(), 4)) {
                // Each monster within 4 gets method_6005 with strength 1.0, using the horizontal
                // offset from the mob to the owner.
                m.method_6005(1.0, p.method_23317() - m.method_23317(), p.method_23321() - m.method_23321());
            }
            fx(sl, "kaiju_shield", p.method_19538(), new class_243(p.method_5628(), shell, 0), 0, 1.0);
        }
    }

    // ---------------------------------------------------------------
    // Owner hits → breath (heat full).
    // ---------------------------------------------------------------

    @Override
    public float onOwnerHit(LivingDamageEvent.Pre e, class_1309 victim, class_1297 src, java.util.UUID owner, TalentStats st, float amount) {
        if (!(victim.method_37908() instanceof class_3218 sl) || !foe(victim)) return amount;
        if (!(src instanceof class_3222 p)) return amount;
        if (!has(st, "kaiju_core")) return amount;
        // At full heat the hit fires a breath instead of gaining heat; otherwise it gains 6 base
        // heat at most once per 10 ticks.
        if (heat.getOrDefault(owner, 0.0) >= 100) {
            breath(sl, p, victim, st);
        } else if (now - heatHitAt.getOrDefault(owner, -100L) >= 10) {
            heatHitAt.put(owner, now);
            addHeat(sl, p, st, 6);
        }
        // The hit's damage is never changed here; the breath deals its own damage.
        return amount;
    }

    // ---------------------------------------------------------------
    // Irradiated corpses blow up (chain).
    // ---------------------------------------------------------------

    @Override
    public void onAnyDeath(class_1309 dead) {
        // The entry is removed first, so every death clears its rads entry even when no blast
        // follows.
        Rad r = rads.remove(dead.method_5667());
        if (r == null || r.n <= 0 || !(dead.method_37908() instanceof class_3218 sl)) return;
        java.util.UUID owner = r.owner;
        TalentStats st = stats(owner);
        if (!has(st, "kaiju_chain")) return;
        class_3222 p = player(sl, owner);
        // No blast if the owner isn't found in the corpse's level.
        if (p == null) return;
        // At most 4 chain blows per second per owner.
        long sec = now / 20;
        long[] b = chainBudget.computeIfAbsent(owner, k -> new long[]{sec, 0});
        // The counter resets when the second number changes; b[1]++ >= 4 lets blasts 0 to 3
        // through, so four per second.
        if (b[0] != sec) { b[0] = sec; b[1] = 0; }
        if (b[1]++ >= 4) return;
        class_243 at = chest(dead);
        int stacks = r.n;
        fx(sl, "kaiju_chain", at, null, 0, 0.8 + 0.1 * stacks);
        // The blast hits up to 5 monsters within 3, skipping the corpse, for (3 + stacks) * d, so
        // 5 stacks with d = 1 deal 8. Each gets 2 stacks, so their deaths can chain further.
        later(2, () -> { // the chain reaction goes off a moment later
            double d = dm(p, st);
            int hit = 0;
            for (class_1588 m : monsters(sl, at, 3)) {
                if (m == dead) continue;
                if (hit++ >= 5) break;
                hurt(m, p, (float) ((3 + stacks) * d));
                irradiate(sl, m, owner, 2);
            }
        });
    }

    // ---------------------------------------------------------------
    // Rider abilities.
    // ---------------------------------------------------------------

    @Override
    public void onMountPower(CompanionEntity pet, class_3222 rider, int slot, TalentStats st) {
        if (!(pet.method_37908() instanceof class_3218 sl)) return;
        java.util.UUID id = rider.method_5667();
        if (slot == 0 && has(st, "kaiju_triad")) {
            // Triad lasts 100 ticks; clearing spitAt lets the next perSecond spit at once with at
            // least 3 heads.
            triadUntil.put(id, now + 100);
            spitAt.remove(id);
            addHeat(sl, rider, st, 25);
            fx(sl, "kaiju_triad", pet.method_19538(), new class_243(pet.method_5628(), 0, 0), 0, 1.0);
        } else if (slot == 1 && has(st, "kaiju_rift")) {
            class_243 at = pet.method_19538();
            // The rift is fixed at the pet's position, lasts 120 ticks (about six pulses in
            // tick()), and replaces any earlier rift of this rider.
            rifts.put(id, new Rift(sl, at, now + 120));
            addHeat(sl, rider, st, 40);
            fx(sl, "kaiju_rift", at, null, 0, 1.0);
        }
    }
}
