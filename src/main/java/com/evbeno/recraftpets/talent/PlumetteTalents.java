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
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Plumette talents: plume stacks build up on foes and tear for burst damage.
 * GUST power scales the wind effects; DOWN charges cut incoming hits.
 */
public final class PlumetteTalents extends PetKit {
    public PlumetteTalents() { super("plumette", "plumette_"); }

    /* ids */
    static final String QUILL = "plumette_quill", GALE = "plumette_gale", DOWN = "plumette_down",
            FEATHER = "plumette_feather", DIVE = "plumette_dive", WINGBEAT = "plumette_wingbeat",
            EYE = "plumette_eye", MOLT = "plumette_molt", ROC = "plumette_roc",
            BARBS = "plumette_barbs", UPDRAFT = "plumette_updraft", STORM = "plumette_storm";

    /** Plume barbs: stacks on a mob, 0-5, dropped if untouched 6s. */
    private static final int MAX_PLUMES = 5;
    /**
     * Plume lifetime in ticks. Expiry is only checked on the once-a-second pass in tick().
     */
    private static final int PLUME_LIFE = 120;
    /**
     * Cap on tracked mobs. Past it, new mobs get no plumes, but mobs already tracked keep
     * stacking.
     */
    private static final int MAX_TRACKED = 96;
    /**
     * Both values are in ticks: quills every 2s, and a 6s dive cooldown.
     */
    private static final int QUILL_EVERY = 40, DIVE_CD = 120;

    private static final class Plumes {
        final class_1309 mob;
        final UUID owner;
        int stacks; long last;
        Plumes(class_1309 mob, UUID owner) { this.mob = mob; this.owner = owner; }
    }
    /**
     * Concurrent maps let tick() remove through its iterator while delayed plant or tear callbacks
     * change the same map without a ConcurrentModificationException.
     */
    private final Map<UUID, Plumes> plumes = new ConcurrentHashMap<>();    // mob -> stacks
    private final Map<UUID, Integer> down = new ConcurrentHashMap<>();     // owner -> charges
    private final Map<UUID, Long> quillAt = new ConcurrentHashMap<>();
    private final Map<UUID, Long> diveCd = new ConcurrentHashMap<>();

    @Override public void forget(UUID owner) {
        down.remove(owner); quillAt.remove(owner); diveCd.remove(owner);
        // Plumes belong to their planter, so an owner's stacks go with them.
        plumes.values().removeIf(pl -> owner.equals(pl.owner));
    }
    @Override public void onAnyDeath(class_1309 dead) { plumes.remove(dead.method_5667()); }

    /** GUST (wind): plumette's wind effects grow with it. */
    private static double gust(TalentStats st) { return power(st, "gust_power"); }

    /** A shred target: hostile monsters, or mobs whose target belongs to that owner. */
    private static boolean foe(class_1309 e, UUID owner) {
        if (e == null || !e.method_5805() || e instanceof class_1657 || e instanceof CompanionEntity) return false;
        if (e instanceof class_1588) return true;
        return e instanceof class_1308 m && m.method_5968() != null && owner.equals(ownerOf(m.method_5968()));
    }

    /** Every second: plume sparkle over each shredded mob (stacks as the count). */
    @Override public void tick() {
        // Runs once every 20 ticks. A plume can therefore last up to 19 ticks past PLUME_LIFE
        // before it is dropped.
        if (now % 20 != 0 || plumes.isEmpty()) return;
        Iterator<Plumes> it = plumes.values().iterator();
        while (it.hasNext()) {
            Plumes pl = it.next();
            if (!pl.mob.method_5805() || now - pl.last > PLUME_LIFE || !(pl.mob.method_37908() instanceof class_3218 sl)) { it.remove(); continue; }
            class_243 top = pl.mob.method_19538().method_1031(0, pl.mob.method_17682() + 0.25, 0);
            fx(sl, "plumette_plumes", top, new class_243(pl.mob.method_5628(), pl.stacks, 0), 0, 0.010);
        }
    }

    /** Plant plume barbs on a mob. Only {@code burst} plants can reach max stacks;
     *  at max stacks with GALE the mob is torn on the spot. */
    private void plant(class_1309 mob, UUID owner, int n, boolean burst) {
        if (!foe(mob, owner)) return;
        Plumes pl = plumes.get(mob.method_5667());
        if (pl == null) {
            // The cap applies only when creating an entry. Existing entries are never refused.
            if (plumes.size() >= MAX_TRACKED) return;
            pl = new Plumes(mob, owner);
            plumes.put(mob.method_5667(), pl);
        }
        // Non-burst plants stop at 4. For example, 3 stacks plus 2 gives 4, or 5 if burst. ROC's
        // spread plants are non-burst, so they can never trigger a GALE tear and chain.
        pl.stacks = Math.min(burst ? MAX_PLUMES : MAX_PLUMES - 1, pl.stacks + n);
        pl.last = now;
        TalentStats st = stats(owner);
        // The tear removes the entry, so the next plant on this mob starts from zero.
        if (burst && pl.stacks >= MAX_PLUMES && has(st, GALE)) tear(mob, owner, st, 1.0);
    }

    /** TEAR: consume the mob's plumes for damage scaled by stack count. STORM, DOWN,
     *  UPDRAFT and ROC add their effects to each tear. */
    private void tear(class_1309 mob, UUID owner, TalentStats st, double scale) {
        if (!(mob.method_37908() instanceof class_3218 sl)) return;
        // The entry is removed before any damage. A repeat tear, such as a queued EYE tear, finds
        // nothing, and the stacks are spent even if the owner isn't found below.
        Plumes pl = plumes.remove(mob.method_5667());
        if (pl == null) return;
        int stacks = pl.stacks;
        class_3222 p = player(sl, owner);
        if (p == null) return;
        double m = mult(p);
        // With gust 0, mult 1 and scale 1, 5 stacks deal 6.0. At gust 1 with STORM they deal 6 ×
        // 1.2 × 1.5 = 10.8. An EYE tear on 3 stacks deals 6 × 0.8 × 3/5 = 2.88.
        float dmg = (float) (6.0 * (1 + 0.2 * gust(st)) * m * scale * stacks / MAX_PLUMES
                * (has(st, STORM) ? 1.5 : 1)); // STORM barrage-tear scaling
        class_243 c = chest(mob);
        // Effect strength ranges from 0.6 at zero stacks to 1.0 at full stacks.
        fx(sl, "plumette_tear", c, null, 0, 0.6 + 0.4 * stacks / MAX_PLUMES);
        hurt(mob, p, dmg);
        // The effect is only applied if the mob survived the tear.
        if (mob.method_5805()) mob.method_6092(new class_1293(class_1294.field_5902, 15, 1, true, false, true));
        // STORM: up to 6 neighbouring mobs take half the tear.
        if (has(st, STORM)) {
            int k = 0;
            // Splash does not check foe(), and the torn mob is skipped without counting toward the
            // 6.
            for (class_1588 o : monsters(sl, c, 3))
                if (o != mob) { hurt(o, p, dmg * 0.5f); if (++k >= 6) break; }
        }
        if (has(st, DOWN)) addDown(p, st, 1);
        if (has(st, UPDRAFT)) {
            p.method_6092(new class_1293(class_1294.field_5904, 60, 1, true, false, true));
            p.method_6092(new class_1293(class_1294.field_5906, 60, 0, true, false, true));
        }
        // ROC: the tear spreads plumes to up to 3 nearby foes.
        if (has(st, ROC)) {
            int k = 0;
            for (class_1588 o : monsters(sl, c, 6)) {
                if (o == mob || !foe(o, owner)) continue;
                class_243 to = chest(o);
                fx(sl, "plumette_roc", c, to.method_1020(c), 0, 1.0);
                // Delayed 4 ticks. The mob is re-checked by plant() when it fires.
                later(4, () -> plant(o, owner, 2, false));
                if (++k >= 3) break;
            }
        }
    }

    private void addDown(class_3222 p, TalentStats st, int n) {
        // Charge cap: 5 with ROC, otherwise 3. At the cap, extra charges are discarded, so 3 + 1
        // without ROC stays 3.
        int max = has(st, ROC) ? 5 : 3;
        down.merge(p.method_5667(), n, (a, b) -> Math.min(max, a + b));
    }

    /** Per-second: shows the owner's DOWN charges. In combat, QUILL fires darts at
     *  nearby monsters every 2 seconds; each dart hurts and plants plumes. ROC fires
     *  3 darts, BARBS plants 2 plumes per dart, and the darts land staggered. */
    @Override public void perSecond(class_3222 p, TalentStats st, CompanionEntity comp, double mult, boolean inCombat) {
        if (!(p.method_37908() instanceof class_3218 sl)) return;
        UUID id = p.method_5667();
        int d = down.getOrDefault(id, 0);
        // DOWN charges are displayed even out of combat.
        if (d > 0) fx(sl, "plumette_down", p.method_19538(), new class_243(p.method_5628(), d, 0), 0, 0.010);
        if (!inCombat) return;

        // QUILL: fires only when a monster is in range.
        if (!has(st, QUILL)) return;
        // The -1000 default lets the first quill fire at once.
        long last = quillAt.getOrDefault(id, -1000L);
        if (now - last < QUILL_EVERY) return;
        class_1309 origin = comp != null ? comp : p;
        class_243 from = chest(origin).method_1031(0, 0.3, 0);
        List<class_1588> near = monsters(sl, from, 10);
        if (near.isEmpty()) return;
        // The cooldown starts only when there was a target, so an empty check retries next second.
        quillAt.put(id, now);

        int darts = has(st, ROC) ? 3 : 1;
        int planted = has(st, BARBS) ? 2 : 1;
        // At gust 0 and mult 1 a dart deals 2.5. At gust 1 it deals 3.5.
        float dmg = (float) (2.5 * (1 + 0.4 * gust(st)) * mult);
        // The first darts monsters in the order monsters() returns them, copied so later callbacks
        // hold a fixed list.
        List<class_1588> hit = new ArrayList<>(near.subList(0, Math.min(darts, near.size())));
        for (int i = 0; i < hit.size(); i++) {
            class_1588 m = hit.get(i);
            class_243 to = chest(m);
            fx(sl, "plumette_quill", from, to.method_1020(from), 0, i == 0 ? 1.0 : 0.010);
            // Darts land at 4, 5, 6 ticks. Burst plants can reach 5 stacks and tear with GALE.
            later(4 + i, () -> { hurt(m, p, dmg); plant(m, id, planted, true); });
        }
    }

    /** DOWN: a charge cuts an incoming hit by 40%; MOLT then fires a quill back at
     *  the attacker that plants one plume. */
    @Override public void onOwnerHurt(LivingDamageEvent.Pre e, class_1309 victim, UUID owner, class_1309 attacker, TalentStats st) {
        if (!(victim instanceof class_3222 p) || attacker == null) return;
        if (!has(st, DOWN)) return;
        int d = down.getOrDefault(owner, 0);
        if (d <= 0 || !(p.method_37908() instanceof class_3218 sl)) return;
        // The charge is spent before the cut, one per hit. A 10-damage hit becomes 6.
        down.put(owner, d - 1);
        e.setNewDamage(e.getNewDamage() * 0.60f);
        fx(sl, "plumette_down_pop", chest(p), null, 0, 1);
        if (has(st, MOLT) && foe(attacker, owner)) {
            class_243 from = chest(p);
            class_243 to = chest(attacker);
            fx(sl, "plumette_quill", from, to.method_1020(from), 0, 1);
            float dmg = (float) (3.0 * (1 + 0.4 * gust(st)) * mult(p));
            // The quill plant is burst, so it can complete a tear with GALE.
            later(3, () -> { hurt(attacker, p, dmg); plant(attacker, owner, 1, true); });
        }
    }

    /** GALE: every owner hit on a foe plants one plume. */
    @Override public float onOwnerHit(LivingDamageEvent.Pre e, class_1309 victim, class_1297 src, UUID owner, TalentStats st, float amount) {
        // Plants only. The damage amount is never altered.
        if (has(st, GALE) && foe(victim, owner)) plant(victim, owner, 1, true);
        return amount;
    }

    /** DIVE: landing from 4+ blocks hurts and knocks back up to 8 nearby monsters and
     *  plants 2 plumes on each; FEATHER cancels the fall. */
    @Override public boolean onFall(LivingFallEvent e, class_1309 ent, UUID owner, TalentStats st) {
        if (!(ent instanceof class_3222 p) || !has(st, DIVE) || e.getDistance() < 4) return false;
        long cd = diveCd.getOrDefault(owner, 0L);
        // diveCd holds the absolute tick at which DIVE is usable again.
        if (now < cd || !(p.method_37908() instanceof class_3218 sl)) return false;
        List<class_1588> near = monsters(sl, p.method_19538(), 4);
        // With no monster nearby there is no cooldown and no cancel, and the fall proceeds
        // normally.
        if (near.isEmpty()) return false;
        diveCd.put(owner, now + DIVE_CD);
        // Distance is capped at 12. A 5-block fall deals 4.0 at gust 0 and mult 1, and any fall of
        // 12 or more deals 9.6.
        float dmg = (float) (Math.min(12, e.getDistance()) * 0.8 * (1 + 0.2 * gust(st)) * mult(p));
        fx(sl, "plumette_dive", p.method_19538(), null, 0, 1);
        int k = 0;
        for (class_1588 m : near) {
            hurt(m, p, dmg);
            m.method_6005(0.6, p.method_23317() - m.method_23317(), p.method_23321() - m.method_23321());
            plant(m, owner, 2, true);
            if (++k >= 8) break;
        }
        // FEATHER cancels the fall only when the dive fired. Returning true stops later kits from
        // handling the fall.
        if (has(st, FEATHER)) { e.setCanceled(true); return true; }
        return false;
    }

    /** WINGBEAT (slot 0): half a second later, knocks back up to 8 monsters around the
     *  pet, plants 2 plumes on each and gives the rider a DOWN charge. EYE (slot 1):
     *  tears up to 8 of the rider's plumed mobs within 16 blocks in a staggered
     *  0.8-scale barrage. */
    @Override public void onMountPower(CompanionEntity pet, class_3222 rider, int slot, TalentStats st) {
        if (!(rider.method_37908() instanceof class_3218 sl)) return;
        UUID owner = rider.method_5667();
        if (slot == 0 && has(st, WINGBEAT)) {
            // Fires 10 ticks later, so the pet is re-checked in case it died meanwhile.
            later(10, () -> {
                if (!pet.method_5805()) return;
                class_243 at = pet.method_19538();
                fx(sl, "plumette_wingbeat", at, null, 0, 1);
                int k = 0;
                for (class_1588 m : monsters(sl, at, 4)) {
                    m.method_6005(0.8, at.field_1352 - m.method_23317(), at.field_1350 - m.method_23321());
                    plant(m, owner, 2, true);
                    if (++k >= 8) break;
                }
                // The DOWN charge is granted even if no monster was near.
                addDown(rider, st, 1);
            });
        } else if (slot == 1 && has(st, EYE)) {
            class_243 at = rider.method_19538();
            fx(sl, "plumette_eye", at, null, 0, 1);
            List<class_1309> marked = new ArrayList<>();
            for (Plumes pl : plumes.values()) {
                if (owner.equals(pl.owner) && pl.mob.method_5805() && pl.mob.method_37908() == sl
                        && pl.mob.method_5707(at) <= 256) marked.add(pl.mob);
                if (marked.size() >= 8) break;
            }
            for (int i = 0; i < marked.size(); i++) {
                class_1309 m = marked.get(i);
                // Tears land at 6, 8, 10… ticks. A mob already torn by then has no entry, so
                // nothing happens to it.
                later(6 + i * 2, () -> tear(m, owner, st, 0.8));
            }
            sl.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_15238, class_3419.field_15248, 0.6f, 1.2f);
        }
    }
}
