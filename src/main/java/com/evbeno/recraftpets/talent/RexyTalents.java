/*
 * Implements the rexy pet's talents as combat effects stored in concurrent maps, keyed by victim
 * UUID for wounds and by owner UUID for everything else. Owner hits scale damage, stack bleed
 * wounds on class_1588 mobs, build fury and can spend a mark, a rend or a stampede charge. The
 * 20-tick tick deals bleed damage, and perSecond decays fury and teeth, arms the stampede and
 * starts and ends tyrant. Full fury leads to either tyrant or a quake. Deaths turn bleeding kills
 * into teeth and pass the prey mark on, and forget clears one owner's entries.
 */
package com.evbeno.recraftpets.talent;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;
import com.evbeno.recraftpets.platform.event.LivingDeathEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1550;
import net.minecraft.class_1588;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public final class RexyTalents extends PetKit {
    /**
     * Caps on bleed stacks per wound, fury per owner and trophy teeth per owner.
     */
    private static final int BLEED_MAX = 5, FURY_MAX = 10, TEETH_MAX = 6;
    /**
     * Upper bound on the wounds map; once it is reached, wound() returns null, so new mobs get no
     * bleed or terror until tick or a death prunes entries.
     */
    private static final int MAX_TRACKED = 256;
    private static final int TYRANT_TICKS = 300;

    /**
     * Per-mob record: n is the stack count; last marks when stacks were last added or reset, which
     * drives expiry; lastAdd throttles unforced adds and starts at -100 so the first add passes;
     * terrorEnd is the tick at which terror ends.
     */
    private static final class Wound {
        final class_1309 mob; UUID owner; int n; long last; long lastAdd = -100, terrorEnd;
        Wound(class_1309 m, UUID o) { mob = m; owner = o; }
        boolean terror(long t) { return t < terrorEnd; }
    }
    /**
     * The only map keyed by the mob's UUID; every other map is keyed by the owner's UUID.
     */
    private final Map<UUID, Wound> wounds = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> fury = new ConcurrentHashMap<>();
    /**
     * Time of the owner's last hit, used to delay fury decay.
     */
    private final Map<UUID, Long> lastHit = new ConcurrentHashMap<>();
    /**
     * Time fury last rose, used to throttle gains from hits to one per 5 ticks.
     */
    private final Map<UUID, Long> furyAt = new ConcurrentHashMap<>();
    private final Map<UUID, class_1309> mark = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> teeth = new ConcurrentHashMap<>();
    private final Map<UUID, Long> teethLast = new ConcurrentHashMap<>();
    /**
     * Count of consecutive perSecond calls in which the owner was running.
     */
    private final Map<UUID, Integer> runSecs = new ConcurrentHashMap<>();
    /**
     * Presence means the stampede is armed and the next owner hit will fire it.
     */
    private final Map<UUID, Long> chargedAt = new ConcurrentHashMap<>();
    private final Map<UUID, Long> stampedeCd = new ConcurrentHashMap<>();
    /**
     * End of the bite window opened by mount power slot 0; devour only works before it.
     */
    private final Map<UUID, Long> biteUntil = new ConcurrentHashMap<>();
    private final Map<UUID, Long> quakeCd = new ConcurrentHashMap<>();
    private final Map<UUID, Long> tyrantEnd = new ConcurrentHashMap<>();
    private final Map<UUID, Long> tyrantCd = new ConcurrentHashMap<>();
    private final Map<UUID, Long> survivorCd = new ConcurrentHashMap<>();

    public RexyTalents() { super("rexy", "rexy_"); }

    /**
     * Wounds are keyed by mob, so they must be filtered by owner value rather than removed by key.
     */
    @Override public void forget(UUID o) {
        fury.remove(o); lastHit.remove(o); furyAt.remove(o); mark.remove(o);
        teeth.remove(o); teethLast.remove(o);
        runSecs.remove(o); chargedAt.remove(o); stampedeCd.remove(o); biteUntil.remove(o);
        quakeCd.remove(o); tyrantEnd.remove(o); tyrantCd.remove(o); survivorCd.remove(o);
        wounds.values().removeIf(w -> o.equals(w.owner));
    }

    /**
     * Damage scale is 1.0 at zero fang_power plus 0.4 per point, so power 2.5 gives 2.0.
     */
    private static double fang(TalentStats st) { return 1.0 + power(st, "fang_power") * 0.4; }
    private int fury(UUID o) { return fury.getOrDefault(o, 0); }
    private boolean tyrant(UUID o) { return now < tyrantEnd.getOrDefault(o, 0L); }

    /**
     * Effects and area scans centre on the companion when one exists, else on the player.
     */
    private static class_1309 origin(class_3222 p) { CompanionEntity c = companion(p.method_5667()); return c != null ? c : p; }
    /**
     * A boss takes extra damage under tyrant instead of being executed.
     */
    private static boolean boss(class_1309 m) { return m.method_6063() >= 100 || m instanceof class_1550; }
    // Clears the invulnerability timer so the hit always lands, then restores it if the mob survived.
    private static void strike(class_1309 m, class_3222 p, float dmg) {
        int inv = m.field_6008; m.field_6008 = 0;
        hurt(m, p, dmg);
        if (m.method_5805()) m.field_6008 = inv;
    }

    /**
     * Returns the existing wound without changing its owner, or creates one unless the cap is
     * reached.
     */
    private Wound wound(class_1309 m, UUID owner) {
        Wound w = wounds.get(m.method_5667());
        if (w == null) {
            if (wounds.size() >= MAX_TRACKED) return null;
            w = new Wound(m, owner);
            wounds.put(m.method_5667(), w);
        }
        return w;
    }
    private void terrify(class_3218 sl, class_1309 m, UUID owner, int ticks, boolean show) {
        Wound w = wound(m, owner);
        if (w == null) return;
        // Max keeps a shorter terror from cutting a longer one that is already running.
        w.terrorEnd = Math.max(w.terrorEnd, now + ticks);
        m.method_6092(new class_1293(class_1294.field_5911, ticks, 0, false, true, true));
        if (show) fx(sl, "rexy_terror", chest(m), new class_243(m.method_5628(), ticks, 0), 0, 1.0);
    }

    @Override public void tick() {
        // Runs only every 20th tick, so each bleed stack deals damage at that interval.
        if (now % 20 != 0) return;
        if (wounds.isEmpty()) return;
        // Caches mult(p) per owner, so it is computed once per pass even when one owner has many
        // wounds.
        Map<UUID, Double> mults = new HashMap<>();
        var it = wounds.values().iterator();
        while (it.hasNext()) {
            Wound w = it.next();
            // The iterator's remove is used because entries are pruned while the map is being
            // walked.
            if (!w.mob.method_5805() || !(w.mob.method_37908() instanceof class_3218 sl)) { it.remove(); continue; }
            class_3222 p = player(sl, w.owner);
            if (p == null) { it.remove(); continue; }
            TalentStats st = stats(w.owner);
            int life = has(st, "rexy_hemorrhage") ? 200 : 120;
            // Stacks expire all at once rather than one by one: 120 ticks after the last add, or
            // 200 with rexy_hemorrhage.
            if (now - w.last > life) w.n = 0;
            // A wound with no stacks is kept while its terror lasts, so the terror damage bonus in
            // onOwnerHit still finds it.
            if (w.n <= 0 && !w.terror(now)) { it.remove(); continue; }
            boolean scared = w.terror(now);
            fx(sl, "rexy_bleed", chest(w.mob), new class_243(w.mob.method_5628(), w.n, scared ? 1 : 0), 0, 0.01);
            if (w.n > 0) {
                double mult = mults.computeIfAbsent(w.owner, k -> mult(p));
                // Example: 3 stacks, fang 1.4 and mult 1.0 give 0.4*3*1.4 = 1.68 per pass.
                strike(w.mob, p, (float) (0.4 * w.n * fang(st) * mult));
            }
        }
    }

    private void addBleed(class_3218 sl, class_1309 m, class_3222 p, int n, boolean force) {
        // Only class_1588 mobs can bleed, and only for owners with rexy_fang.
        if (p == null || !m.method_5805() || !(m instanceof class_1588)) return;
        if (!has(stats(p.method_5667()), "rexy_fang")) return;
        Wound w = wound(m, p.method_5667());
        if (w == null) return;
        // Unforced adds are limited to one per 10 ticks; forced adds from area effects and tyrant
        // hits skip this.
        if (!force && now - w.lastAdd < 10) return;
        // The last player to add stacks becomes the owner, so later bleed damage and trophy credit
        // go to them.
        w.owner = p.method_5667(); w.lastAdd = now; w.last = now;
        int before = w.n;
        // Example: 4 stacks plus 2 gives 5. The effect plays only when the count changes, so hits
        // at the cap show nothing.
        w.n = Math.min(BLEED_MAX, w.n + n);
        if (w.n != before) {
            fx(sl, "rexy_bleed", chest(m), new class_243(m.method_5628(), w.n, w.terror(now) ? 1 : 0), 0, 1.0);
        }
    }

    /**
     * Gains need rexy_fury and refresh lastHit, which delays decay. The effect plays only on
     * reaching max, but fullFury runs on every gain made while at max.
     */
    private void addFury(class_3222 p, TalentStats st, int k) {
        if (!has(st, "rexy_fury")) return;
        UUID o = p.method_5667(); int before = fury(o);
        int f = Math.min(FURY_MAX, before + k);
        fury.put(o, f); furyAt.put(o, now); lastHit.put(o, now);
        if (f < FURY_MAX) return;
        class_1309 origin = origin(p);
        if (before < FURY_MAX) fx(p.method_51469(), "rexy_fury", origin.method_19538(), new class_243(origin.method_5628(), f, tyrant(o) ? 1 : 0), 0, 1.0);
        fullFury(p, st);
    }

    private void fullFury(class_3222 p, TalentStats st) {
        UUID o = p.method_5667();
        // Tyrant takes priority and returns early. While tyrant runs or is cooling down, full fury
        // falls through to quake, which has its own 400-tick cooldown.
        if (has(st, "rexy_tyrant") && !tyrant(o) && now >= tyrantCd.getOrDefault(o, 0L)) { startTyrant(p); return; }
        if (has(st, "rexy_quake") && now >= quakeCd.getOrDefault(o, 0L)) { quakeCd.put(o, now + 400L); quake(p, st); }
    }

    private void quake(class_3222 p, TalentStats st) {
        class_3218 sl = p.method_51469();
        class_1309 origin = origin(p);
        class_243 at = origin.method_19538();
        fx(sl, "rexy_quake", at, null, 0, 1.0);
        // Damage and the centre point are captured now, so the shockwave lands 4 ticks later where
        // the origin stood at cast time.
        float dmg = (float) (5.0 * fang(st) * mult(p));
        later(4, () -> {
            int hit = 0;
            for (class_1588 m : monsters(sl, at, 4)) {
                // At most 10 mobs are hit.
                if (++hit > 10) break;
                strike(m, p, dmg);
                addBleed(sl, m, p, 1, true);
                m.method_6092(new class_1293(class_1294.field_5909, 40, 1, false, true, true));
                m.method_18799(m.method_18798().method_1031(0, 0.35, 0));
                m.field_6037 = true;
            }
        });
    }

    /**
     * Victims that are not class_1588 mobs, or owners without a player, pass through unchanged.
     * Bonuses are added before multiplying: 10 fury (+0.15), 4 teeth (+0.08), a marked victim
     * (+0.25) and terror (+0.20) give a multiplier of 1.68.
     */
    @Override public float onOwnerHit(LivingDamageEvent.Pre e, class_1309 victim, class_1297 src, UUID owner, TalentStats st, float amount) {
        if (!(victim.method_37908() instanceof class_3218 sl) || !(victim instanceof class_1588)) return amount;
        class_3222 p = player(sl, owner);
        if (p == null) return amount;

        // Fetched before this hit adds bleed, so the checks below see the stacks as they were
        // before the hit.
        Wound w = wounds.get(victim.method_5667());
        boolean tyr = tyrant(owner);

        float mul = 1f;
        if (has(st, "rexy_fury")) mul += 0.015f * fury(owner);
        if (has(st, "rexy_trophy")) mul += 0.02f * teeth.getOrDefault(owner, 0);
        if (has(st, "rexy_prey") && mark.get(owner) == victim) mul += 0.25f;
        if (w != null && w.terror(now)) mul += 0.20f;
        amount *= mul;

        // Tyrant needs a wound with stacks. Bosses take 1.5x. Others at or below 20% of
        // method_6063 take at least method_6032 plus 10, heal the player by 2 and skip mark, fury
        // and bleed. Example: 30 max and 5 left give at least 15.
        if (tyr && w != null && w.n > 0) {
            if (boss(victim)) amount *= 1.5f;
            else if (victim.method_6032() <= victim.method_6063() * 0.2f) {
                amount = Math.max(amount, victim.method_6032() + 10);
                p.method_6025(2f);
                class_1309 origin = origin(p);
                fx(sl, "rexy_devour", chest(victim), chest(origin).method_1031(0, 0.4, 0).method_1020(chest(victim)), 0, 1.0);
                return amount;
            }
        }

        // Marks the victim only when there is no live mark, so hitting other mobs does not move an
        // existing mark.
        if (has(st, "rexy_prey")) {
            class_1309 cur = mark.get(owner);
            if (cur == null || !cur.method_5805()) {
                mark.put(owner, victim);
                fx(sl, "rexy_mark", victim.method_19538().method_1031(0, victim.method_17682() + 0.6, 0), new class_243(victim.method_5628(), 0, 0), 0, 1.0);
            }
        }

        // Fury from hits is throttled to one gain per 5 ticks; throttled hits still refresh
        // lastHit, which postpones decay.
        if (now - furyAt.getOrDefault(owner, -100L) >= 5) addFury(p, st, 1);
        else lastHit.put(owner, now);

        // Rend spends a full wound for 5*fang*mult bonus damage and resets it to 2 stacks with
        // hemorrhage, else 0. It gives up to 6 other mobs within 3 blocks one forced stack 3 ticks
        // later. The victim itself gets no new stack on this hit.
        if (has(st, "rexy_rend") && w != null && w.n >= BLEED_MAX) {
            amount += (float) (5.0 * fang(st) * mult(p));
            w.n = has(st, "rexy_hemorrhage") ? 2 : 0; w.last = now;
            fx(sl, "rexy_rend", chest(victim), new class_243(victim.method_5628(), 0, 0), 0, 1.0);
            int splash = 0;
            for (class_1588 m : monsters(sl, victim.method_19538(), 3)) {
                if (m == victim) continue;
                if (++splash > 6) break;
                class_243 a = chest(victim);
                fx(sl, "rexy_mark_leap", a, chest(m).method_1020(a), 0, 0.6);
                later(3, () -> addBleed(sl, m, p, 1, true));
            }
        } else {
            // Under tyrant, hits add 2 stacks and skip the 10-tick throttle.
            addBleed(sl, victim, p, tyr ? 2 : 1, tyr);
        }

        // The first hit after arming spends the charge and adds the stampede's damage to this hit.
        if (has(st, "rexy_stampede") && chargedAt.containsKey(owner)) {
            amount += stampede(sl, p, st, victim);
        }
        return amount;
    }

    /**
     * Spends the charge and resets runSecs, so rearming needs fresh running. Starts a 240-tick
     * cooldown, or 160 with rexy_alpha, and returns the base damage for the caller to add.
     */
    private float stampede(class_3218 sl, class_3222 p, TalentStats st, class_1309 target) {
        UUID o = p.method_5667();
        boolean alpha = has(st, "rexy_alpha");
        chargedAt.remove(o); runSecs.put(o, 0);
        stampedeCd.put(o, now + (alpha ? 160 : 240));
        class_1309 origin = origin(p);
        class_243 from = origin.method_19538();
        // Uses the horizontal direction to the target. If that is too short to normalise, it falls
        // back to the player's flattened method_5720, then to +Z.
        class_243 f = new class_243(target.method_23317() - from.field_1352, 0, target.method_23321() - from.field_1350);
        if (f.method_1027() < 1.0E-4) f = new class_243(p.method_5720().field_1352, 0, p.method_5720().field_1350);
        if (f.method_1027() < 1.0E-4) f = new class_243(0, 0, 1);
        f = f.method_1029();
        // Horizontal perpendicular to f, used for lane offsets and for the corridor width.
        class_243 side = new class_243(-f.field_1350, 0, f.field_1352);
        int n = alpha ? 5 : 3; double spread = alpha ? 2.2 : 1.6;
        for (int i = 0; i < n; i++) {
            // Spreads lanes evenly across ±spread: n=3 with spread 1.6 gives -1.6, 0 and 1.6; n=5
            // with spread 2.2 steps by 1.1.
            double off = (i - (n - 1) / 2.0) * (spread * 2.0 / Math.max(1, n - 1));
            class_243 s = from.method_1019(side.method_1021(off)).method_1020(f.method_1021(1.0)).method_1031(0, 0.1, 0);
            fx(sl, "rexy_stampede", s, f.method_1021(10.0), 0, 1.0);
        }
        float dmg = (float) (4.0 * fang(st) * mult(p));
        int hit = 0;
        // Scans radius 6 around a point 4.5 ahead and keeps mobs 0 to 9 along f and within spread
        // to the side, at most 8.
        for (class_1588 m : monsters(sl, from.method_1019(f.method_1021(4.5)), 6)) {
            if (m == target) continue;
            class_243 rel = m.method_19538().method_1020(from);
            double t = rel.field_1352 * f.field_1352 + rel.field_1350 * f.field_1350;
            double lat = Math.abs(rel.field_1352 * side.field_1352 + rel.field_1350 * side.field_1350);
            if (t < 0 || t > 9 || lat > spread) continue;
            if (++hit > 8) break;
            class_243 push = f;
            // The delay grows with distance so hits sweep outward: t=4.5 gives 1+6 = 7 ticks.
            later(1 + (int) (t / 0.75), () -> {
                // Rechecked because the mob may die during the delay.
                if (!m.method_5805()) return;
                strike(m, p, dmg);
                addBleed(sl, m, p, 1, true);
                m.method_18799(m.method_18798().method_1031(push.field_1352 * 0.4, 0.3, push.field_1350 * 0.4));
                m.field_6037 = true;
            });
        }
        later(2, () -> addBleed(sl, target, p, 1, true));
        return dmg;
    }

    /**
     * Handles every death. A dead wound with stacks gives its owner one tooth, up to 6, with
     * rexy_trophy; teethLast restarts the decay timer.
     */
    @Override public void onAnyDeath(class_1309 dead) {
        if (!(dead.method_37908() instanceof class_3218 sl)) return;
        Wound w = wounds.remove(dead.method_5667());
        if (w != null && w.n > 0) {
            class_3222 p = player(sl, w.owner);
            if (p != null && has(stats(w.owner), "rexy_trophy")) {
                teeth.put(w.owner, Math.min(TEETH_MAX, teeth.getOrDefault(w.owner, 0) + 1));
                teethLast.put(w.owner, now);
                fx(sl, "rexy_tooth_gain", chest(dead), chest(p).method_1020(chest(dead)), 0, 1.0);
            }
        }
        if (mark.isEmpty()) return;
        // Each owner whose mark died gains 3 fury, and the mark moves to a mob within 10 blocks.
        // The first scanned mob with bleed stacks is preferred, else the first one scanned.
        for (var en : mark.entrySet()) {
            if (en.getValue() != dead) continue;
            UUID o = en.getKey(); mark.remove(o);
            class_3222 p = player(sl, o);
            if (p == null) continue;
            TalentStats st = stats(o);
            addFury(p, st, 3);
            class_1588 next = null;
            for (class_1588 m : monsters(sl, dead.method_19538(), 10)) {
                if (m == dead) continue;
                Wound mw = wounds.get(m.method_5667());
                if (mw != null && mw.n > 0) { next = m; break; }
                if (next == null) next = m;
            }
            if (next != null) {
                mark.put(o, next);
                class_243 a = chest(dead);
                fx(sl, "rexy_mark_leap", a, chest(next).method_1020(a), 0, 1.0);
                // A final copy is needed because next is reassigned and so cannot be captured by
                // the lambda.
                class_1309 nm = next;
                later(6, () -> { if (nm.method_5805()) fx(sl, "rexy_mark", nm.method_19538().method_1031(0, nm.method_17682() + 0.6, 0), new class_243(nm.method_5628(), 0, 0), 0, 1.0); });
            }
        }
    }

    /**
     * Devour needs the killing source's method_5529 to be the companion and an open bite window.
     * It heals 4 and adds 5 fury.
     */
    @Override public void onKill(LivingDeathEvent e, class_1309 dead, UUID killer, TalentStats st) {
        if (!has(st, "rexy_devour") || !(dead.method_37908() instanceof class_3218 sl)) return;
        if (!(e.getSource().method_5529() instanceof CompanionEntity comp)) return;
        if (now >= biteUntil.getOrDefault(killer, 0L)) return;
        class_3222 p = player(sl, killer);
        if (p == null) return;
        p.method_6025(4f);
        addFury(p, st, 5);
        fx(sl, "rexy_devour", chest(dead), chest(comp).method_1031(0, 0.4, 0).method_1020(chest(dead)), 0, 1.0);
    }

    @Override public void perSecond(class_3222 p, TalentStats st, CompanionEntity comp, double mult, boolean inCombat) {
        UUID o = p.method_5667(); class_3218 sl = p.method_51469(); class_1309 origin = comp != null ? comp : p;
        boolean tyr = tyrant(o);

        // Without rexy_fury the counter is cleared. Under tyrant it is held at max. Otherwise it
        // drops by 2 per call once 80 ticks pass with no hit.
        if (!has(st, "rexy_fury")) fury.remove(o);
        else {
            if (tyr) fury.put(o, FURY_MAX);
            else if (fury(o) > 0 && now - lastHit.getOrDefault(o, 0L) > 80) fury.put(o, Math.max(0, fury(o) - 2));
            int f = fury(o);
            if (f >= 4) fx(sl, "rexy_fury", origin.method_19538(), new class_243(origin.method_5628(), f, tyr ? 1 : 0), 0, 0.01);
            // At max fury in combat this retries fullFury each call, so a quake fires again once
            // its cooldown ends.
            if (f >= FURY_MAX && inCombat && !tyr) fullFury(p, st);
        }

        int s = teeth.getOrDefault(o, 0);
        if (!has(st, "rexy_trophy")) { teeth.remove(o); s = 0; }
        else if (s > 0 && now - teethLast.getOrDefault(o, 0L) >= 600) { teeth.put(o, --s); teethLast.put(o, now); }
        if (s > 0) fx(sl, "rexy_teeth", p.method_19538(), new class_243(p.method_5628(), s, 0), 0, 0.01);

        class_1309 m = mark.get(o);
        if (m != null) {
            // The mark is dropped if the talent is lost, the target fails method_5805, it is in
            // another world, or it is beyond 32 blocks (squared distance above 1024).
            if (!has(st, "rexy_prey") || !m.method_5805() || m.method_37908() != sl || m.method_5858(p) > 32.0 * 32.0) mark.remove(o);
            else fx(sl, "rexy_mark", m.method_19538().method_1031(0, m.method_17682() + 0.6, 0), new class_243(m.method_5628(), 0, 0), 0, 0.01);
        }

        if (has(st, "rexy_stampede")) {
            // Riding counts as running only while the companion is the mount and its method_37268
            // value exceeds 0.01.
            boolean riding = comp != null && p.method_5854() == comp && comp.method_18798().method_37268() > 0.01;
            boolean running = p.method_5624() || riding;
            // Any call without running resets the count. Two consecutive running calls arm the
            // charge when it is off cooldown.
            int r = running ? runSecs.getOrDefault(o, 0) + 1 : 0;
            runSecs.put(o, r);
            Long at = chargedAt.get(o);
            // An unused charge expires 200 ticks after arming.
            if (at != null && now - at > 200) chargedAt.remove(o);
            else if (at == null && r >= 2 && now >= stampedeCd.getOrDefault(o, 0L)) {
                chargedAt.put(o, now);
                fx(sl, "rexy_stampede_ready", origin.method_19538(), new class_243(origin.method_5628(), 0, 0), 0, 1.0);
            }
        } else { runSecs.remove(o); chargedAt.remove(o); }

        // Tyrant ends lazily: the first call after now passes tyrantEnd runs endTyrant, which also
        // zeroes fury.
        if (tyr) tyrantSecond(sl, p, st, origin, mult);
        else if (tyrantEnd.containsKey(o)) endTyrant(sl, p, origin);
    }

    /**
     * The 1800-tick cooldown counts from the start, not the end. Mobs within 6 blocks are
     * terrified for 60 ticks without per-mob effects.
     */
    private void startTyrant(class_3222 p) {
        UUID o = p.method_5667(); class_3218 sl = p.method_51469();
        tyrantEnd.put(o, now + TYRANT_TICKS);
        tyrantCd.put(o, now + 1800);
        fury.put(o, FURY_MAX);
        class_1309 origin = origin(p);
        fx(sl, "rexy_tyrant", origin.method_19538(), new class_243(origin.method_5628(), 0, 0), 0, 1.0);
        for (class_1588 m : monsters(sl, origin.method_19538(), 6)) terrify(sl, m, o, 60, false);
    }
    private void tyrantSecond(class_3218 sl, class_3222 p, TalentStats st, class_1309 origin, double mult) {
        UUID o = p.method_5667();
        fx(sl, "rexy_tyrant_aura", origin.method_19538(), new class_243(origin.method_5628(), 0, 0), 0, 0.01);
        long left = tyrantEnd.getOrDefault(o, 0L) - now;
        // Roars only when the whole seconds left are a multiple of 3: 300 left gives 15, so it
        // roars; 280 gives 14, so it skips.
        if ((left / 20) % 3 != 0) return;
        class_243 mouth = chest(origin).method_1031(0, 0.4, 0);
        fx(sl, "rexy_tyrant_roar", mouth, origin.method_5720(), 0, 1.0);
        float dmg = (float) (3.0 * fang(st) * mult);
        int hit = 0;
        // Hits at most 10 mobs within 5 blocks, each also terrified and given a forced bleed
        // stack.
        for (class_1588 m : monsters(sl, origin.method_19538(), 5)) {
            if (++hit > 10) break;
            strike(m, p, dmg);
            terrify(sl, m, o, 60, false);
            addBleed(sl, m, p, 1, true);
        }
    }
    private void endTyrant(class_3218 sl, class_3222 p, class_1309 origin) {
        UUID o = p.method_5667();
        tyrantEnd.remove(o); fury.put(o, 0);
        fx(sl, "rexy_tyrant_end", origin.method_19538(), new class_243(origin.method_5628(), 0, 0), 0, 1.0);
    }

    @Override public void onMountPower(CompanionEntity pet, class_3222 rider, int slot, TalentStats st) {
        UUID o = rider.method_5667(); class_3218 sl = rider.method_51469();
        // Slot 0 opens a bite window of 10+100*max(1, bite_power) ticks, so power below 1 still
        // gives 110 and power 1.5 gives 160.
        if (slot == 0) { biteUntil.put(o, now + 10 + (long) (100 * Math.max(1.0, power(st, "bite_power")))); addFury(rider, st, 2); }
        if (slot == 1 && has(st, "rexy_terror")) {
            // Roar radius is 8 plus 2 per roar_power, capped at 20; power 3 gives 14.
            double r = Math.min(20, 8 + power(st, "roar_power") * 2.0);
            int n = 0;
            for (class_1588 m : monsters(sl, pet.method_19538(), r)) {
                if (++n > 24) break;
                // Terrifies up to 24 mobs for 120 ticks, with effects shown only for the first 12.
                terrify(sl, m, o, 120, n <= 12);
            }
            addFury(rider, st, 5);
        }
    }

    /**
     * Returns true only when survivor fires. It needs rexy_survivor, at least 3 teeth and an
     * elapsed 2400-tick cooldown.
     */
    @Override public boolean onOwnerDeath(class_3222 p, TalentStats st) {
        UUID o = p.method_5667(); int s = teeth.getOrDefault(o, 0);
        if (!has(st, "rexy_survivor") || s < 3 || now < survivorCd.getOrDefault(o, 0L)) return false;
        survivorCd.put(o, now + 2400L);
        teeth.put(o, 0);
        // Spends every tooth for 2 points each, capped by method_6063, so 3 teeth give 6.
        p.method_6033(Math.min(p.method_6063(), 2.0f * s));
        p.method_6092(new class_1293(class_1294.field_5907, 60, 2, true, false, true));
        class_3218 sl = p.method_51469();
        fx(sl, "rexy_survivor", p.method_19538(), new class_243(p.method_5628(), s, 0), 0, 1.0);
        sl.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(), class_3417.field_14931, class_3419.field_15248, 0.8f, 0.6f);
        float dmg = (float) (3.0 * fang(st) * mult(p));
        int hit = 0;
        // Hits up to 12 mobs within 6 blocks and terrifies each for 120 ticks.
        for (class_1588 m : monsters(sl, p.method_19538(), 6)) {
            if (++hit > 12) break;
            strike(m, p, dmg);
            terrify(sl, m, o, 120, false);
        }
        return true;
    }
}
