/*
 * Keeps per-owner talent state for the cerf companion in concurrent maps keyed by the owner's
 * UUID, and buds in a map keyed by each budded monster's UUID. Owner hits, stampede contact,
 * bellows, herd sweeps and thorns all feed addBuds, and a fourth bud triggers bloom, which damages
 * and slows an area and grants a tine through gainTine. Tines raise owner damage and fuel the
 * stampede burst and rebirth. At their maximum they start the dream, which endDream closes by
 * zeroing them. tick handles bud expiry and stampedes on the global clock, while perSecond drives
 * tine decay, saplings, the glade, herd, bellow and the dream for one player.
 */
package com.evbeno.recraftpets.talent;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

/** Cerf kit: buds on struck monsters bloom at four; tines, saplings, glade, stampede, bellow, herd and the dream. */
public final class CerfTalents extends PetKit {
    public CerfTalents() { super("cerf", "cerf_"); }

    /**
     * Blooms happen when a bud count reaches this; chained grafts are capped one below it, so a
     * graft never blooms on its own.
     */
    private static final int BUDS_TO_BLOOM = 4;
    /**
     * 160 ticks; tick drops a bud whose last refresh is older than this.
     */
    private static final int BUD_LIFE = 8 * 20;       // buds fade when not refreshed
    /**
     * Only limits creation of new buds; buds already tracked still count up when the map is full.
     */
    private static final int MAX_TRACKED = 256;
    /**
     * 240 ticks, or 12 seconds, used both for the dream's end time and for its buff durations.
     */
    private static final int DREAM_TICKS = 240;

    /**
     * Per-monster bud record; owner and last are rewritten on every hit, so the most recent hitter
     * owns the bud and gets its sapling on death.
     */
    private static final class Bud { final class_1309 mob; UUID owner; int count; long last;
        Bud(class_1309 mob, UUID owner) { this.mob = mob; this.owner = owner; } }
    /**
     * Keyed by the monster's UUID rather than the owner's, which is why forget scans the values to
     * drop an owner's buds.
     */
    private final Map<UUID, Bud> buds = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> tines = new ConcurrentHashMap<>();
    /**
     * Tick of the last tine gain or tined owner hit; perSecond measures the out-of-combat decay
     * pause from here.
     */
    private final Map<UUID, Long> tineLast = new ConcurrentHashMap<>();
    private record Sapling(class_3218 level, class_243 at, long end) { }
    /**
     * Per owner, oldest first; sprout trims from index 0 to keep the cap.
     */
    private final Map<UUID, List<Sapling>> saplings = new ConcurrentHashMap<>();
    private record Glade(class_3218 level, class_243 at, double r, long end) { }
    private final Map<UUID, Glade> glades = new ConcurrentHashMap<>();
    private final Map<UUID, Long> stampedeEnd = new ConcurrentHashMap<>();
    /**
     * Monster UUIDs already budded by the current stampede, so each one is budded once per charge.
     */
    private final Map<UUID, Set<UUID>> stampedeHit = new ConcurrentHashMap<>();
    /**
     * Holds the tick at which bellow may fire again; dreamCd and rebirthCd follow the same
     * convention, whereas herdAt stores the last firing time.
     */
    private final Map<UUID, Long> bellowCd = new ConcurrentHashMap<>();
    private final Map<UUID, Long> herdAt = new ConcurrentHashMap<>();
    private final Map<UUID, Long> dreamEnd = new ConcurrentHashMap<>();
    private final Map<UUID, Long> dreamCd = new ConcurrentHashMap<>();
    /**
     * Set only when the dream starts with cerf_worldtree; dreamSecond skips the tree part when it
     * is absent.
     */
    private final Map<UUID, class_243> worldTree = new ConcurrentHashMap<>();
    private final Map<UUID, Long> rebirthCd = new ConcurrentHashMap<>();

    /**
     * Buds are keyed by monster, so dropping the owner's ones needs the removeIf over values.
     */
    @Override public void forget(UUID owner) {
        tines.remove(owner); tineLast.remove(owner); saplings.remove(owner); glades.remove(owner);
        stampedeEnd.remove(owner); stampedeHit.remove(owner); bellowCd.remove(owner); herdAt.remove(owner);
        dreamEnd.remove(owner); dreamCd.remove(owner); worldTree.remove(owner); rebirthCd.remove(owner);
        buds.values().removeIf(b -> owner.equals(b.owner));
    }


    /**
     * Shared damage scaling: a sylvan_power of 1.5 gives 1 + 0.6 = 1.6.
     */
    private static double sylvan(TalentStats s) { return 1 + power(s, "sylvan_power") * 0.4; }
    /**
     * Five plus the rounded tine_max power, so a power of 2.4 gives 7 tines.
     */
    private static int maxTines(TalentStats s) { return 5 + (int) Math.round(power(s, "tine_max")); }

    private int tines(UUID owner) { return tines.getOrDefault(owner, 0); }
    /**
     * With no dreamEnd entry the default 0 makes this false; it also turns false once now passes
     * the end, before endDream removes the entry.
     */
    private boolean dreaming(UUID owner) { return now < dreamEnd.getOrDefault(owner, 0L); }
    /** Effects centre on the companion when there is one, on the player otherwise. */
    private static class_1309 origin(class_3222 p) {
        CompanionEntity comp = companion(p.method_5667());
        return comp != null ? comp : p;
    }

    @Override public void tick() {
        // Stampedes update every other tick.
        if (!stampedeEnd.isEmpty() && now % 2 == 0) tickStampedes();

        // Only ticks that are multiples of 20 continue, so bud particles and expiry are checked
        // once per second.
        if (now % 20 != 0) return; // everything below runs once a second
        if (buds.isEmpty()) return;
        for (Iterator<Bud> it = buds.values().iterator(); it.hasNext(); ) {
            Bud b = it.next();
            // A bud is dropped through the iterator when its monster is no longer alive, has gone
            // 160 ticks without a new bud, or is not in a server level.
            if (!b.mob.method_5805() || now - b.last > BUD_LIFE
                    || !(b.mob.method_37908() instanceof class_3218 level)) { it.remove(); continue; }
            fx(level, "cerf_bud", chest(b.mob), new class_243(b.mob.method_5628(), b.count, 0), 0, 0.01);
        }
    }

    /**
     * Per-second update for one player; the mult passed in scales sapling, herd and dream damage,
     * while bloom and stampede call mult(p) instead.
     */
    @Override public void perSecond(class_3222 p, TalentStats s, CompanionEntity comp, double mult, boolean inCombat) {
        UUID owner = p.method_5667();
        class_3218 level = p.method_51469();
        class_1309 origin = comp != null ? comp : p;
        boolean dream = dreaming(owner);
        int t = tines(owner);

        // Tines drift away after a long pause out of combat.
        if (!has(s, "cerf_tines")) { tines.remove(owner); t = 0; }
        else if (t > 0 && !dream && !inCombat && now - tineLast.getOrDefault(owner, 0L) >= 10 * 20) {
            // One tine fades after 200 ticks with no gain or tined hit, outside combat and the
            // dream; resetting tineLast spaces further losses 200 ticks apart, so 5 tines take 50
            // seconds to vanish.
            tines.put(owner, --t); tineLast.put(owner, now);
        }
        // The third vector component flags the dream for the tine display.
        if (t > 0) fx(level, "cerf_tines", origin.method_19538(), new class_243(origin.method_5628(), t, dream ? 1 : 0), 0, 1);

        tickSaplings(level, p, s, mult);
        tickGlade(p);

        // Spirit Herd — a sweep through the pack on a cooldown (sooner in the dream).
        int herdEvery = dream ? 20 : 120;
        // herdAt defaults to -1000, so the first herd is ready at once; it then repeats every 120
        // ticks in combat, or every 20 in the dream.
        if (has(s, "cerf_herd") && (inCombat || dream)
                && now - herdAt.getOrDefault(owner, -1000L) >= herdEvery) {
            // The cooldown starts only when a monster was found, so an empty sweep leaves the herd
            // ready for the next second.
            if (herd(level, p, origin, s, mult)) herdAt.put(owner, now);
        }
        // Heroic Bellow — only when the pet is actually crowded.
        if (comp != null && has(s, "cerf_bellow") && now >= bellowCd.getOrDefault(owner, 0L)) {
            // 400-tick cooldown, applied only when bellow found enough monsters.
            if (bellow(level, p, comp)) bellowCd.put(owner, now + 20 * 20);
        }

        // Once the clock passes dreamEnd, dreaming is false while the entry remains, which sends
        // this branch to endDream exactly once.
        if (dream) dreamSecond(level, p, s, mult);
        else if (dreamEnd.containsKey(owner)) endDream(level, p, origin); // ended by the clock
    }

    /** Hits on monsters set buds on them; at four buds the monster blooms. */
    private void addBuds(class_3218 level, class_1309 victim, class_3222 p, int amount, boolean chained) {
        // Ignores a null player, a victim that is not alive, and anything that is not a
        // class_1588.
        if (p == null || !victim.method_5805() || !(victim instanceof class_1588)) return;
        TalentStats s = stats(p.method_5667());
        if (!has(s, "cerf_bud")) return;
        Bud b = buds.get(victim.method_5667());
        if (b == null) {
            // At the 256 cap a new monster simply gets no bud.
            if (buds.size() >= MAX_TRACKED) return;
            buds.put(victim.method_5667(), b = new Bud(victim, p.method_5667()));
        }
        b.owner = p.method_5667();
        // Unchained hits cap at 4 and chained grafts at 3: from 2 buds a stampede adding 2 reaches
        // 4 and blooms, while a graft adding 1 stops at 3 and waits for another hit.
        b.count = Math.min(chained ? BUDS_TO_BLOOM - 1 : BUDS_TO_BLOOM, b.count + amount);
        b.last = now;
        // The bud is removed before bloom runs, so the monster carries no bud afterwards and later
        // hits start it from zero.
        if (b.count >= BUDS_TO_BLOOM) { buds.remove(victim.method_5667()); bloom(level, victim, p, s); return; }
        fx(level, "cerf_bud", chest(victim), new class_243(victim.method_5628(), b.count, 0), 0, 1);
    }

    /** The Bloom: a burst that hurts and slows nearby monsters, may graft buds onto them, and grants a tine. */
    private void bloom(class_3218 level, class_1309 victim, class_3222 p, TalentStats s) {
        class_243 at = chest(victim);
        fx(level, "cerf_bloom", at, null, 0, 1);
        // 4 times sylvan times mult(p): with sylvan 1.6 and mult 1 that is 6.4.
        float dmg = (float) (4.0 * sylvan(s) * mult(p));
        boolean deep = has(s, "cerf_rootbind");
        for (class_1588 m : monsters(level, at, 3.0)) {
            hurt(m, p, dmg);
            // Amplifier 3 for 40 ticks, or 60 with rootbind.
            m.method_6092(new class_1293(class_1294.field_5909, deep ? 60 : 40, 3, true, false, false));
            // Grafts run 3 ticks later with chained set, so they cap at 3 buds and cannot set off
            // a bloom chain; the blooming victim itself gets none.
            if (deep && m != victim) later(3, () -> addBuds(level, m, p, 1, true)); // roots can graft
        }
        gainTine(p, s);
        if (has(s, "cerf_bark")) { // bark armor — a fast absorption refill
            // Adds 2 absorption without going above 8.
            p.method_6073(Math.min(8, p.method_6067() + 2));
            fx(level, "cerf_bark", p.method_19538(), new class_243(p.method_5628(), 0, 0), 0, 1);
        }
    }

    private void gainTine(class_3222 p, TalentStats s) {
        if (!has(s, "cerf_tines")) return;
        UUID owner = p.method_5667();
        // Refreshed even at the cap so the tines do not start decaying while blooms continue.
        tineLast.put(owner, now);
        int t = tines(owner), max = maxTines(s);
        if (t >= max) return;
        tines.put(owner, ++t);
        class_1309 origin = origin(p);
        // The last argument rises to 1.4 on the gain that reaches the maximum.
        fx(p.method_51469(), "cerf_tine_gain", origin.method_19538(), new class_243(origin.method_5628(), t, 0), 0, t >= max ? 1.4 : 1);
        // Reaching the maximum starts the dream only with cerf_dream, outside a dream, and once
        // the dream cooldown has passed.
        if (t >= max && has(s, "cerf_dream") && !dreaming(owner)
                && now >= dreamCd.getOrDefault(owner, 0L)) startDream(p, s);
    }

    @Override public float onOwnerHit(LivingDamageEvent.Pre event, class_1309 victim, class_1297 src, UUID owner,
                                      TalentStats s, float amount) {
        // Only class_1588 victims in a server level are affected; any other hit keeps its amount.
        if (!(victim.method_37908() instanceof class_3218 level) || !(victim instanceof class_1588)) return amount;
        class_3222 p = player(level, owner);
        if (p == null) return amount;
        int t = tines(owner);
        // Each tine adds 4 percent: 5 tines turn 10 damage into 12.
        if (has(s, "cerf_tines") && t > 0) { amount *= 1 + 0.04f * t; tineLast.put(owner, now); } // tines don't vanish mid-fight
        // The dream doubles buds per hit, so two hits bloom a fresh monster.
        addBuds(level, victim, p, dreaming(owner) ? 2 : 1, false);
        return amount;
    }

    @Override public void onAnyDeath(class_1309 dead) {
        // Removing first means a budded monster sprouts at most one sapling; monsters without a
        // bud do nothing.
        Bud b = buds.remove(dead.method_5667());
        if (b == null || !(dead.method_37908() instanceof class_3218 level)) return;
        TalentStats s = stats(b.owner);
        if (has(s, "cerf_sapling")) sprout(level, b.owner, s, dead.method_19538());
    }

    // ---- Saplings -------------------------------------------------------------

    /** A sapling heals the nearby player and throws thorns at monsters. */
    private void sprout(class_3218 level, UUID owner, TalentStats s, class_243 at) {
        boolean grove = has(s, "cerf_grove");
        // Keeps at most 3 saplings, or 5 with grove, by discarding the oldest before adding.
        List<Sapling> list = saplings.computeIfAbsent(owner, k -> new ArrayList<>());
        while (list.size() >= (grove ? 5 : 3)) list.remove(0);
        // End time is 200 ticks ahead, or 300 with grove.
        list.add(new Sapling(level, at, now + (grove ? 300 : 200))); // grove saplings stand longer
        fx(level, "cerf_sprout", at, null, 0, 1);
    }

    private void tickSaplings(class_3218 level, class_3222 p, TalentStats s, double mult) {
        List<Sapling> list = saplings.get(p.method_5667());
        if (list == null) return;
        boolean grove = has(s, "cerf_grove");
        float thorn = (float) (2.0 * sylvan(s) * mult);
        // Iterates a copy because expired or off-level saplings are removed from the live list
        // mid-loop.
        for (Sapling sap : new ArrayList<>(list)) {
            // A sapling in a different level from the player's is discarded, not paused.
            if (sap.level != level) { list.remove(sap); continue; }
            if (now >= sap.end) {
                list.remove(sap);
                // With grove, expiry deals 4 times sylvan times mult to monsters within 3 blocks.
                if (grove) { // grove saplings close with a bloom
                    fx(level, "cerf_bloom", sap.at.method_1031(0, 0.6, 0), null, 0, 1.2);
                    float dmg = (float) (4.0 * sylvan(s) * mult);
                    for (class_1588 m : monsters(level, sap.at, 3.0)) hurt(m, p, dmg);
                }
                continue;
            }
            fx(level, "cerf_sapling", sap.at, null, 0, 1);
            // A squared distance of 16 means within 4 blocks; heals 1 point only below max health.
            if (p.method_5707(sap.at) <= 16.0 && p.method_6032() < p.method_6063()) p.method_6025(1.0f);
            // Uses whole seconds left: 160 ticks left gives 8 and fires, 180 gives 9 and skips.
            if (((sap.end - now) / 20) % 2 != 0) continue; // thorn every other second
            List<class_1588> prey = monsters(level, sap.at, 6.0);
            // Aims at the first monster in the 6-block list.
            if (!prey.isEmpty()) thorn(level, p, sap.at.method_1031(0, 1.2, 0), prey.get(0), thorn);
        }
        // Removes the emptied list so later calls return early.
        if (list.isEmpty()) saplings.remove(p.method_5667());
    }

    /** Delayed thorn bolt (visible flight) that also grafts a fresh bud. */
    private void thorn(class_3218 level, class_3222 p, class_243 from, class_1588 m, float dmg) {
        fx(level, "cerf_thorn", from, chest(m).method_1020(from), 0, 1);
        // The hit lands 4 ticks after the particle, only if the target is still alive, and adds an
        // unchained bud.
        later(4, () -> {
            if (!m.method_5805()) return;
            hurt(m, p, dmg);
            addBuds(level, m, p, 1, false);
        });
    }

    /** Glade: heals the player inside it and slows monsters within its radius, once per second. */
    private void tickGlade(class_3222 p) {
        Glade g = glades.get(p.method_5667());
        if (g == null) return;
        // A glade ends when its time runs out or the player has changed level.
        if (now >= g.end || g.level != p.method_51469()) { glades.remove(p.method_5667()); return; }
        fx(g.level, "cerf_glade", g.at, new class_243(1, 0, 0), 0, g.r / 2);
        // Compares squared distances: with r 5 the player must be within 25.
        if (p.method_5707(g.at) <= g.r * g.r && p.method_6032() < p.method_6063()) p.method_6025(1.0f);
        // Amplifier 1 for 30 ticks, renewed each second, so it lasts while monsters stay inside.
        for (class_1588 m : monsters(g.level, g.at, g.r))
            m.method_6092(new class_1293(class_1294.field_5909, 30, 1, true, false, false));
    }

    // ---- The Cerf's powers ---------------------------------------------------

    @Override public void onMountPower(CompanionEntity pet, class_3222 rider, int slot, TalentStats s) {
        UUID owner = rider.method_5667();
        class_3218 level = rider.method_51469();
        // Slot 0 starts a 14-tick stampede and resets its hit set; triggering it again restarts
        // both.
        if (slot == 0 && has(s, "cerf_stampede")) {
            stampedeEnd.put(owner, now + 14L);
            stampedeHit.put(owner, new HashSet<>());
            fx(level, "cerf_stampede", pet.method_19538(), new class_243(pet.method_5628(), tines(owner), 0), 0, 1);
        }
        if (slot == 1 && has(s, "cerf_glade")) {
            // The ripple radius grows with heal_power, while the glade itself keeps radius 5.
            double r = 6.0 + power(s, "heal_power");
            class_243 at = pet.method_19538();
            List<Bud> ready = new ArrayList<>();
            // Matching buds are collected first and removed in the next loop.
            for (Bud b : buds.values()) {
                if (owner.equals(b.owner) && b.mob.method_5805() && b.mob.method_37908() == level
                        && b.mob.method_5707(at) <= r * r) ready.add(b);
            }
            for (Bud b : ready) { // the budded mobs ripple into instant blooms
                // Removed at once so no further hits count on it; the bloom fires 2 ticks later
                // only if the monster still lives.
                buds.remove(b.mob.method_5667());
                later(2, () -> { if (b.mob.method_5805()) bloom(level, b.mob, rider, s); });
            }
            // Lasts 160 ticks at the pet's position; tickGlade takes it over from the next
            // perSecond.
            glades.put(owner, new Glade(level, at, 5.0, now + 8 * 20));
            fx(level, "cerf_glade", at, class_243.field_1353, 0, 2.5);
        }
    }

    /** Stampede: buds monsters the pet runs through; at the end, the tines burst around the pet. */
    private void tickStampedes() {
        for (Iterator<Map.Entry<UUID, Long>> it = stampedeEnd.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<UUID, Long> e = it.next();
            UUID owner = e.getKey();
            CompanionEntity pet = companion(owner);
            // Without a companion in a server level, or without the player, the stampede is
            // dropped with no burst.
            if (pet == null || !(pet.method_37908() instanceof class_3218 level)) { it.remove(); stampedeHit.remove(owner); continue; }
            class_3222 p = player(level, owner);
            if (p == null) { it.remove(); stampedeHit.remove(owner); continue; }
            Set<UUID> hit = stampedeHit.computeIfAbsent(owner, k -> new HashSet<>());
            for (class_1588 m : monsters(level, pet.method_19538(), 2.5)) {
                // Each monster within 2.5 blocks gets 2 buds once per stampede, and at most 32
                // distinct monsters are budded.
                if (hit.size() < 32 && hit.add(m.method_5667())) addBuds(level, m, p, 2, false);
            }
            // While running, contact budding repeats on each even tick until stampedeEnd.
            if (now < e.getValue()) continue;
            it.remove();
            stampedeHit.remove(owner);
            int t = tines(owner);
            // With no tines there is no burst.
            if (t <= 0) continue;
            TalentStats s = stats(owner);
            class_243 at = pet.method_19538();
            fx(level, "cerf_stampede_burst", at, pet.method_5720(), 0, 0.7 + 0.1 * t);
            // 2.5 per tine: 4 tines with sylvan 1 and mult 1 deal 10, landing 3 ticks later around
            // the pet's final position.
            float dmg = (float) (2.5 * t * sylvan(s) * mult(p));
            later(3, () -> { for (class_1588 m : monsters(level, at, 3.5)) hurt(m, p, dmg); });
            // During the dream the tines are kept here; endDream zeroes them when it closes.
            if (!dreaming(owner)) tines.put(owner, 0); // the burst spends the tines
        }
    }

    /** Bellow: with three or more monsters near, the pet taunts and buds them. */
    private boolean bellow(class_3218 level, class_3222 p, CompanionEntity comp) {
        // Needs three monsters within 5 blocks, yet taunts and buds every monster within 6.
        if (monsters(level, comp.method_19538(), 5.0).size() < 3) return false;
        fx(level, "cerf_bellow", comp.method_19538(), new class_243(comp.method_5628(), 0, 0), 0, 1);
        // The pet's effect lasts 80 ticks at amplifier 1.
        comp.method_6092(new class_1293(class_1294.field_5907, 80, 1, true, false, true));
        for (class_1588 m : monsters(level, comp.method_19538(), 6.0)) {
            m.method_5980(comp);
            addBuds(level, m, p, 1, false);
        }
        // After 40 ticks, if the pet is alive, monsters with no target or targeting the owner are
        // redirected again; those with other targets are left alone.
        later(40, () -> { // taunt again any monster without a target or aimed at the player
            if (!comp.method_5805()) return;
            for (class_1588 m : monsters(level, comp.method_19538(), 6.0)) {
                if (m.method_5968() != null && m.method_5968() != p) continue;
                m.method_5980(comp);
            }
        });
        return true;
    }

    /** Spirit Herd — a spectral line sweeps through the nearest monster and past it. */
    private boolean herd(class_3218 level, class_3222 p, class_1309 origin, TalentStats s, double mult) {
        // With no monster within 10 blocks this returns false, so herd's cooldown stays unset.
        List<class_1588> prey = monsters(level, origin.method_19538(), 10.0);
        if (prey.isEmpty()) return false;
        class_1588 target = prey.get(0);
        class_243 d = target.method_19538().method_1020(origin.method_19538());
        class_243 flat = new class_243(d.field_1352, 0, d.field_1350);
        // A target almost straight above or below leaves a near-zero flat vector, so the sweep
        // falls back to the +z direction.
        if (flat.method_1027() < 1.0E-4) flat = new class_243(0, 0, 1);
        flat = flat.method_1029();
        // The line starts 1.5 blocks behind the origin and ends 3 past the target: origin at 0 and
        // target at 4 on x give from -1.5, to 7 and a length of 8.5.
        class_243 from = origin.method_19538().method_1020(flat.method_1021(1.5));
        class_243 to = target.method_19538().method_1019(flat.method_1021(3.0));
        class_243 seg = to.method_1020(from);
        // The horizontal part of seg is about 4.5 or longer, so len2 stays well above zero for the
        // division below.
        double len2 = seg.method_1027();
        fx(level, "cerf_herd", from, seg, 0, 1);
        float dmg = (float) (3.0 * sylvan(s) * mult);
        later(6, () -> { // the line lands as it finishes its sweep
            // Searches around the segment midpoint with a radius covering both ends: length 8.5
            // gives reach 5.75.
            double reach = Math.sqrt(len2) * 0.5 + 1.5;
            for (class_1588 m : monsters(level, from.method_1019(seg.method_1021(0.5)), reach)) {
                class_243 rel = m.method_19538().method_1020(from);
                // Projects the monster onto the segment, clamped to its ends, to find the closest
                // point on the line.
                double along = Math.max(0, Math.min(1, rel.method_1026(seg) / len2));
                class_243 near = from.method_1019(seg.method_1021(along));
                double dx = m.method_23317() - near.field_1352, dz = m.method_23321() - near.field_1350;
                // Only the horizontal gap counts, so height differences along the line are
                // ignored.
                if (dx * dx + dz * dz > 1.5 * 1.5) continue; // not hit by the actual line
                hurt(m, p, dmg);
                // Knockback of strength 0.5 along the line's axis, followed by an unchained bud.
                m.method_6005(0.5, -seg.field_1352, -seg.field_1350);
                addBuds(level, m, p, 1, false);
            }
        });
        return true;
    }

    /** Dream: at full tines the player is buffed and, with the world tree, a tree rises where they stand. */
    private void startDream(class_3222 p, TalentStats s) {
        UUID owner = p.method_5667();
        class_3218 level = p.method_51469();
        // The cooldown counts from the start, so 60 seconds minus the 12-second dream leaves at
        // least 48 seconds between dreams.
        dreamEnd.put(owner, now + DREAM_TICKS);
        dreamCd.put(owner, now + 60 * 20);
        class_1309 origin = origin(p);
        fx(level, "cerf_dream", origin.method_19538(), new class_243(origin.method_5628(), 0, 0), 0, 1);
        // Both buffs last exactly the dream's length at amplifier 0.
        p.method_6092(new class_1293(class_1294.field_5924, DREAM_TICKS, 0, true, false, true));
        p.method_6092(new class_1293(class_1294.field_5904, DREAM_TICKS, 0, true, false, true));
        if (has(s, "cerf_worldtree")) {
            class_243 at = p.method_19538();
            // The tree stays where the player stood at the start and does not follow them.
            worldTree.put(owner, at);
            fx(level, "cerf_worldtree", at, null, 0, 1);
        }
    }

    /** The dream's pulse — saplings sprout, and the tree mends and lashes up to three monsters. */
    private void dreamSecond(class_3218 level, class_3222 p, TalentStats s, double mult) {
        UUID owner = p.method_5667();
        long left = dreamEnd.getOrDefault(owner, 0L) - now;
        // When left falls by 20 each call this holds one second in three, e.g. 240, 180 and 120
        // sprout while 220 and 200 do not, subject to the sapling cap.
        if (left % 60 < 20) sprout(level, owner, s, p.method_19538());
        class_243 tree = worldTree.get(owner);
        if (tree == null) return;
        fx(level, "cerf_worldtree", tree, class_243.field_1353, 0, 0.01);
        // Heals 2 within 8 blocks of the tree, only below max health.
        if (p.method_5707(tree) <= 8.0 * 8.0 && p.method_6032() < p.method_6063()) p.method_6025(2.0f);
        float dmg = (float) (2.0 * sylvan(s) * mult);
        List<class_1588> prey = monsters(level, tree, 8.0);
        // Up to three thorns from 3 blocks above the tree, each adding a bud when it lands.
        for (int i = 0; i < Math.min(3, prey.size()); i++) {
            thorn(level, p, tree.method_1031(0, 3, 0), prey.get(i), dmg);
        }
    }

    private void endDream(class_3218 level, class_3222 p, class_1309 origin) {
        UUID owner = p.method_5667();
        dreamEnd.remove(owner);
        worldTree.remove(owner);
        // Zeroes the tines the dream kept from decay and stampede bursts.
        tines.put(owner, 0); // you wake spent
        fx(level, "cerf_dream_end", origin.method_19538(), null, 0, 1);
    }

    // ---- Rebirth -------------------------------------------------------------

    @Override public boolean onOwnerDeath(class_3222 p, TalentStats s) {
        UUID owner = p.method_5667();
        int t = tines(owner);
        // Needs cerf_rebirth, at least 3 tines and an expired cooldown; otherwise it returns false
        // and changes nothing.
        if (!has(s, "cerf_rebirth") || t < 3 || now < rebirthCd.getOrDefault(owner, 0L)) return false;
        rebirthCd.put(owner, now + 120 * 20);
        tines.put(owner, 0);
        // Restores 3 health per tine, capped at max health: 5 tines give 15.
        p.method_6033(Math.min(p.method_6063(), 3.0f * t));
        p.method_6092(new class_1293(class_1294.field_5907, 60, 2, true, false, true));
        class_3218 level = p.method_51469();
        fx(level, "cerf_rebirth", p.method_19538(), null, 0, 1);
        level.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(), class_3417.field_14931, class_3419.field_15248, 0.8f, 1.4f);
        // With cerf_sapling, a sapling sprouts where the player fell.
        if (has(s, "cerf_sapling")) sprout(level, owner, s, p.method_19538());
        // True only on this path, after the tines are spent and the 2400-tick cooldown is set.
        return true;
    }
}
