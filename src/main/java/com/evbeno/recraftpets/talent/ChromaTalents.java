package com.evbeno.recraftpets.talent;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;
import com.evbeno.recraftpets.platform.event.LivingDeathEvent;

import java.util.ArrayList;
import java.util.List;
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
import net.minecraft.class_8111;

/**
 * Chroma talents.
 *
 * <p>Hits paint up to four coloured facets on a monster; a full set can shatter it. The owner
 * can blend into camouflage by staying still, and an attack from camouflage is an ambush.
 * Three shatters within 240 ticks open the {@code chroma_absolute} window.
 */
public final class ChromaTalents extends PetKit {
    public ChromaTalents() { super("chroma", "chroma_"); }

    /** Facet colours, indexed by colour 0..3. */
    static final int[] ELEM = {0xFF7A2E, 0x9FE8FF, 0xFFF080, 0x8CFF7A};

    private static final class Facets { // one mob's colour state
        final class_1309 mob;
        UUID owner;
        int mask; long last;
        Facets(class_1309 mob, UUID owner) { this.mob = mob; this.owner = owner; }
    }

    // owner → last hue seen by perSecond
    private final Map<UUID, Integer> lastHue = new ConcurrentHashMap<>();

    // — per-player state —
    private final Map<UUID, Long> camoOn = new ConcurrentHashMap<>();
    private final Map<UUID, Long> camoLock = new ConcurrentHashMap<>();   // camo cannot be broken before this tick
    private final Map<UUID, Long> camoCd = new ConcurrentHashMap<>();
    private final Map<UUID, Long> ambushUntil = new ConcurrentHashMap<>();
    private final Map<UUID, Long> lastAction = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> stillSecs = new ConcurrentHashMap<>();
    private final Map<UUID, class_243> lastPos = new ConcurrentHashMap<>();
    private final Map<UUID, Long> tongueCd = new ConcurrentHashMap<>();
    private final Map<UUID, Long> moltCd = new ConcurrentHashMap<>();
    private final Map<UUID, Long> perfectCd = new ConcurrentHashMap<>();
    private final Map<UUID, long[]> shatters = new ConcurrentHashMap<>();
    private final Map<UUID, Long> absoluteEnd = new ConcurrentHashMap<>();
    private final Map<UUID, Long> absoluteCd = new ConcurrentHashMap<>();
    private final Map<UUID, Long> diffractCd = new ConcurrentHashMap<>();

    /**
     * Clears every per-owner map and any facets this owner painted.
     */
    @Override public void forget(UUID o) {
        for (var m : List.of(lastHue, camoOn, camoLock, camoCd, ambushUntil, lastAction,
                stillSecs, lastPos, tongueCd, moltCd, perfectCd, shatters, absoluteEnd, absoluteCd, diffractCd))
            m.remove(o);
        facets.values().removeIf(f -> o.equals(f.owner));
    }

    /** Damage scale from prism_power. */
    private static double prism(TalentStats st) { return 1.0 + power(st, "prism_power") * 0.3; }

    // ── APEX verb chroma_absolute ──

    private boolean absolute(UUID o) { return now < absoluteEnd.getOrDefault(o, 0L); }

    /**
     * At tick 250 the hue is 250/80 = 3, or 250/20 % 4 = 0 during absolute, so starting absolute
     * can jump the hue at once.
     */
    private int hue(UUID o) { // 0..3, cycles every 80 ticks (every 20 during absolute)
        return (int) ((absolute(o) ? now / 20 : now / 80) % 4);
    }

    // — camouflage —

    private boolean camo(UUID o) { return camoOn.containsKey(o); }

    private static boolean boss(class_1309 m) {
        // Max health of 100 or more, or being a class_1550, marks a boss.
        return m.method_6063() >= 100f || m instanceof class_1550;
    }

    /** Where player-centred effects come from: the companion if there is one, else the player. */
    private static class_1309 origin(class_3222 p) {
        CompanionEntity c = companion(p.method_5667());
        return c != null ? c : p;
    }

    /** Hurts {@code m} ignoring its hurt cooldown, then restores the cooldown if it survived. */
    private static void strike(class_1309 m, class_3222 p, float dmg) {
        if (dmg <= 0 || !m.method_5805()) return;
        int inv = m.field_6008;
        // Zeroing lets several strikes in the same tick, such as splash and shard hits, each land.
        m.field_6008 = 0;
        hurt(m, p, dmg);
        if (m.method_5805()) m.field_6008 = inv;
    }

    // ── facet tinting ──

    private final Map<UUID, Facets> facets = new ConcurrentHashMap<>();
    private static final int FULL = 0b1111;             // bit c = facet colour c
    private static final int MAX_TRACKED = 256;         // cap on tracked facet mobs
    private static final int ABSOLUTE_TICKS = 300;      // chroma_absolute duration

    /**
     * Masking with FULL limits the count to four.
     */
    private static int count(int mask) { return Integer.bitCount(mask & FULL); }

    /** Every 20 ticks: shows the facets of tracked mobs and drops dead, expired or ownerless entries. */
    @Override public void tick() {
        if (now % 20 != 0 || facets.isEmpty()) return;
        for (var it = facets.values().iterator(); it.hasNext(); ) {
            var f = it.next();
            if (!f.mob.method_5805() || !(f.mob.method_37908() instanceof class_3218 sl)) { it.remove(); continue; }
            // Facets expire 160 ticks after the last tint, or 280 with chroma_tenacious.
            int life = has(stats(f.owner), "chroma_tenacious") ? 280 : 160;
            if (f.mask == 0 || now - f.last > life || player(sl, f.owner) == null) { it.remove(); continue; }
            // -1 fills the colour slot that tint uses to mark a newly painted facet.
            fx(sl, "chroma_facets", chest(f.mob), new class_243(f.mob.method_5628(), f.mask, -1), 0, 0.01);
        }
    }

    /**
     * Adds facet {@code colour} (mod 4) to a monster and applies its effect. Returns extra
     * damage for the caller to add, including a shatter when all four facets are set.
     */
    private float tint(class_3218 sl, class_1309 m, class_3222 p, TalentStats st, int colour) {
        if (p == null || !m.method_5805() || !(m instanceof class_1588) || !has(st, "chroma_facet")) return 0;
        var f = facets.get(m.method_5667());
        if (f == null) {
            // Returning early also skips the colour effect and bonus damage; mobs already tracked
            // keep being painted.
            if (facets.size() >= MAX_TRACKED) return 0; // tracking cap reached: no facet
            f = new Facets(m, p.method_5667()); facets.put(m.method_5667(), f);
        }
        int c = Math.floorMod(colour, 4);
        // Ownership moves to whoever painted last, so their stats and shatter count apply.
        f.owner = p.method_5667(); f.last = now; // re-stamp the facet lifetime
        boolean fresh = (f.mask & 1 << c) == 0; // this hit painted a new facet
        f.mask |= 1 << c;
        float extra = 0;

        switch (c) {
            // Math.max keeps a longer existing burn.
            case 0    -> m.method_20803(Math.max(m.method_20802(), 40)); // fire for at least 40 ticks
            case 1    -> m.method_6092(new class_1293(class_1294.field_5909, 40, 0, false, true, true)); // slowness
            // With prism_power 1 this is 2 × 1.3 = 2.6 before the owner multiplier.
            case 2    -> extra += (float) (2.0 * prism(st) * mult(p)); // bonus damage
            default   -> m.method_6092(new class_1293(class_1294.field_5899, 40, 0, false, true, true)); // poison
        }
        if (fresh) fx(sl, "chroma_facets", chest(m), new class_243(m.method_5628(), f.mask, c), ELEM[c], 1); // only new facets flash

        // shatter resets the mask before returning, so the next hit starts a new set; shard paints
        // are deferred, so no shatter runs inside this one.
        if (f.mask == FULL && has(st, "chroma_shatter")) extra += shatter(sl, p, st, m, f);
        return extra;
    }

    /** Tints {@code m} and deals the resulting extra damage directly. */
    private void paint(class_3218 sl, class_1309 m, class_3222 p, TalentStats st, int colour) {
        strike(m, p, tint(sl, m, p, st, colour));
    }

    /**
     * Full-facet shatter: resets the mask, splashes nearby monsters, optionally fires shards,
     * and returns the burst damage for {@code m}.
     */
    private float shatter(class_3218 sl, class_3222 p, TalentStats st, class_1309 m, Facets f) {
        UUID o = p.method_5667();
        boolean abs = absolute(o);
        // Tenacious leaves one facet set, so the next full set needs only three more colours.
        f.mask = has(st, "chroma_tenacious") ? 1 << hue(o) : 0; // tenacious keeps the current hue's facet
        f.last = now;
        double sc = prism(st) * mult(p);
        float dmg = (float) (8 * sc);
        // The boss bonus applies only during absolute.
        if (abs && boss(m)) dmg *= 1.5f;
        class_243 at = chest(m);
        fx(sl, "chroma_shatter", at, null, 0, abs ? 1.4 : 1.0);
        // Radius and splash damage are fixed now; the splash lands two ticks later around the
        // shatter point.
        double r = abs ? 4.5 : 3; float splash = (float) (3 * sc);
        later(2, () -> {
            int hit = 0;
            for (class_1588 n1 : monsters(sl, at, r)) {
                if (n1 == m) continue;
                // The shattered mob is skipped before counting, so up to eight other monsters are
                // splashed.
                if (++hit > 8) break; // at most 8 splash targets
                strike(n1, p, splash);
            }
        });
        // Both paths count the shatter before returning.
        if (!has(st, "chroma_shards")) { countShatter(p, st); return dmg; }
        // up to four shards, one per colour, to other monsters within 6 blocks
        int k = 0;
        for (class_1588 n : monsters(sl, at, 6.0)) {
            if (n == m) continue;
            if (k >= 4) break;
            // Copied into an effectively final local for the lambda below.
            int colour = k++; // shard #1 paints colour 0 … #4 paints colour 3
            fx(sl, "chroma_shard", at, chest(n).method_1020(at), ELEM[colour], 1);
            float sd = (float) (2 * sc);
            later(5, () -> {
                if (!n.method_5805()) return;
                strike(n, p, sd);
                paint(sl, n, p, st, colour);
            });
        }
        countShatter(p, st);
        return dmg;
    }

    /** Remembers the last three shatters; three within 240 ticks start absolute. */
    private void countShatter(class_3222 p, TalentStats st) {
        UUID o = p.method_5667();
        if (!has(st, "chroma_absolute")) return;
        // The -1000 entries lie far enough back that one or two shatters alone never fall inside
        // the 240-tick window.
        var t = shatters.computeIfAbsent(o, k -> new long[]{-1000, -1000, -1000});
        // The array holds the last three shatter ticks, oldest first, so now minus t[0] spans
        // three shatters; shatters at 100, 200 and 330 give 230, which starts absolute.
        t[0] = t[1]; t[1] = t[2]; t[2] = now; // shift-and-stamp
        if (now - t[0] <= 240 && !absolute(o) && now >= absoluteCd.getOrDefault(o, 0L))
            startAbsolute(p);
    }

    @Override
    public float onOwnerHit(LivingDamageEvent.Pre e, class_1309 victim, class_1297 src, UUID owner, TalentStats st, float amount) {
        if (!(victim.method_37908() instanceof class_3218 sl) || !(victim instanceof class_1588)) return amount;
        class_3222 p = player(sl, owner);
        if (p == null) return amount;
        boolean beam = e.getSource().method_49708(class_8111.field_42329)
                && e.getSource().method_5526() instanceof CompanionEntity;
        boolean abs = absolute(owner);
        int h = hue(owner);
        if (beam) {
            if (!has(st, "chroma_spectral")) return amount;
            var c = (CompanionEntity) e.getSource().method_5526();
            var f = facets.get(victim.method_5667());
            // The facet count is read before this hit's tint, so the beam bonus needs three facets
            // already painted.
            if (f != null && count(f.mask) >= 3) amount *= 1.5f; // 3+ facets: beam deals 50% more
            return amount + tint(sl, victim, p, st, c.field_6012 / 20 % 4); // colour follows the companion's age
        }
        // ambush: attacking from camo or shortly after leaving it
        if (src == p && has(st, "chroma_camo") && (camo(owner) || now < ambushUntil.getOrDefault(owner, 0L))) {
            // endCamo is told it was not hurt, but the ambush window it opens is removed on the
            // next line, so each window gives one ambush.
            if (camo(owner)) endCamo(sl, p, false);
            ambushUntil.remove(owner);
            camoCd.put(owner, now + 120);
            amount *= 1.6f;
            fx(sl, "chroma_ambush", chest(victim), new class_243(victim.method_5628(), 0, 0), ELEM[h], 1);
            int n = has(st, "chroma_perfect") ? 4 : 2;
            // tint wraps colours with floorMod, so hue 3 paints 3 and then 0; with chroma_perfect
            // all four colours land at once and can shatter on this same hit.
            for (int i = 0; i < n; i++) amount += tint(sl, victim, p, st, h + i);
            lastAction.put(owner, now);
            return amount;
        }
        // Only the owner's own hits count as actions; companion and other sources leave the quiet
        // timer alone.
        if (src == p) lastAction.put(owner, now);
        amount += tint(sl, victim, p, st, h);
        if (abs) amount += tint(sl, victim, p, st, h + 1);
        return amount;
    }

    // ── event hooks ──

    /** Being hurt resets stillness, breaks unlocked camo, and may trigger molt below 40% health. */
    @Override
    public void onOwnerHurt(LivingDamageEvent.Pre e, class_1309 victim, UUID owner, class_1309 attacker, TalentStats st) {
        if (!(victim instanceof class_3222 p)) return;
        class_3218 sl = p.method_51469();
        lastAction.put(owner, now); stillSecs.put(owner, 0);
        // Damage during the lock leaves camo running.
        if (camo(owner) && now >= camoLock.getOrDefault(owner, 0L)) endCamo(sl, p, true);
        float after = p.method_6032() - e.getNewDamage(); // health left after this hit
        if (has(st, "chroma_molt") && now >= moltCd.getOrDefault(owner, 0L)
                && after <= p.method_6063() * 0.4f && after > 0) {
            moltCd.put(owner, now + 900);
            molt(sl, p, st);
        }
    }

    /** chroma_molt: camo for the owner, then a delayed burst at the spot they were hit. */
    private void molt(class_3218 sl, class_3222 p, TalentStats st) {
        UUID o = p.method_5667();
        class_243 at = p.method_19538();
        fx(sl, "chroma_molt", at, new class_243(p.method_5628(), 0, 0), ELEM[hue(o)], 1);
        // Resetting the last position makes the next stillness check measure from here.
        lastPos.put(o, at);
        startCamo(sl, p, 80);
        float dmg = (float) (5 * prism(st) * mult(p));
        // The burst uses the captured hit spot even if the owner has moved; the hue is read when
        // it fires.
        later(40, () -> {
            fx(sl, "chroma_molt_boom", at, null, 0, 1);
            int h = hue(o); int hit = 0;
            for (class_1588 m : monsters(sl, at, 4.0)) {
                if (++hit > 10) break;
                strike(m, p, dmg);
                paint(sl, m, p, st, h);
                // h + 2 paints the opposite colour of the four.
                paint(sl, m, p, st, h + 2);
            }
        });
    }

    private void startCamo(class_3218 sl, class_3222 p, int lockTicks) {
        UUID o = p.method_5667();
        if (!camo(o)) fx(sl, "chroma_camo", p.method_19538(), new class_243(p.method_5628(), 1, 0), 0, 1);
        // Stores the start tick; calling while camo is on refreshes it.
        camoOn.put(o, now);
        // A zero lock leaves any earlier lock standing rather than clearing it.
        if (lockTicks > 0) camoLock.put(o, now + lockTicks);
        // This lasts 40 ticks while camoSecond refreshes it every 20, so it does not lapse while
        // camo holds.
        p.method_6092(new class_1293(class_1294.field_5905, 40, 0, true, false, false));
        lose(sl, p);
    }

    /** Leaves camo; unless it was broken by damage, an ambush window follows. */
    private void endCamo(class_3218 sl, class_3222 p, boolean hurt) {
        UUID o = p.method_5667();
        // A call without camo active does nothing.
        if (camoOn.remove(o) == null) return;
        camoLock.remove(o);
        stillSecs.put(o, 0);
        camoCd.put(o, now + 120);
        if (!hurt) ambushUntil.put(o, now + 60);
        class_1293 inv = p.method_6112(class_1294.field_5905);
        // Camo grants a 40-tick ambient invisibility, so a longer or non-ambient invisibility from
        // elsewhere is left in place.
        if (inv != null && inv.method_5591() && inv.method_5584() <= 60) p.method_6016(class_1294.field_5905); // only the short ambient invisibility camo gave
        fx(sl, "chroma_camo", p.method_19538(), new class_243(p.method_5628(), 0, 0), 0, 1);
    }

    /** Makes up to 24 nearby monsters that target the player drop their target. */
    private static void lose(class_3218 sl, class_3222 p) {
        int n = 0;
        for (class_1588 m : monsters(sl, p.method_19538(), 16.0)) {
            if (++n > 24) break;
            // Only monsters targeting this owner are cleared.
            if (m.method_5968() == p) m.method_5980(null);
        }
    }

    /** Once a second: keeps, breaks or starts camo depending on movement and recent actions. */
    private void camoSecond(class_3218 sl, class_3222 p, TalentStats st) {
        UUID o = p.method_5667();
        class_243 pos = p.method_19538();
        class_243 before = lastPos.put(o, pos);
        // A squared distance over 0.09 means moving more than 0.3 blocks since the last second;
        // with no earlier position the owner counts as still.
        boolean moved = before != null && before.method_1025(pos) > 0.09;
        // Sneaking counts as hidden even while moving.
        boolean hidden = p.method_5715() || !moved;
        boolean free = p.method_5854() == null && p.method_5805();
        if (camo(o)) {
            boolean locked = now < camoLock.getOrDefault(o, 0L);
            // While locked, movement, riding or losing the talent do not end camo.
            if (!locked && (!hidden || !free || !has(st, "chroma_camo"))) { endCamo(sl, p, false); return; }
            p.method_6092(new class_1293(class_1294.field_5905, 40, 0, true, false, false));
            lose(sl, p);
            fx(sl, "chroma_camo_idle", pos, new class_243(p.method_5628(), 0, 0), 0, 0.01);
            return;
        }
        if (has(st, "chroma_camo") && free) {
            // An owner with no recorded action counts as quiet.
            boolean quiet = now - lastAction.getOrDefault(o, -1000L) >= 40;
            // Movement without sneaking, or a recent action, resets the count to zero.
            int s = hidden && quiet ? stillSecs.getOrDefault(o, 0) + 1 : 0;
            stillSecs.put(o, s);
            if (s >= 2 && now >= camoCd.getOrDefault(o, 0L)) startCamo(sl, p, 0); // two still seconds blend in
            return;
        }
        // With no talent, or while riding or dead, the count is dropped.
        stillSecs.remove(o);
    }

    @Override public void onAnyDeath(class_1309 dead) { facets.remove(dead.method_5667()); }

    /** chroma_perfect: a kill outside camo puts the owner into camo. */
    @Override
    public void onKill(LivingDeathEvent e, class_1309 dead, UUID killer, TalentStats st) {
        if (!has(st, "chroma_perfect") || !has(st, "chroma_camo") || !(dead.method_37908() instanceof class_3218 sl)) return;
        // Kills made while already in camo do not restart it, and perfectCd spaces triggers 200
        // ticks apart.
        if (camo(killer) || now < perfectCd.getOrDefault(killer, 0L)) return;
        class_3222 p = player(sl, killer);
        if (p == null || p.method_5854() != null) return;
        perfectCd.put(killer, now + 200);
        lastPos.put(killer, p.method_19538());
        startCamo(sl, p, 20);
    }

    @Override
    public void perSecond(class_3222 p, TalentStats st, CompanionEntity comp, double mult, boolean inCombat) {
        UUID o = p.method_5667();
        class_3218 sl = p.method_51469();
        boolean abs = absolute(o);
        int h = hue(o);
        Integer was = lastHue.put(o, h);
        // Flashes only on a hue change, at most once per 80 ticks; skipped during absolute, where
        // the hue changes every second.
        if (has(st, "chroma_facet") && comp != null && inCombat && !abs && (was == null || was != h))
            fx(sl, "chroma_shift", comp.method_19538(), new class_243(comp.method_5628(), h, 0), ELEM[h], 1);
        camoSecond(sl, p, st);
        if (has(st, "chroma_tongue") && comp != null && inCombat && now >= tongueCd.getOrDefault(o, 0L))
            tongue(sl, p, st, comp);
        if (abs) absoluteSecond(sl, p, st, mult);
        else if (absoluteEnd.containsKey(o)) { // absolute just ran out
            absoluteEnd.remove(o);
            class_1309 origin = origin(p);
            fx(sl, "chroma_absolute_end", origin.method_19538(), new class_243(origin.method_5628(), 0, 0), 0, 1);
        }
    }

    /** chroma_tongue: the companion lashes one (forked: two) visible monsters, hurts and pulls them in. */
    private void tongue(class_3218 sl, class_3222 p, TalentStats st, CompanionEntity c) {
        UUID o = p.method_5667();
        boolean forked = has(st, "chroma_forked");
        List<class_1588> picks = new ArrayList<>();
        for (class_1588 m : monsters(sl, c.method_19538(), 8.0)) {
            // 9.0 is three blocks squared.
            if (m.method_5858(c) < 9.0 || !c.method_6057(m)) continue; // skip targets within 3 blocks or out of sight
            picks.add(m);
            if (picks.size() >= (forked ? 2 : 1)) break;
        }
        // The cooldown starts only when something was picked.
        if (picks.isEmpty()) return; // no target: no cooldown
        tongueCd.put(o, now + (forked ? 60 : 100));
        float dmg = (float) (3 * prism(st) * mult(p));
        int h = hue(o);
        class_243 mouth = chest(c).method_1031(0, 0.15, 0);
        for (class_1588 m : picks) {
            fx(sl, "chroma_tongue", mouth, chest(m).method_1020(mouth), ELEM[h], 1);
            later(4, () -> {
                if (!m.method_5805()) return;
                // Gulp runs before paint, so the facet it strips can be painted again by the same
                // lash.
                if (has(st, "chroma_gulp")) gulp(sl, p, m, h);
                strike(m, p, dmg);
                // pull towards the companion; bosses are not moved
                if (!boss(m)) {
                    class_243 pull = c.method_19538().method_1020(m.method_19538());
                    // The 0.1 floor keeps the division finite when the mob stands on the
                    // companion.
                    double d = Math.max(0.1, pull.method_1033());
                    // Pull speed grows with distance and is capped at 1.1: at 5 blocks it is 0.25
                    // + 0.6 = 0.85; dividing by d normalises the direction.
                    class_243 v = pull.method_1021(Math.min(1.1, 0.25 + d * 0.12) / d);
                    m.method_18800(v.field_1352, 0.3, v.field_1350);
                    m.field_6037 = true;
                }
                paint(sl, m, p, st, h);
            });
        }
    }

    /** chroma_gulp — strip the current hue's facet (else the lowest one), gain its buff. */
    private void gulp(class_3218 sl, class_3222 p, class_1309 m, int h) {
        Facets f = facets.get(m.method_5667());
        if (f == null || f.mask == 0) return;
        // Masks only ever hold bits 0..3 and are non-zero here, so the fallback picks the lowest
        // painted colour.
        int c = (f.mask & 1 << h) != 0 ? h : Integer.numberOfTrailingZeros(f.mask);
        f.mask &= ~(1 << c);
        switch (c) {
            case 0    -> p.method_6092(new class_1293(class_1294.field_5910, 120, 0, true, true, true));  // strength
            case 1    -> p.method_6092(new class_1293(class_1294.field_5907, 120, 0, true, true, true));  // resistance
            case 2    -> p.method_6092(new class_1293(class_1294.field_5904, 120, 1, true, true, true));  // speed II
            default   -> p.method_6092(new class_1293(class_1294.field_5924, 120, 0, true, true, true));  // regeneration
        }
        class_243 a = chest(m);
        fx(sl, "chroma_gulp", a, chest(p).method_1020(a), ELEM[c], 1);
    }

    // ── absolute ──

    private void startAbsolute(class_3222 p) {
        UUID o = p.method_5667();
        class_3218 sl = p.method_51469();
        absoluteEnd.put(o, now + ABSOLUTE_TICKS);
        // The cooldown counts from the start, so it runs 1500 ticks past the 300-tick window.
        absoluteCd.put(o, now + 1800);
        // Clearing the history stops shatters from before absolute counting toward the next one.
        shatters.remove(o);
        class_1309 origin = origin(p);
        fx(sl, "chroma_absolute", origin.method_19538(), new class_243(origin.method_5628(), 0, 0), 0, 1);
    }

    /** Aura every second; every other second up to three rays at nearby monsters. */
    private void absoluteSecond(class_3218 sl, class_3222 p, TalentStats st, double mult) {
        UUID o = p.method_5667();
        class_1309 origin = origin(p);
        int h = hue(o);
        fx(sl, "chroma_absolute_aura", origin.method_19538(), new class_243(origin.method_5628(), h, 0), ELEM[h], 0.01);
        long left = absoluteEnd.getOrDefault(o, 0L) - now;
        // Rays fire when the whole seconds left are even: 280 left gives 14 and fires, 300 gives
        // 15 and skips.
        if (left / 20 % 2 != 0) return;
        class_243 from = chest(origin).method_1031(0, 0.5, 0);
        float dmg = (float) (4 * prism(st) * mult);
        int n = 0;
        for (class_1588 m : monsters(sl, origin.method_19538(), 10.0)) {
            if (++n > 3) break;
            // n runs from 1 to 3 here, so ray colours are offset from the hue h that is actually
            // painted.
            fx(sl, "chroma_ray", from, chest(m).method_1020(from), ELEM[(h + n) % 4], 1);
            later(2, () -> {
                if (!m.method_5805()) return;
                strike(m, p, dmg);
                paint(sl, m, p, st, h);
            });
        }
    }

    /** chroma_diffract: prevents a death, heals to at most 6, hides the owner and paints nearby monsters. */
    @Override
    public boolean onOwnerDeath(class_3222 p, TalentStats st) {
        UUID o = p.method_5667();
        // Returning false lets the death go ahead.
        if (!has(st, "chroma_diffract") || now < diffractCd.getOrDefault(o, 0L)) return false;
        diffractCd.put(o, now + 2400);
        class_3218 sl = p.method_51469();
        // Health is set, not raised: an owner whose max health is below 6 gets full health.
        p.method_6033(Math.min(p.method_6063(), 6f));
        p.method_6092(new class_1293(class_1294.field_5907, 60, 1, true, false, true));
        fx(sl, "chroma_diffract", p.method_19538(), new class_243(p.method_5628(), 0, 0), 0, 1);
        sl.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(), class_3417.field_14931,
                class_3419.field_15248, 0.7f, 1.4f);
        lastPos.put(o, p.method_19538());
        startCamo(sl, p, 100);
        int h = hue(o);
        int hit = 0;
        for (class_1588 m : monsters(sl, p.method_19538(), 8.0)) {
            if (++hit > 12) break;
            paint(sl, m, p, st, h);
            paint(sl, m, p, st, h + 2);
        }
        return true;
    }
}
