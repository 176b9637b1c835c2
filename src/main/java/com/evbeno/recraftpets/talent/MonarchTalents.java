/*
 * Runs the monarch companion's talents as a charm system. Pollen dust, flutter dives, heartbreak
 * bursts and mount powers add charm stacks to foes, and a burst that reaches five stacks can
 * enthrall a foe for a while. Every owner shares one charms map keyed by mob UUID. tick sweeps it:
 * it drops stale charms, keeps thralls aimed at other monsters and fires heartbreak when a
 * thrall's window closes. Per-owner maps hold the stored swarm dives, dust timing, imago window
 * and two cooldowns, all cleared by forget. Dust, flutter and migration hits are scheduled through
 * later and recheck method_5805 before dealing damage.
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

public final class MonarchTalents extends PetKit {

    static final String DUST = "monarch_dust";
    static final String ENTHRALL = "monarch_enthrall";
    static final String SWARM = "monarch_swarm";
    static final String CHRYSALIS = "monarch_chrysalis";
    static final String SPELL = "monarch_spellpollen";
    static final String HATCH = "monarch_hatch";
    static final String HEARTBREAK = "monarch_heartbreak";
    static final String MIGRATION = "monarch_migration";
    static final String SCALES = "monarch_scales";
    static final String NECTAR = "monarch_nectar";
    static final String REIGN = "monarch_reign";

    /**
     * Tick counts for charm and talent timing. A burst can reach MAX_CHARM stacks, while a plain
     * hit stops one short. MAX_TRACKED caps how many new charm records may exist at once.
     */
    private static final int MAX_CHARM = 5;
    private static final int CHARM_LIFE = 120;
    private static final int ENTHRALL_TICKS = 80;
    private static final int IMMUNE_TICKS = 200;
    private static final int MAX_TRACKED = 96;
    private static final int DUST_EVERY = 40;
    private static final int CHRYSALIS_TICKS = 40;
    private static final int CHRYSALIS_CD = 30 * 60;
    private static final int IMAGO_TICKS = 200;
    private static final int MIGRATION_CD = 400;
    private static final float BOSS_HEALTH = 150f;

    public MonarchTalents() {
        super("papillon_monarque", "monarch_");
    }

    /** One charmed foe: a charm stack that fades after CHARM_LIFE ticks without refresh, plus an optional thrall window. */
    private static final class Charm {
        final class_1309 mob;
        final java.util.UUID owner;
        int stacks;
        long last;
        long enthralledUntil;
        long immuneUntil;

        Charm(class_1309 mob, java.util.UUID owner) { this.mob = mob; this.owner = owner; }

        boolean enthralled(long now) { return now < enthralledUntil; }
    }

    /**
     * Shared across every owner and keyed by the charmed mob's UUID, so a mob carries at most one
     * charm, owned by whoever charmed it first.
     */
    private final Map<java.util.UUID, Charm> charms = new ConcurrentHashMap<>();
    /**
     * Stored dives per owner, capped at 3, or 5 with Migration, by addSwarm.
     */
    private final Map<java.util.UUID, Integer> swarm = new ConcurrentHashMap<>();
    private final Map<java.util.UUID, Long> dustAt = new ConcurrentHashMap<>();
    private final Map<java.util.UUID, Long> imagoUntil = new ConcurrentHashMap<>();
    private final Map<java.util.UUID, Long> chrysalisCd = new ConcurrentHashMap<>();
    private final Map<java.util.UUID, Long> migrationCd = new ConcurrentHashMap<>();

    @Override
    public void forget(java.util.UUID owner) {
        swarm.remove(owner);
        dustAt.remove(owner);
        imagoUntil.remove(owner);
        chrysalisCd.remove(owner);
        migrationCd.remove(owner);
        // Charm records are keyed by mob, not owner, so this owner's records are found by scanning
        // their owner field.
        charms.values().removeIf(c -> owner.equals(c.owner));
    }

    @Override
    public void onAnyDeath(class_1309 dead) {
        // The record is removed before the delayed heartbreak runs, which therefore works from the
        // captured Charm alone.
        Charm c = charms.remove(dead.method_5667());
        if (c != null && c.enthralled(now)) later(1, () -> breakHeart(c));
    }

    // -------- node getters --------

    private static double pollen(TalentStats st) { return power(st, "pollen_power"); }

    private static double swarmPower(TalentStats st) { return power(st, "swarm_power"); }

    /** A foe worth charming: a live monster, or a mob targeting the owner's side; never players or companions. */
    private static boolean foe(class_1309 e, java.util.UUID owner) {
        if (e == null || !e.method_5805() || e instanceof class_1657 || e instanceof CompanionEntity) return false;
        if (e instanceof class_1588) return true;
        return e instanceof class_1308 m && m.method_5968() != null && owner.equals(ownerOf(m.method_5968()));
    }

    private boolean imago(java.util.UUID owner) { return now < imagoUntil.getOrDefault(owner, 0L); }

    /** Reign of the Monarch: enthralled foes take extra damage. Applied where damage is dealt. */
    private float amp(class_1309 mob, TalentStats st, float dmg) {
        Charm c = charms.get(mob.method_5667());
        return c != null && c.enthralled(now) && has(st, REIGN) ? dmg * 1.30f : dmg;
    }

    // -------- the charm machine --------

    @Override
    public void tick() {
        // The sweep runs only when now is a multiple of 20, so expiry and thrall upkeep move in
        // 20-tick steps.
        if (now % 20 != 0 || charms.isEmpty()) return;
        Iterator<Charm> it = charms.values().iterator();
        while (it.hasNext()) {
            Charm c = it.next();
            // Removing through the iterator is the way to drop entries while walking the map's
            // values.
            if (!c.mob.method_5805() || !(c.mob.method_37908() instanceof class_3218 sl)) { it.remove(); continue; }
            if (c.enthralledUntil > 0 && !c.enthralled(now)) {
                // The spell broke: heartbreak detonates.
                c.enthralledUntil = 0;
                mark(c.mob, 0, 0);
                breakHeart(c);
            }
            if (c.enthralled(now)) {
                holdThrall(sl, c);
                mark(c.mob, (int) (c.enthralledUntil - now), 9);
                continue;
            }
            // Charm wears off on a clock once it stops being refreshed.
            if (now - c.last > CHARM_LIFE && now >= c.immuneUntil) {
                it.remove();
                if (c.stacks > 0) mark(c.mob, 0, 0);
                continue;
            }
            if (c.stacks > 0) mark(c.mob, (int) (CHARM_LIFE - (now - c.last)), c.stacks);
        }
    }

    /** Sends the charm mark effect: entity id, remaining ticks and level (9 = enthralled, 0 = clear). */
    static void mark(class_1309 mob, int ticks, int level) {
        if (!(mob.method_37908() instanceof class_3218 sl)) return;
        // Negative remaining ticks are clamped to zero before being packed into the vector.
        fx(sl, "monarch_mark", mob.method_19538(),
                new class_243(mob.method_5628(), Math.max(0, ticks), level), 0, 0.01);
    }

    /** An enthralled foe attacks a nearby monster if it can, and is slowed if it can't. */
    private void holdThrall(class_3218 sl, Charm c) {
        if (!(c.mob instanceof class_1308 m)) return;
        class_1309 t = m.method_5968();
        // A thrall that already targets a live class_1588 other than itself keeps that target.
        // Otherwise the first other result of monsters within 8 becomes its target.
        if (t != null && t.method_5805() && t instanceof class_1588 && t != m) return;
        for (class_1588 o : monsters(sl, m.method_19538(), 8)) {
            if (o == m) continue;
            m.method_5980(o);
            return;
        }
        // When no other monster is near, its target is cleared and it gets a 30-tick
        // class_1294.field_5909 effect at level 2.
        m.method_5980(null);
        m.method_6092(new class_1293(class_1294.field_5909, 30, 2, true, false, true));
    }

    /** Stack a runemark (pollen hit or flutter); a burst stacks more. */
    private void charm(class_1309 mob, java.util.UUID owner, int n, boolean burst) {
        if (!foe(mob, owner)) return;
        Charm c = charms.get(mob.method_5667());
        if (c == null) {
            // When 96 records exist, new foes are ignored, but foes already tracked can still gain
            // stacks.
            if (charms.size() >= MAX_TRACKED) return;
            c = new Charm(mob, owner);
            charms.put(mob.method_5667(), c);
        }
        // Thralls and immune foes take no stacks, and last is not refreshed, so their clock keeps
        // running.
        if (c.enthralled(now) || now < c.immuneUntil) return;
        // Example: 3 stacks plus 2 gives 5 from a burst, which can enthrall, but only 4 from a
        // plain hit.
        c.stacks = Math.min(burst ? MAX_CHARM : MAX_CHARM - 1, c.stacks + n);
        c.last = now;
        TalentStats st = stats(owner);
        if (burst && c.stacks >= MAX_CHARM && has(st, ENTHRALL)) {
            enthrall(c, st);
        } else {
            mark(c.mob, CHARM_LIFE, c.stacks);
        }
    }

    private void enthrall(Charm c, TalentStats st) {
        if (!(c.mob.method_37908() instanceof class_3218 sl)) return;
        // Stacks reset and a 200-tick immunity starts on both paths, so a boss-sized foe also
        // cannot be recharmed right away.
        c.stacks = 0;
        c.immuneUntil = now + IMMUNE_TICKS;
        class_243 at = chest(c.mob);
        fx(sl, "monarch_enthrall", at, null, 0, Math.max(0.7, Math.min(1.6, c.mob.method_17682() / 1.6)));
        // Foes at or above 150 from method_6063 get two 60-tick effects instead of a thrall
        // window. The swarm, nectar and migration rewards below still apply.
        if (c.mob.method_6063() >= BOSS_HEALTH) {
            // Bosses are not enthralled; they are weighed down by status effects instead.
            c.mob.method_6092(new class_1293(class_1294.field_5909, 60, 1, true, false, true));
            c.mob.method_6092(new class_1293(class_1294.field_5911, 60, 0, true, false, true));
        } else {
            c.enthralledUntil = now + ENTHRALL_TICKS;
            holdThrall(sl, c);
            mark(c.mob, ENTHRALL_TICKS, 9);
        }
        class_3222 p = player(sl, c.owner);
        if (p == null) return;
        // Migration doubles the dives granted per enthrall, from 1 to 2.
        if (has(st, SWARM)) addSwarm(p, st, has(st, MIGRATION) ? 2 : 1);
        if (has(st, NECTAR)) p.method_6025(2f);
        if (has(st, MIGRATION)) checkMigration(sl, p, st);
    }

    /** The owner's spell broke or their thrall died: the magic unravels in a burst of dust. */
    private void breakHeart(Charm c) {
        if (!(c.mob.method_37908() instanceof class_3218 sl)) return;
        TalentStats st = stats(c.owner);
        // Nothing happens unless the owner has Heartbreak and their player is found in this level.
        if (!has(st, HEARTBREAK)) return;
        class_3222 p = player(sl, c.owner);
        if (p == null) return;
        class_243 at = chest(c.mob);
        fx(sl, "monarch_heartbreak", at, null, 0, 1.0);
        // Example: pollen power 2 gives 5 × 1.4 = 7, then scaled by mult(p). Each neighbour's hit
        // also goes through amp.
        float dmg = (float) (5.0 * (1 + 0.20 * pollen(st)) * mult(p));
        int k = 0;
        for (class_1588 o : monsters(sl, at, 3)) {
            if (o == c.mob || !foe(o, c.owner)) continue;
            hurt(o, p, amp(o, st, dmg));
            charm(o, c.owner, 1, false);
            // Up to six neighbours within 3 are hit and given one plain charm stack, excluding the
            // broken thrall itself.
            if (++k >= 6) break;
        }
        // The broken thrall takes half the base damage without the Reign bonus, and only if it is
        // still alive, so a thrall that died takes none.
        if (c.mob.method_5805()) hurt(c.mob, p, dmg * 0.5f);
    }

    // -------- the swarm: stored dives --------

    private void addSwarm(class_3222 p, TalentStats st, int n) {
        int max = has(st, MIGRATION) ? 5 : 3;
        // The merge caps the total: 2 dives added to a store of 4 with a cap of 5 leaves 5.
        swarm.merge(p.method_5667(), n, (total, add) -> Math.min(max, total + add));
    }

    /** One flutter crash: the flight effect now, the hit a few ticks later. */
    private void flutter(class_3218 sl, class_3222 p, TalentStats st, class_243 from, class_1309 m, boolean loud) {
        class_243 to = chest(m);
        fx(sl, "monarch_flutter", from, to.method_1020(from), 0, loud ? 1.0 : 0.01);
        // Example: swarm power 1 gives 3 × 1.3 = 3.9 before mult(p).
        float dmg = (float) (3.0 * (1 + 0.30 * swarmPower(st)) * mult(p));
        java.util.UUID owner = p.method_5667();
        later(6, () -> {
            if (!m.method_5805()) return;
            hurt(m, p, amp(m, st, dmg));
            // The delayed hit charms as a burst, so a dive can complete five stacks and enthrall.
            charm(m, owner, 1, true);
        });
    }

    /** Migration: with three or more thralls, the swarm crashes into every marked foe near the owner. */
    private void checkMigration(class_3218 sl, class_3222 p, TalentStats st) {
        java.util.UUID owner = p.method_5667();
        // A 400-tick cooldown per owner starts only once the three-thrall check passes.
        if (now < migrationCd.getOrDefault(owner, 0L)) return;
        int thralls = 0;
        for (Charm c : charms.values()) if (owner.equals(c.owner) && c.enthralled(now)) thralls++;
        if (thralls < 3) return;
        migrationCd.put(owner, now + MIGRATION_CD);
        class_243 at = p.method_19538();
        fx(sl, "monarch_migration", at, null, 0, 1.0);
        List<class_1309> marked = new ArrayList<>();
        for (Charm c : charms.values()) {
            if (owner.equals(c.owner) && c.mob.method_5805() && c.mob.method_37908() == sl
                    && c.mob.method_5707(at) <= 144 && (c.stacks > 0 || c.enthralled(now))) marked.add(c.mob);
            // The size check comes after adding, so at most eight foes are collected.
            if (marked.size() >= 8) break;
        }
        float dmg = (float) (5.0 * (1 + 0.30 * swarmPower(st)) * mult(p));
        class_243 from = chest(p).method_1031(0, 0.6, 0);
        for (int i = 0; i < marked.size(); i++) {
            class_1309 m = marked.get(i);
            // Hits are staggered two ticks apart, starting at 4: ticks 4, 6, 8 and so on.
            later(4 + i * 2, () -> {
                if (!m.method_5805()) return;
                class_243 to = chest(m);
                fx(sl, "monarch_flutter", from, to.method_1020(from), 0, 0.01);
                hurt(m, p, amp(m, st, dmg));
            });
        }
        // Max keeps a longer imago window already running instead of shortening it to 100 ticks.
        imagoUntil.merge(owner, now + IMAGO_TICKS / 2, Math::max);
    }

    // -------- combat + survival + cadence --------

    @Override
    public void perSecond(class_3222 p, TalentStats st, CompanionEntity comp, double mult, boolean inCombat) {
        if (!(p.method_37908() instanceof class_3218 sl)) return;
        java.util.UUID id = p.method_5667();
        boolean imago = imago(id);
        int sw = swarm.getOrDefault(id, 0);
        // The swarm and imago visuals and effects run before the combat check, so they also appear
        // out of combat.
        if (sw > 0) fx(sl, "monarch_swarm", p.method_19538(), new class_243(p.method_5628(), sw, 0), 0, 0.01);
        if (imago) {
            fx(sl, "monarch_wings", p.method_19538(), new class_243(p.method_5628(), 0, 0), 0, 0.01);
            p.method_6092(new class_1293(class_1294.field_5904, 30, 0, true, false, true));
            p.method_6092(new class_1293(class_1294.field_5906, 30, 0, true, false, true));
        }
        if (!inCombat) return;

        class_1309 origin = comp != null ? comp : p;
        class_243 from = chest(origin).method_1031(0, 0.3, 0);

        // Spend stored dives: crash into foes near the owner, one stored dive each (up to 2 per second with Migration).
        if (has(st, SWARM) && sw > 0) {
            // Example: 4 stored dives with Migration spend at most 2 this call. The store drops
            // only by the foes actually hit.
            int dives = Math.min(sw, has(st, MIGRATION) ? 2 : 1);
            int k = 0;
            for (class_1588 m : monsters(sl, p.method_19538(), 10))  {
                if (!foe(m, id)) continue;
                // Only the first dive plays its visual at full strength, and the rest use 0.01.
                flutter(sl, p, st, chest(p).method_1031(0, 0.8, 0), m, k == 0);
                if (++k >= dives) break;
            }
            if (k > 0) swarm.put(id, sw - k);
        }

        if (!has(st, DUST)) return;
        // The -1000 default lets the first dust fire at once. Imago halves the 40-tick wait to 20.
        long last = dustAt.getOrDefault(id, -1000L);
        if (now - last < (imago ? DUST_EVERY / 2 : DUST_EVERY)) return;
        List<class_1588> near = monsters(sl, from, 8);
        if (near.isEmpty()) return;
        // The timestamp is set whenever monsters are near, even if none pass foe, so the wait
        // restarts without a throw.
        dustAt.put(id, now);
        int targets = imago ? 2 : 1;
        int laid = has(st, SCALES) ? 2 : 1;
        // This uses the mult passed in, not mult(p). Example: pollen power 2 gives 2 × 1.5 = 3
        // before scaling.
        float dmg = (float) (2.0 * (1 + 0.25 * pollen(st)) * mult);
        int k = 0;
        for (class_1588 m : near)  {
            if (!foe(m, id)) continue;
            class_243 to = chest(m);
            fx(sl, "monarch_dust", from, to.method_1020(from), 0, k == 0 ? 1.0 : 0.01);
            later(5, () -> {
                if (!m.method_5805()) return;
                hurt(m, p, amp(m, st, dmg));
                // With Scales each dust lays 2 stacks as a burst, so two dusts on a fresh foe
                // reach 4 and a third caps at 5.
                charm(m, id, laid, true);
            });
            if (++k >= targets) break;
        }
    }

    @Override
    public float onOwnerHit(LivingDamageEvent.Pre e, class_1309 victim, class_1297 src, java.util.UUID owner, TalentStats st, float amount) {
        if (!foe(victim, owner)) return amount;
        // Reign's 1.30 bonus is applied to the owner's own hits here, along with the imago charm
        // procs below.
        float out = amp(victim, st, amount);
        // Metamorph proc: imago pollen stacks fast — three blows lay five.
        if (has(st, CHRYSALIS) && imago(owner)) charm(victim, owner, 2, true);
        return out;
    }

    @Override
    public void onOwnerHurt(LivingDamageEvent.Pre e, class_1309 victim, java.util.UUID owner, class_1309 attacker, TalentStats st) {
        if (!(victim instanceof class_3222 p) || !(p.method_37908() instanceof class_3218 sl)) return;
        // Dust shield: charmed attackers deal less damage to the owner; thralls deal half.
        if (attacker != null) {
            Charm c = charms.get(attacker.method_5667());
            if (c != null && owner.equals(c.owner)) {
                // Example: a charmed attacker with 3 stacks cuts 18%, so 10 becomes 8.2. A thrall
                // halves the damage instead.
                float cut = c.enthralled(now) ? 0.50f : 0.06f * c.stacks;
                if (cut > 0f) e.setNewDamage(e.getNewDamage() * (1f - cut));
            }
        }
        // Metamorph: this blow would leave the owner under 35% — the chrysalis answers instead.
        if (!has(st, CHRYSALIS) || now < chrysalisCd.getOrDefault(owner, 0L)) return;
        float after = p.method_6032() - e.getNewDamage();
        // Example: with method_6032 at 20 and method_6063 at 20, a 15 hit leaves 5, at most 7, so
        // the chrysalis triggers.
        if (after > p.method_6063() * 0.35f) return;
        chrysalisCd.put(owner, now + CHRYSALIS_CD);
        // The blow is capped at method_6032 minus one: a 25 hit at 20 becomes 19, and a 15 hit
        // stays 15.
        e.setNewDamage(Math.min(e.getNewDamage(), Math.max(0f, p.method_6032() - 1f)));
        fx(sl, "monarch_chrysalis", p.method_19538(), null, 0, 1.0);
        p.method_6092(new class_1293(class_1294.field_5907, CHRYSALIS_TICKS, 3, true, false, true));
        p.method_6092(new class_1293(class_1294.field_5909, CHRYSALIS_TICKS, 3, true, false, true));
        p.method_6092(new class_1293(class_1294.field_5924, CHRYSALIS_TICKS, 2, true, false, true));
        // The owner's stats are read again when the hatch runs, 40 ticks later.
        later(CHRYSALIS_TICKS, () -> hatch(p, stats(owner)));
    }

    /** The Metamorph hatch — also reachable by mount kit slot 2. Imago up, pollen envelopes the nearest foes. */
    private void hatch(class_3222 p, TalentStats st) {
        if (!p.method_5805() || !(p.method_37908() instanceof class_3218 sl)) return;
        java.util.UUID owner = p.method_5667();
        // Reign lengthens the imago window from 200 to 300 ticks.
        int ticks = has(st, REIGN) ? IMAGO_TICKS * 3 / 2 : IMAGO_TICKS;
        imagoUntil.merge(owner, now + ticks, Math::max);
        fx(sl, "monarch_imago", p.method_19538(), null, 0, 1.0);
        int k = 0;
        for (class_1588 m : monsters(sl, p.method_19538(), 5))  {
            // charm applies the foe filter, so non-foes among the six nearest do not count as
            // charmed, though they still use up the count.
            charm(m, owner, 2, true);
            if (++k >= 6) break;
        }
        if (has(st, SWARM)) addSwarm(p, st, 1);
    }

    @Override
    public void onMountPower(CompanionEntity pet, class_3222 rider, int slot, TalentStats st) {
        if (!(rider.method_37908() instanceof class_3218 sl)) return;
        java.util.UUID owner = rider.method_5667();
        if (slot == 0 && has(st, SPELL)) {
            // Spell-pollen: up to ten nearby foes are sealed with a burst of charm, one after another.
            double r = Math.min(10.0, 5.0 + pollen(st));
            int k = 0;
            for (class_1588 m : monsters(sl, pet.method_19538(), r))  {
                fx(sl, "monarch_charm_seal", m.method_19538().method_1031(0, m.method_17682() + 0.3, 0), null, 0, 1.0);
                // The seals land one tick apart from tick 4. Three burst stacks on a foe that
                // already has 2 reach 5 and can enthrall.
                later(4 + k, () -> charm(m, owner, 3, true));
                if (++k >= 10) break;
            }
            if (has(st, SWARM)) addSwarm(rider, st, 2);
        } else if (slot == 1 && has(st, HATCH)) {
            // This path passes the stats captured now, while the chrysalis path reads them again
            // at hatch time.
            later(8, () -> hatch(rider, st));
        }
    }
}
