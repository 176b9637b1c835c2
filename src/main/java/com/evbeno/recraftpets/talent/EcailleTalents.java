/*
 * Runs the Écaille pet kit, in which sand stacks on monsters become burials that later pay off as
 * eruptions, sinkholes and titan waves. Hits from the owner add stacks or detonate a buried mob,
 * and every eruption source feeds a four-slot history that can start titan form. The per-mob map
 * `sand` is shared by all owners, while cooldowns, scales and titan timers are kept per owner
 * UUID, and `forget` clears all of them. `tick` and `perSecond` do their work once every 20 ticks,
 * so stack decay, zone pulses, scale regrowth and titan waves advance in whole seconds. Many
 * effects are deferred through `later`, so each deferred callback re-checks `method_5805()` before
 * acting.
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
import net.minecraft.class_1309;
import net.minecraft.class_1550;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Écaille kit. Sand stacks build on monsters; a full stack buries them, and
 * buried monsters can be detonated or collapse into a sinkhole on death.
 */
public final class EcailleTalents extends PetKit {

    /**
     * Colours handed to fx: SAND marks stacks, burials, zones and movement effects, GOLD marks
     * eruptions, scales and titan effects.
     */
    static final int SAND = 0xD8C08A;   // sandy
    static final int GOLD = 0xE8B860;   // amber

    /**
     * Reaching this count buries the mob, and `addSand` never lets the count go higher.
     */
    private static final int MAX_STACKS = 5;
    /**
     * Once this many mobs are tracked, `addSand` ignores new mobs but still refreshes the ones it
     * already holds.
     */
    private static final int MAX_TRACKED = 256;
    /**
     * `addZone` drops the oldest zone to make room, so at most this many zones pulse at once.
     */
    private static final int MAX_ZONES = 8;
    private static final int TITAN_TICKS = 300; // 15 s

    /**
     * Keyed by mob UUID. The entry's owner is whoever added sand last, and that owner's stats
     * drive its decay and sinkhole.
     */
    private final Map<UUID, Sand> sand = new ConcurrentHashMap<>();
    /**
     * A plain list, so every read and write takes the lock on `zones` itself.
     */
    private final List<Zone> zones = new ArrayList<>();
    /**
     * The cooldown maps (`ambushCd`, `burrowCd`, `sinkCd`, `titanCd`, `fossilCd`) store the tick
     * at which the ability is ready again. A missing entry defaults to 0, which means ready.
     */
    private final Map<UUID, Long> ambushCd = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> scales = new ConcurrentHashMap<>();
    private final Map<UUID, Long> lastHurt = new ConcurrentHashMap<>();
    private final Map<UUID, Long> lastScale = new ConcurrentHashMap<>();
    private final Map<UUID, Long> burrowCd = new ConcurrentHashMap<>();
    private final Map<UUID, Long> sinkCd = new ConcurrentHashMap<>();
    /**
     * Per owner, the ticks of the last four eruptions with the oldest first, read by
     * `countEruption`.
     */
    private final Map<UUID, long[]> eruptions = new ConcurrentHashMap<>();
    private final Map<UUID, Long> titanEnd = new ConcurrentHashMap<>();
    private final Map<UUID, Long> titanCd = new ConcurrentHashMap<>();
    private final Map<UUID, Long> fossilCd = new ConcurrentHashMap<>();

    public EcailleTalents() {
        super("ecaille", "ecaille_");
    }

    /**
     * Sand state for one mob, stored under that mob's UUID.
     */
    private static final class Sand {
        final class_1309 mob;
        UUID owner;
        int stacks;
        /**
         * Tick of the last `addSand` for this mob, which decay measures against.
         */
        long last;
        long lastHit = -1000;   // per-host hit throttle
        long buriedUntil = -1;  // -1: not buried; else tick when the burial ends

        Sand(class_1309 mob, UUID owner) {
            this.mob = mob;
            this.owner = owner;
        }
    }

    /**
     * A capsule around segment a-b with radius r. Cloud zones pass a == b, so they act as a circle
     * of radius r.
     */
    private static final class Zone {
        final UUID owner;
        final class_3218 sl;
        final class_243 a, b;
        final double r;
        final long until;
        final boolean cloud; // damage zone (cloud) vs slow zone (quicksand)

        Zone(UUID owner, class_3218 sl, class_243 a, class_243 b, double r, long until, boolean cloud) {
            this.owner = owner;
            this.sl = sl;
            this.a = a;
            this.b = b;
            this.r = r;
            this.until = until;
            this.cloud = cloud;
        }
    }

    /**
     * Drops the owner's sand entries as well as its cooldowns, so mobs they stacked lose their
     * stacks and burial at once.
     */
    @Override
    public void forget(UUID o) {
        ambushCd.remove(o);
        scales.remove(o);
        lastHurt.remove(o);
        lastScale.remove(o);
        burrowCd.remove(o);
        sinkCd.remove(o);
        eruptions.remove(o);
        titanEnd.remove(o);
        titanCd.remove(o);
        fossilCd.remove(o);
        sand.values().removeIf(s -> o.equals(s.owner));
        synchronized (zones) {
            zones.removeIf(z -> o.equals(z.owner));
        }
    }

    // ------------------------- shared helpers -------------------------

    private static double depth(TalentStats st) {
        // For example, a power of 2 gives 1.6. Every damage figure here is a base times this times
        // the multiplier, so that base 6 becomes 9.6 before the multiplier.
        return 1 + power(st, "ecaille_depth") * 0.3;
    }

    private static boolean boss(class_1309 m) {
        return m.method_6063() >= 100 || m instanceof class_1550;
    }

    private boolean titan(UUID o) {
        // With no entry the default of 0 makes this false as long as now is not negative.
        return now < titanEnd.getOrDefault(o, 0L);
    }

    /**
     * The companion if there is one, else the player; titan start and end effects centre on it.
     */
    private static class_1309 origin(class_3222 p) {
        CompanionEntity c = companion(p.method_5667());
        return c != null ? c : p;
    }

    /** Damage credited to the owner while bypassing the target's invulnerability frames. */
    private static void strike(class_1309 m, class_3222 p, float dmg) {
        if (dmg <= 0 || !m.method_5805()) {
            return;
        }
        // The mob's `field_6008` is zeroed for the hit and set back afterwards, but only if the
        // mob still passes `method_5805()`.
        int inv = m.field_6008;
        m.field_6008 = 0;
        hurt(m, p, dmg);
        if (m.method_5805()) {
            m.field_6008 = inv;
        }
    }

    /** Kick a mob upward. Bosses are immune. */
    private static void launch(class_1309 m, double up) {
        if (boss(m) || !m.method_5805()) {
            return;
        }
        // Keeps 30% of horizontal speed and replaces vertical speed with up: (1, -0.2, 0.5) with
        // up 0.9 becomes (0.3, 0.9, 0.15).
        class_243 v = m.method_18798();
        m.method_18800(v.field_1352 * 0.3, up, v.field_1350 * 0.3);
        m.field_6037 = true;
    }

    // ------------------------- tick -------------------------

    @Override
    public void tick() {
        // Once a second only, so decay windows of 120 or 200 ticks are checked at 20-tick steps.
        if (now % 20 != 0) {
            return;
        }
        // decay: stacks fade unless heavy extends; buried mobs surface after the timer
        if (!sand.isEmpty()) {
            // The iterator of a ConcurrentHashMap view allows `remove` while iterating.
            Iterator<Sand> it = sand.values().iterator();
            while (it.hasNext()) {
                Sand s = it.next();
                if (!s.mob.method_5805() || !(s.mob.method_37908() instanceof class_3218 sl)) {
                    it.remove();
                    continue;
                }
                TalentStats st = stats(s.owner);
                // Decay window measured from `s.last`: 200 ticks with heavy, else 120.
                int life = has(st, "ecaille_heavy") ? 200 : 120;
                // Zeroing stacks after the burial makes the next check drop the entry in this same
                // pass.
                if (s.buriedUntil >= 0 && now >= s.buriedUntil) {
                    // bury timer elapsed, count resets
                    s.buriedUntil = -1;
                    s.stacks = 0;
                }
                // Buried entries skip the staleness test. Example without heavy: last = 1000, now
                // = 1140 gives 140 > 120, so the entry goes.
                if (s.stacks <= 0 || (!buried(s) && now - s.last > life)
                        || player(sl, s.owner) == null) {
                    it.remove();
                    continue;
                }
                // The fx payload packs entity id, stack count and a buried flag of 1 or 0 into a
                // vector.
                fx(sl, "ecaille_sand", s.mob.method_19538(),
                        new class_243(s.mob.method_5628(), s.stacks, buried(s) ? 1 : 0), SAND, 0.01);
            }
        }
        zoneSecond();
    }

    /**
     * Null-safe, and a `buriedUntil` of -1 reads as not buried.
     */
    private boolean buried(Sand s) {
        return s != null && now < s.buriedUntil;
    }

    // ------------------------- sand mechanics -------------------------

    private void addSand(class_3218 sl, class_1309 m, class_3222 p, TalentStats st, int n) {
        // Only class_1588 targets gain stacks, and only when the owner has the sand talent.
        if (p == null || n <= 0 || !m.method_5805() || !(m instanceof class_1588) || !has(st, "ecaille_sand")) {
            return;
        }
        Sand s = sand.get(m.method_5667());
        if (s == null) {
            if (sand.size() >= MAX_TRACKED) {
                return;
            }
            s = new Sand(m, p.method_5667());
            sand.put(m.method_5667(), s);
        }
        // Ownership moves to the latest contributor even while buried, which redirects a later
        // sinkhole to that player.
        s.owner = p.method_5667();
        s.last = now;
        // A buried mob keeps its timer, so hits only refresh owner and decay time.
        if (buried(s)) {
            return; // refresh only
        }
        // Clamped, so 3 stacks plus 3 gives 5, which buries.
        s.stacks = Math.min(MAX_STACKS, s.stacks + n);
        if (s.stacks >= MAX_STACKS) {
            // full stack: the mob is buried and held in place
            int ticks = has(st, "ecaille_heavy") ? 60 : 40;
            s.buriedUntil = now + ticks;
            m.method_6092(new class_1293(class_1294.field_5909,
                    ticks, boss(m) ? 2 : 6, false, true, true));
            if (!boss(m)) {
                m.method_18800(0, Math.min(0, m.method_18798().field_1351), 0);
                m.field_6037 = true;
            }
            fx(sl, "ecaille_buried", m.method_19538(), new class_243(m.method_5628(), ticks, 0), SAND, 1.0);
        } else {
            // Below full, amplifier is stacks minus one, so 1 stack gives 0 and 4 stacks give 3.
            m.method_6092(new class_1293(class_1294.field_5909,
                    60, s.stacks - 1, false, true, true));
            fx(sl, "ecaille_sand", m.method_19538(), new class_243(m.method_5628(), s.stacks, 0), SAND, 1.0);
        }
    }

    /** Detonate a buried mob: launch it, spread one stack to its neighbours and return the bonus damage. */
    private float erupt(class_3218 sl, class_3222 p, TalentStats st, class_1309 m, Sand s) {
        // Consumes the burial. The entry stays with zero stacks until the next `tick` removes it.
        s.buriedUntil = -1;
        s.stacks = 0;
        class_243 at = m.method_19538();
        fx(sl, "ecaille_erupt", at, null, GOLD, 1.2);
        launch(m, 0.9);
        // Two ticks later, up to 8 other class_1588 within 3 blocks get 40 ticks of field_5919 and
        // one stack, which can bury a neighbour already at 4.
        later(2, () -> {
            int hit = 0;
            for (class_1588 n : monsters(sl, at, 3.0)) {
                if (n == m) {
                    continue;
                }
                if (++hit > 8) {
                    break;
                }
                n.method_6092(new class_1293(class_1294.field_5919, 40, 0, false, true, true));
                addSand(sl, n, p, st, 1);
            }
        });
        if (has(st, "ecaille_hunger")) {
            p.method_6025(2f);
        }
        countEruption(p, st);
        // A bonus for the caller to add. For example, depth 1.3 and mult 1 give 7.8.
        return (float) (6 * depth(st) * mult(p));
    }

    /**
     * Only owners with the titan talent record eruptions.
     */
    private void countEruption(class_3222 p, TalentStats st) {
        UUID o = p.method_5667();
        if (!has(st, "ecaille_titan")) {
            return;
        }
        long[] t = eruptions.computeIfAbsent(o, k -> new long[]{-1000, -1000, -1000, -1000});
        // Shifts left so t[3] holds this eruption and t[0] the one three before it. The -1000
        // seeds keep the first three eruptions from qualifying.
        System.arraycopy(t, 1, t, 0, 3);
        t[3] = now;
        // Four eruptions within 300 ticks start titan: at 100, 150, 250 and 390, 390 - 100 = 290
        // qualifies. Titan cannot restart while active or before `titanCd`.
        if (now - t[0] <= 300 && !titan(o) && now >= titanCd.getOrDefault(o, 0L)) {
            startTitan(p);
        }
    }

    @Override
    public float onOwnerHit(LivingDamageEvent.Pre e, class_1309 victim, class_1297 src, UUID owner,
            TalentStats st, float amount) {
        if (!(victim.method_37908() instanceof class_3218 sl) || !(victim instanceof class_1588)) {
            return amount;
        }
        class_3222 p = player(sl, owner);
        if (p == null) {
            return amount;
        }
        Sand s = sand.get(victim.method_5667());
        // A buried mob is detonated instead of stacked, and this hit sets no `lastHit`.
        if (buried(s) && has(st, "ecaille_erupt")) {
            return amount + erupt(sl, p, st, victim, s);
        }
        // The throttle lives on the mob's entry, so hits from any owner within 8 ticks of the last
        // counted one add nothing.
        if (s != null && now - s.lastHit < 8) {
            return amount; // ~0.4 s per host
        }
        // Titan form doubles the stacks each hit adds.
        addSand(sl, victim, p, st, titan(owner) ? 2 : 1);
        // Read again because `addSand` may have created the entry or refused to.
        Sand after = sand.get(victim.method_5667());
        if (after != null) {
            after.lastHit = now;
        }
        return amount;
    }

    @Override
    public void onOwnerHurt(LivingDamageEvent.Pre e, class_1309 victim, UUID owner,
            class_1309 attacker, TalentStats st) {
        if (!(victim instanceof class_3222 p)) {
            return;
        }
        class_3218 sl = p.method_51469();
        // Recorded even without scales, and it holds back scale regrowth for 120 ticks.
        lastHurt.put(owner, now);

        int n = scales.getOrDefault(owner, 0);
        // Each stored scale takes 35% off one hit, e.g. 10 becomes 6.5.
        if (n > 0 && has(st, "ecaille_scales")) {
            scales.put(owner, n - 1);
            e.setNewDamage(e.getNewDamage() * 0.65f);
            // Retaliation skips players and companions. Damage is fixed now, then dealt 4 ticks
            // later with one stack.
            if (attacker != null && attacker != p && !(attacker instanceof class_1657)
                    && !(attacker instanceof CompanionEntity)) {
                class_243 from = chest(p);
                fx(sl, "ecaille_scale_shot", from, chest(attacker).method_1020(from), GOLD, 1);
                float dmg = (float) (2 * depth(st) * mult(p));
                later(4, () -> {
                    if (!attacker.method_5805()) {
                        return;
                    }
                    strike(attacker, p, dmg);
                    addSand(sl, attacker, p, st, 1);
                });
            } else {
                fx(sl, "ecaille_scale_shot", chest(p), new class_243(0, 0.6, 0), GOLD, 1);
            }
        }

        // Health left after this hit. Burrow fires only if it stays above 0 but at most 35% of
        // `method_6063()`: with 20 max, 10 health and 4 damage, 6 ≤ 7 fires, while a lethal hit
        // never does.
        float after = p.method_6032() - e.getNewDamage();
        if (has(st, "ecaille_burrow") && now >= burrowCd.getOrDefault(owner, 0L)
                && after <= p.method_6063() * 0.35f && after > 0) {
            // 1000-tick cooldown, set before the burrow runs.
            burrowCd.put(owner, now + 1000);
            burrow(sl, p, st);
        }
    }

    /** 3 s burrow: monsters within 16 b that target the owner lose their target,
     *  then an eruption hits everything around the owner. */
    private void burrow(class_3218 sl, class_3222 p, TalentStats st) {
        // The owner gets 60 ticks of field_5907 at amplifier 2, matching the 60-tick delay before
        // the eruption.
        p.method_6092(new class_1293(class_1294.field_5907, 60, 2, true, false, true));
        lose(sl, p);
        fx(sl, "ecaille_burrow", p.method_19538(), new class_243(p.method_5628(), 0, 0), SAND, 1.0);
        float dmg = (float) (6 * depth(st) * mult(p));
        // The eruption uses the owner's position at that moment, hits up to 10 mobs with two
        // stacks each, and counts toward titan.
        later(60, () -> {
            if (!p.method_5805()) {
                return;
            }
            class_243 at = p.method_19538();
            fx(sl, "ecaille_erupt", at, null, GOLD, 1.5);
            int hit = 0;
            for (class_1588 m : monsters(sl, at, 4.0)) {
                if (++hit > 10) {
                    break;
                }
                strike(m, p, dmg);
                launch(m, 0.6);
                addSand(sl, m, p, st, 2);
            }
            countEruption(p, st);
        });
    }

    /**
     * Checks at most 24 class_1588 within 16 blocks and clears the target only on those whose
     * `method_5968()` is the player.
     */
    private static void lose(class_3218 sl, class_3222 p) {
        int n = 0;
        for (class_1588 m : monsters(sl, p.method_19538(), 16.0)) {
            if (++n > 24) {
                break;
            }
            if (m.method_5968() == p) {
                m.method_5980(null);
            }
        }
    }

    // ------------------------- buried deaths -------------------------

    @Override
    public void onAnyDeath(class_1309 dead) {
        // Removed on every death, so dead mobs never stay tracked. Only a buried death goes on to
        // a sinkhole.
        Sand s = sand.remove(dead.method_5667());
        if (!buried(s) || !(dead.method_37908() instanceof class_3218 sl)) {
            return;
        }
        TalentStats st = stats(s.owner);
        if (!has(st, "ecaille_sinkhole") || now < sinkCd.getOrDefault(s.owner, 0L)) {
            return;
        }
        class_3222 p = player(sl, s.owner);
        if (p == null) {
            return;
        }
        // A 10-tick cooldown limits how fast sinkholes can chain through mobs buried by earlier
        // ones.
        sinkCd.put(s.owner, now + 10);
        class_243 at = dead.method_19538();
        fx(sl, "ecaille_sinkhole", at, null, SAND, 1.0);
        float dmg = (float) (4 * depth(st) * mult(p));
        later(3, () -> {
            int hit = 0;
            for (class_1588 m : monsters(sl, at, 5.0)) {
                if (++hit > 10) {
                    break;
                }
                // Pull speed is 0.2 + 0.15 × distance, capped at 0.9. At 4 blocks that is 0.8, and
                // at 6 blocks it would be 1.1, so 0.9. Vertical speed is fixed at 0.15, and the
                // 0.1 floor avoids dividing by zero.
                if (!boss(m)) { // capped pull toward the grave
                    class_243 pull = at.method_1020(m.method_19538());
                    double d = Math.max(0.1, pull.method_1033());
                    class_243 v = pull.method_1021(Math.min(0.9, 0.2 + d * 0.15) / d);
                    m.method_18800(v.field_1352, 0.15, v.field_1350);
                    m.field_6037 = true;
                }
                strike(m, p, dmg);
                // Two stacks per victim can bury mobs already at 3, so their deaths can open
                // further sinkholes.
                addSand(sl, m, p, st, 2);
            }
            countEruption(p, st);
        });
    }

    // ------------------------- spells -------------------------

    @Override
    public void onMountPower(CompanionEntity pet, class_3222 rider, int slot, TalentStats st) {
        class_3218 sl = rider.method_51469();
        class_243 look = rider.method_5720();
        class_243 flat = new class_243(look.field_1352, 0, look.field_1350);
        // Looking almost straight up or down leaves no horizontal direction, so neither spell
        // fires.
        if (flat.method_1027() < 1.0E-6) {
            return;
        }
        flat = flat.method_1029();

        // Hunter applies to up to 10 mobs near the pet. Its quicksand zone runs from 10 blocks
        // behind the pet to the pet, with radius 1.6, for 120 ticks.
        if (slot == 0 && has(st, "ecaille_hunter")) {
            // 5-b ring lays 3 stacks; quicksand zone marks the 10-b trail behind the pet
            class_243 to = pet.method_19538();
            class_243 from = to.method_1020(flat.method_1021(10.0));
            int hit = 0;
            for (class_1588 m : monsters(sl, to, 5.0)) {
                if (++hit > 10) {
                    break;
                }
                addSand(sl, m, rider, st, 3);
            }
            addZone(new Zone(rider.method_5667(), sl, from, to, 1.6, now + 120, false));
            fx(sl, "ecaille_quicksand", from, to.method_1020(from), SAND, 1.0);
            return;
        }

        if (slot == 1 && has(st, "ecaille_abrasive")) {
            // Cone sweep (9 b in front) + damaging cloud 4.5 b ahead for 5 s
            class_243 aim = look.method_1029();
            // The cap counts only mobs inside the cone, since mobs outside it are skipped first.
            int hit = 0;
            for (class_1588 m : monsters(sl, pet.method_19538(), 9.0)) {
                class_243 d = m.method_19538().method_1020(pet.method_19538());
                // `aim` is the full 3D look vector, so pitch narrows the cone horizontally.
                if (d.method_1027() < 1.0E-6 || d.method_1029().method_1026(aim) < 0.55) {
                    continue; // outside the ~56° half-angle
                }
                if (++hit > 12) {
                    break;
                }
                addSand(sl, m, rider, st, 2);
            }
            class_243 c = pet.method_19538().method_1019(flat.method_1021(4.5));
            // A point zone of radius 3 that `zoneSecond` pulses each second for 100 ticks.
            addZone(new Zone(rider.method_5667(), sl, c, c, 3.0, now + 100, true));
            fx(sl, "ecaille_cloud", c, null, SAND, 1.0);
        }
    }

    private void addZone(Zone z) {
        synchronized (zones) {
            if (zones.size() >= MAX_ZONES) {
                // Index 0 is always the oldest because zones are only appended.
                zones.remove(0);
            }
            zones.add(z);
        }
    }

    private void zoneSecond() {
        List<Zone> live;
        synchronized (zones) {
            // Expired zones are removed and a copy is taken under the lock, so the damage work
            // below runs without holding it.
            zones.removeIf(z -> now >= z.until);
            if (zones.isEmpty()) {
                return;
            }
            live = new ArrayList<>(zones);
        }
        for (Zone z : live) {
            class_3222 p = player(z.sl, z.owner);
            if (p == null) {
                continue;
            }
            TalentStats st = stats(z.owner);
            // A search radius of half the length plus r around the midpoint covers the whole
            // capsule. A 10-block quicksand with r 1.6 searches 6.6 blocks, and `distToSegment`
            // trims the result.
            class_243 ab = z.b.method_1020(z.a);
            class_243 mid = z.a.method_1019(ab.method_1021(0.5));
            fx(z.sl, z.cloud ? "ecaille_cloud" : "ecaille_quicksand", z.a, z.cloud ? null : ab, SAND, 0.01);
            float dmg = (float) (1.5 * depth(st) * mult(p));
            int hit = 0;
            for (class_1588 m : monsters(z.sl, mid, ab.method_1033() * 0.5 + z.r)) {
                if (distToSegment(m.method_19538(), z.a, z.b) > z.r) {
                    continue;
                }
                if (++hit > 10) {
                    break;
                }
                // Cloud zones deal 1.5 × depth × mult per second. Quicksand instead applies 40
                // ticks of field_5909 at amplifier 1. Either adds a stack each second, so about
                // five seconds inside buries a mob.
                if (z.cloud) {
                    strike(m, p, dmg);
                } else {
                    m.method_6092(new class_1293(class_1294.field_5909, 40, 1, false, true, true));
                }
                addSand(z.sl, m, p, st, 1);
            }
        }
    }

    /** Horizontal distance from q to the segment a-b. */
    private static double distToSegment(class_243 q, class_243 a, class_243 b) {
        class_243 ab = new class_243(b.field_1352 - a.field_1352, 0, b.field_1350 - a.field_1350);
        class_243 aq = new class_243(q.field_1352 - a.field_1352, 0, q.field_1350 - a.field_1350);
        double len = ab.method_1027();
        // The projection is clamped to the segment, and a zero-length segment measures to a. For a
        // = (0,0), b = (10,0): q = (4,3) gives t = 0.4 and distance 3, while q = (12,0) clamps to
        // t = 1 and distance 2.
        double t = len < 1.0E-6 ? 0 : Math.max(0, Math.min(1, aq.method_1026(ab) / len));
        return aq.method_1020(ab.method_1021(t)).method_1033();
    }

    // ------------------------- passives (every 20 t) -------------------------

    @Override
    public void perSecond(class_3222 p, TalentStats st, CompanionEntity comp, double mult, boolean inCombat) {
        UUID o = p.method_5667();
        class_3218 sl = p.method_51469();

        // Scales: up to 3; +1 per 6 s without taking damage
        if (has(st, "ecaille_scales")) {
            int n = scales.getOrDefault(o, 0);
            // Gains one scale when both the last hurt and the last gain are at least 120 ticks
            // old, up to 3. The -1000 defaults allow the first gain at once.
            if (n < 3 && now - lastHurt.getOrDefault(o, -1000L) >= 120
                    && now - lastScale.getOrDefault(o, -1000L) >= 120) {
                scales.put(o, ++n);
                lastScale.put(o, now);
                fx(sl, "ecaille_scale_gain", chest(p), new class_243(p.method_5628(), n, 0), GOLD, 1.0);
            }
            if (n > 0) {
                fx(sl, "ecaille_scales", p.method_19538(), new class_243(p.method_5628(), n, 0), GOLD, 0.01);
            }
        } else {
            scales.remove(o);
        }

        // Tremor: every 2 s, marks moving grounded monsters nearby
        if (has(st, "ecaille_tremor") && now / 20 % 2 == 0) {
            tremor(sl, p);
        }

        // Ambush: the companion dives at the best target while fighting
        if (has(st, "ecaille_ambush") && comp != null && inCombat
                && now >= ambushCd.getOrDefault(o, 0L)) {
            ambush(sl, p, st, comp);
        }

        // Titan form
        if (titan(o)) {
            titanSecond(sl, p, st, comp, mult);
        } else if (titanEnd.containsKey(o)) {
            endTitan(sl, p, st);
        }
    }

    private static void tremor(class_3218 sl, class_3222 p) {
        int n = 0;
        boolean any = false;
        for (class_1588 m : monsters(sl, p.method_19538(), 20.0)) {
            if (++n > 16) {
                break;
            }
            // only grounded monsters that are moving horizontally
            if (m.method_24828() && !(m.method_18798().method_37268() < 1.0E-4)) {
                m.method_6092(new class_1293(class_1294.field_5912,
                        60, 0, true, false, false));
                any = true;
            }
        }
        if (any) {
            fx(sl, "ecaille_tremor", p.method_19538(), null, SAND, 0.01);
        }
    }

    private void ambush(class_3218 sl, class_3222 p, TalentStats st, CompanionEntity comp) {
        UUID o = p.method_5667();
        class_1309 best = null;
        int bestScore = -1;
        int n = 0;
        for (class_1588 m : monsters(sl, comp.method_19538(), 10.0)) {
            if (++n > 16) {
                break;
            }
            Sand s = sand.get(m.method_5667());
            // Burial adds 100 and a field_5912 mark adds 20 with the tremor talent, plus raw
            // stacks. A buried mob (105) beats a marked one with 4 stacks (24), and ties keep the
            // earlier mob.
            int score = (buried(s) ? 100 : 0)
                    + (m.method_6059(class_1294.field_5912) && has(st, "ecaille_tremor") ? 20 : 0)
                    + (s != null ? s.stacks : 0);
            if (score > bestScore) {
                bestScore = score;
                best = m;
            }
        }
        if (best == null) {
            return;
        }
        // The cooldown starts before the 8-tick telegraph: 100 ticks with hunger, else 160.
        ambushCd.put(o, now + (has(st, "ecaille_hunger") ? 100 : 160));
        class_1309 target = best;
        fx(sl, "ecaille_dive", comp.method_19538(), null, SAND, 0.7);

        float dmg = (float) (5 * depth(st) * mult(p));
        later(8, () -> { // 0.4 s telegraph
            if (!target.method_5805() || !comp.method_5805()) {
                return;
            }
            // Tunnel: blink behind the target if the spot is free
            class_243 start = comp.method_19538();
            class_243 land = target.method_19538();
            // The tunnel is tried only when the companion fails both `method_5782()` and
            // `method_5765()` and is within 12 blocks (144 squared).
            if (!comp.method_5782() && !comp.method_5765() && start.method_1025(land) <= 12 * 12) {
                class_243 back = new class_243(start.field_1352 - land.field_1352, 0,
                        start.field_1350 - land.field_1350);
                // Lands 1.2 blocks past the target on the companion's side, and moves only if
                // `method_8587` accepts the shifted box.
                back = back.method_1027() < 1.0E-6 ? class_243.field_1353 : back.method_1029().method_1021(1.2);
                class_243 dest = land.method_1019(back);
                if (sl.method_8587(comp, comp.method_5829().method_997(dest.method_1020(start)))) {
                    comp.method_5859(dest.field_1352, dest.field_1351, dest.field_1350);
                    fx(sl, "ecaille_tunnel", dest, dest.method_1020(start), SAND, 0.7);
                }
            }
            eruptOn(sl, p, st, target, dmg, 1.0);
            // The twin hits the first other mob within 5 blocks of where the target stood, at half
            // damage and 0.7 effect scale.
            if (has(st, "ecaille_twin")) { // second emergence on another mob within 5 b, half dmg
                for (class_1588 m : monsters(sl, land, 5.0)) {
                    if (m == target) {
                        continue;
                    }
                    eruptOn(sl, p, st, m, dmg * 0.5f, 0.7);
                    break;
                }
            }
        });
    }

    /** Single emergence: detonate if buried, else damage + stacks + launch. */
    private void eruptOn(class_3218 sl, class_3222 p, TalentStats st, class_1309 m, float dmg, double scale) {
        if (!m.method_5805()) {
            return;
        }
        Sand s = sand.get(m.method_5667());
        // A buried target takes one combined strike. Titan is counted inside `erupt`, so this path
        // returns before counting again.
        if (buried(s) && has(st, "ecaille_erupt")) {
            strike(m, p, dmg + erupt(sl, p, st, m, s));
            return;
        }
        fx(sl, "ecaille_erupt", m.method_19538(), null, GOLD, scale);
        strike(m, p, dmg);
        launch(m, 0.55);
        addSand(sl, m, p, st, 2);
        countEruption(p, st);
    }

    private void startTitan(class_3222 p) {
        UUID o = p.method_5667();
        class_3218 sl = p.method_51469();
        // The cooldown runs from the start, so it ends 1500 ticks after the 300-tick form.
        // Clearing the history makes a later trigger need four fresh eruptions.
        titanEnd.put(o, now + TITAN_TICKS);
        titanCd.put(o, now + 1800);
        eruptions.remove(o);
        class_1309 origin = origin(p);
        fx(sl, "ecaille_titan", origin.method_19538(), new class_243(origin.method_5628(), 0, 0), GOLD, 1.0);
    }

    private void titanSecond(class_3218 sl, class_3222 p, TalentStats st,
            CompanionEntity comp, double mult) {
        UUID o = p.method_5667();
        class_1309 origin = comp != null ? comp : p;
        // 40 ticks of field_5907, refreshed every second while titan lasts.
        p.method_6092(new class_1293(class_1294.field_5907, 40, 0, true, false, true));
        fx(sl, "ecaille_titan_aura", origin.method_19538(), new class_243(origin.method_5628(), 0, 0), GOLD, 0.01);

        long left = titanEnd.getOrDefault(o, 0L) - now;
        // Fires when the whole seconds left are even: 280 left gives 14 and fires, while 260 gives
        // 13 and skips.
        if (left / 20 % 2 != 0) { // one emergence wave every 2 s
            return;
        }
        class_243 from = origin.method_19538();
        // Uses the `mult` passed in rather than `mult(p)`.
        float dmg = (float) (4 * depth(st) * mult);
        int n = 0;
        // Up to 3 mobs within 12 blocks, each hit 6 ticks later. These hits are not recorded by
        // `countEruption`.
        for (class_1588 m : monsters(sl, from, 12.0)) {
            if (++n > 3) {
                break;
            }
            fx(sl, "ecaille_fin", from, m.method_19538().method_1020(from), SAND, 1.0);
            later(6, () -> { // 0.3 s telegraph before the emergence
                if (!m.method_5805()) {
                    return;
                }
                fx(sl, "ecaille_erupt", m.method_19538(), null, GOLD, 0.8);
                strike(m, p, dmg);
                launch(m, 0.45);
                addSand(sl, m, p, st, 2);
            });
        }
    }

    private void endTitan(class_3218 sl, class_3222 p, TalentStats st) {
        // Removing the entry keeps `perSecond` from calling this again.
        titanEnd.remove(p.method_5667());
        class_1309 origin = origin(p);
        class_243 at = origin.method_19538();
        fx(sl, "ecaille_titan_end", at, new class_243(origin.method_5628(), 0, 0), SAND, 1.0);
        float dmg = (float) (6 * depth(st) * mult(p));
        // Hits up to 12 mobs within 6 blocks of the position where titan ended, not where the
        // origin is 4 ticks later.
        later(4, () -> { // 0.2 s
            int hit = 0;
            for (class_1588 m : monsters(sl, at, 6.0)) {
                if (++hit > 12) {
                    break;
                }
                strike(m, p, dmg);
            }
        });
    }

    // ------------------------- capstone -------------------------

    @Override
    public boolean onOwnerDeath(class_3222 p, TalentStats st) {
        UUID o = p.method_5667();
        // Returns true only when the fossil effect fires, which also sets a 2400-tick cooldown.
        if (!has(st, "ecaille_fossil") || now < fossilCd.getOrDefault(o, 0L)) {
            return false;
        }
        fossilCd.put(o, now + 2400);
        class_3218 sl = p.method_51469();
        // `method_6033` is given 4, or `method_6063()` if that is lower, before the 60 ticks of
        // field_5907 at amplifier 4.
        p.method_6033(Math.min(p.method_6063(), 4f));
        p.method_6092(new class_1293(class_1294.field_5907, 60, 4, true, false, true));
        fx(sl, "ecaille_fossil", p.method_19538(), new class_243(p.method_5628(), 0, 0), SAND, 1.0);
        sl.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(), class_3417.field_14931,
                class_3419.field_15248, 0.6f, 0.7f);
        float dmg = (float) (6 * depth(st) * mult(p));
        // The blast needs the player to pass `method_5805()` after 60 ticks. It hits up to 12 mobs
        // within 5 blocks, each with 3 stacks.
        later(60, () -> { // 3 s, then the blast
            if (!p.method_5805()) {
                return;
            }
            class_243 at = p.method_19538();
            fx(sl, "ecaille_fossil_burst", at, null, SAND, 1.0);
            int hit = 0;
            for (class_1588 m : monsters(sl, at, 5.0)) {
                if (++hit > 12) {
                    break;
                }
                strike(m, p, dmg);
                addSand(sl, m, p, st, 3);
            }
        });
        return true;
    }
}
