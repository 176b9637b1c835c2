package com.evbeno.recraftpets.talent;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;

import java.util.HashMap;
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

/**
 * ❄️ Givré — contrôler, ralentir, figer, casser la glace pour des dégâts AoE.
 */
public final class GivreTalents extends PetKit {

    /** Lilas de l'enchantement hiver. */
    static final int LILAC = 0xC8D8FF;

    public GivreTalents() {
        super("givre", "givre_");
    }

    // ───────────────────────── Encaissement (ephemeral) ─────────────────────────

    private static final int MAX_BITES = 5;
    private static final int MAX_RIME = 3;
    /** Hard cap on tracked frost statuses so a hostile wave can't grow state without bound. */
    private static final int CAP = 256;
    /** A max-HP above this means a boss: deep slow only, never a hard pin. */
    private static final float BOSS_HP = 100f;

    /** Frost status of one mob: bites accumulating and/or encased in ice. */
    private static final class Frost {
        final class_1309 mob;
        /** Current owner, retagged on every new bite. */
        UUID owner;
        int bites;
        long last;
        long frozenUntil;

        Frost(class_1309 mob, UUID owner) {
            this.mob = mob;
            this.owner = owner;
        }
    }

    private final Map<UUID, Frost> frost = new HashMap<>();
    /** Carapace de givre: couches actuelles. */
    private final Map<UUID, Integer> rime = new HashMap<>();
    private final Map<UUID, Long> rimeAt = new HashMap<>();
    /** Grêle: dernier tir maître. */
    private final Map<UUID, Long> hailAt = new HashMap<>();
    /** Cœur de glace: cooldown. */
    private final Map<UUID, Long> heartCd = new HashMap<>();
    /** Hiver froid: fragments cumulés. */
    private final Map<UUID, Integer> fragments = new HashMap<>();
    /** Hiver froid: fenêtre d'Hiver actuelle (end). */
    private final Map<UUID, Long> winterEnd = new HashMap<>();
    /** Hiver froid: cooldown entre Hivers. */
    private final Map<UUID, Long> winterCd = new HashMap<>();
    /** Souffle d'hiver: jeton pour couper le canal précédent. */
    private final Map<UUID, Integer> breathToken = new HashMap<>();

    @Override
    public void forget(UUID owner) {
        rime.remove(owner);
        rimeAt.remove(owner);
        hailAt.remove(owner);
        fragments.remove(owner);
        winterEnd.remove(owner);
        breathToken.remove(owner);
        // cooldowns: keep them (anti-relog), evict only if already past (anti-leak)
        if (heartCd.getOrDefault(owner, 0L) <= now) heartCd.remove(owner);
        if (winterCd.getOrDefault(owner, 0L) <= now) winterCd.remove(owner);
    }

    @Override
    public void onAnyDeath(class_1309 dead) {
        // The entry is removed on every death. The echo only fires if the mob died while still
        // frozen.
        Frost f = frost.remove(dead.method_5667());
        if (f == null || f.frozenUntil <= now || !(dead.method_37908() instanceof class_3218 sl)) return;
        if (!has(f.owner, "givre_cristal")) return; // le talent n'est plus actif: pas d'écho
        class_3222 p = player(sl, f.owner);
        if (p == null) return;
        var at = chest(dead);
        // l'écho tire au tick suivant la mort
        later(1, () -> shatterAt(sl, at, null, p, stats(p.method_5667()), 0.6, false));
    }

    private boolean frozen(Frost f) {
        return f != null && f.frozenUntil > now;
    }

    private boolean winter(UUID owner) {
        return winterEnd.getOrDefault(owner, 0L) > now;
    }

    /** Morsure life: 5s normal, 10s with Permafrost. */
    private static int biteLife(TalentStats st) {
        return has(st, "givre_permafrost") ? 200 : 100;
    }

    /** Freeze duration: 2.5s normal, 4s with Permafrost. */
    private static int freezeTicks(TalentStats st) {
        return has(st, "givre_permafrost") ? 80 : 50;
    }

    /** Fragments needed for an Hiver: 8, drops to 5 with Glacier. */
    private static int fragmentsNeeded(TalentStats st) {
        return has(st, "givre_glacier") ? 5 : 8;
    }

    /** Above this max HP, a mob is treated as a boss: deep Slowness only, never a hard pin. */
    private static boolean boss(class_1309 m) {
        return m.method_6063() > BOSS_HP;
    }

    @Override
    public void tick() {
        if (frost.isEmpty()) return;
        // now counts ticks, so this is true once every 20 ticks, one second.
        boolean second = now % 20L == 0L;
        var it = frost.values().iterator();
        while (it.hasNext()) {
            var f = it.next();
            class_1309 m = f.mob;
            if (!m.method_5805() || !(m.method_37908() instanceof class_3218 sl)) {
                // Removal goes through the iterator; removing from the map directly during
                // iteration would throw.
                it.remove();
                continue;
            }
            if (frozen(f)) {
                // pin in place — bosses aren't pinned and keep only the Slowness
                if (!boss(m)) {
                    var v = m.method_18798();
                    // Horizontal motion is zeroed and upward motion dropped, while a downward
                    // speed is kept so a pinned mob still falls.
                    m.method_18800(0, Math.min(0, v.field_1351), 0);
                    m.field_6037 = true;
                }
                if (second) {
                    fx(sl, "givre_frozen", m.method_19538(),
                            new class_243(m.method_5628(), 0, 0), 0, 0.01);
                }
            } else if (second) {
                // Expiry is checked only once per second. A mob just thawed has 0 bites, so it is
                // dropped on the next whole second unless bitten again.
                if (f.bites <= 0 || now - f.last > biteLife(stats(f.owner))) {
                    it.remove();
                } else {
                    fx(sl, "givre_bite", m.method_19538(),
                            new class_243(m.method_5628(), f.bites, 0), 0, 0.01);
                }
            }
        }
    }

    // ───────────────────────── Mécanique centrale ─────────────────────────

    /** Frost status for this mob, tagged to the current owner. */
    private Frost track(class_1309 m, class_3222 p) {
        Frost f = frost.get(m.method_5667());
        if (f == null) {
            // When the table is full, new mobs are not tracked and callers get null. Mobs already
            // tracked keep updating.
            if (frost.size() >= CAP) return null;
            f = new Frost(m, p.method_5667());
            frost.put(m.method_5667(), f);
        }
        // The last player to bite or freeze owns the mob, which decides who the death echo and
        // expiry stats belong to.
        f.owner = p.method_5667();
        f.last = now;
        return f;
    }

    /**
     * {@code n} bites land on a monster. Reaching {@link #MAX_BITES} triggers the freeze.
     */
    private void bite(class_3218 sl, class_1309 m, class_3222 p, int n) {
        if (p == null || n <= 0 || !m.method_5805() || !(m instanceof class_1588)) return;
        TalentStats st = stats(p.method_5667());
        if (!has(st, "givre_morsure")) return;
        Frost f = track(m, p);
        if (f == null || frozen(f)) return;
        f.bites = Math.min(MAX_BITES, f.bites + n);
        // visible rime: cumulative bites keep the mob slowed while the pet winds up
        m.method_6092(new class_1293(class_1294.field_5909, 60, Math.min(3, (f.bites - 1) / 2),
                true, false, true));
        if (f.bites < MAX_BITES) {
            fx(sl, "givre_bite", m.method_19538(), new class_243(m.method_5628(), f.bites, 0), 0, 1.0);
            return;
        }
        freeze(sl, f, st);
    }

    /** Freeze the mob outright. */
    private void freezeNow(class_3218 sl, class_1309 m, class_3222 p) {
        if (!m.method_5805() || !(m instanceof class_1588)) return;
        // Unlike bite, this skips the givre_morsure check and the bite count.
        Frost f = track(m, p);
        if (f == null || frozen(f)) return;
        freeze(sl, f, stats(p.method_5667()));
    }

    private void freeze(class_3218 sl, Frost f, TalentStats st) {
        class_1309 m = f.mob;
        int ticks = freezeTicks(st);
        // The reset also lets tick drop the entry once the ice melts.
        f.bites = 0; // a fresh cycle begins after the ice
        f.frozenUntil = now + ticks;
        // bosses get a lighter Slowness (III) and are never pinned
        m.method_6092(new class_1293(class_1294.field_5909, ticks,
                boss(m) ? 2 : 6, true, false, true));
        m.method_6092(new class_1293(class_1294.field_5911, ticks, 1, true, false, true));
        // The higher of the current value and the current value plus ticks is kept, so it never
        // goes down.
        m.method_32317(Math.max(m.method_32312(), m.method_32315() + ticks));
        fx(sl, "givre_encase", m.method_19538(), new class_243(m.method_5628(), ticks, 0),
                0, Math.max(0.7, Math.min(1.8, m.method_17682() / 1.8)));
    }

    /**
     * Shatter a frozen mob: AoE damage around it, bites on the slowed survivors,
     * and — pour Hiver froid — a fragment toward the next Hiver.
     */
    private void shatter(class_3218 sl, class_1309 m, class_3222 p, TalentStats st) {
        Frost f = frost.get(m.method_5667());
        if (f != null) {
            f.frozenUntil = 0;
            f.bites = 0;
        }
        shatterAt(sl, chest(m), m, p, st, 1.0, true);
    }

    /**
     * Shatter damage burst at a point, also used for the crystal echo on death.
     * {@code power} scales the burst; {@code feeds} lets it fire splinters and feed the Hiver.
     */
    private void shatterAt(class_3218 sl, class_243 at, class_1309 centre, class_3222 p,
                           TalentStats st, double power, boolean feeds) {
        if (p == null || !p.method_5805() || p.method_51469() != sl) return;
        boolean wint = winter(p.method_5667());
        // Example: a normal shatter reaches 3.0 blocks, or 4.5 in Hiver. The 0.6 echo is shrunk to
        // 2.4 / 3.6 and deals 3 × mult.
        double r = (wint ? 4.5 : 3.0) * (power < 1 ? 0.8 : 1.0);
        float dmg = (float) (5.0 * mult(p) * power * (wint ? 1.5 : 1.0));
        int bites = has(st, "givre_cristal") ? 3 : 2;
        fx(sl, "givre_shatter", at, null, wint ? LILAC : 0, power * (wint ? 1.35 : 1.0));
        List<class_1588> near = monsters(sl, at, r);
        for (class_1588 o : near) {
            hurt(o, p, dmg);
            // The shattered mob itself is not re-bitten. The 2-tick delay keeps the bites from
            // landing the same tick as the damage.
            if (o != centre) later(2, () -> bite(sl, o, p, bites));
        }
        if (feeds && has(st, "givre_echarde")) {
            // l'éclat BLESSE réellement: 3 dmg + morsure sur jusqu'à 4 autres ennemis proches
            int n = 0;
            float sd = (float) (3.0 * mult(p));
            for (class_1588 o : monsters(sl, at, 7.0)) {
                // Splinters only go to monsters outside the burst radius, at most 4 of them.
                if (near.contains(o)) continue;
                hail(sl, at, o, p, sd, 1);
                if (++n >= 4) break;
            }
        }
        // No fragment is gained during an active Hiver.
        if (feeds && has(st, "givre_hiver") && !wint) gainFragment(sl, p, st);
    }

    /**
     * Frostbolt visuel: 1 projectile de neige bleutée + particules. delay = f(distance).
     */
    private void hail(class_3218 sl, class_243 from, class_1309 m, class_3222 p, float dmg, int bites) {
        class_243 d = chest(m).method_1020(from);
        fx(sl, "givre_hail", from, d, 0, 1.0);
        // Travel delay is 2 ticks plus one per 1.6 blocks, clamped to 2–8. Example: 8 blocks away
        // gives 7 ticks.
        int delay = Math.max(2, Math.min(8, 2 + (int) (d.method_1033() / 1.6)));
        later(delay, () -> {
            if (!m.method_5805() || !p.method_5805()) return;
            hurt(m, p, dmg);
            TalentStats st = stats(p.method_5667());
            // On landing, a target that is still frozen shatters instead of taking more bites.
            if (frozen(frost.get(m.method_5667())) && has(st, "givre_eclat")) shatter(sl, m, p, st);
            else bite(sl, m, p, bites);
        });
    }

    /** Hiver froid: +1 fragment; at the cap and off cooldown, the world's winter starts. */
    private void gainFragment(class_3218 sl, class_3222 p, TalentStats st) {
        UUID o = p.method_5667();
        int need = fragmentsNeeded(st);
        // The count is capped at need, so while Hiver is on cooldown it stays full and the next
        // fragment after the cooldown starts it.
        int n = Math.min(need, fragments.getOrDefault(o, 0) + 1);
        fragments.put(o, n);
        if (n >= need && now >= winterCd.getOrDefault(o, 0L)) {
            fragments.put(o, 0);
            int len = has(st, "givre_glacier") ? 300 : 200; // 15s / 10s
            winterEnd.put(o, now + len);
            // The cooldown runs from cast time, so the next Hiver can start 60s after this one
            // ends.
            winterCd.put(o, now + len + 1200L); // + 60s
            p.method_6092(new class_1293(class_1294.field_5907, len, 0, true, false, true));
            fx(sl, "givre_winter_start", p.method_19538(), new class_243(p.method_5628(), 0, 0), LILAC, 1.0);
            sl.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(), class_3417.field_27853,
                    class_3419.field_15248, 1f, 0.5f);
            return;
        }
        fx(sl, "givre_fragment", p.method_19538(), new class_243(p.method_5628(), n, need), LILAC, 1.0);
    }

    // ───────────────────────── Rythme passif ─────────────────────────

    @Override
    public void perSecond(class_3222 p, TalentStats st, CompanionEntity comp, double mult, boolean inCombat) {
        UUID o = p.method_5667();
        class_3218 sl = p.method_51469();
        class_1309 origin = comp != null ? comp : p;

        // Grêle: every 2s in combat, hail on the first monster in range (3 with Tempête)
        if (has(st, "givre_grele") && inCombat
                && now - hailAt.getOrDefault(o, -100L) >= 40) {
            var prey = monsters(sl, origin.method_19538(), 8);
            if (!prey.isEmpty()) {
                hailAt.put(o, now);
                boolean storm = has(st, "givre_tempete");
                // Targets are taken in the order monsters() returns them.
                int n = Math.min(storm ? 3 : 1, prey.size());
                class_243 from = chest(origin).method_1031(0, 0.6, 0);
                for (int i = 0; i < n; i++) {
                    hail(sl, from, prey.get(i), p, (float) (3.0 * mult), storm ? 2 : 1);
                }
            }
        }

        // Carapace de givre: +1 couche toutes les 4s en combat, max 3; chaque coup reçu en retire une
        if (!has(st, "givre_carapace")) {
            rime.remove(o);
        } else {
            int c = rime.getOrDefault(o, 0);
            if (inCombat && c < MAX_RIME && now - rimeAt.getOrDefault(o, 0L) >= 80) {
                rime.put(o, ++c);
                rimeAt.put(o, now);
                fx(sl, "givre_rime", p.method_19538(), new class_243(p.method_5628(), c, 0), 0, 1.0);
            } else if (c > 0) {
                fx(sl, "givre_rime", p.method_19538(), new class_243(p.method_5628(), c, 0), 0, 0.01);
            }
        }

        // Hiver froid: the world's winter — damage + 2 bites every second within 7
        if (winter(o)) {
            fx(sl, "givre_winter", origin.method_19538(), new class_243(origin.method_5628(), 0, 0), LILAC, 1.0);
            float dmg = (float) (2.0 * mult);
            for (class_1588 m : monsters(sl, origin.method_19538(), 7)) {
                hurt(m, p, dmg);
                bite(sl, m, p, 2);
            }
        } else if (winterEnd.containsKey(o)) {
            // The expired entry is removed once, silently.
            winterEnd.remove(o); // dissipation silencieuse
        }
    }

    // ───────────────────────── Événements ─────────────────────────

    @Override
    public float onOwnerHit(LivingDamageEvent.Pre e, class_1309 victim, class_1297 src, UUID owner,
                            TalentStats st, float amount) {
        if (!(victim.method_37908() instanceof class_3218 sl) || !(victim instanceof class_1588)) return amount;
        class_3222 p = player(sl, owner);
        if (p == null) return amount;
        // Éclat: a hit on an already frozen target shatters it
        if (frozen(frost.get(victim.method_5667())) && has(st, "givre_eclat")) {
            shatter(sl, victim, p, st);
            // The hit's damage is never changed here. A shatter replaces the bite for that hit.
            return amount;
        }
        bite(sl, victim, p, winter(owner) ? 2 : 1);
        return amount;
    }

    @Override
    public void onOwnerHurt(LivingDamageEvent.Pre e, class_1309 victim, UUID owner,
                            class_1309 attacker, TalentStats st) {
        if (!(victim.method_37908() instanceof class_3218 sl)) return;
        class_3222 p = player(sl, owner);
        if (p == null || victim != p) return;

        // Carapace de givre: each hit breaks one layer and takes half damage
        int c = rime.getOrDefault(owner, 0);
        // Carapace runs before Cœur de glace, so the low-HP check below sees the already-halved
        // damage.
        if (c > 0 && has(st, "givre_carapace") && e.getNewDamage() > 0) {
            rime.put(owner, c - 1);
            e.setNewDamage(e.getNewDamage() * 0.5f);
            fx(sl, "givre_rime_break", chest(victim), new class_243(victim.method_5628(), c - 1, 0), 0, 1.0);
            if (attacker instanceof class_1588) bite(sl, attacker, p, 2);
        }

        // Cœur de glace: a hit that would drop below 30% HP is cut to 20%, brief buffs, nearby monsters freeze
        if (has(st, "givre_coeur") && now >= heartCd.getOrDefault(owner, 0L)
                && p.method_6032() - e.getNewDamage() < p.method_6063() * 0.30f) {
            heartCd.put(owner, now + 1800L); // 90s
            e.setNewDamage(e.getNewDamage() * 0.2f);
            p.method_6092(new class_1293(class_1294.field_5907, 40, 3, true, false, true));
            p.method_6092(new class_1293(class_1294.field_5924, 100, 1, true, false, true));
            fx(sl, "givre_heart", p.method_19538(), new class_243(p.method_5628(), 0, 0), 0, 1.0);
            for (class_1588 m : monsters(sl, p.method_19538(), 4)) freezeNow(sl, m, p);
        }
    }

    // ───────────────────────── Montures ─────────────────────────

    @Override
    public void onMountPower(CompanionEntity pet, class_3222 rider, int slot, TalentStats st) {
        class_3218 sl = rider.method_51469();
        UUID o = rider.method_5667();

        if (slot == 0 && has(st, "givre_souffle")) {
            // Souffle: a channel along the rider's look, length 10 + breath_radius;
            // a newer cast or the end of the channel cuts it.
            int tok = breathToken.merge(o, 1, Integer::sum);
            // The token bump makes every pulse still queued from an earlier cast see a stale value
            // and stop, so only the newest channel keeps biting. Pulses land from tick 14 to tick
            // 304 after the cast.
            double len = 10 + power(st, "breath_radius");
            for (int i = 0; i < 30; i++) { // 30 pulses, one every 10 ticks
                later(14 + i * 10, () -> {
                    if (breathToken.getOrDefault(o, -1) != tok || !pet.method_5805()
                            || pet.channelKindClient() < 0) return;
                    class_243 a = pet.method_33571();
                    class_243 b = a.method_1019(rider.method_5720().method_1021(len));
                    // The query is centred on the segment's midpoint with radius len/2 + 2.5,
                    // which reaches both ends plus the 2.5-block tube around the line.
                    for (class_1588 m : monsters(sl, a.method_1019(b).method_1021(0.5), len / 2 + 2.5)) {
                        if (segDist(chest(m), a, b) <= 2.5 + m.method_17681() * 0.5) bite(sl, m, rider, 1);
                    }
                });
            }
            return;
        }
        if (slot != 1) return;
        double yaw = Math.toRadians(pet.field_6283);
        class_243 fwd = new class_243(-Math.sin(yaw), 0, Math.cos(yaw));
        // The side vector is perpendicular to fwd, since their dot product is -sin·cos + cos·sin =
        // 0.
        class_243 side = new class_243(Math.cos(yaw), 0, Math.sin(yaw));
        // ligne centrée 2 blocs devant la monture, ±half de chaque côté
        class_243 base = pet.method_19538().method_1019(fwd.method_1021(pet.method_17681() * 0.5 + 2));
        int half = 2 + (int) power(st, "frost_radius"); // +1 de chaque côté par point de frost_radius
        class_243 a = base.method_1020(side.method_1021(half)), b = base.method_1019(side.method_1021(half));

        if (has(st, "givre_prison")) {
            // Radius half + 3 covers the line's far ends plus the 3-block reach that segDist then
            // checks.
            for (class_1588 m : monsters(sl, base, half + 3.0)) {
                if (segDist(m.method_19538(), a, b) <= 3.0) freezeNow(sl, m, rider);
            }
        }
        if (has(st, "givre_avalanche")) {
            // a, b and base are fixed at cast time, so the wave lands on that line even if the
            // mount has moved.
            later(60, () -> { // 3s: l'onde avance puis frappe
                if (!rider.method_5805() || rider.method_51469() != sl) return;
                fx(sl, "givre_avalanche", base, side.method_1021(half), 0, 1.0);
                float dmg = (float) (4.0 * mult(rider));
                for (class_1588 m : monsters(sl, base, half + 3.0)) {
                    if (segDist(m.method_19538(), a, b) <= 3.0) {
                        hurt(m, rider, dmg);
                        bite(sl, m, rider, 2);
                    }
                }
            });
        }
    }

    /** Segment-to-point distance, hitbox-inflated callers compensate themselves. */
    private static double segDist(class_243 c, class_243 a, class_243 b) {
        class_243 ab = b.method_1020(a);
        double l2 = ab.method_1027();
        // t is the projection of c onto ab, clamped to the segment. A near-zero-length segment
        // falls back to the distance from a.
        double t = l2 < 1e-6 ? 0 : Math.max(0, Math.min(1, c.method_1020(a).method_1026(ab) / l2));
        return c.method_1022(a.method_1019(ab.method_1021(t)));
    }
}
