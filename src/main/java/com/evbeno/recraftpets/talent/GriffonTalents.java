/*
 * Keeps per-owner griffon state in concurrent maps keyed by the owner's UUID and updates it from
 * the hooks this PetKit subclass overrides. Owner hits and prey deaths add feathers and trophies.
 * perSecond renews or drops the prey mark, decays or grows feathers, sends flock strikes and
 * closes an expired king period. Mount powers, stoops and the owner's death spend or refill the
 * same feather count. Updraft lifts go into one falls map shared by all owners, and tick turns
 * each one into a crash when the mob lands. forget clears an owner; no other path removes every
 * entry.
 */
package com.evbeno.recraftpets.talent;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;
import com.evbeno.recraftpets.platform.event.LivingFallEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Griffon talents.
 *
 * <p>The owner marks a prey ({@code griffon_prey}): the strongest monster nearby takes extra
 * damage from the owner and yields {@code griffon_feathers}; {@code griffon_execute} doubles the
 * damage on prey under 20% health. With {@code griffon_sovereign}, killing prey counts trophies and
 * three of them start the {@code griffon_king} period, which gains a feather each second, marks a
 * new prey after every prey kill and may end in a {@code griffon_tempest}. Mount powers turn lifted
 * mobs into crashes ({@code griffon_updraft}), give speed and slow falling
 * ({@code griffon_tailwind}) and spend feathers on a volley ({@code griffon_volley}).
 * {@code griffon_stoop} cancels a long fall into a shockwave, and {@code griffon_skyfall} spends
 * feathers to survive the owner's death.
 */
public final class GriffonTalents extends PetKit {

    /**
     * Feather cap before talent power; featherMax adds the rounded feather_max power to it.
     */
    private static final int FEATHER_BASE = 5;
    /**
     * Length of the king period in ticks; at the 20-ticks-per-second spacing used below, 240 ticks
     * is twelve seconds.
     */
    private static final int KING_TICKS = 240;
    /**
     * Cap on pending updraft lifts across all owners together, since falls is one shared map.
     */
    private static final int MAX_FALLS = 16;

    public GriffonTalents() {
        super("griffon", "griffon_");
    }

    /**
     * Damage multiplier used by every griffon strike; a gale_power of 2.5 gives 1 + 2.5 * 0.4 =
     * 2.0.
     */
    private static double gale(TalentStats st) {
        return 1.0 + power(st, "gale_power") * 0.4;
    }

    /**
     * Rounds the power to the nearest whole feather, so a feather_max power of 2.6 gives 5 + 3 =
     * 8.
     */
    private static int featherMax(TalentStats st) {
        return FEATHER_BASE + (int) Math.round(power(st, "feather_max"));
    }

    /**
     * Stale entries stay here until preyOf or another path removes them.
     */
    private final Map<UUID, class_1309> prey = new ConcurrentHashMap<>();
    /**
     * Tick of the last markPrey call, even one that kept the same target; outside the king period
     * perSecond re-marks 120 ticks after it.
     */
    private final Map<UUID, Long> preyAt = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> feathers = new ConcurrentHashMap<>();
    /**
     * Tick of the last feather earned from a prey hit, spacing those gains 20 ticks apart.
     */
    private final Map<UUID, Long> featherAt = new ConcurrentHashMap<>();
    /**
     * Tick of the last feather gain or decay loss; decay waits 200 ticks after it.
     */
    private final Map<UUID, Long> featherLost = new ConcurrentHashMap<>();
    /**
     * Prey kills toward the king period, held between 0 and 3.
     */
    private final Map<UUID, Integer> trophies = new ConcurrentHashMap<>();
    /**
     * Tick of the last flock that found a target.
     */
    private final Map<UUID, Long> flockAt = new ConcurrentHashMap<>();
    /**
     * stoopCd, kingCd and skyfallCd hold the tick at which each cooldown ends; kingEnd holds the
     * tick at which the king period ends.
     */
    private final Map<UUID, Long> stoopCd = new ConcurrentHashMap<>();
    private final Map<UUID, Long> kingEnd = new ConcurrentHashMap<>();
    private final Map<UUID, Long> kingCd = new ConcurrentHashMap<>();
    private final Map<UUID, Long> skyfallCd = new ConcurrentHashMap<>();
    /**
     * Throttles only the visual; the execute damage bonus still applies to every qualifying hit.
     */
    private final Map<UUID, Long> executeFx = new ConcurrentHashMap<>();

    /**
     * The owner is stored so the crash can be credited to them and its damage scaled by their
     * stats.
     */
    private record Fall(class_1309 mob, UUID owner, long start) {}

    /**
     * Keyed by the lifted mob's UUID, so lifting the same mob again replaces its entry and
     * restarts its age.
     */
    private final Map<UUID, Fall> falls = new ConcurrentHashMap<>();

    @Override
    public void forget(UUID owner) {
        prey.remove(owner);
        preyAt.remove(owner);
        feathers.remove(owner);
        featherAt.remove(owner);
        featherLost.remove(owner);
        trophies.remove(owner);
        flockAt.remove(owner);
        stoopCd.remove(owner);
        kingEnd.remove(owner);
        kingCd.remove(owner);
        skyfallCd.remove(owner);
        executeFx.remove(owner);
        // Falls are keyed by mob, so this owner's lifts are found by scanning the values.
        falls.values().removeIf(f -> owner.equals(f.owner()));
    }

    private boolean king(UUID owner) {
        // With no entry the default 0 applies; the period counts as over from the tick that
        // reaches kingEnd.
        return now < kingEnd.getOrDefault(owner, 0L);
    }

    private class_1309 preyOf(UUID owner, class_3218 sl) {
        class_1309 m = prey.get(owner);
        if (m == null) return null;
        // A dead prey, or one in another world than sl, is dropped here, so callers get either a
        // live mob in sl or null.
        if (!m.method_5805() || m.method_37908() != sl) {
            prey.remove(owner);
            return null;
        }
        return m;
    }

    // --- Owner combat ---

    private void addFeathers(class_3222 p, TalentStats st, int n) {
        if (!has(st, "griffon_feathers")) return;
        UUID owner = p.method_5667();
        // The sum is clamped to featherMax: with a cap of 5 and 4 held, adding 2 stores 5. Even a
        // clamped gain restarts the decay timer.
        int f = Math.min(featherMax(st), feathers.getOrDefault(owner, 0) + n);
        feathers.put(owner, f);
        featherLost.put(owner, now);
    }

    private void markPrey(class_3218 sl, class_3222 p) {
        // A later monster replaces the best only when its value is more than 0.5 higher, so
        // near-ties keep the first found; with no monsters in 16 blocks the old prey stays.
        class_1309 best = null;
        for (class_1588 m : monsters(sl, p.method_19538(), 16.0))
            if (best == null || m.method_6063() > best.method_6063() + 0.5F) best = m;
        UUID owner = p.method_5667();
        // Stamped even when no new target is chosen, which delays the next periodic re-mark.
        preyAt.put(owner, now);
        // Re-marking the current prey skips the mark effect.
        if (best != null && best != prey.get(owner)) {
            prey.put(owner, best);
            fx(sl, "griffon_mark_new", chest(best), new class_243(best.method_5628(), 0, 0), 0, 1.0);
        }
    }

    @Override
    public float onOwnerHit(LivingDamageEvent.Pre e, class_1309 victim, class_1297 src, UUID owner,
                            TalentStats st, float amount) {
        // Only class_1588 victims in a class_3218 world count; other hits pass through unchanged.
        if (!(victim.method_37908() instanceof class_3218 sl) || !(victim instanceof class_1588)) return amount;
        class_3222 p = player(sl, owner);
        if (p == null || !has(st, "griffon_prey")) return amount;
        if (victim != preyOf(owner, sl)) return amount;
        // 10 damage becomes 11.5 normally or 13 as king; an execute doubles it again to 23 or 26.
        amount *= king(owner) ? 1.3F : 1.15F;
        if (now - featherAt.getOrDefault(owner, -100L) >= 20L) { // at most one feather per second
            featherAt.put(owner, now);
            addFeathers(p, st, 1);
        }
        if (has(st, "griffon_execute") && victim.method_6032() < victim.method_6063() * 0.2F) {
            amount *= 2.0F;
            if (now - executeFx.getOrDefault(owner, -100L) >= 10L) { // throttle the execute effect
                executeFx.put(owner, now);
                fx(sl, "griffon_execute", chest(victim), null, 0, 1.0);
            }
        }
        return amount;
    }

    @Override
    public void onAnyDeath(class_1309 dead) {
        // A dying mob's pending crash is dropped first, whatever world it is in.
        falls.remove(dead.method_5667());
        if (!(dead.method_37908() instanceof class_3218 sl)) return;
        // One mob may be prey for several owners, so each is credited; removing from a
        // ConcurrentHashMap while iterating its entry set does not throw.
        for (Map.Entry<UUID, class_1309> en : prey.entrySet()) {
            if (en.getValue() != dead) continue;
            UUID owner = en.getKey();
            prey.remove(owner);
            class_3222 p = player(sl, owner);
            if (p == null) continue;
            TalentStats st = stats(owner);
            addFeathers(p, st, 2);
            // Without griffon_sovereign the count resets to 0; with it the third kill reaches 3,
            // and the count stays there until startKing clears it.
            int t = has(st, "griffon_sovereign") ? Math.min(3, trophies.getOrDefault(owner, 0) + 1) : 0;
            trophies.put(owner, t);
            fx(sl, "griffon_prey_kill", chest(dead), chest(p).method_1020(chest(dead)), 0, t >= 3 ? 1.5 : 1.0);
            // At 3 trophies the period starts only if none is running and kingCd has passed;
            // otherwise the trophies stay at 3 until a later prey kill.
            if (t >= 3 && !king(owner) && now >= kingCd.getOrDefault(owner, 0L)) startKing(sl, p);
            // Runs after startKing, so the kill that crowns the owner also marks the next prey.
            if (king(owner)) markPrey(sl, p); // the king marks a new prey at once
        }
    }

    // --- Per-second bookkeeping ---

    @Override
    public void perSecond(class_3222 p, TalentStats st, CompanionEntity comp, double mult, boolean inCombat) {
        UUID owner = p.method_5667();
        class_3218 sl = p.method_51469();
        // Read once, so the whole call sees one state; after the period runs out, the check at the
        // bottom calls endKing.
        boolean king = king(owner);
        if (has(st, "griffon_prey")) {
            class_1309 m = preyOf(owner, sl);
            if (m != null && m.method_5858(p) > 32.0 * 32.0) {
                prey.remove(owner); // prey too far from the owner: drop the mark
                m = null;
            }
            // In combat a missing prey is re-marked at once; an existing one is replaced after 120
            // ticks only outside the king period, when kills change it instead.
            if (inCombat && (m == null || (!king && now - preyAt.getOrDefault(owner, 0L) >= 120L))) {
                markPrey(sl, p);
                m = preyOf(owner, sl);
            }
            if (m != null)
                fx(sl, "griffon_mark", chest(m), new class_243(m.method_5628(), king ? 1 : 0, 0), 0, 0.01);
        } else {
            prey.remove(owner);
        }
        int f = feathers.getOrDefault(owner, 0);
        // Losing the talent wipes the stored count.
        if (!has(st, "griffon_feathers")) {
            feathers.remove(owner);
            f = 0;
        } else if (king) {
            addFeathers(p, st, 1); // the king gains a feather every second
            f = feathers.getOrDefault(owner, 0);
        } else if (f > 0 && !inCombat && now - featherLost.getOrDefault(owner, 0L) >= 200L) {
            feathers.put(owner, --f);
            featherLost.put(owner, now);
        }
        if (f > 0) fx(sl, "griffon_feathers", p.method_19538(), new class_243((double) p.method_5628(), f, 0), 0, 1.0);
        // The flock fires every 100 ticks with two eagles, or every 20 with one as king; flockAt
        // advances only when flock finds a target, so a miss retries on the next call.
        if (comp != null && inCombat && has(st, "griffon_flock")
                && now - flockAt.getOrDefault(owner, -1000L) >= (king ? 20 : 100)
                && flock(sl, p, st, mult, king ? 1 : 2)) flockAt.put(owner, now);
        // endKing removes kingEnd, so this runs once per period.
        if (!king && kingEnd.containsKey(owner)) endKing(sl, p, st, mult);
    }

    private boolean flock(class_3218 sl, class_3222 p, TalentStats st, double mult, int count) {
        class_1309 target = preyOf(p.method_5667(), sl);
        // The prey is used only within 16 blocks; otherwise the first monster returned within 12
        // blocks is struck.
        if (target == null || target.method_5858(p) > 16.0 * 16.0) {
            List<class_1588> near = monsters(sl, p.method_19538(), 12.0);
            target = near.isEmpty() ? null : near.get(0);
        }
        if (target == null) return false;
        // t fixes the target for the delayed lambdas; isPrey is decided now, so feathers are
        // credited even if the mark moves before the strike.
        class_1309 t = target;
        boolean isPrey = t == prey.get(p.method_5667());
        float dmg = (float) (2.5 * gale(st) * mult);
        // Each eagle appears 6 ticks after the previous one and strikes 8 ticks after appearing,
        // so two eagles hit at ticks 8 and 14.
        for (int i = 0; i < count; i++) {
            double a = sl.field_9229.method_43058() * Math.PI * 2.0;
            class_243 sky = chest(t).method_1031(Math.cos(a) * 5.0, 7.0, Math.sin(a) * 5.0);
            int delay = i * 6;
            later(delay, () -> fx(sl, "griffon_eagle", sky, chest(t).method_1020(sky), 0, 1.0));
            later(delay + 8, () -> {
                if (!t.method_5805()) return;
                fx(sl, "griffon_eagle_strike", chest(t), null, 0, 1.0);
                hurt(t, p, dmg);
                if (isPrey) addFeathers(p, st, 1);
            });
        }
        return true;
    }

    // --- Mount powers ---

    @Override
    public void onMountPower(CompanionEntity pet, class_3222 rider, int slot, TalentStats st) {
        UUID owner = rider.method_5667();
        class_3218 sl = rider.method_51469();
        if (slot == 0) {
            if (has(st, "griffon_updraft")) {
                for (class_1588 m : monsters(sl, pet.method_19538(), 8.0)) {
                    // Only mobs whose vertical speed reaches 1.0 are recorded, and once MAX_FALLS
                    // lifts are pending across all owners the rest are skipped.
                    if (m.method_18798().field_1351 < 1.0 || falls.size() >= MAX_FALLS) continue;
                    falls.put(m.method_5667(), new Fall(m, owner, now));
                    if (has(st, "griffon_prey") && preyOf(owner, sl) == null) { // a lifted mob becomes prey if none is marked
                        prey.put(owner, m);
                        preyAt.put(owner, now);
                        fx(sl, "griffon_mark_new", chest(m), new class_243(m.method_5628(), 0, 0), 0, 1.0);
                    }
                }
            }
            if (has(st, "griffon_tailwind")) {
                // Both effects last 80 ticks and are applied again on each use.
                rider.method_6092(new class_1293(class_1294.field_5904, 80, 1, true, false, true));
                rider.method_6092(new class_1293(class_1294.field_5906, 80, 0, true, false, true));
                fx(sl, "griffon_tailwind", rider.method_19538(), null, 0, 1.0);
            }
        }
        // Slot 0 can fire updraft and tailwind together; slot 1 fires only the volley.
        if (slot == 1 && has(st, "griffon_volley")) volley(sl, rider, pet, st);
    }

    private void volley(class_3218 sl, class_3222 p, CompanionEntity pet, TalentStats st) {
        UUID owner = p.method_5667();
        int n = feathers.getOrDefault(owner, 0);
        if (n <= 0) return;
        // Radius is 5 plus screech_power, capped at 10, so a power of 3 gives 8.
        double r = Math.min(10.0, 5.0 + power(st, "screech_power"));
        List<class_1309> targets = new ArrayList<>();
        class_1309 pr = preyOf(owner, sl);
        // The prey comes first if it is within the radius of the pet, and no more than 8 targets
        // are gathered in all.
        if (pr != null && pr.method_5858(pet) <= r * r) targets.add(pr);
        for (class_1588 m : monsters(sl, pet.method_19538(), r))
            if (m != pr && targets.size() < 8) targets.add(m);
        if (targets.isEmpty()) return;
        // n was read earlier, so a king volley fires n shots and keeps the same count for next
        // time.
        if (!king(owner)) feathers.put(owner, 0); // volleys during the king period keep the feathers
        float dmg = (float) (2.5 * gale(st) * mult(p));
        // Shots cycle through the targets 2 ticks apart from tick 3: 5 feathers and 2 targets hit
        // targets 0, 1, 0, 1, 0 at ticks 3, 5, 7, 9 and 11.
        for (int i = 0; i < n; i++) {
            class_1309 t = targets.get(i % targets.size());
            later(3 + 2 * i, () -> {
                if (!t.method_5805()) return;
                class_243 from = chest(p).method_1031(0, 0.4, 0);
                fx(sl, "griffon_feather_shot", from, chest(t).method_1020(from), 0, 1.0);
                hurt(t, p, dmg);
            });
        }
    }

    @Override
    public void tick() {
        if (falls.isEmpty()) return;
        Iterator<Fall> it = falls.values().iterator();
        while (it.hasNext()) {
            Fall f = it.next();
            class_1309 m = f.mob();
            long age = now - f.start();
            // Entries go once the mob dies, leaves for a non-class_3218 world or passes 100 ticks
            // without landing.
            if (!m.method_5805() || age > 100L || !(m.method_37908() instanceof class_3218 sl)) {
                it.remove();
                continue;
            }
            // Either landing check counts; the entry is removed before the owner lookup, so each
            // lift crashes at most once, and not at all if the owner is absent.
            if (age < 6L || !(m.method_24828() || m.method_5799())) continue; // crash only on landing, after 6 ticks
            it.remove();
            class_3222 p = player(sl, f.owner());
            if (p == null) continue;
            TalentStats st = stats(f.owner());
            class_243 at = m.method_19538();
            fx(sl, "griffon_crash", at, null, 0, 1.0);
            // Damage is 4 times gale and the owner's multiplier, dealt to each monster within 2.5
            // blocks of the landing point.
            float dmg = (float) (4.0 * gale(st) * mult(p));
            for (class_1309 o : monsters(sl, at, 2.5)) hurt(o, p, dmg);
        }
    }

    // --- Fighting style: owner falls ---

    @Override
    public boolean onFall(LivingFallEvent e, class_1309 ent, UUID owner, TalentStats st) {
        if (!(ent instanceof class_3222 p) || !p.method_5667().equals(owner) || !has(st, "griffon_stoop"))
            return false;
        // Falls under 4 blocks, or during the 60-tick cooldown, get normal fall handling.
        if (e.getDistance() < 4.0F || now < stoopCd.getOrDefault(owner, 0L)) return false;
        stoopCd.put(owner, now + 60L);
        // Cancelling removes the fall damage; returning true reports that the stoop handled the
        // fall.
        e.setCanceled(true);
        class_3218 sl = p.method_51469();
        // Distance is capped at 8: a 12-block fall gives an effect scale of 1.4 and, with gale and
        // multiplier at 1, 0.6 * 8 = 4.8 damage.
        float dist = Math.min(8.0F, e.getDistance());
        class_243 at = p.method_19538();
        fx(sl, "griffon_stoop", at, null, 0, 0.6 + dist / 10.0);
        float dmg = (float) (0.6 * dist * gale(st) * mult(p));
        int hit = 0;
        for (class_1309 m : monsters(sl, at, 3.0)) {
            hurt(m, p, dmg);
            class_243 away = m.method_19538().method_1020(at);
            m.method_6005(0.6, -away.field_1352, -away.field_1350);
            hit++;
        }
        // One feather per monster hit, at most three.
        if (hit > 0) addFeathers(p, st, Math.min(3, hit));
        return true;
    }

    private void startKing(class_3218 sl, class_3222 p) {
        UUID owner = p.method_5667();
        // The cooldown counts from the start, so after the 240-tick period the owner waits 1560
        // more ticks.
        kingEnd.put(owner, now + KING_TICKS);
        kingCd.put(owner, now + 1800L);
        trophies.put(owner, 0); // trophies count again from zero
        // This effect outlasts the period by 20 ticks.
        p.method_6092(new class_1293(class_1294.field_5906, KING_TICKS + 20, 0, true, false, true));
        p.method_6092(new class_1293(class_1294.field_5904, KING_TICKS, 1, true, false, true));
        fx(sl, "griffon_king", p.method_19538(), new class_243((double) p.method_5628(), 0, 0), 0, 1.0);
    }

    private void endKing(class_3218 sl, class_3222 p, TalentStats st, double mult) {
        UUID owner = p.method_5667();
        kingEnd.remove(owner);
        if (!has(st, "griffon_tempest")) {
            fx(sl, "griffon_king_end", p.method_19538(), null, 0, 1.0);
            return;
        }
        // The centre is the prey if within 16 blocks, otherwise the owner; it is fixed now, so
        // later sweeps hit that spot even if both move.
        class_1309 pr = preyOf(owner, sl);
        class_243 at = pr != null && pr.method_5858(p) <= 16.0 * 16.0 ? pr.method_19538() : p.method_19538();
        fx(sl, "griffon_tempest", at, null, 0, 1.0);
        // Uses the mult passed from perSecond for every delayed hit.
        float dmg = (float) (3.0 * gale(st) * mult);
        for (int k = 0; k < 3; k++)
            later(k * 20, () -> { // three sweeps, one per second
                for (class_1309 o : monsters(sl, at, 6.0)) {
                    class_243 in = at.method_1020(o.method_19538());
                    // Each mob is pulled 0.5 toward the centre and lifted 0.25; the 0.5 floor on
                    // len stops mobs near the centre being flung, so a mob 0.2 away moves only
                    // 0.2.
                    double len = Math.max(0.5, in.method_1033());
                    o.method_18799(o.method_18798().method_1019(in.method_1021(0.5 / len)).method_1031(0, 0.25, 0));
                    o.field_6037 = true;
                    hurt(o, p, dmg);
                }
            });
        // At tick 50 each monster within 4 blocks takes 1.5 times the sweep damage.
        later(50, () -> { // final upward throw
            for (class_1309 o : monsters(sl, at, 4.0)) {
                o.method_18799(o.method_18798().method_1031(0, 0.9, 0));
                o.field_6037 = true;
                hurt(o, p, dmg * 1.5F);
            }
        });
    }

    @Override
    public boolean onOwnerDeath(class_3222 p, TalentStats st) {
        UUID owner = p.method_5667();
        int f = feathers.getOrDefault(owner, 0);
        // Needs at least three feathers and no active 2400-tick cooldown; otherwise it returns
        // false and the death proceeds.
        if (!has(st, "griffon_skyfall") || f < 3 || now < skyfallCd.getOrDefault(owner, 0L)) return false;
        skyfallCd.put(owner, now + 2400L);
        feathers.put(owner, 0);
        // All feathers are spent; 4 feathers give 8 health, capped at maximum health.
        p.method_6033(Math.min(p.method_6063(), 2.0F * f)); // two health per feather
        p.method_6092(new class_1293(class_1294.field_5906, 160, 0, true, false, true));
        p.method_6092(new class_1293(class_1294.field_5907, 60, 2, true, false, true));
        // Horizontal velocity is kept and the vertical part set to 1.2.
        p.method_18800(p.method_18798().field_1352, 1.2, p.method_18798().field_1350);
        p.field_6037 = true;
        class_3218 sl = p.method_51469();
        fx(sl, "griffon_skyfall", p.method_19538(), null, 0, 1.0);
        sl.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(), class_3417.field_14931,
                class_3419.field_15248, 0.8F, 1.3F);
        float dmg = (float) (3.0 * gale(st) * mult(p));
        // Each monster within 4 blocks is hit for 3 times gale and multiplier, and knocked back
        // using the negated offset from the owner.
        for (class_1309 m : monsters(sl, p.method_19538(), 4.0)) {
            hurt(m, p, dmg);
            class_243 away = m.method_19538().method_1020(p.method_19538());
            m.method_6005(1.0, -away.field_1352, -away.field_1350);
        }
        return true;
    }
}
