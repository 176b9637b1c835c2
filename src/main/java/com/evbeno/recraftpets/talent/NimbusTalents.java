/*
 * Runs the nimbus pet's talents on PetKit's tick clock. Per-owner maps hold charge counts and
 * cooldown stamps, and a board of Cond entries keyed by mob id (at most 96) records when each
 * foe's ionized and soaked marks expire. Charge comes from onOwnerHit, onOwnerHurt and the
 * per-second spark pass. When onOwnerHit finds the buffer full, it zeroes it and schedules
 * discharge, which builds a chain and stages each hit through later(). Damage paths read the marks
 * (ionized ×1.5 on sparks, soaked ×1.25 via wet) and refresh them; tick() prunes the board every
 * 20 ticks.
 */
package com.evbeno.recraftpets.talent;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * NIMBUS — build charge like a capacitor, then release it.
 *
 *   - CHARGE: owner hits (at most one per 10 ticks), sparks with Static and Backlash each add a charge.
 *   - DISCHARGE: once the buffer is full (5, or 3 while Supercell is up) the next owner hit unleashes a
 *     CHAIN ARC that hops foe-to-foe (4 hops, 6 with Judgment; longer reach to soaked foes) and IONIZES
 *     everyone it touches.
 *   - IONIZE: ionized foes take +50% spark damage and are preferred by sparks and chain hops.
 *   - SOAK: soaked foes take +25% damage and are slowed.
 *   - SPARK is the in-combat trickle (every 2s, every 1s under Supercell); it prefers ionized targets.
 */
public final class NimbusTalents extends PetKit {

    /**
     * Every id begins with "nimbus_", the prefix handed to the superclass, so active() counts any
     * of them as a chosen node of this branch.
     */
    static final String SPARK = "nimbus_spark", DISCHARGE = "nimbus_discharge", DOWNPOUR = "nimbus_downpour",
            ROD = "nimbus_rod", BACKLASH = "nimbus_backlash", SUPERCELL = "nimbus_supercell",
            THUNDER = "nimbus_thunder", JUDGMENT = "nimbus_judgment", FORK = "nimbus_fork",
            STATIC = "nimbus_static", THUNDERHEAD = "nimbus_thunderhead";

    /**
     * Durations and intervals are in ticks of the kit clock `now`, which runTick advances by one
     * per engine tick; for example, ION_TICKS 120 keeps a mark for six seconds at 20 ticks a
     * second.
     */
    private static final int MAX_CHARGES = 5, SUPER_CHARGES = 3, ION_TICKS = 120, SOAK_TICKS = 120,
            MAX_TRACKED = 96, SPARK_EVERY = 40, RAIN_EVERY = 80, SUPERCELL_TICKS = 160, JUDGMENT_EVERY = 5;

    public NimbusTalents() { super("nimbus", "nimbus_"); }

    // ---- condition board (ionized / soaked) ----

    private static final class Cond {
        /**
         * The board is keyed by mob only, so `owner` is whoever tagged the mob first; later tags
         * from other players refresh the times but keep this owner.
         */
        final class_1309 mob; final UUID owner;
        /**
         * Absolute tick values; a mark is active while now < the value, so the default 0 means
         * unmarked.
         */
        long ionUntil, soakUntil;
        Cond(class_1309 m, UUID o) { mob = m; owner = o; }
    }
    /**
     * Shared per-mob board, written by cond() and pruned by tick(), onAnyDeath and forget.
     */
    private final Map<UUID, Cond> conds = new ConcurrentHashMap<>();
    /**
     * Per-owner charge count, kept in 0..5 by addCharge and reset to 0 when a discharge fires.
     */
    private final Map<UUID, Integer> charges = new ConcurrentHashMap<>();
    /**
     * Discharges counted only while Judgment is owned; reset when it reaches JUDGMENT_EVERY.
     */
    private final Map<UUID, Integer> dischargeCount = new ConcurrentHashMap<>();
    /**
     * Last-fire tick per owner for each cooldown; supercellUntil instead holds the tick at which
     * Supercell ends.
     */
    private final Map<UUID, Long> sparkAt = new ConcurrentHashMap<>(), rainAt = new ConcurrentHashMap<>(),
            chargeAt = new ConcurrentHashMap<>(), backlashAt = new ConcurrentHashMap<>(),
            supercellUntil = new ConcurrentHashMap<>();

    @Override public void forget(UUID owner) {
        charges.remove(owner); dischargeCount.remove(owner); sparkAt.remove(owner); rainAt.remove(owner);
        chargeAt.remove(owner); backlashAt.remove(owner); supercellUntil.remove(owner);
        // Also removes board entries this owner created, even if another player has since
        // refreshed them.
        conds.values().removeIf(c -> owner.equals(c.owner));
    }
    /**
     * Keeps the board from holding dead mobs between tick() sweeps.
     */
    @Override public void onAnyDeath(class_1309 dead) { conds.remove(dead.method_5667()); }

    private static double bolt(TalentStats st)  { return power(st, "bolt_power"); }
    private static double storm(TalentStats st) { return power(st, "storm_power"); }

    /**
     * Players and companions are never foes; class_1588 mobs always are; a class_1308 counts only
     * while its method_5968() target is this owner or their companion, as resolved by ownerOf.
     */
    private static boolean foe(class_1309 e, UUID owner) {
        if (e == null || !e.method_5805() || e instanceof class_1657
                || e instanceof CompanionEntity) return false;
        if (e instanceof class_1588) return true;
        if (e instanceof class_1308 m)
            return m.method_5968() != null && owner.equals(ownerOf(m.method_5968()));
        return false;
    }
    /**
     * The default 0 keeps this false for owners who never cast Supercell.
     */
    private boolean supercell(UUID owner) { return now < supercellUntil.getOrDefault(owner, 0L); }

    /** Get or create a foe's condition entry. Returns null if the tracking board is full. */
    private Cond cond(class_1309 mob, UUID owner) {
        Cond c = conds.get(mob.method_5667());
        // When the board already has 96 entries, a new mob gets no entry, so ionize and soak do
        // nothing to it; existing entries can still be refreshed.
        if (c == null) { if (conds.size() >= MAX_TRACKED) return null; c = new Cond(mob, owner); conds.put(mob.method_5667(), c); }
        return c;
    }
    private boolean ionized(class_1309 mob) {
        Cond c = conds.get(mob.method_5667()); return c != null && now < c.ionUntil;
    }
    private boolean soaked(class_1309 mob) {
        Cond c = conds.get(mob.method_5667()); return c != null && now < c.soakUntil;
    }
    private void ionize(class_1309 mob, UUID owner) {
        if (!foe(mob, owner)) return;                          // never tag an ally
        // Re-ionizing only pushes the expiry to now + 120; it does not stack.
        Cond c = cond(mob, owner); if (c != null) c.ionUntil = now + ION_TICKS;
    }
    private void soak(class_1309 mob, UUID owner) {
        if (!foe(mob, owner)) return;
        Cond c = cond(mob, owner); if (c == null) return;
        c.soakUntil = now + SOAK_TICKS;
        // Also applies a class_1294.field_5909 effect for 60 ticks at amplifier 0, which runs out
        // before the 120-tick soak mark does.
        mob.method_6092(new class_1293(class_1294.field_5909, 60, 0, true, false, true));
    }
    /**
     * Applied to this kit's own hurt calls only, for example 4 damage on a soaked foe becomes 5.
     */
    private float wet(class_1309 mob, float dmg) { return soaked(mob) ? dmg * 1.25f : dmg; }

    /** 3 charges while Supercell is up, else 5. */
    private int threshold(UUID owner) { return supercell(owner) ? SUPER_CHARGES : MAX_CHARGES; }
    /**
     * Caps at MAX_CHARGES, not at the current threshold: 4 + 1 gives 5, and 5 + 1 stays 5. Under
     * Supercell the count can therefore sit above the 3 needed.
     */
    private void addCharge(UUID owner, int n) { charges.merge(owner, n, (a, b) -> Math.min(MAX_CHARGES, a + b)); }

    // ---- TICK (every 20 ticks): ion/wet marks on foes; dead or expired entries leave the board ----

    @Override public void tick() {
        // Runs on ticks divisible by 20 only, so marks can outlive their expiry by up to 19 ticks
        // before the entry is swept.
        if (now % 20 != 0 || conds.isEmpty()) return;
        Iterator<Cond> it = conds.values().iterator();
        while (it.hasNext()) {
            Cond c = it.next();
            boolean ion = now < c.ionUntil, wet = now < c.soakUntil;
            // An entry leaves once its mob fails method_5805, is not in a class_3218 level, or has
            // both marks expired.
            if (!c.mob.method_5805() || !(c.mob.method_37908() instanceof class_3218 level) || (!ion && !wet)) { it.remove(); continue; }
            class_243 top = c.mob.method_19538().method_1031(0, c.mob.method_17682() + 0.3, 0);
            int flags = (ion ? 1 : 0) + (wet ? 2 : 0);   // bit0 ion, bit1 wet
            // The direction vector carries data instead: entity id, the flags (1 ion, 2 wet, 3
            // both) and the mob's height.
            fx(level, "nimbus_mark", top, new class_243(c.mob.method_5628(), flags, c.mob.method_17682()), 0, 0.01);
        }
    }

    @Override public void perSecond(class_3222 p, TalentStats st,
                                    CompanionEntity comp, double mult, boolean inCombat) {
        if (!(p.method_37908() instanceof class_3218 level)) return;
        UUID id = p.method_5667();
        int charge = charges.getOrDefault(id, 0);
        // Shows the current count against the active threshold, such as 2 of 3 under Supercell.
        if (charge > 0) fx(level, "nimbus_charges", p.method_19538(), new class_243(p.method_5628(), charge, threshold(id)), 0, 0.01);
        boolean superActive = supercell(id);
        if (superActive) {
            fx(level, "nimbus_supercell_aura", p.method_19538(), new class_243(p.method_5628(), 0, 0), 0, 0.01);
            // The aura soaks at most 6 of the nearest monsters within 4 of the player; soak itself
            // drops any that fail foe().
            int k = 0; for (class_1588 m : monsters(level, p.method_19538(), 4))
                { soak(m, id); if (++k >= 6) break; }
        }
        // Everything below, rain and sparks, happens only in combat.
        if (!inCombat) return;

        class_1309 origin = comp != null ? comp : p;
        // Uses the companion when one is passed, otherwise the player.
        class_243 from = chest(origin).method_1031(0, 0.4, 0);      // sparks leave from just above the companion (or the player)

        // ---- RAIN: soak the foes around the nearest one ----
        if (has(st, DOWNPOUR) && now - rainAt.getOrDefault(id, -1000L) >= RAIN_EVERY) {
            List<class_1588> near = monsters(level, p.method_19538(), 12);
            if (!near.isEmpty()) {
                // Stamped only when monsters were found, so an empty check is retried the next
                // second instead of costing a full cooldown.
                rainAt.put(id, now);
                class_1588 anchor = near.get(0);
                fx(level, "nimbus_soak", anchor.method_19538(), null, 0, 1.0);
                // Soaks up to 6 monsters within 3 of the nearest one, 6 ticks after the FX plays.
                int k = 0; for (class_1588 m : monsters(level, anchor.method_19538(), 3))
                    { final class_1588 mm = m; later(6, () -> soak(mm, id)); if (++k >= 6) break; }
            }
        }
        if (!has(st, SPARK)) return;
        // The gap is 40 ticks, or 20 under Supercell.
        if (now - sparkAt.getOrDefault(id, -1000L) < (superActive ? SPARK_EVERY / 2 : SPARK_EVERY)) return;
        List<class_1588> near = monsters(level, from, 10);
        if (near.isEmpty()) return;
        // Stamped once monsters are in range, even if none of them passes foe().
        sparkAt.put(id, now);
        // Prefer ionized targets.
        List<class_1588> order = new ArrayList<>();
        for (class_1588 m : near) if (ionized(m) && foe(m, id)) order.add(m);
        // Ionized foes come first, then the others, each group kept nearest-first; contains()
        // prevents duplicates.
        for (class_1588 m : near) if (!order.contains(m) && foe(m, id)) order.add(m);
        int targets = has(st, FORK) ? 2 : 1;
        // For example, with bolt_power 1 and mult 1 the spark deals 2.5 × 1.3 = 3.25; an ionized
        // target takes 4.875, and a soaked one is scaled again by wet when it lands.
        float dmg = (float) (2.5 * (1 + 0.3 * bolt(st)) * mult);
        for (int i = 0; i < Math.min(targets, order.size()); i++) {
            class_1588 m = order.get(i);
            // The ionized bonus is decided now; the soak bonus is read two ticks later, when the
            // hit lands.
            float hit = ionized(m) ? dmg * 1.5f : dmg;
            class_243 to = chest(m);
            // Only the first spark plays at full scale; the Fork spark uses a tiny one.
            fx(level, "nimbus_spark", from, to.method_1020(from), 0, i == 0 ? 1.0 : 0.01);
            final class_1588 mm = m;
            later(2, () -> { if (!mm.method_5805()) return; hurt(mm, p, wet(mm, hit)); ionize(mm, id); });
        }
        // Static grants one charge per spark pass, not per target struck.
        if (has(st, STATIC)) addCharge(id, 1);
    }

    // ---- ON-HIT (owner hits build charge or fire the discharge) + ON-HURT (backlash) ----

    @Override public float onOwnerHit(LivingDamageEvent.Pre e, class_1309 victim,
                                      class_1297 src, UUID owner,
                                      TalentStats st, float amount) {
        // The outgoing amount is never changed; this hook only tracks charge.
        if (!has(st, DISCHARGE) || !foe(victim, owner)) return amount;
        if (!(victim.method_37908() instanceof class_3218 level)) return amount;
        class_3222 p = player(level, owner); if (p == null) return amount;
        int c = charges.getOrDefault(owner, 0);
        // For example, under Supercell a count of 3 meets the threshold, so this hit triggers the
        // discharge and gains no charge.
        if (c >= threshold(owner)) {                          // full buffer → DISCHARGE this very hit
            // Zeroed before discharge runs, so a second hit in the same tick cannot fire another
            // discharge.
            charges.put(owner, 0);
            later(1, () -> discharge(level, p, victim, st));
        } else if (now - chargeAt.getOrDefault(owner, -100L) >= 10) {
            chargeAt.put(owner, now); addCharge(owner, 1);
        }
        return amount;
    }

    @Override public void onOwnerHurt(LivingDamageEvent.Pre e, class_1309 victim,
                                      UUID owner, class_1309 attacker, TalentStats st) {
        // Reacts only when the player is hit; hits on the companion are ignored.
        if (!(victim instanceof class_3222 p)) return;
        if (has(st, BACKLASH) && foe(attacker, owner)) {
            if (now - backlashAt.getOrDefault(owner, -100L) < 10) return;
            if (!(p.method_37908() instanceof class_3218 level)) return;
            // Stamped after the level check, so the 10-tick cooldown starts only when a backlash
            // actually fires.
            backlashAt.put(owner, now);
            class_243 from = chest(p), to = chest(attacker);
            fx(level, "nimbus_backlash", from, to.method_1020(from), 0, 1.0);
            // With storm_power 0 and mult 1 this is 3 damage.
            float dmg = (float) (3.0 * (1 + 0.2 * storm(st)) * mult(p));
            later(1, () -> { if (!attacker.method_5805()) return; hurt(attacker, p, wet(attacker, dmg)); ionize(attacker, owner); });
            // Backlash charge bypasses the 10-tick on-hit limit but is still capped at 5 by
            // addCharge.
            addCharge(owner, 1);
            return;
        }
    }

    // ---- the DISCHARGE: a chain arc that hops foe-to-foe, ionizing everything it touches ----

    private void discharge(class_3218 level, class_3222 p, class_1309 first, TalentStats st) {
        // Runs a tick after the triggering hit, so either side may have died in between.
        if (!p.method_5805() || !first.method_5805()) return;
        UUID owner = p.method_5667();
        int hops = has(st, JUDGMENT) ? 6 : 4;
        double base = (4.0 * (1 + 0.2 * bolt(st)) * mult(p));
        // With bolt_power 0 and mult 1, base is 4; Thunderhead during Supercell raises it to 5.2.
        double dmg = supercell(owner) && has(st, THUNDERHEAD) ? base * 1.3 : base;
        fx(level, "nimbus_discharge", chest(p), new class_243(p.method_5628(), 0, 0), 0, 1.0);

        // Build the chain: each hop takes the nearest unchained foe within reach (8 if soaked, else 6).
        List<class_1309> chain = new ArrayList<>();
        chain.add(first);
        class_1309 cur = first;
        while (chain.size() < hops) {
            class_1309 next = null;
            // Searches within 8 of the current link, so soaked foes can still qualify under the
            // larger reach.
            for (class_1588 m : monsters(level, chest(cur), 8)) {
                if (chain.contains(m) || !foe(m, owner)) continue;
                double reach = soaked(m) ? 8.0 : 6.0;
                // The squared value is compared with 36, or with 64 for a soaked foe.
                if (m.method_5858(cur) > reach * reach) continue;
                if (next == null) next = m;
                // Otherwise the nearest eligible foe is kept; the first ionized one in
                // nearest-first order replaces it and ends the search.
                if (ionized(m)) { next = m; break; }       // prefer an ionized link
            }
            // The chain stops early when no foe is in reach, so it may hold only the first target.
            if (next == null) break;
            chain.add(next); cur = next;
        }

        // Animate + strike each link on a slight stagger; ionize as each goes; Thunder off a soaked link.
        class_243 prev = chest(p); boolean thundered = false;
        for (int i = 0; i < chain.size(); i++) {
            class_1309 m = chain.get(i);
            class_243 to = chest(m);
            fx(level, "nimbus_chainarc", prev, to.method_1020(prev), 0, i == 0 ? 1.0 : 0.6);
            prev = to;
            // Each hop deals 85% of the one before: from 4, the hits are 4, 3.4, 2.89 and about
            // 2.46.
            float hit = (float) (dmg * Math.pow(0.85, i));
            // Only the first link that is soaked while the chain is built triggers Thunder, even
            // if the soak ends before the strike.
            boolean clap = has(st, THUNDER) && !thundered && soaked(m);
            if (clap) thundered = true;
            final class_1309 mm = m;
            // Links land 1, 3, 5, 7 and so on ticks after the discharge runs.
            later(1 + i * 2, () -> {              // ~0.1s per hop
                if (!mm.method_5805()) return;
                hurt(mm, p, wet(mm, hit));
                ionize(mm, owner);
                if (clap) thunder(level, p, mm, st);
            });
        }
        // Judgment — every 5th discharge calls down a strike on the chain's last link.
        if (has(st, JUDGMENT)) {
            // Every fifth discharge while Judgment is owned triggers the strike.
            int n = dischargeCount.merge(owner, 1, Integer::sum);
            if (n >= JUDGMENT_EVERY) {
                dischargeCount.put(owner, 0);
                class_1309 last = chain.get(chain.size() - 1);
                // Scheduled after the last hop: with 4 links, hops land by tick 7 and Judgment
                // runs at tick 12.
                later(4 + chain.size() * 2, () -> judgment(level, p, last, st));
            }
        }
    }

    private void thunder(class_3218 level, class_3222 p, class_1309 at, TalentStats st) {
        class_243 c = chest(at);
        fx(level, "nimbus_thunder", c, null, 0, 1.0);
        // With storm_power 0 and mult 1 this is 5 to each of up to 6 foes within 3 of the link's
        // chest. Each also gets a class_1294.field_5909 effect for 40 ticks at amplifier 1.
        float dmg = (float) (5.0 * (1 + 0.2 * storm(st)) * mult(p));
        int k = 0; for (class_1588 m : monsters(level, c, 3)) {
            if (!foe(m, p.method_5667())) continue;
            hurt(m, p, wet(m, dmg));
            m.method_6092(new class_1293(class_1294.field_5909, 40, 1, true, false, true));
            if (++k >= 6) break;
        }
    }

    private void judgment(class_3218 level, class_3222 p, class_1309 target, TalentStats st) {
        if (!p.method_5805()) return;
        UUID owner = p.method_5667();
        // Lands on the player's position instead if the target has died.
        class_243 at = target.method_5805() ? target.method_19538() : p.method_19538();
        fx(level, "nimbus_judgment", at, null, 0, 1.0);
        double base = (1 + 0.2 * bolt(st)) * mult(p);
        // With bolt_power 0 and mult 1: 12 to the target, 6 to each of up to 6 other foes within
        // 3, and 5 per arc.
        float big = (float) (12.0 * base), arc = (float) (5.0 * base);
        later(3, () -> {
            if (target.method_5805()) hurt(target, p, wet(target, big));
            int k = 0; for (class_1588 m : monsters(level, at, 3)) {
                if (m == target || !foe(m, owner)) continue;
                hurt(m, p, wet(m, big * 0.5f)); if (++k >= 6) break;
            }
            class_243 from = at.method_1031(0, 1.0, 0);                     // the crash jumps to ionized foes
            int j = 0; for (class_1588 m : monsters(level, at, 12)) {
                // Arcs reach up to 8 ionized foes within 12, so a nearby ionized foe can take both
                // the splash and an arc.
                if (m == target || !ionized(m) || !foe(m, owner)) continue;
                class_243 to = chest(m);
                fx(level, "nimbus_chainarc", from, to.method_1020(from), 0, 0.6);
                hurt(m, p, wet(m, arc)); if (++j >= 8) break;
            }
        });
    }

    // ---- ULTIMATES (talent-gated) ----

    @Override public void onMountPower(CompanionEntity pet, class_3222 rider, int slot, TalentStats st) {
        if (!(rider.method_37908() instanceof class_3218 level)) return;
        UUID owner = rider.method_5667();
        if (slot == 0 && has(st, ROD)) {
            // STORM ROD — fill the charge buffer, then ionize and soak up to 8 nearby foes.
            charges.put(owner, MAX_CHARGES);
            fx(level, "nimbus_rod", rider.method_19538(), null, 0, 1.0);
            int k = 0; for (class_1588 m : monsters(level, rider.method_19538(), 8))
                { ionize(m, owner); soak(m, owner); if (++k >= 8) break; }
        } else if (slot == 1 && has(st, SUPERCELL)) {
            // 160 ticks, or 240 with Thunderhead.
            int ticks = has(st, THUNDERHEAD) ? SUPERCELL_TICKS * 3 / 2 : SUPERCELL_TICKS;
            supercellUntil.put(owner, now + ticks);
            // The rider gets a class_1294.field_5904 effect for the same duration as Supercell.
            rider.method_6092(new class_1293(class_1294.field_5904, ticks, 0, true, false, true));
            fx(level, "nimbus_supercell", rider.method_19538(), null, 0, 1.0);
        }
    }
}
