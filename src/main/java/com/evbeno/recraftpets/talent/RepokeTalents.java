package com.evbeno.recraftpets.talent;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;
import com.evbeno.recraftpets.util.Msg;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1303;
import net.minecraft.class_1309;
import net.minecraft.class_1550;
import net.minecraft.class_1588;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

/**
 * Repoke talents: the companion throws balls at nearby monsters, and weakened
 * monsters can be captured. A successful catch rewards the owner with
 * Golden-Ball charges, Repokédex entries, experience, healing and more.
 *
 * Talent keys use the {@code repoke_} prefix.
 */
public final class RepokeTalents extends PetKit {

    private static final class_6862<class_1299<?>> BOSSES =
            class_6862.method_40092(class_7924.field_41266, new class_2960("c", "bosses"));
    private static final int MAX_TRACKED = 256, MAX_PENDING = 64, PENDING_PER_OWNER = 4;
    private static final int DEX_MAX = 10, CHARGES_MAX = 3;

    /** mob -> owner for a mob inside the capture hold window. */
    private final Map<UUID, UUID> pending = new HashMap<>();
    /** mob -> tick after which a new catch attempt is allowed, set after a failed roll. */
    private final Map<UUID, Long> retryAt = new HashMap<>();
    /** marked mob -> tick the mark expires (marked mobs are easier to catch). */
    private final Map<UUID, Long> marks = new HashMap<>();
    /** tick each owner's companion last threw a ball. */
    private final Map<UUID, Long> throwAt = new HashMap<>();
    /** tick each owner last fired a Golden Ball. */
    private final Map<UUID, Long> goldenAt = new HashMap<>();
    /** Golden-Ball charges; +1 per catch, max 3. */
    private final Map<UUID, Integer> charges = new HashMap<>();
    /** Repokédex species caught per owner. */
    private final Map<UUID, Set<class_1299<?>>> dex = new HashMap<>();
    /** recent catch ticks per owner, used to trigger master mode. */
    private final Map<UUID, Deque<Long>> recentCatches = new HashMap<>();
    /** owner -> tick master mode expires. */
    private final Map<UUID, Long> masterUntil = new HashMap<>();
    /** owner -> tick master mode can be earned again. */
    private final Map<UUID, Long> masterCd = new HashMap<>();

    public RepokeTalents() { super("repoke", "repoke_"); }

    // Drops all per-owner state. Pending attempts are keyed by the target mob, with the owner as value.
    @Override public void forget(UUID owner) {
        throwAt.remove(owner); goldenAt.remove(owner); charges.remove(owner);
        dex.remove(owner); recentCatches.remove(owner); masterUntil.remove(owner); masterCd.remove(owner);
        // Callbacks already queued by later still resolve. They simply find no pending entry to
        // remove.
        pending.values().removeIf(owner::equals);
    }

    private boolean master(UUID owner) { return masterUntil.getOrDefault(owner, 0L) > now; }
    private int dexCount(UUID owner) { Set<class_1299<?>> s = dex.get(owner); return s == null ? 0 : s.size(); }
    private double dm(class_3222 p, TalentStats st) {
        double d = mult(p) * (1.0 + 0.15 * power(st, "ball_power"));
        // Example: ball_power 2 gives 1.3 times mult, and 5 dex species add another 10 percent on
        // top.
        if (has(st, "repoke_dex")) d *= 1.0 + 0.02 * dexCount(p.method_5667());
        return d;
    }

    private boolean marked(class_1309 m) { Long u = marks.get(m.method_5667()); return u != null && u > now; }

    /** Health fraction a catchable mob must be at or below before a capture can start. */
    private double threshold(UUID owner, TalentStats st, class_1309 m) {
        // Master returns before the mark bonus is applied, so it replaces the mark's 0.4 rather
        // than stacking with it.
        if (master(owner)) return 0.5; // master: catch anything at half health or below
        double t = 0.25 + 0.02 * power(st, "catch_power");
        if (marked(m)) t = Math.max(t, 0.4);
        return t;
    }

    /** Catch probability, fixed when the hold starts. Bonus comes from Golden Balls. */
    private double chance(UUID owner, TalentStats st, double bonus) {
        if (master(owner)) return 1.0; // master: guaranteed capture
        // Example: catch_power 2 gives 0.80, and the Golden Ball bonus of 0.15 brings it to the
        // 0.95 cap.
        return Math.min(0.95, 0.70 + 0.05 * power(st, "catch_power") + bonus);
    }

    /** Mobs that can be captured: a living monster under 100 max health, not custom-named and not a boss. */
    private static boolean catchable(class_1309 m) {
        return m instanceof class_1588 && m.method_5805() && !m.method_31481()
                && m.method_6063() < 100f && !m.method_16914() && !(m instanceof class_1550)
                && m.method_5822() && !m.method_5864().method_20210(BOSSES);
    }

    // ---- marking --------------------------------------------------------

    private void mark(class_3218 sl, class_1309 m, int ticks) {
        if (!(m instanceof class_1588) || !m.method_5805()) return;
        // When the table is full, only a mob that is not yet marked is refused. Re-marking a
        // tracked mob always works.
        if (!marks.containsKey(m.method_5667()) && marks.size() >= MAX_TRACKED) {
            marks.values().removeIf(u -> u <= now);
            if (marks.size() >= MAX_TRACKED) return;
        }
        // Math.max keeps the later expiry, so a shorter mark never cuts an existing one short.
        marks.put(m.method_5667(), Math.max(marks.getOrDefault(m.method_5667(), 0L), now + ticks));
        fx(sl, "repoke_mark", chest(m), new class_243(m.method_5628(), ticks, 0), 0, 1.0);
    }

    // ---- the capture core: a hold window, then a % roll on completion

    private void tryCapture(class_3218 sl, class_3222 p, TalentStats st, class_1309 m,
                            float after, double bonus) {
        if (!has(st, "repoke_capture") || !catchable(m) || after <= 0) return;
        UUID mid = m.method_5667(), id = p.method_5667();
        // An existing hold or a retry cooldown blocks a new seal, so one mob never has two resolve
        // callbacks queued at once.
        if (pending.containsKey(mid) || retryAt.getOrDefault(mid, 0L) > now) return;
        // Not weak enough yet — no seal, no roll. The mob can still be killed normally.
        if (after > m.method_6063() * threshold(id, st, m)) return;
        if (pending.size() >= MAX_PENDING) return; // global safety cap
        int mine = 0;
        for (UUID o : pending.values()) if (o.equals(id)) mine++;
        if (mine >= PENDING_PER_OWNER) return; // per-owner cap

        boolean sure = master(id);
        // The seal: the mob is held slowed for a short window, and the catch
        // only resolves once this timer completes — capture is never instant.
        int hold = sure ? 10 : 30;
        // The catch chance is fixed here, so stat or master changes during the hold do not alter
        // the roll.
        double roll = chance(id, st, bonus);
        pending.put(mid, id);
        // Both effects last 5 ticks longer than the hold, so they are still active when resolve
        // runs.
        m.method_6092(new class_1293(class_1294.field_5909, hold + 5, 5, false, false, false));
        m.method_6092(new class_1293(class_1294.field_5911, hold + 5, 2, false, false, false));
        fx(sl, "repoke_seal", chest(m), new class_243(m.method_5628(), hold, 0), 0, 1.0);
        later(hold, () -> resolve(sl, p, st, m, roll));
    }

    /** Rolls the catch once the hold window ends. */
    private void resolve(class_3218 sl, class_3222 p, TalentStats st, class_1309 m, double roll) {
        UUID mid = m.method_5667();
        // Cleared before the early returns below, so an abandoned attempt never leaves a stale
        // pending entry.
        pending.remove(mid);
        // A mob that died or left this level gets no break-free effect and no retry cooldown.
        if (!m.method_5805() || m.method_31481() || m.method_37908() != sl) return;
        if (!p.method_5805() || p.method_37908() != sl) { fx(sl, "repoke_breakfree", chest(m), null, 0, 1.0); return; }

        if (sl.field_9229.method_43058() < roll) {
            // Snapshot what the rewards need before the mob dies.
            class_243 at = chest(m); float maxHp = m.method_6063();
            class_1299<?> type = m.method_5864(); class_2561 name = type.method_5897();
            // Damage is set 20 above current health so that one hit is meant to drop it to zero.
            hurt(m, p, m.method_6032() + 20f); // finish it off
            // if the hit didn't kill it, treat it as escaped.
            if (!m.method_5805()) { caught(sl, p, st, at, maxHp, type, name); return; }
        }
        // Escaped the roll: the seal broke. Brief cooldown so it can't be re-hammered.
        if (retryAt.size() >= MAX_TRACKED) retryAt.values().removeIf(u -> u <= now);
        // Expired entries are pruned only at the cap. If every entry is still live, this mob gets
        // no cooldown.
        if (retryAt.size() < MAX_TRACKED) retryAt.put(mid, now + 100L);
        fx(sl, "repoke_breakfree", chest(m), null, 0, 1.0);
    }

    /** Success: charge, dex, experience, healing, shiny burst, chain throw, master tracking. */
    private void caught(class_3218 sl, class_3222 p, TalentStats st, class_243 at,
                        float maxHp, class_1299<?> type, class_2561 name) {
        UUID id = p.method_5667();
        fx(sl, "repoke_caught", at, null, 0, 1.0);
        // Charges are capped at 3. A catch at the cap adds nothing.
        int c = Math.min(CHARGES_MAX, charges.getOrDefault(id, 0) + 1);
        charges.put(id, c);

        if (has(st, "repoke_dex")) {
            Set<class_1299<?>> s = dex.computeIfAbsent(id, k -> new HashSet<>());
            // The size check runs before add, so the dex stops growing at 10 species. A repeat
            // species changes nothing and shows no message.
            if (s.size() < DEX_MAX && s.add(type)) {
                Msg.actionBar(p, "Repok\u00e9dex : {" + name.getString() + "} ({" + s.size() + "/" + DEX_MAX + "})");
                fx(sl, "repoke_dex", p.method_19538(), new class_243(p.method_5628(), s.size(), 0), 0, 1.0);
            }
        }
        // Example: a mob with 20 max health gives 3 + 2 = 5.
        if (has(st, "repoke_loot")) class_1303.method_31493(sl, at, 3 + (int) (maxHp / 10f));
        if (has(st, "repoke_treat")) p.method_6025(2f);

        if (master(id)) p.method_6025(2f);

        if (has(st, "repoke_shiny") && sl.field_9229.method_43048(10) == 0) {
            charges.put(id, CHARGES_MAX);
            fx(sl, "repoke_shiny", at, null, 0, 1.0);
            // Damage is taken at catch time and reused by the delayed burst. The burst hits at
            // most 6 monsters.
            double d = dm(p, st);
            later(4, () -> { int hit = 0; for (class_1588 e : monsters(sl, at, 4)) { if (hit++ >= 6) break; hurt(e, p, (float) (8.0 * d)); } });
        }
        if (has(st, "repoke_chain")) later(6, () -> {
            if (!p.method_5805() || p.method_37908() != sl) return;
            List<class_1588> near = monsters(sl, at, 8);
            if (!near.isEmpty()) repoball(sl, p, st, at, near.get(0), 0);
        });

        // Master: three catches within a 20s window grant it. While it is
        // active, catches don't count toward it.
        if (has(st, "repoke_master") && !master(id)) {
            Deque<Long> q = recentCatches.computeIfAbsent(id, k -> new ArrayDeque<>());
            q.addLast(now);
            while (q.size() > 3) q.removeFirst();
            while (!q.isEmpty() && now - q.peekFirst() > 400) q.removeFirst();
            // While on cooldown the queue is not cleared, so a later catch can trigger master as
            // soon as the cooldown passes.
            if (q.size() >= 3 && now >= masterCd.getOrDefault(id, 0L)) {
                q.clear();
                int dur = has(st, "repoke_shiny") ? 300 : 200; // longer with repoke_shiny
                masterUntil.put(id, now + dur);
                // The cooldown is measured from now, so it covers the mode's duration plus 1200
                // ticks.
                masterCd.put(id, now + dur + 1200L); // 60s after it ends before it can be earned again
                fx(sl, "repoke_master", p.method_19538(), new class_243(p.method_5628(), dur, 0), 0, 1.0);
            }
        }
    }

    // ---- Balls ----------------------------------------------------------

    /** Throw a ball from {@code from} at {@code m}; it then bounces up to {@code bounces} times. */
    private void repoball(class_3218 sl, class_3222 p, TalentStats st,
                          class_243 from, class_1309 m, int bounces) {
        fx(sl, "repoke_throw", from, chest(m), 0, 1.0);
        double d = dm(p, st);
        later(8, () -> {
            if (!m.method_5805() || m.method_37908() != sl) return;
            hurt(m, p, (float) (3.0 * d));
            if (m.method_5805()) tryCapture(sl, p, st, m, m.method_6032(), 0.0);
            // One struck set is shared along the whole chain, so a bounce never returns to a mob
            // already hit.
            Set<UUID> struck = new HashSet<>(); struck.add(m.method_5667());
            bounce(sl, p, st, m, bounces, d, struck);
        });
    }

    /** Bounce the ball to the next foe near {@code from}, up to {@code left} jumps. */
    private void bounce(class_3218 sl, class_3222 p, TalentStats st, class_1309 from,
                        int left, double d, Set<UUID> struck) {
        if (left <= 0) return;
        class_243 at = chest(from);
        class_1588 next = null;
        for (class_1588 e : monsters(sl, at, 4))
            if (!struck.contains(e.method_5667())) { next = e; break; }
        if (next == null) return;
        class_1588 n = next; struck.add(n.method_5667());
        fx(sl, "repoke_bounce", at, chest(n), 0, 1.0);
        later(6, () -> {
            // The target is re-checked because it may have died or left the level in the 6 ticks
            // since the bounce started.
            if (!n.method_5805() || n.method_37908() != sl) return;
            hurt(n, p, (float) (2.0 * d));
            if (n.method_5805()) tryCapture(sl, p, st, n, n.method_6032(), 0.0);
            bounce(sl, p, st, n, left - 1, d, struck);
        });
    }

    // ---- triggers -------------------------------------------------------

    @Override
    public void perSecond(class_3222 p, TalentStats st, CompanionEntity comp, double mult, boolean inCombat) {
        if (!(p.method_37908() instanceof class_3218 sl)) return;
        UUID id = p.method_5667();
        boolean big = master(id);
        // Master mode expired: drop the stale entry.
        if (!big && masterUntil.containsKey(id)) { masterUntil.remove(id); }

        if (has(st, "repoke_throw") && inCombat && comp != null) {
            // Master: throw every second instead of every three.
            int every = big ? 20 : 60;
            // The 2-tick slack lets a 60-tick cadence fire on every third once-a-second call even
            // if calls drift slightly. The -1000 default makes the first throw immediate.
            if (now - throwAt.getOrDefault(id, -1000L) >= every - 2) {
                List<class_1588> near = monsters(sl, comp.method_19538(), 10);
                if (!near.isEmpty()) {
                    throwAt.put(id, now);
                    class_243 from = chest(comp).method_1031(0, comp.method_17682() * 0.3, 0);
                    repoball(sl, p, st, from, near.get(0), has(st, "repoke_double") ? 2 : 1);
                }
            }
        }
        // Golden Ball: spend a charge on an area ball when at least two foes are near.
        int c = charges.getOrDefault(id, 0);
        // Same slack as the throw: 78 allows one Golden Ball every fourth call.
        if (has(st, "repoke_golden") && c > 0 && inCombat && now - goldenAt.getOrDefault(id, -1000L) >= 78) {
            List<class_1588> near = monsters(sl, p.method_19538(), 8);
            if (near.size() >= 2) {
                goldenAt.put(id, now); charges.put(id, c - 1);
                class_1588 zone = near.get(0); class_243 to = chest(zone);
                fx(sl, "repoke_golden", comp != null ? chest(comp) : p.method_33571(), to, 0, 1.0);
                double d = dm(p, st);
                later(10, () -> {
                    if (!p.method_5805() || p.method_37908() != sl) return;
                    // If the first target died, the ball lands at the position recorded when it
                    // was thrown.
                    class_243 at = zone.method_5805() ? chest(zone) : to;
                    int hit = 0;
                    for (class_1588 m : monsters(sl, at, 3)) {
                        if (hit++ >= 6) break;
                        hurt(m, p, (float) (6.0 * d));
                        if (m.method_5805()) tryCapture(sl, p, st, m, m.method_6032(), 0.15);
                    }
                });
            }
        }
        // Pinball: in ball mode the companion rams nearby foes, pulls them in and marks them.
        if (has(st, "repoke_pinball") && comp != null && comp.isBallMode()) {
            double d = dm(p, st);
            int hit = 0;
            for (class_1588 m : monsters(sl, comp.method_19538(), 3)) {
                if (hit++ >= 6) break;
                hurt(m, p, (float) (3.0 * d));
                m.method_6005(0.8, comp.method_23317() - m.method_23317(), comp.method_23321() - m.method_23321());
                if (m.method_5805()) { mark(sl, m, 120); tryCapture(sl, p, st, m, m.method_6032(), 0.0); }
            }
            if (hit > 0) fx(sl, "repoke_pinball", comp.method_19538(), new class_243(comp.method_5628(), hit, 0), 0, 1.0);
        }
        // idle aura showing how many Golden-Ball charges the owner holds.
        if (has(st, "repoke_golden") && charges.getOrDefault(id, 0) > 0) {
            // get is non-null here because the condition above required a positive count.
            fx(sl, "repoke_charges", p.method_19538(), new class_243(p.method_5628(), charges.get(id), 0), 0, 0.01);
        }
        if (big) fx(sl, "repoke_master_aura", p.method_19538(), new class_243(p.method_5628(), 0, 0), 0, 1.0);
    }

    @Override
    public float onOwnerHit(LivingDamageEvent.Pre e, class_1309 victim, class_1297 src, UUID owner, TalentStats st, float amount) {
        if (!(victim.method_37908() instanceof class_3218 sl) || !(victim instanceof class_1588)) return amount;
        class_3222 p = player(sl, owner);
        if (p == null) return amount;
        float out = amount;
        // The dex bonus raises the damage actually dealt. The capture check uses health after this
        // boosted hit, before the damage has landed.
        if (has(st, "repoke_dex")) out *= (float) (1.0 + 0.02 * dexCount(owner));
        tryCapture(sl, p, st, victim, victim.method_6032() - out, 0.0);
        return out;
    }

    @Override
    public void onAnyDeath(class_1309 dead) {
        UUID mid = dead.method_5667();
        // Death clears all per-mob state. A queued resolve for this mob returns early because the
        // mob is no longer alive.
        pending.remove(mid);
        retryAt.remove(mid);
        marks.remove(mid);
    }

    @Override
    public void onMountPower(CompanionEntity pet, class_3222 rider, int slot, TalentStats st) {
        if (!(pet.method_37908() instanceof class_3218 sl)) return;
        if (slot == 0 && has(st, "repoke_appetite")) {
            // Appetite: the mount yanks nearby mobs toward it, then marks them.
            class_243 mouth = pet.method_19538();
            int n = 0;
            for (class_1588 m : monsters(sl, rider.method_19538(), 6)) {
                if (n++ >= 8) break;
                class_243 pull = mouth.method_1020(m.method_19538());
                double len = pull.method_1033();
                if (len > 0.5) {
                    // Pull speed is 0.25 per block of distance, capped at 1.2. Example: 4 blocks
                    // gives 1.0, and 8 blocks is capped at 1.2. Mobs within 0.5 blocks are not
                    // pulled, which keeps the division away from zero.
                    class_243 v = pull.method_1021(Math.min(1.2, 0.25 * len) / len);
                    m.method_18799(m.method_18798().method_1031(v.field_1352, 0.25, v.field_1350));
                    m.field_6037 = true; // force client velocity sync
                }
                mark(sl, m, 120);
            }
            fx(sl, "repoke_appetite", mouth, new class_243(pet.method_5628(), 0, 0), 0, 1.0);
            return;
        }
    }
}
