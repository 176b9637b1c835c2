package com.evbeno.recraftpets.talent;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;
import com.evbeno.recraftpets.platform.event.LivingDeathEvent;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * VESPER — la lame crépusculaire. Tout passe par un STACK SOMBRE unique posé
 * sur chaque ennemi (addShade) ; au seuil (5, ou 3 sous Éternité) ça déclenche
 * un Nightfall.
 *
 *  dusk       Crépuscule     : chaque coup pose un stack ; Nightfall au seuil
 *  nyctalope  Nyctalope      : vision nocturne dans le noir ou sous Éternité
 *  step       Pas de l'Ombre : frappé, le joueur passe derrière l'attaquant
 *  veil       Voile funèbre  : sous 40 % PV, les mobs proches lâchent le joueur
 *  blackmoon  Nuit Sans Lune : 1 Nightfall sur 4 appelle une lune noire
 *  long_night Nuit Tombale   : lune noire 1 sur 3, Éternité plus longue
 *  eternal    Éternité       : 3 Nightfall en 10 s → Nuit Éternelle
 *  feast      Festin d'Âmes  : chaque Nightfall soigne le joueur
 *  heart      Cœur Battant   : actif de monture ; pulsations d'ombres et râle
 *             AoE à chaque Nightfall
 *  shade      Ombre          : en combat, la monture lance des ombres
 *  twin_shade Double Ombre   : +1 ombre par salve
 *  ambush     Embuscade      : actif de monture ; 3 stacks aux ennemis proches,
 *             prochain coup ×1,5
 */
public final class VesperTalents extends PetKit {
    private static final int MAX_TRACKED = 256;
    private static final int SHADE_LIFE = 120; // 6 s avant évaporation
    private static final double SHADE_AMP = 0.05; // +5 %/ombre

    private static final class Shade {
        final class_1309 mob;
        UUID owner;
        int n;
        long expires;
        /**
         * -100 lets the first throttled gain through.
         */
        long lastGain = -100; // gains limités : au plus un toutes les 0,5 s
        long cd;
        Shade(class_1309 mob, UUID owner) { this.mob = mob; this.owner = owner; }
    }

    private final Map<UUID, Shade> shades = new HashMap<>();

    private final Map<UUID, Long> shadeAt = new HashMap<>();
    private final Map<UUID, Long> stepCd = new HashMap<>();
    private final Map<UUID, Long> veilCd = new HashMap<>();
    private final Map<UUID, Long> ambushUntil = new HashMap<>();
    private final Map<UUID, Long> heartUntil = new HashMap<>();
    private final Map<UUID, Long> eternalUntil = new HashMap<>();
    private final Map<UUID, Long> eternalCd = new HashMap<>();
    private final Map<UUID, Integer> falls = new HashMap<>();
    private final Map<UUID, Deque<Long>> recentFalls = new HashMap<>();
    private final Set<UUID> seeing = new HashSet<>();

    public VesperTalents() { super("vesper", "vesper_"); }

    @Override public void forget(UUID owner) {
        shadeAt.remove(owner); stepCd.remove(owner); veilCd.remove(owner);
        ambushUntil.remove(owner); heartUntil.remove(owner); eternalUntil.remove(owner);
        eternalCd.remove(owner); falls.remove(owner); recentFalls.remove(owner);
        seeing.remove(owner);
        shades.values().removeIf(c -> owner.equals(c.owner));
    }

    /** Tout mob qui meurt libère ses ombres. */
    @Override public void onAnyDeath(class_1309 dead) { shades.remove(dead.method_5667()); }

    private boolean eternal(UUID owner) {
        return eternalUntil.getOrDefault(owner, 0L) > now;
    }

    private boolean heart(UUID owner) {
        return heartUntil.getOrDefault(owner, 0L) > now;
    }

    /** Seuil du Nightfall : 5 normalement, 3 sous Éternité. */
    private int threshold(UUID owner) {
        return eternal(owner) ? 3 : 5;
    }

    /** Multiplicateur de dégâts sombres : +15 % par point de dusk_power. */
    private static double dm(class_3222 p, TalentStats st) {
        return mult(p) * (1.0 + 0.15 * power(st, "dusk_power"));
    }

    /** Cible hostile vivante (souillure, ombres, lune noire, …). */
    private static boolean foe(class_1297 e) {
        return e instanceof class_1588 && e.method_5805();
    }

    /** Crible permissif pour le pas de l'Ombre : tout vivant qui n'est ni un
     *  joueur ni un compagnon. */
    private static boolean foeOrAggressor(class_1309 e) {
        return e.method_5805() && !(e instanceof class_1657) && !(e instanceof CompanionEntity);
    }

    /** The core meter: +n shades; Nightfall at threshold — unless the mob's Nightfall cooldown holds it. */
    private void addShade(class_3218 sl, class_1309 m, UUID owner, TalentStats st, int n, boolean throttle) {
        if (!foe(m) || n <= 0) return;
        Shade c = shades.get(m.method_5667());
        if (c == null) {
            // Once 256 mobs carry shades, untracked mobs gain no stacks until entries are freed by
            // death, forget or tick expiry.
            if (shades.size() >= MAX_TRACKED) return;
            c = new Shade(m, owner);
            shades.put(m.method_5667(), c);
        }
        // Only Dusk hits pass throttle=true. Within 10 ticks of the last gain they add nothing,
        // but the entry created above stays tracked.
        if (throttle && now - c.lastGain < 10) return; // déclencheurs de rafale seulement
        int max = threshold(owner);
        // Ownership moves to whoever added the latest stacks, so a Nightfall heals and credits
        // that owner.
        c.owner = owner;
        c.lastGain = now;
        c.expires = now + SHADE_LIFE;
        // Stacks are capped at the threshold. If the mob's Nightfall cooldown still holds, it sits
        // full, and a later gain after the cooldown fires it.
        c.n = Math.min(max, c.n + n);
        if (c.n >= max && has(st, "vesper_dusk") && now >= c.cd) nightfall(sl, c, st);
        else fx(sl, "vesper_mark", chest(m), new class_243(m.method_5628(), c.n, c.n >= max ? 1 : 0), 0, 1.0);
    }

    /** Nightfall : frappe la cible, puis les échos (Cœur, Lune Noire, Éternité). */
    private void nightfall(class_3218 sl, Shade c, TalentStats st) {
        class_1309 m = c.mob;
        UUID owner = c.owner;
        // Stacks and the 3 s cooldown are spent before the player lookup, so an offline owner
        // still consumes them.
        c.n = 0;
        c.cd = now + 60;
        class_3222 p = player(sl, owner);
        if (p == null) return;
        double d = dm(p, st);
        fx(sl, "vesper_nightfall", chest(m), new class_243(m.method_5628(), 0, 0), 0, Math.max(0.8, m.method_17681() * 1.2));
        // With mult 1 and dusk_power 2, d is 1.3, so the delayed strike deals 6.5.
        later(6, () -> {
            if (!m.method_5805()) return;
            hurt(m, p, (float) (5 * d));
            m.method_6092(new class_1293(class_1294.field_5919, 60, 0, false, true));
            if (has(st, "vesper_feast")) p.method_6025(1.5f);
        });
        if (heart(owner)) {
            final class_243 at = m.method_19538();
            later(8, () -> {
                int hit = 0;
                for (class_1588 o : monsters(sl, at, 3)) {
                    if (o == m) continue;
                    // Caps the death-rattle at 5 mobs besides the target. Its 2 stacks can chain
                    // further Nightfalls, bounded by each mob's cooldown.
                    if (hit++ >= 5) break;
                    hurt(o, p, (float) (2.5 * d)); // râle AoE
                    addShade(sl, o, owner, st, 2, false);
                }
            });
        }
        if (has(st, "vesper_blackmoon")) {
            int every = has(st, "vesper_long_night") ? 3 : 4; // Nuit Tombale : 1 sur 3
            // The counter is per owner across all mobs. With every=4, falls 1 to 3 store 1 to 3,
            // and the 4th calls the moon and resets to 0.
            int k = falls.getOrDefault(owner, 0) + 1;
            if (k >= every) { k = 0; blackMoon(sl, p, m, d); }
            falls.put(owner, k);
        }
        // Éternité : 3 Nightfall en 10 s, hors recharge → Nuit Éternelle.
        if (has(st, "vesper_eternal") && !eternal(owner)) {
            // The queue is only fed outside Éternité. It holds at most 3 timestamps no older than
            // 200 ticks. It is not cleared while the Éternité cooldown holds, so a third fall
            // after the cooldown can fire at once.
            Deque<Long> q = recentFalls.computeIfAbsent(owner, k -> new ArrayDeque<>());
            q.addLast(now);
            while (q.size() > 3) q.removeFirst();          // garde les 3 plus récents
            while (!q.isEmpty() && now - q.peekFirst() > 200) q.removeFirst(); // hors fenêtre 10 s
            if (q.size() >= 3 && now >= eternalCd.getOrDefault(owner, 0L)) {
                q.clear();
                awaken(sl, p, st);
            }
        }
    }

    /** Nuit Sans Lune : une lune noire tombe sur la cible après 1 s. */
    private void blackMoon(class_3218 sl, class_3222 p, class_1309 m, double d) {
        class_243 spot = m.method_19538();
        fx(sl, "vesper_blackmoon", spot, null, 0, 1.0);
        later(20, () -> {
            // The moon follows the target if it moved under 4 blocks (squared distance 16);
            // otherwise it lands on the marked spot.
            class_243 at = m.method_5805() && m.method_5707(spot) < 16 ? m.method_19538() : spot;
            if (m.method_5805() && m.method_5707(at) < 4) {
                hurt(m, p, (float) (10 * d));
                m.method_6092(new class_1293(class_1294.field_5909, 60, 1, false, true));
            }
            int hit = 0;
            for (class_1588 o : monsters(sl, at, 3)) {
                if (o == m) continue;
                // Up to 6 monsters besides the target are hit.
                if (hit++ >= 6) break;
                hurt(o, p, (float) (5 * d));
                o.method_6092(new class_1293(class_1294.field_5909, 60, 1, false, true));
            }
        });
    }

    /** Éternité s'allume : 10 s (15 s avec Nuit Tombale), puis 60 s de
     *  recharge ; le pas de l'Ombre est réarmé. */
    private void awaken(class_3218 sl, class_3222 p, TalentStats st) {
        UUID id = p.method_5667();
        int dur = has(st, "vesper_long_night") ? 300 : 200; // Nuit Tombale : +5 s
        eternalUntil.put(id, now + dur);
        // The cooldown runs from the end of the night: 200 + 1200 ticks after awakening, or 300 +
        // 1200 with Nuit Tombale.
        eternalCd.put(id, now + dur + 1200);
        stepCd.remove(id);
        fx(sl, "vesper_eternal", p.method_19538(), new class_243(p.method_5628(), dur, 0), 0, 1.0);
    }

    @Override public void tick() {
        // This runs once a second, so stacks can outlive their expiry by up to 19 ticks.
        if (now % 20 != 0 || shades.isEmpty()) return;
        Iterator<Shade> it = shades.values().iterator();
        while (it.hasNext()) {
            Shade c = it.next();
            // An expired entry is kept while its Nightfall cooldown holds, so the cooldown
            // survives the expiry. Only its stacks are reset.
            if (!c.mob.method_5805() || c.mob.method_31481() || now > c.expires && now >= c.cd) { it.remove(); continue; }
            if (now > c.expires) c.n = 0; // expired but still on Nightfall cooldown: stacks reset
            if (c.n > 0 && c.mob.method_37908() instanceof class_3218 sl)
                fx(sl, "vesper_mark", chest(c.mob), new class_243(c.mob.method_5628(), c.n, 0), 0, 0.01);
        }
    }

    @Override public void perSecond(class_3222 p, TalentStats st, CompanionEntity comp, double mult, boolean inCombat) {
        if (!(p.method_37908() instanceof class_3218 sl)) return;
        UUID id = p.method_5667();
        boolean night = eternal(id);
        // Nuit Éternelle expirée : on nettoie.
        if (!night && eternalUntil.containsKey(id)) eternalUntil.remove(id);
        // Nyctalope : vision nocturne dans le noir, ou partout sous Éternité.
        if (has(st, "vesper_nyctalope")) {
            // Block light level below 8 at the player's position counts as dark.
            boolean dark = sl.method_22339(p.method_24515()) < 8;
            if (!dark && !night) seeing.remove(id);
            else {
                class_1293 nv = p.method_6112(class_1294.field_5925);
                // This runs about once a second. Refreshing below 220 to 320 keeps the remaining
                // duration near or above 200 ticks.
                if (nv == null || nv.method_5584() < 220)
                    p.method_6092(new class_1293(class_1294.field_5925, 320, 0, true, false, true));
                // The set makes the effect play once per entry into darkness or night. It is
                // rearmed when the player leaves both.
                if (seeing.add(id)) fx(sl, "vesper_nyctalope", p.method_19538(), new class_243(p.method_5628(), 0, 0), 0, 1.0);
            }
        }
        // Ombre : en combat, la monture lance des ombres sur les ennemis proches
        // (toutes les 3 s, 1 s sous Éternité).
        if (has(st, "vesper_shade") && inCombat && comp != null) {
            int every = night ? 20 : 60;
            // The 2-tick slack absorbs drift in the once-a-second call. The timer is only set when
            // a target exists, so an empty volley costs nothing.
            if (now - shadeAt.getOrDefault(id, -1000L) >= every - 2) {
                // One shade, plus one with Double Ombre, plus one under Éternité, limited by the
                // number of nearby monsters.
                int n = 1 + (has(st, "vesper_twin_shade") ? 1 : 0) + (night ? 1 : 0);
                List<class_1588> near = monsters(sl, comp.method_19538(), 10);
                if (!near.isEmpty()) {
                    shadeAt.put(id, now);
                    double d = dm(p, st);
                    class_243 from = chest(comp);
                    for (int i = 0; i < Math.min(n, near.size()); i++) {
                        final class_1588 m = near.get(i);
                        fx(sl, "vesper_shade", from, chest(m), 0, 1.0);
                        later(4, () -> {
                            if (!m.method_5805()) return;
                            hurt(m, p, (float) (2.5 * d));
                            addShade(sl, m, id, st, 1, false);
                        });
                    }
                }
            }
        }
        // Cœur Battant : pulsation d'ombres sur les ennemis autour du joueur.
        if (heart(id)) {
            int hit = 0;
            for (class_1588 m : monsters(sl, p.method_19538(), 10)) {
                // At most 8 monsters are pulsed per second.
                if (hit++ >= 8) break;
                addShade(sl, m, id, st, 1, false);
            }
            fx(sl, "vesper_heart_pulse", p.method_19538(), null, 0, 1.0);
        }
        // Aura de la Nuit Éternelle.
        if (night)
            fx(sl, "vesper_eternal_aura", p.method_19538(), new class_243(p.method_5628(), 0, 0), 0, 1.0);
    }

    @Override public void onOwnerHurt(LivingDamageEvent.Pre e, class_1309 victim, UUID owner,
            class_1309 attacker, TalentStats st) {
        // Only the owning player counts, and only on a hit that still deals damage.
        if (!(victim instanceof class_3222 p) || !p.method_5667().equals(owner)
            || !(p.method_37908() instanceof class_3218 sl) || e.getNewDamage() <= 0) return;
        // Pas de l'Ombre : le joueur passe derrière son attaquant.
        if (has(st, "vesper_step") && attacker != null && foeOrAggressor(attacker)
            && e.getSource().method_5526() == attacker && !p.method_5765() && !p.method_6128()
            && now >= stepCd.getOrDefault(owner, 0L)) {
            class_243 dest = behind(sl, p, attacker);
            if (dest != null) {
                // Floor of 120 ticks. shadow_power 2 gives 160 ticks; the floor is reached at 4.
                int cd = (int) Math.max(120, 200 - 20 * power(st, "shadow_power"));
                stepCd.put(owner, now + cd);
                // The halving and the cooldown apply now, even if the delayed teleport below is
                // aborted.
                e.setNewDamage(e.getNewDamage() * 0.5f); // -50 % dégâts
                class_243 from = p.method_19538();
                double d = dm(p, st);
                later(1, () -> {
                    if (!p.method_5805() || !attacker.method_5805() || p.method_37908() != sl) return;
                    var look = attacker.method_19538().method_1020(dest);
                    // Yaw from atan2(-x, z) turns the player toward the attacker after arriving.
                    float yaw = (float) Math.toDegrees(Math.atan2(-look.field_1352, look.field_1350));
                    p.field_13987.method_14363(dest.field_1352, dest.field_1351, dest.field_1350, yaw, p.method_36455());
                    fx(sl, "vesper_step", dest, dest.method_1020(from), 0, 1.0);
                });
                later(3, () -> { // lame sur l'arrivée
                    if (!attacker.method_5805()) return;
                    hurt(attacker, p, (float) (3 * d));
                    addShade(sl, attacker, owner, st, 2, false);
                });
            }
        }
        // Voile funèbre: only when the hit would drop the player below 40% health
        if (has(st, "vesper_veil")
            && p.method_6032() - e.getNewDamage() < p.method_6063() * 0.4f
            && now >= veilCd.getOrDefault(owner, 0L)) {
            // Floor of 600 ticks. shadow_power 2 gives 780; the floor is reached at 5.
            int cd = (int) Math.max(600, 900 - 60 * power(st, "shadow_power"));
            veilCd.put(owner, now + cd);
            p.method_6092(new class_1293(class_1294.field_5905, 60, 0, false, false, true));
            p.method_6092(new class_1293(class_1294.field_5904, 60, 1, false, false, true));
            for (class_1588 m : monsters(sl, p.method_19538(), 16))
                if (m.method_5968() == p) {
                    m.method_5980(null);
                    addShade(sl, m, owner, st, 2, false);
                }
            fx(sl, "vesper_veil", p.method_19538(), new class_243(p.method_5628(), 0, 0), 0, 1.0);
        }
    }

    /** A point just BEHIND the target, opposite its facing, within 8 blocks of the
     *  player, with free space and solid ground; null otherwise. */
    private static class_243 behind(class_3218 sl, class_3222 p, class_1309 target) {
        // Horizontal facing only. Without one, the line from player to target is used, and with
        // neither there is no destination.
        class_243 fwd = target.method_5720().method_18805(1, 0, 1);
        if (fwd.method_1027() < 0.0001) fwd = target.method_19538().method_1020(p.method_19538()).method_18805(1, 0, 1);
        if (fwd.method_1027() < 0.0001) return null;
        fwd = fwd.method_1029();
        // Half the target's width plus 0.9 behind its centre.
        class_243 dest = target.method_19538().method_1020(fwd.method_1021(target.method_17681() * 0.5 + 0.9));
        // Squared distance 64 means 8 blocks.
        if (dest.method_1025(p.method_19538()) > 64) return null;
        // The player's own box, moved to the destination, must not collide.
        if (!sl.method_8587(p, p.method_5829().method_997(dest.method_1020(p.method_19538())))) return null;
        // The block 0.3 below the destination must not be air.
        if (sl.method_8320(class_2338.method_49637(dest.field_1352, dest.field_1351 - 0.3, dest.field_1350)).method_26215()) return null;
        return dest;
    }

    @Override public float onOwnerHit(LivingDamageEvent.Pre e, class_1309 victim, class_1297 src, UUID owner,
            TalentStats st, float amount) {
        if (!(victim.method_37908() instanceof class_3218 sl) || !foe(victim)) return amount;
        Shade c = shades.get(victim.method_5667());
        // Counts the stacks from before this hit, whose own stack is added below. 4 stacks give
        // ×1.2, or ×1.8 with Ambush.
        if (c != null && c.n > 0) amount *= (float) (1 + SHADE_AMP * c.n);
        // Ambush is only consumed when the damage source's entity is the player itself.
        if (src instanceof class_3222 p && e.getSource().method_5526() == p) {
            if (ambushUntil.getOrDefault(owner, 0L) > now) {
                ambushUntil.remove(owner);
                amount *= 1.5f;
                fx(sl, "vesper_ambush_hit", chest(victim), null, 0, 1.0);
            }
        }
        // Dusk: every owner hit adds a stack, two under Éternité.
        if (has(st, "vesper_dusk"))
            addShade(sl, victim, owner, st, eternal(owner) ? 2 : 1, true);
        return amount;
    }

    @Override public void onKill(LivingDeathEvent e, class_1309 dead, UUID killer, TalentStats st) {
        // Kill rewards only apply during Éternité.
        if (!eternal(killer) || !(dead.method_37908() instanceof class_3218 sl)) return;
        final class_3222 p = player(sl, killer);
        if (p == null) return;
        p.method_6025(2.0f);
        stepCd.remove(killer); // réarme le pas de l'Ombre
    }

    @Override public void onMountPower(CompanionEntity pet, class_3222 rider, int slot, TalentStats st) {
        if (!(pet.method_37908() instanceof class_3218 sl)) return;
        final UUID id = rider.method_5667();
        if (slot == 0 && has(st, "vesper_ambush")) {
            // Embuscade: brands nearby enemies, and the next hit deals ×1.5.
            int hit = 0;
            for (class_1588 m : monsters(sl, rider.method_19538(), 5)) {
                if (hit++ >= 8) break;
                addShade(sl, m, id, st, 3, false);
            }
            ambushUntil.put(id, now + 60);
            fx(sl, "vesper_ambush", rider.method_19538(), null, 0, 1.0);
        } else if (slot == 1 && has(st, "vesper_heart")) {
            heartUntil.put(id, now + 160); // Cœur Battant 8 s
            fx(sl, "vesper_heart", pet.method_19538(), null, 0, 1.0);
        }
    }
}
