/*
 * Implements one companion's talent set on top of PetKit: owner hits, breath and area effects
 * stack burns on class_1588 mobs, tick() turns those stacks into damage every 20 ticks, and the
 * owner's own state (heat, hoard scales, elder form, cooldowns) is kept in maps keyed by owner
 * UUID. Heat rises from hits and breath, reaching HEAT_MAX can start the timed elder form, and
 * perSecond() both runs that form and ends it, which can fire a closing salvo. Kills of burning
 * mobs feed hoard scales, which later absorb part of incoming damage. forget() must be called for
 * an owner to drop all of this state, including burns they own.
 */
package com.evbeno.recraftpets.talent;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;

import java.util.ArrayList;
import java.util.HashMap;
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
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/** Wyrmling talents: owner-tracked burn stacks, heat, hoard scales and the elder wyrm form. */
public final class WyrmlingTalents extends PetKit {

    /**
     * Durations are in ticks: a burn expires BURN_LIFE ticks after its last stack add unless
     * molten, and MAX_TRACKED caps how many mobs can carry burns at once.
     */
    private static final int BURN_MAX = 5, BURN_LIFE = 120, MOLTEN_TICKS = 80, HEAT_MAX = 100, MAX_TRACKED = 256;
    private static final int WYRM_TICKS = 300;

    /**
     * One burning mob: n is the stack count, last and lastAdd stamp the latest add, and moltenEnd
     * is the tick the doubled-damage state ends; lastAdd starts at -100 so the first add is never
     * rate-limited.
     */
    private static final class Burn {
        final class_1309 mob; UUID owner; int n; long last, lastAdd = -100; long moltenEnd;
        Burn(class_1309 mob, UUID o) { this.mob = mob; this.owner = o; }
        boolean molten(long now) { return now < moltenEnd; }
    }
    /**
     * Only burns is keyed by the burning mob's UUID; every other map is keyed by owner UUID and
     * cleared together in forget().
     */
    private final Map<UUID, Burn> burns = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> heat = new ConcurrentHashMap<>();
    private final Map<UUID, Long> heatAt = new ConcurrentHashMap<>();          // last heat gain
    private final Map<UUID, Long> breathUntil = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> scales = new ConcurrentHashMap<>();
    private final Map<UUID, Long> scalesLast = new ConcurrentHashMap<>();
    private final Map<UUID, Long> fanAt = new ConcurrentHashMap<>();
    private final Map<UUID, Long> wyrmEnd = new ConcurrentHashMap<>();
    private final Map<UUID, Long> wyrmCd = new ConcurrentHashMap<>();
    private final Map<UUID, Long> bloodCd = new ConcurrentHashMap<>();

    public WyrmlingTalents() { super("wyrmling", "wyrmling_"); }

    /**
     * Burns owned by the leaving owner are removed too, so tick() never looks them up after their
     * stats are gone.
     */
    @Override public void forget(UUID o) {
        heat.remove(o); heatAt.remove(o); breathUntil.remove(o); scales.remove(o); scalesLast.remove(o);
        fanAt.remove(o); wyrmEnd.remove(o); wyrmCd.remove(o); bloodCd.remove(o);
        burns.values().removeIf(b -> o.equals(b.owner));
    }

    /**
     * Scales talent damage by infernal_power: for example a power of 0.5 gives 1 + 0.5 * 0.4 =
     * 1.2.
     */
    private static double infernal(TalentStats s) { return 1 + power(s, "infernal_power") * 0.4; }
    private int heat(UUID o) { return heat.getOrDefault(o, 0); }
    private boolean wyrm(UUID o) { return now < wyrmEnd.getOrDefault(o, 0L); }
    /** Effect origin: the companion if out, else the owner. */
    private static class_1309 origin(class_3222 p) {
        CompanionEntity c = companion(p.method_5667());
        return c != null ? c : p;
    }
    /**
     * Does nothing without the heat talent; otherwise clamps at HEAT_MAX, stamps the gain time for
     * the hit rate limit, and starts the elder form once heat is full, the form is not running and
     * its cooldown has passed.
     */
    private void addHeat(class_3222 p, TalentStats st, int n) {
        if (!has(st, "wyrmling_heat")) return;
        UUID o = p.method_5667();
        int h = Math.min(HEAT_MAX, heat(o) + n);
        heat.put(o, h); heatAt.put(o, now);
        if (h >= HEAT_MAX && has(st, "wyrmling_elder") && !wyrm(o) && now >= wyrmCd.getOrDefault(o, 0L)) startWyrm(p);
    }

    /**
     * Runs only on ticks divisible by 20, so burn damage lands once per second per mob.
     */
    @Override public void tick() {
        if (now % 20 != 0 || burns.isEmpty()) return;
        Map<UUID, Double> mults = new HashMap<>();                       // buff lookups once per owner, not per burned mob
        Iterator<Burn> it = burns.values().iterator();
        while (it.hasNext()) {
            Burn b = it.next();
            // Drops the entry if the mob fails method_5805, is not in a class_3218 world, or has
            // gone BURN_LIFE ticks without a stack while not molten.
            if (!b.mob.method_5805() || !(b.mob.method_37908() instanceof class_3218 sl) || (now - b.last > BURN_LIFE && !b.molten(now))) { it.remove(); continue; }
            class_3222 p = player(sl, b.owner);
            if (p == null) { it.remove(); continue; }                     // owner offline — drop
            TalentStats st = stats(b.owner);
            double mult = mults.computeIfAbsent(b.owner, k -> mult(p));
            boolean molten = b.molten(now);
            // For example 3 stacks with infernal 1 and mult 1 deal 0.5 * 3 = 1.5; 5 molten stacks
            // deal 0.5 * 5 * 2 = 5.0.
            float dmg = (float) (0.5 * b.n * infernal(st) * mult * (molten ? 2 : 1));
            fx(sl, "wyrmling_burn", chest(b.mob), new class_243(b.mob.method_5628(), b.n, molten ? 1 : 0), 0, 0.01);
            hurt(b.mob, p, dmg);
        }
    }

    /**
     * Adds n stacks up to BURN_MAX; force skips the half-second gate so area effects can stack on
     * a mob the owner just hit, and the last caller becomes the owner.
     */
    private void addBurns(class_3218 sl, class_1309 m, class_3222 p, int n, boolean force) {
        if (p == null || !m.method_5805() || !(m instanceof class_1588)) return;
        TalentStats st = stats(p.method_5667()); if (!has(st, "wyrmling_burn")) return;
        Burn b = burns.get(m.method_5667());
        // New mobs are ignored once MAX_TRACKED entries exist, while mobs already tracked keep
        // stacking.
        if (b == null) { if (burns.size() >= MAX_TRACKED) return; b = new Burn(m, p.method_5667()); burns.put(m.method_5667(), b); }
        if (!force && now - b.lastAdd < 10) return;                      // ≤1 stack-add per 0.5s per mob
        b.owner = p.method_5667(); b.lastAdd = now; b.last = now;
        int before = b.n; b.n = Math.min(BURN_MAX, b.n + n);
        // Molten starts only when not already molten, so hitting max again mid-molten does not
        // extend it; the burn effect plays only when the count actually changed.
        if (b.n >= BURN_MAX && has(st, "wyrmling_molten") && !b.molten(now)) {
            b.moltenEnd = now + MOLTEN_TICKS;
            fx(sl, "wyrmling_molten", chest(m), new class_243(m.method_5628(), 0, 0), 0, 1);
        } else if (b.n != before) {
            fx(sl, "wyrmling_burn", chest(m), new class_243(m.method_5628(), b.n, b.molten(now) ? 1 : 0), 0, 1);
        }
    }

    @Override public float onOwnerHit(LivingDamageEvent.Pre e, class_1309 victim, class_1297 src, UUID owner, TalentStats st, float amount) {
        if (!(victim.method_37908() instanceof class_3218 sl) || !(victim instanceof class_1588)) return amount;
        class_3222 p = player(sl, owner); if (p == null) return amount;       // owner offline
        Burn b = burns.get(victim.method_5667());
        // Molten and heat multiply: at 100 heat a molten target takes 1.2 * 1.15 = 1.38 times the
        // damage.
        if (b != null && b.molten(now) && has(st, "wyrmling_molten")) amount *= 1.2f;
        if (has(st, "wyrmling_heat")) {
            amount *= 1f + 0.0015f * heat(owner);
            // heatAt defaults to -100 so the very first hit always gains heat.
            if (now - heatAt.getOrDefault(owner, -100L) >= 5) addHeat(p, st, 4);   // at most once per 5 ticks
        }
        boolean breath = now < breathUntil.getOrDefault(owner, 0L) && src instanceof CompanionEntity;
        // One stack per hit, plus one for a companion hit during breath with kindle, plus one in
        // elder form, so at most three.
        int n = 1 + (breath && has(st, "wyrmling_kindle") ? 1 : 0) + (wyrm(owner) ? 1 : 0);
        addBurns(sl, victim, p, n, false);
        return amount;
    }

    @Override public void onAnyDeath(class_1309 dead) {
        // Removed before any owner check so a dead mob's entry goes away even if the owner is
        // offline.
        Burn b = burns.remove(dead.method_5667());
        if (b == null || !(dead.method_37908() instanceof class_3218 sl)) return;
        class_3222 p = player(sl, b.owner); if (p == null) return;            // owner offline
        TalentStats st = stats(b.owner);
        if (has(st, "wyrmling_hoard")) {
            // Scales cap at six; each kill of a burning mob adds one and resets the decay timer.
            int s = Math.min(6, scales.getOrDefault(b.owner, 0) + 1);
            scales.put(b.owner, s); scalesLast.put(b.owner, now);
            fx(sl, "wyrmling_hoard_gain", chest(dead), chest(p).method_1020(chest(dead)), 0, 1);
        }
        // Only a mob dying while molten bursts; the burst resolves 2 ticks later, around the
        // stored death position.
        if (b.molten(now) && has(st, "wyrmling_magma")) {
            final class_243 at = dead.method_19538();
            fx(sl, "wyrmling_magma", at, null, 0, 1);
            float dmg = (float) (5 * infernal(st) * mult(p));
            later(2, () -> { for (class_1588 mm : monsters(sl, at, 3)) { hurt(mm, p, dmg); addBurns(sl, mm, p, 2, true); } });
        }
    }

    @Override public void onOwnerHurt(LivingDamageEvent.Pre e, class_1309 victim, UUID owner, class_1309 attacker, TalentStats st) {
        if (!(victim instanceof class_3222 p) || !has(st, "wyrmling_hoard")) return;
        int s = scales.getOrDefault(owner, 0);
        // Hits under 2 damage keep the scale; otherwise one scale cuts the hit by 30%, e.g. 10
        // becomes 7.
        if (s <= 0 || e.getNewDamage() < 2) return;
        scales.put(owner, s - 1); e.setNewDamage(e.getNewDamage() * 0.7f);
        class_3218 sl = p.method_51469();
        fx(sl, "wyrmling_scale_break", chest(p), null, 0, 1);
        float dmg = (float) (3 * infernal(st) * mult(p));
        // The attacker is struck only if it passes these checks (alive, not class_1657, ownerOf
        // null, method_5858 at most 36); the loop below skips it so it is not hit twice.
        if (attacker != null && attacker.method_5805() && !(attacker instanceof class_1657) && ownerOf(attacker) == null && attacker.method_5858(p) <= 36) {
            hurt(attacker, p, dmg); addBurns(sl, attacker, p, 1, true);
        }
        for (class_1588 m : monsters(sl, p.method_19538(), 2.5)) {
            if (m == attacker) continue;
            hurt(m, p, dmg); addBurns(sl, m, p, 1, true);
        }
    }

    @Override public void perSecond(class_3222 p, TalentStats st, CompanionEntity comp, double mult, boolean inCombat) {
        UUID o = p.method_5667();
        class_3218 sl = p.method_51469();
        class_1309 origin = comp != null ? comp : p;
        boolean elder = wyrm(o);
        if (has(st, "wyrmling_heat")) {
            // Elder form pins heat at max; otherwise an active breath adds 5 per call, and out of
            // combat heat falls 10 per call, so full heat empties in ten calls.
            if (elder) heat.put(o, HEAT_MAX);
            else if (now < breathUntil.getOrDefault(o, 0L)) addHeat(p, st, 5);     // breath stream keeps heat up
            else if (!inCombat && heat(o) > 0) heat.put(o, Math.max(0, heat(o) - 10));
            int h = heat(o);
            if (h >= 25) fx(sl, "wyrmling_heat", origin.method_19538(), new class_243(origin.method_5628(), h, wyrm(o) ? 1 : 0), 0, 1);
        } else heat.remove(o);
        int s = scales.getOrDefault(o, 0);
        if (!has(st, "wyrmling_hoard")) { scales.remove(o); s = 0; }
        else if (s > 0 && now - scalesLast.getOrDefault(o, 0L) >= 600) { scales.put(o, --s); scalesLast.put(o, now); }
        if (s > 0) fx(sl, "wyrmling_hoard", p.method_19538(), new class_243(p.method_5628(), s, 0), 0, 1);

        // The 80-tick cooldown is stamped only when wingbeat() actually found burning mobs; the
        // -1000 default lets the first one through.
        if (comp != null && inCombat && has(st, "wyrmling_wingbeat") && now - fanAt.getOrDefault(o, -1000L) >= 80 && wingbeat(sl, p, comp))
            fanAt.put(o, now);

        // wyrmEnd keeps its key after expiry, so the first call past the end runs endWyrm() once,
        // which removes the key.
        if (wyrm(o)) elderSecond(sl, p, st, origin, mult);
        else if (wyrmEnd.containsKey(o)) endWyrm(sl, p, st, origin, mult);
    }

    /**
     * Fires only if a mob within 8 of the companion carries a burn owned by this player; the
     * method_6005 call uses the negated horizontal offset of each mob within 3.
     */
    private boolean wingbeat(class_3218 sl, class_3222 p, CompanionEntity comp) {
        List<class_1588> lit = new ArrayList<>();
        for (class_1588 m : monsters(sl, comp.method_19538(), 8)) {
            Burn b = burns.get(m.method_5667());
            if (b != null && b.n > 0 && p.method_5667().equals(b.owner)) lit.add(m);
        }
        if (lit.isEmpty()) return false;
        fx(sl, "wyrmling_wingbeat", comp.method_19538(), new class_243(comp.method_5628(), 0, 0), 0, 1);
        for (class_1588 m : monsters(sl, comp.method_19538(), 3)) {
            class_243 away = m.method_19538().method_1020(comp.method_19538());
            m.method_6005(0.4, -away.field_1352, -away.field_1350);
        }
        int spread = 0;
        // Each burning mob passes one stack to every other mob within 3, capped at 12 jumps in
        // total; stacks land 3 ticks after each ember effect.
        for (class_1588 from : lit) for (class_1588 to : monsters(sl, from.method_19538(), 3)) {
            if (to == from) continue;
            if (++spread > 12) return true;
            class_243 a = chest(from);
            fx(sl, "wyrmling_ember_jump", a, chest(to).method_1020(a), 0, 1);
            later(3, () -> addBurns(sl, to, p, 1, true));
        }
        return true;
    }

    @Override public void onMountPower(CompanionEntity pet, class_3222 rider, int slot, TalentStats st) {
        UUID o = rider.method_5667();
        class_3218 sl = rider.method_51469();
        if (slot == 0) {
            double secs = power(st, "fire_breath_secs");
            // A missing or zero fire_breath_secs falls back to 3 seconds, i.e. 60 ticks.
            breathUntil.put(o, now + (long) (20 * (secs > 0 ? secs : 3.0)));
            addHeat(rider, st, 10);
        }
        if (slot == 1 && has(st, "wyrmling_meteor")) {
            boolean elder = wyrm(o);
            int h = heat(o);
            if (h < 50 && !elder) return;
            // Outside elder form the salvo costs all heat and needs at least 50: 50 gives 2
            // meteors, 75 gives 3, 100 gives 4; elder form always fires 4 for free.
            int count = elder ? 4 : Math.min(4, h / 25);
            if (!elder) heat.put(o, 0);
            class_243 aim = rider.method_5745(32, 1, false).method_17784();
            meteors(sl, rider, st, aim, count, 8);
        }
    }

    /** Staggered meteor salvo around the aim point; each impact damages nearby monsters and adds two burn stacks. */
    private void meteors(class_3218 sl, class_3222 p, TalentStats st, class_243 aim, int count, int delay) {
        float dmg = (float) (4 * infernal(st) * mult(p));
        for (int i = 0; i < count; i++) {
            // The first meteor lands exactly on the aim point; later ones land 1 to 3 blocks away
            // at a random angle.
            double a = sl.field_9229.method_43058() * Math.PI * 2, r = i == 0 ? 0 : 1 + sl.field_9229.method_43058() * 2;
            class_243 land = aim.method_1031(Math.cos(a) * r, 0, Math.sin(a) * r);
            class_243 sky = land.method_1031(-3 + sl.field_9229.method_43058() * 6, 14, -3 + sl.field_9229.method_43058() * 6);
            // Meteors are 5 ticks apart and impact 8 ticks after their streak: delay 8 with 3
            // meteors streaks at 8, 13, 18 and hits at 16, 21, 26.
            int at = delay + i * 5;
            later(at, () -> fx(sl, "wyrmling_meteor", sky, land.method_1020(sky), 0, 1));
            later(at + 8, () -> {
                fx(sl, "wyrmling_meteor_impact", land, null, 0, 1);
                for (class_1588 m : monsters(sl, land, 2.5)) { hurt(m, p, dmg); addBurns(sl, m, p, 2, true); }
            });
        }
    }

    private void startWyrm(class_3222 p) {
        UUID o = p.method_5667();
        class_3218 sl = p.method_51469();
        wyrmEnd.put(o, now + WYRM_TICKS);
        // The cooldown counts from the start, so it runs out 1500 ticks after the 300-tick form
        // ends.
        wyrmCd.put(o, now + 1800);
        class_1309 origin = origin(p);
        fx(sl, "wyrmling_elder", origin.method_19538(), new class_243(origin.method_5628(), 0, 0), 0, 1);
        p.method_6092(new class_1293(class_1294.field_5918, 340, 0, true, false, true));
    }

    private void elderSecond(class_3218 sl, class_3222 p, TalentStats st, class_1309 origin, double mult) {
        UUID o = p.method_5667();
        // Aims at the first mob found within 8 and hits mobs no farther than 6.5 whose direction
        // has a dot product of at least 0.7 with that aim, up to eight per call.
        List<class_1588> prey = monsters(sl, origin.method_19538(), 8);
        if (!prey.isEmpty()) {
            class_243 mouth = chest(origin).method_1031(0, 0.3, 0);
            class_243 dir = chest(prey.get(0)).method_1020(mouth).method_1029();
            fx(sl, "wyrmling_elder_breath", mouth, dir, 0, 1);
            float dmg = (float) (3 * infernal(st) * mult);
            int hit = 0;
            for (class_1588 m : prey) {
                class_243 rel = chest(m).method_1020(mouth);
                double len = rel.method_1033();
                if (len > 6.5 || len < 0.001 || rel.method_1021(1 / len).method_1026(dir) < 0.7) continue;
                if (++hit > 8) break;
                hurt(m, p, dmg); addBurns(sl, m, p, 1, true);
            }
        }
        long left = wyrmEnd.getOrDefault(o, 0L) - now;
        // With calls 20 ticks apart only one call in three sees a remainder under 20: left 240
        // gives 0, while 220 and 200 give 40 and 20.
        if (left % 60 < 20) {                                              // every 3s while active
            List<class_1588> far = monsters(sl, origin.method_19538(), 16);
            if (!far.isEmpty()) meteors(sl, p, st, far.get(sl.field_9229.method_43048(far.size())).method_19538(), 1, 1);
        }
    }

    private void endWyrm(class_3218 sl, class_3222 p, TalentStats st, class_1309 origin, double mult) {
        UUID o = p.method_5667();
        wyrmEnd.remove(o);
        // Heat is reset whether or not cataclysm fires, so the form cannot restart at once.
        heat.put(o, 0);
        if (!has(st, "wyrmling_cataclysm")) { fx(sl, "wyrmling_elder_end", origin.method_19538(), null, 0, 1); return; }
        class_243 at = origin.method_19538();
        fx(sl, "wyrmling_cataclysm", at, null, 0, 1);
        float dmg = (float) (8 * infernal(st) * mult);
        // The shockwave resolves 10 ticks after the effect, at the stored position, alongside six
        // meteors that start at a 14-tick delay.
        later(10, () -> {
            for (class_1588 m : monsters(sl, at, 5)) {
                hurt(m, p, dmg); class_243 away = m.method_19538().method_1020(at); m.method_6005(1.0, -away.field_1352, -away.field_1350);
                addBurns(sl, m, p, 3, true);
            }
        });
        meteors(sl, p, st, at, 6, 14);
    }

    @Override public boolean onOwnerDeath(class_3222 p, TalentStats st) {
        UUID o = p.method_5667();
        int h = heat(o);
        // Needs the talent, at least 50 heat and an expired 2400-tick cooldown; otherwise it
        // returns false and changes nothing.
        if (!has(st, "wyrmling_blood") || h < 50 || now < bloodCd.getOrDefault(o, 0L)) return false;
        bloodCd.put(o, now + 2400);
        heat.put(o, 0);
        // Health is set to a fifth of the heat, capped by method_6063: 50 heat gives 10, 80 gives
        // 16.
        p.method_6033(Math.min(p.method_6063(), h / 10f * 2));
        p.method_5646();
        p.method_6092(new class_1293(class_1294.field_5918, 200, 0, true, false, true));
        p.method_6092(new class_1293(class_1294.field_5907, 60, 2, true, false, true));
        class_3218 sl = p.method_51469();
        fx(sl, "wyrmling_blood", p.method_19538(), null, 0, 1);
        sl.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(), class_3417.field_14931, class_3419.field_15248, 0.8f, 0.7f);
        float dmg = (float) (4 * infernal(st) * mult(p));
        for (class_1588 m : monsters(sl, p.method_19538(), 4)) { hurt(m, p, dmg); addBurns(sl, m, p, 2, true); }
        return true;
    }
}
