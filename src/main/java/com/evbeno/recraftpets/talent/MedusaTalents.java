/*
 * Keeps venom and stone layers and statue timers for each target, and bile, Gorgon form and
 * cooldowns for each owner, all timed against the shared now counter. The hit, hurt, per-second
 * and mount hooks add layers to Bane records through track. tick pins statues in place every tick,
 * and once every 20 ticks it decays layers and deals venom damage. rupture and shatter spend
 * layers and call gainBile, which opens the Gorgon window that perSecond and onOwnerHit read.
 * forget and onAnyDeath prune the maps.
 */
package com.evbeno.recraftpets.talent;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.entity.Petrify;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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

/** Talents de la Méduse : venin, pétrification, bile et forme de Gorgone. */
public final class MedusaTalents extends PetKit {

    /**
     * Cap on venom layers per target; onOwnerHit only ruptures a target that holds exactly this
     * many.
     */
    private static final int MAX_VENOM = 5;
    /**
     * Upper bound on tracked targets; once bane holds this many, track refuses new ones and every
     * caller silently skips.
     */
    private static final int CAP = 256;
    private static final float BOSS_HP = 100.0F;

    public MedusaTalents() {
        super("medusa", "medusa_");
    }

    /** État d'une cible : couches de venin et de pierre, statue. */
    private static final class Bane {
        final class_1309 mob;
        /**
         * Not final because track hands the target to whichever player applied the latest layer,
         * and forget and tick key off this value.
         */
        UUID owner;
        int venom;
        /**
         * Tick of the last venom layer; tick clears venom once more than 120 ticks have passed
         * since it.
         */
        long venomLast;
        int stone;
        /**
         * Tick of the last stone layer, used the same way with a 100-tick limit.
         */
        long stoneLast;
        /**
         * Tick at which the statue ends; any value at or below now means no statue, and shatter
         * writes 0 to end it early.
         */
        long statueUntil;

        Bane(class_1309 mob, UUID owner) {
            this.mob = mob;
            this.owner = owner;
        }
    }

    /**
     * Keyed by the target's UUID, not the owner's; the other maps below are keyed by owner.
     */
    private final Map<UUID, Bane> bane = new HashMap<>();
    private final Map<UUID, Long> snakeAt = new HashMap<>();
    private final Map<UUID, Long> bloodCd = new HashMap<>();
    private final Map<UUID, Integer> bile = new HashMap<>();
    private final Map<UUID, Long> gorgonEnd = new HashMap<>();
    private final Map<UUID, Long> gorgonCd = new HashMap<>();
    /**
     * Counters bumped on each mount cast so that delayed tasks from an earlier cast can see they
     * are stale and stop.
     */
    private final Map<UUID, Integer> gazeToken = new HashMap<>();
    private final Map<UUID, Integer> whipToken = new HashMap<>();

    @Override
    public void forget(UUID owner) {
        snakeAt.remove(owner);
        bile.remove(owner);
        gorgonEnd.remove(owner);
        gazeToken.remove(owner);
        whipToken.remove(owner);
        // les cooldowns encore en cours sont conservés
        if (bloodCd.getOrDefault(owner, 0L) <= now) bloodCd.remove(owner);
        if (gorgonCd.getOrDefault(owner, 0L) <= now) gorgonCd.remove(owner);
        // Drops every target last poisoned by this owner, so tick no longer deals damage on their
        // behalf.
        bane.values().removeIf(b -> b.owner.equals(owner));
    }

    @Override
    public void onAnyDeath(class_1309 dead) {
        bane.remove(dead.method_5667());
    }

    /**
     * Accepts null so callers can pass the raw bane.get result.
     */
    private boolean statue(Bane b) { return b != null && b.statueUntil > now; }

    private boolean gorgon(UUID owner) {
        return gorgonEnd.getOrDefault(owner, 0L) > now;
    }

    private static int layersNeeded(TalentStats st) {
        return has(st, "medusa_basilic") ? 2 : 3;
    }

    private static int statueTicks(TalentStats st) {
        // Basilic allonge la statue : 3 s → 5 s.
        return has(st, "medusa_basilic") ? 100 : 60;
    }

    private static int bileNeeded(TalentStats st) {
        // Éveil : 4 charges au lieu de 6.
        return has(st, "medusa_eveil") ? 4 : 6;
    }

    /** Cible à plus de 100 PV max : traitée comme un boss. */
    private static boolean boss(class_1309 m) { return m.method_6063() > BOSS_HP; }

    // --- tick : venin (dégâts), fins de pétrification, statues immobiles -------------

    @Override
    public void tick() {
        if (bane.isEmpty()) return;
        // Statue pinning below runs every tick, while decay, effects and damage run only when now
        // is a multiple of 20.
        boolean second = now % 20L == 0L;
        for (Iterator<Bane> it = bane.values().iterator(); it.hasNext(); ) {
            Bane b = it.next();
            class_1309 m = b.mob;
            // Removal goes through the iterator, so entries can be dropped during the loop without
            // a ConcurrentModificationException.
            if (!m.method_5805() || !(m.method_37908() instanceof class_3218 sl)) { it.remove(); continue; }
            boolean stat = statue(b);
            if (stat && !boss(m)) {
                // statue : on coupe l'élan horizontal et les montées
                class_243 v = m.method_18798();
                // Keeps only a downward vertical speed. A y of 0.4 becomes 0 and a y of -0.3
                // stays, so the statue can fall but cannot rise or slide.
                m.method_18800(0, Math.min(0, v.field_1351), 0);
                m.field_6037 = true;
            }
            if (!second) continue;
            if (b.venom > 0 && now - b.venomLast > 120) b.venom = 0; // venin se dissipe en 6 s
            // Stone layers never decay while the target is a statue.
            if (b.stone > 0 && !stat && now - b.stoneLast > 100) b.stone = 0; // pierre se délite (5 s)
            // An entry with no layers left is dropped, but a live statue is kept until its timer
            // runs out.
            if (b.venom <= 0 && b.stone <= 0 && !stat) { it.remove(); continue; }
            if (stat) fx(sl, "medusa_statue", m.method_19538(),
                    new class_243(m.method_5628(), 0, 0), 0, 0.01);
            if (b.venom <= 0) continue;
            class_3222 p = player(sl, b.owner);
            // With the owner offline, no damage is dealt, but decay still runs.
            if (p == null) continue;
            TalentStats st = stats(b.owner);
            // Nécrose : venin doublé sur une statue.
            double k = stat && has(st, "medusa_necrose") ? 2.0 : 1.0;
            // Damage is 0.5 per layer. For example, 5 layers at mult 1.0 on a statue with Nécrose
            // deal 0.5 × 5 × 1 × 2 = 5 every 20 ticks.
            hurt(m, p, (float) (0.5 * b.venom * mult(p) * k));
            fx(sl, "medusa_venom", m.method_19538(),
                    new class_243(m.method_5628(), b.venom, m.method_17682()), 0, 0.01);
        }
    }

    // --- venin : applicateur et rupture ---------------------------------------------

    private Bane track(class_1309 m, class_3222 p) {
        Bane b = bane.get(m.method_5667());
        if (b == null) {
            // Callers receive null here and skip adding layers.
            if (bane.size() >= CAP) return null; // plafond atteint : pas de nouvelle cible
            b = new Bane(m, p.method_5667());
            bane.put(m.method_5667(), b);
        }
        // This runs for existing entries too, so forget and tick follow the latest poisoner.
        b.owner = p.method_5667(); // la cible appartient au dernier empoisonneur
        return b;
    }

    private void venom(class_3218 sl, class_1309 m, class_3222 p, int n, boolean loud) {
        // Only class_1588 targets carry venom; a null player or n of zero or less does nothing.
        if (p == null || n <= 0 || !m.method_5805() || !(m instanceof class_1588))
            return;
        if (!has(p.method_5667(), "medusa_venin")) return; // les couches sont un talent Venin
        Bane b = track(m, p);
        if (b == null) return;
        // For example, 4 layers plus 2 clamps to 5.
        b.venom = Math.min(MAX_VENOM, b.venom + n);
        // Refreshing this timestamp restarts the 120-tick decay window for all layers.
        b.venomLast = now;
        // loud picks 1.0 instead of 0.01 for the final effect argument; direct hits and serpents
        // pass true, splashes pass false.
        fx(sl, "medusa_venom", m.method_19538(),
                new class_243(m.method_5628(), b.venom, m.method_17682()), 0, loud ? 1.0 : 0.01);
    }

    /** Rupture : consomme le venin, blesse la cible et propage le venin aux voisins. */
    private void rupture(class_3218 sl, Bane b, class_3222 p, TalentStats st) {
        class_1309 m = b.mob;
        b.venom = 0; // la rupture consomme la stack
        class_243 at = chest(m);
        fx(sl, "medusa_rupture", at, null, 0, 1.0);
        // Flat 4 × mult to the ruptured target, separate from the venom spread below.
        hurt(m, p, (float) (4.0 * mult(p)));
        // effet de 3 s sur la cible
        m.method_6092(new class_1293(class_1294.field_5899, 60, 0, true, false, true));
        // Each other target within 3.0 gains 2 layers, subject to the same checks in venom.
        for (class_1588 o : monsters(sl, at, 3.0)) if (o != m) venom(sl, o, p, 2, false);
        // Foudre : arc vers jusqu'à 3 voisins.
        if (has(st, "medusa_foudre")) {
            // Arcs go to at most 3 targets other than the ruptured one, in the order monsters
            // returns them within 6.0.
            int n = 0;
            float dmg = (float) (3.0 * mult(p));
            for (class_1588 o : monsters(sl, at, 6.0)) {
                if (o == m) continue;
                fx(sl, "medusa_lash", at, chest(o).method_1020(at), 0, 1.0);
                hurt(o, p, dmg);
                venom(sl, o, p, 1, false);
                if (++n >= 3) break;
            }
        }
        // Each rupture is one bile charge toward Gorgon form.
        gainBile(sl, p, st);
    }

    // --- pétrification ---------------------------------------------------------------

    private void stone(class_3218 sl, class_1309 m, class_3222 p, TalentStats st) {
        if (p == null || !m.method_5805() || !(m instanceof class_1588)) return;
        Bane b = track(m, p);
        // A statue takes no new stone layers until it ends.
        if (b == null || statue(b)) return;
        b.stone++;
        b.stoneLast = now;
        // With 3 layers needed, the first two calls only show progress and the third petrifies;
        // Basilic lowers this to two.
        if (b.stone < layersNeeded(st)) {
            fx(sl, "medusa_stone", m.method_19538(),
                    new class_243(m.method_5628(), b.stone, m.method_17682()), 0, 1.0);
            return;
        }
        petrify(sl, b, st);
    }

    private void petrify(class_3218 sl, Bane b, TalentStats st) {
        class_1309 m = b.mob;
        int ticks = statueTicks(st);
        // Stone resets so layers gained after the statue start again from zero.
        b.stone = 0;
        b.statueUntil = now + ticks;
        // ralentissement fort, plus léger sur un boss
        m.method_6092(new class_1293(class_1294.field_5909, ticks,
                boss(m) ? 2 : 6, true, false, true));
        m.method_6092(new class_1293(class_1294.field_5911, ticks, 2, true, false, true));
        // Scale is height / 1.8 clamped to [0.7, 1.8]; a height of 0.9 gives 0.5, raised to 0.7,
        // and 3.6 gives 2.0, capped at 1.8.
        fx(sl, "medusa_petrify", m.method_19538(), new class_243(m.method_5628(), ticks, 0), 0,
                Math.max(0.7, Math.min(1.8, m.method_17682() / 1.8)));
        if (!boss(m)) Petrify.apply(sl, m, ticks, false); // un boss ne se fige jamais
    }

    /** Brisure : dégâts de zone autour de la statue et éclaboussure de venin. */
    private void shatter(class_3218 sl, Bane b, class_3222 p, TalentStats st) {
        class_1309 m = b.mob;
        b.statueUntil = 0; // la statue prend fin
        Petrify.release(sl, m, false);
        // Half the target's venom plus one, rounded down. For example, 5 layers give 3 and 0
        // layers give 1.
        int splash = b.venom / 2 + 1;
        boolean g = gorgon(p.method_5667());
        double r = g ? 4.5 : 3.0;
        // In Gorgon form, radius grows from 3.0 to 4.5 and damage is multiplied by 1.5, so mult
        // 1.0 gives 7.5.
        float dmg = (float) (5.0 * mult(p) * (g ? 1.5 : 1.0));
        class_243 at = chest(m);
        fx(sl, "medusa_shatter", at, null, 0, g ? 1.35 : 1.0); // une déflagration par brisure
        // The statue itself is damaged too, but only the others are splashed with venom.
        for (class_1588 o : monsters(sl, at, r)) {
            hurt(o, p, dmg);
            if (o != m) venom(sl, o, p, splash, false);
        }
        gainBile(sl, p, st);
    }

    // --- bile · Gorgone ---------------------------------------------------------------

    private void gainBile(class_3218 sl, class_3222 p, TalentStats st) {
        UUID o = p.method_5667();
        // No bile builds while Gorgon is active or without the Gorgone talent.
        if (!has(st, "medusa_gorgone") || gorgon(o)) return;
        int need = bileNeeded(st);
        // The count clamps at need. A full gauge waits out a running cooldown, and the next charge
        // after it ends triggers the form.
        int n = Math.min(need, bile.getOrDefault(o, 0) + 1);
        bile.put(o, n);
        if (n >= need && now >= gorgonCd.getOrDefault(o, 0L)) {
            bile.put(o, 0);
            int len = has(st, "medusa_eveil") ? 360 : 240;
            gorgonEnd.put(o, now + len);
            // The cooldown counts from the end of the form. For example, with len 240 the form can
            // return 1440 ticks after it started.
            gorgonCd.put(o, now + len + 1200);
            p.method_6092(new class_1293(class_1294.field_5907, len, 0, true, false, true));
            fx(sl, "medusa_gorgon_start", p.method_19538(), new class_243(p.method_5628(), 0, 0), 0, 1.0);
            sl.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(),
                    class_3417.field_15193,
                    class_3419.field_15248, 1.0F, 0.6F);
        } else {
            fx(sl, "medusa_bile", p.method_19538(), new class_243(p.method_5628(), n, need), 0, 1.0);
        }
    }

    // --- par seconde : serpents et regard de Gorgone ---------------------------------

    @Override
    public void perSecond(class_3222 p, TalentStats st, CompanionEntity comp,
                          double mult, boolean inCombat) {
        UUID o = p.method_5667();
        class_3218 sl = p.method_51469();
        // Serpents fly from the companion when one is given, otherwise from the player.
        class_1309 origin = comp != null ? comp : p;
        // Serpents : toutes les 2,5 s en combat, depuis le familier s'il existe.
        if (has(st, "medusa_serpents") && inCombat
                && now - snakeAt.getOrDefault(o, -100L) >= 50) {
            List<class_1588> prey = monsters(sl, origin.method_19538(), 8.0);
            if (!prey.isEmpty()) {
                // The timer only restarts when there is prey, so an empty sweep does not delay the
                // next one.
                snakeAt.put(o, now);
                // Takes the first n entries of the list, one normally and three with Hydre, never
                // more than the prey found.
                int n = Math.min(has(st, "medusa_hydre") ? 3 : 1, prey.size());
                class_243 from = chest(origin).method_1031(0, 0.5, 0);
                for (int i = 0; i < n; i++) serpent(sl, from, prey.get(i), p, (float) (2.0 * mult));
            }
        }
        // Gorgone : pétrifie ce qui se trouve dans le cône du regard.
        if (gorgon(o)) {
            class_243 look = p.method_5720();
            fx(sl, "medusa_gorgon", p.method_19538(), new class_243(p.method_5628(), 0, 0), 0, 1.0);
            class_243 eye = p.method_33571();
            for (class_1588 m : monsters(sl, p.method_19538(), 10.0)) {
                class_243 d = chest(m).method_1020(eye);
                // Skips targets at the eye, since a zero vector cannot be normalised, and targets
                // whose normalised direction has a dot product below 0.8 with look.
                if (d.method_1027() < 1e-4 || d.method_1029().method_1026(look) < 0.8) continue;
                stone(sl, m, p, st);
            }
        } else if (gorgonEnd.containsKey(o)) {
            gorgonEnd.remove(o);
        }
    }

    /** Serpent : frappe et empoisonne après un délai qui dépend de la distance. */
    private void serpent(class_3218 sl, class_243 from, class_1309 m, class_3222 p, float dmg) {
        class_243 d = chest(m).method_1020(from);
        fx(sl, "medusa_viper", from, d, 0, 1.0);
        // The delay is 2 ticks plus one per 1.6 blocks, clamped to 2..8. For example, 8 blocks
        // give 7 and 12 blocks give 9, capped at 8.
        int delay = Math.max(2, Math.min(8, 2 + (int) (d.method_1033() / 1.6)));
        later(delay, () -> {
            // Either side may have died during the delay, so both are checked again before the
            // hit.
            if (!m.method_5805() || !p.method_5805()) return;
            hurt(m, p, dmg);
            venom(sl, m, p, 2, true);
        });
    }

    // --- attaque : couches par coup, statue brisée, rupture ---------------------------

    @Override
    public float onOwnerHit(LivingDamageEvent.Pre e, class_1309 victim,
                            class_1297 src, UUID owner, TalentStats st, float amount) {
        if (!(victim.method_37908() instanceof class_3218 sl) || !(victim instanceof class_1588)) return amount;
        class_3222 p = player(sl, owner);
        if (p == null) return amount;
        Bane b = bane.get(victim.method_5667());
        // statue accepts the null from bane.get for untracked targets.
        if (statue(b)) {
            // With Bris the hit shatters the statue and keeps normal damage; without it the statue
            // takes the bonus instead.
            if (has(st, "medusa_bris")) shatter(sl, b, p, st);
            else return amount * 1.25F; // statue : +25 % de dégâts
            return amount;
        }
        // A full stack bursts instead of adding a layer on this hit, and needs the Rupture talent.
        if (b != null && b.venom >= MAX_VENOM && has(st, "medusa_rupture")) {
            rupture(sl, b, p, st);
            return amount;
        }
        // Gorgon form doubles the layers per hit, from 1 to 2.
        venom(sl, victim, p, gorgon(owner) ? 2 : 1, true);
        return amount;
    }

    // --- défense -----------------------------------------------------------------------

    @Override
    public void onOwnerHurt(LivingDamageEvent.Pre e, class_1309 victim, UUID owner,
                            class_1309 attacker, TalentStats st) {
        if (!(victim.method_37908() instanceof class_3218 sl)) return;
        class_3222 p = player(sl, owner);
        // Only reacts when the player itself is hurt, not the companion.
        if (p == null || victim != p) return;
        // Écailles : réduit les coups d'un attaquant déjà touché par la pierre, puis le pierre et l'empoisonne.
        if (has(st, "medusa_ecailles") && attacker instanceof class_1588 am
                && e.getNewDamage() > 0) {
            Bane b = bane.get(am.method_5667());
            // The check reads the state before stone adds a layer below, so the first hit from a
            // fresh attacker is not reduced.
            if (b != null && (b.stone > 0 || statue(b))) e.setNewDamage(e.getNewDamage() * 0.8F);
            fx(sl, "medusa_scales", chest(p),
                    chest(am).method_1020(chest(p)), 0, 1.0);
            stone(sl, am, p, st);
            venom(sl, am, p, 1, false);
        }
        // Sang : sous 30 % de vie, dégâts divisés par deux et pétrification autour.
        if (has(st, "medusa_sang") && now >= bloodCd.getOrDefault(owner, 0L)
                && p.method_6032() - e.getNewDamage() < p.method_6063() * 0.3F) {
            bloodCd.put(owner, now + 1800); // une fois / 90 s
            e.setNewDamage(e.getNewDamage() * 0.5F);
            p.method_6092(new class_1293(class_1294.field_5898, 200, 1, true, false, true));
            fx(sl, "medusa_blood", p.method_19538(), new class_243(p.method_5628(), 0, 0), 0, 1.0);
            for (class_1588 m : monsters(sl, p.method_19538(), 6.0)) {
                // Petrifies directly, with no layers needed, and skips targets that are already
                // statues or untracked once the cap is reached.
                Bane b = track(m, p);
                if (b != null && !statue(b)) petrify(sl, b, st);
            }
        }
    }

    // --- montures : regard (statue) et fouet -------------------------------------------

    @Override
    public void onMountPower(CompanionEntity pet, class_3222 rider, int slot, TalentStats st) {
        class_3218 sl = rider.method_51469();
        UUID o = rider.method_5667();
        if (slot == 0 && has(st, "medusa_statue")) {
            // Regard : pendant le canalisage, pierre les cibles le long de la ligne de vue.
            int tok = gazeToken.merge(o, 1, Integer::sum);
            for (int i = 0; i < 30; i++) {
                // Thirty pulses, 10 ticks apart, starting at tick 14, so the last runs at tick
                // 304.
                later(14 + i * 10, () -> {
                    // A negative channelKindClient ends the pulses early, as does the companion's
                    // death.
                    if (gazeToken.getOrDefault(o, -1) != tok || !pet.method_5805()
                            || pet.channelKindClient() < 0) return;
                    class_243 a = pet.method_33571();
                    // The line of sight runs 14 blocks from the companion's eye along the rider's
                    // look direction.
                    class_243 b = a.method_1019(rider.method_5720().method_1021(14.0));
                    // Searches from the segment's midpoint with radius 9, which covers its 7-block
                    // half length plus margin.
                    for (class_1588 m : monsters(sl, a.method_1019(b).method_1021(0.5), 9.0)) {
                        // The hit width is 1.4 plus half of the target's method_17681.
                        if (segmentDist(chest(m), a, b) <= 1.4 + m.method_17681() * 0.5)
                            stone(sl, m, rider, st);
                    }
                });
            }
        } else if (slot == 1 && has(st, "medusa_fouet")) {
            // Fouet : 5 vagues de venin autour du familier.
            int tok = whipToken.merge(o, 1, Integer::sum);
            for (int k = 1; k <= 5; k++) {
                // Five waves, at ticks 12, 24, 36, 48 and 60.
                later(12 * k, () -> {
                    if (whipToken.getOrDefault(o, -1) != tok || !pet.method_5805()) return;
                    int n = 0;
                    for (class_1588 m : monsters(sl, pet.method_19538(), 9.0)) {
                        venom(sl, m, rider, 2, false);
                        // At most 6 targets per wave, in list order.
                        if (++n >= 6) break;
                    }
                });
            }
        }
    }

    /** Distance d'un point au segment [a, b]. */
    private static double segmentDist(class_243 c, class_243 a, class_243 b) {
        class_243 ab = b.method_1020(a);
        double l2 = ab.method_1027();
        // Projects c onto ab and clamps t to [0, 1]; a segment of near-zero length uses a. For
        // example, with a at the origin, b at (10,0,0) and c at (12,3,0), t = 1.2 clamps to 1 and
        // the distance is √13 ≈ 3.61.
        double t = l2 < 1e-6 ? 0 : Math.max(0, Math.min(1, c.method_1020(a).method_1026(ab) / l2));
        return c.method_1022(a.method_1019(ab.method_1021(t)));
    }
}
