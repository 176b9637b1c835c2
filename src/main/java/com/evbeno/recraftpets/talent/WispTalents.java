/*
 * Implements the wisp companion's talents as a PetKit. It keeps haunt marks on class_1588 targets,
 * a soul counter per owner and a timed ferry state, all in maps keyed by UUID. The periodic
 * callbacks (tick, perSecond) launch homing follets and ferry spirit strikes whose delayed hits
 * call mark. The event callbacks react to kills, hits, incoming damage and owner death. Kills feed
 * souls through gainSouls, and at the soul cap with wisp_passeur the souls are spent to start a
 * ferry, which endFerry later closes and puts on cooldown.
 */
package com.evbeno.recraftpets.talent;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;
import com.evbeno.recraftpets.platform.event.LivingDeathEvent;
import com.evbeno.recraftpets.platform.event.LivingIncomingDamageEvent;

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
import net.minecraft.class_3959;

/** Wisp — harceleuse-maudite. Les follets : mini-boules d'énergie à tête chercheuse. */
public final class WispTalents extends PetKit {

    // Teal du thème follet (0x5FE3D2).
    static final int TEAL = 0x5FE3D2;
    /**
     * Upper bound on an owner's soul count; gainSouls clamps every gain to it.
     */
    private static final int MAX_SOULS = 6;

    public WispTalents() { super("wisp", "wisp_"); }

    // --- Haunt ---
    private static final int CAP = 256;
    /**
     * One mark per target mob. owner moves to whichever player marks it last, and once now reaches
     * until the mark counts as expired, even while the entry is still in the map.
     */
    private static final class Haunt { final class_1309 mob; UUID owner; long until; Haunt(class_1309 m, UUID o){ mob=m; owner=o; } }
    /**
     * Length of a mark: mark sets until to now plus this and gives both status effects the same
     * duration.
     */
    private static final int HAUNT_TICKS = 120;
    /**
     * Keyed by the target's UUID, not the owner's; capped at CAP entries, pruned in tick and after
     * deaths.
     */
    private final Map<UUID, Haunt> haunt = new HashMap<>();

    // --- Charges ---
    private final Map<UUID, Integer> souls = new HashMap<>();
    /**
     * Last follet volley per owner; the default of -100 lets the first check in perSecond pass at
     * once.
     */
    private final Map<UUID, Long> folletAt = new HashMap<>();
    /**
     * Last lien heal; onOwnerHit allows one per 20.
     */
    private final Map<UUID, Long> lienAt = new HashMap<>();
    /**
     * Last veil absorption; onOwnerHurt allows one per 20.
     */
    private final Map<UUID, Long> veilAt = new HashMap<>();
    /**
     * Time until which the revive in onOwnerDeath is blocked, set to now plus 6000 on use.
     */
    private final Map<UUID, Long> spareCd = new HashMap<>();

    // --- Passeur ---
    private final Map<UUID, Long> ferryEnd = new HashMap<>();
    /**
     * End of the post-ferry cooldown, set by endFerry; gainSouls cannot start a ferry before it.
     */
    private final Map<UUID, Long> ferryCd = new HashMap<>();
    /**
     * Extra duration already added to the current ferry by kills, in steps of 20 up to 120.
     */
    private final Map<UUID, Integer> ferryBonus = new HashMap<>();
    /**
     * Spirit strikes per perSecond call during a ferry: starts at 2 and kills raise it up to
     * maxSpirits.
     */
    private final Map<UUID, Integer> spirits = new HashMap<>();

    // --- Rayon animé par le wisp (le token invalide la boucle du tir précédent) ---
    private final Map<UUID, Integer> beamToken = new HashMap<>();

    /**
     * Drops all per-owner state and the haunts this owner placed, but keeps ferry and revive
     * cooldowns that have not run out, so forget cannot clear them early.
     */
    @Override
    public void forget(UUID o) {
        souls.remove(o); folletAt.remove(o); lienAt.remove(o); veilAt.remove(o);
        ferryEnd.remove(o); ferryBonus.remove(o); spirits.remove(o);
        beamToken.remove(o);
        // Les CD longs (Passeur, Âme sœur) ne sont conservés que s'ils sont encore en cours.
        if (spareCd.getOrDefault(o, 0L) <= now) spareCd.remove(o);
        if (ferryCd.getOrDefault(o, 0L) <= now) ferryCd.remove(o);
        haunt.values().removeIf(h -> h.owner.equals(o));
    }

    // ---- Haunt : état + contagion à la mort + belle traînée ----
    @Override
    public void onAnyDeath(class_1309 dead) {
        Haunt h = haunt.get(dead.method_5667());
        if (h == null) return;
        // The entry is removed through later instead of at once, so it stays in the map until that
        // deferred removal runs.
        UUID id = dead.method_5667(); later(1, () -> haunt.remove(id));
        // Contagion only spreads from a mark that is still active on a class_3218 level.
        if (h.until <= now || !(dead.method_37908() instanceof class_3218 level)) return;
        if (!has(h.owner, "wisp_contagion")) return;
        class_3222 player = player(level, h.owner); if (player == null) return;
        class_243 from = chest(dead); int spread = 0;
        // Scans monsters within 5 of the corpse and marks at most two that are not already
        // haunted, each 4 after its follet effect is sent.
        for (class_1588 m : monsters(level, from, 5.0)) {
            if (m == dead || haunted(m)) continue; // ne ra-marque pas une cible déjà hantée
            fx(level, "wisp_follet", from, chest(m).method_1020(from), 0, 0.8);
            later(4, () -> mark(level, m, player));
            if (++spread >= 2) break;
        }
    }
    /**
     * Active means present and not expired; an expired entry still waiting for tick counts as not
     * haunted.
     */
    private boolean haunted(class_1309 e) { Haunt h = haunt.get(e.method_5667()); return h != null && h.until > now; }
    /**
     * The ferryEnd entry outlives the ferry itself until perSecond calls endFerry.
     */
    private boolean ferry(UUID o) { return ferryEnd.getOrDefault(o, 0L) > now; }
    /**
     * Escort cap: 6 with wisp_cortege, otherwise 4.
     */
    private static int maxSpirits(TalentStats s) { return has(s, "wisp_cortege") ? 6 : 4; }

    @Override
    public void tick() {
        // Runs only when now is a multiple of 20, and not at all with no haunts.
        if (haunt.isEmpty() || now % 20 != 0) return;
        // An explicit iterator allows removal while looping: dead targets, expired marks and mobs
        // off a class_3218 level are dropped, and the rest get their haunt effect redrawn.
        Iterator<Haunt> it = haunt.values().iterator();
        while (it.hasNext()) {
            Haunt h = it.next();
            class_1309 e = h.mob;
            if (!e.method_5805() || h.until <= now || !(e.method_37908() instanceof class_3218 level)) { it.remove(); continue; }
            fx(level, "wisp_haunt", e.method_19538(), new class_243(e.method_5628(), e.method_17682(), 0.0), 0, 0.01);
        }
    }

    private void mark(class_3218 level, class_1309 target, class_3222 player) {
        // Only live class_1588 targets with a known player can be marked.
        if (player == null || !target.method_5805() || !(target instanceof class_1588)) return;
        Haunt existing = haunt.get(target.method_5667());
        // fresh is computed before the entry is created or refreshed. It selects the strong pulse
        // of 1.0 over 0.01.
        boolean fresh = existing == null || existing.until <= now;
        if (existing == null) {
            // The cap only blocks new entries; existing marks can still be refreshed when the map
            // is full.
            if (haunt.size() >= CAP) return;
            existing = new Haunt(target, player.method_5667()); haunt.put(target.method_5667(), existing);
        }
        Haunt h = existing; h.owner = player.method_5667(); h.until = now + HAUNT_TICKS;
        target.method_6092(new class_1293(class_1294.field_5912, HAUNT_TICKS, 0, true, false, false));
        target.method_6092(new class_1293(class_1294.field_5909, HAUNT_TICKS, 0, true, false, true));
        // Emblème de hantise ; pulse seulement quand la marque est neuve.
        fx(level, "wisp_haunt", target.method_19538(), new class_243(target.method_5628(), target.method_17682(), 0.0), 0, fresh ? 1.0 : 0.01);
    }

    // ---- Moisson d'âmes ----
    private void gainSouls(class_3218 level, class_3222 player, TalentStats s, int n) {
        UUID id = player.method_5667();
        // Clamped: with 4 souls and n = 2 the count becomes 6, and with 5 souls it also stays 6.
        int v = Math.min(MAX_SOULS, souls.getOrDefault(id, 0) + n); souls.put(id, v);
        // Chaque gain d'âmes soigne un peu.
        player.method_6025(1.0f);
        // At the cap, with wisp_passeur, no ferry running and the cooldown past, the souls are
        // reset to 0 to start a ferry. The return skips the orbit pulse.
        if (v >= MAX_SOULS && has(s, "wisp_passeur") && !ferry(id) && now >= ferryCd.getOrDefault(id, 0L)) {
            souls.put(id, 0); startFerry(level, player, s); return;
        }
        // Pulse le halo d'âmes à chaque gain.
        fx(level, "wisp_soul_orbit", player.method_19538(), new class_243(player.method_5628(), v, 0.0), 0, 1.0);
    }

    private void startFerry(class_3218 level, class_3222 player, TalentStats s) {
        UUID id = player.method_5667();
        // Kills during the ferry can add up to 120 more to ferryEnd.
        int dur = has(s, "wisp_eternel") ? 360 : 240;
        ferryEnd.put(id, now + dur); ferryBonus.put(id, 0); spirits.put(id, 2);
        player.method_6092(new class_1293(class_1294.field_5907, dur, 0, true, false, true));
        fx(level, "wisp_passeur_start", player.method_19538(), new class_243(player.method_5628(), 0.0, 0.0), 0, 1.0);
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_14891, class_3419.field_15248, 1.0f, 0.6f);
    }
    /**
     * The 1200 cooldown is measured from this call, which perSecond makes on its first check after
     * the ferry time passes.
     */
    private void endFerry(UUID id) { ferryEnd.remove(id); ferryBonus.remove(id); spirits.remove(id); ferryCd.put(id, now + 1200); }

    // ---- passif par seconde ----
    @Override
    public void perSecond(class_3222 player, TalentStats s, CompanionEntity pet, double mult, boolean inCombat) {
        UUID id = player.method_5667();
        class_3218 level = player.method_51469();
        // Follets and their foe scan start from the pet when there is one, otherwise from the
        // player.
        class_1309 anchor = pet != null ? pet : player;

        // Les follets frappent les ennemis proches avec un léger délai.
        if (has(s, "wisp_follet") && inCombat && now - folletAt.getOrDefault(id, -100L) >= 60) {
            // folletAt is only updated when a foe is found, so an empty scan lets the next call
            // try again.
            List<class_1588> foes = monsters(level, anchor.method_19538(), 10.0);
            if (!foes.isEmpty()) {
                folletAt.put(id, now);
                // One follet, or three with wisp_essaim, but never more than the foes found within
                // 10; each hits for 3 times mult.
                int count = Math.min(has(s, "wisp_essaim") ? 3 : 1, foes.size());
                class_243 from = chest(anchor).method_1031(0.0, 0.5, 0.0);
                for (int i = 0; i < count; i++) follet(level, from, foes.get(i), player, (float) (3.0 * mult));
            }
        }

        // Sans Moisson, les âmes sont purgées.
        int v = souls.getOrDefault(id, 0);
        // Without wisp_moisson, stored souls are dropped on every call.
        if (!has(s, "wisp_moisson")) {
            souls.remove(id);
        } else if (v > 0) {
            // Vision micro-throttlée : rafraîchit le halo d'âmes orbitant autour du joueur.
            fx(level, "wisp_soul_orbit", player.method_19538(), new class_243(player.method_5628(), v, 0.0), 0, 0.01);
        }

        // During a ferry, the first n monsters within 8 each take 2.5 times mult and a mark. This
        // lands 4 later, and only if both the monster and the player are still alive.
        if (ferry(id)) {
            int n = spirits.getOrDefault(id, 2);
            fx(level, "wisp_passeur", player.method_19538(), new class_243(player.method_5628(), n, 0.0), 0, 1.0);
            float per = (float) (2.5 * mult); int tried = 0;
            class_243 from = chest(player).method_1031(0.0, 0.8, 0.0);
            for (class_1588 m : monsters(level, player.method_19538(), 8.0)) {
                if (tried++ >= n) break;
                fx(level, "wisp_spirit_strike", from, chest(m).method_1020(from), 0, 1.0);
                later(4, () -> { if (m.method_5805() && player.method_5805()) { hurt(m, player, per); mark(level, m, player); } });
            }
        } else if (ferryEnd.containsKey(id)) {
            // Reached once after the ferry time passes, because endFerry removes the ferryEnd key.
            endFerry(id);
        }
    }

    private void follet(class_3218 level, class_243 from, class_1309 target, class_3222 player, float per) {
        class_243 delta = chest(target).method_1020(from);
        fx(level, "wisp_follet", from, delta, 0, 1.0);
        // Flight delay grows with distance, 3 + distance/1.4 clamped to 3..10: a target 7 away
        // waits 3 + 5 = 8, while one 20 away gives 17, clamped to 10.
        int delay = Math.max(3, Math.min(10, 3 + (int) (delta.method_1033() / 1.4)));
        later(delay, () -> { if (target.method_5805() && player.method_5805()) { hurt(target, player, per); mark(level, target, player); } });
    }

    // ---- réactifs ----
    @Override
    public void onKill(LivingDeathEvent e, class_1309 victim, UUID owner, TalentStats s) {
        if (!(victim instanceof class_1588) || !(victim.method_37908() instanceof class_3218 level)) return;
        class_3222 player = player(level, owner); if (player == null) return;
        // A haunted kill is worth 2 souls instead of 1; an expired entry still present also counts
        // here.
        boolean wasHaunted = haunt.containsKey(victim.method_5667());
        class_243 origin = chest(victim);
        // During a ferry kills give no souls; they only strengthen the escort and, with
        // wisp_eternel, extend ferryEnd.
        if (ferry(owner)) {
            // Sous transfert, chaque conversion renforce l'escorte (cap 4–6) et, avec l'Éternel,
            // allonge le transfert (paliers de +20 t plafonnés à +120 t → cap 360–480 t).
            spirits.put(owner, Math.min(maxSpirits(s), spirits.getOrDefault(owner, 2) + 1));
            if (has(s, "wisp_eternel")) {
                int b = ferryBonus.getOrDefault(owner, 0);
                if (b < 120) { ferryBonus.put(owner, b + 20); ferryEnd.put(owner, ferryEnd.get(owner) + 20); }
            }
            fx(level, "wisp_harvest", origin, chest(player).method_1020(origin), TEAL, 0.8);
            return;
        }
        // Outside a ferry, souls need wisp_moisson.
        if (!has(s, "wisp_moisson")) return;
        fx(level, "wisp_harvest", origin, chest(player).method_1020(origin), 0, 1.0);
        int n = wasHaunted ? 2 : 1;
        // Souls arrive 12 later, only if the player is alive and on the same level; stats are
        // re-read at that moment.
        later(12, () -> { if (player.method_5805() && player.method_51469() == level) gainSouls(level, player, stats(player.method_5667()), n); });
    }

    @Override
    public float onOwnerHit(LivingDamageEvent.Pre e, class_1309 victim, class_1297 source, UUID owner, TalentStats s, float dmg) {
        // Only hits on haunted class_1588 victims are changed; anything else returns dmg as is.
        if (!(victim.method_37908() instanceof class_3218 level) || !(victim instanceof class_1588) || !haunted(victim)) return dmg;
        class_3222 player = player(level, owner); if (player == null) return dmg;
        if (has(s, "wisp_lien")) {
            // Every hit refreshes the mark, but the 1 heal happens at most once per 20.
            mark(level, victim, player);
            if (now - lienAt.getOrDefault(owner, -100L) >= 20) {  // 1×/s max
                lienAt.put(owner, now);
                player.method_6025(1.0f);
                fx(level, "wisp_lien", chest(victim), chest(player).method_1020(chest(victim)), 0, 1.0);
            }
        }
        // wisp_hantise adds 20 %: a 10 damage hit becomes 12.
        return has(s, "wisp_hantise") ? dmg * 1.2f : dmg;
    }

    @Override
    public boolean onIncoming(LivingIncomingDamageEvent e, class_1309 victim, UUID owner, TalentStats s) {
        // Applies only to a player victim taking positive damage while the owner's ferry runs.
        if (!(victim instanceof class_3222 player) || !ferry(owner) || e.getAmount() <= 0) return false;
        // 25 % roll: a value of 0.25 or more lets the damage through.
        if (player.method_6051().method_43057() >= 0.25f) return false;
        e.setCanceled(true);
        fx(player.method_51469(), "wisp_veil", chest(player), new class_243(player.method_5628(), -1.0, 0.0), 0, 0.6);
        return true;
    }

    @Override
    public void onOwnerHurt(LivingDamageEvent.Pre e, class_1309 victim, UUID owner, class_1309 attacker, TalentStats s) {
        if (!(victim.method_37908() instanceof class_3218 level)) return;
        // Only when the hurt entity is the owner's own player and wisp_voile is held.
        class_3222 player = player(level, owner); if (player == null || victim != player || !has(s, "wisp_voile")) return;
        int v = souls.getOrDefault(owner, 0);
        // Needs at least one soul and a hit of 2 or more; smaller hits spend nothing.
        if (v <= 0 || e.getNewDamage() < 2) return;
        if (now - veilAt.getOrDefault(owner, -100L) < 20) return;  // 1×/s max
        // Example: a 10 damage hit with 3 souls becomes 6 and leaves 2 souls.
        veilAt.put(owner, now); souls.put(owner, v - 1);
        e.setNewDamage(e.getNewDamage() * 0.6f);  // l'âme consommée absorbe 40 % des dégâts entrants
        fx(level, "wisp_veil", chest(player), new class_243(player.method_5628(), v - 1, 0.0), 0, 1.0);
        // With wisp_follet, a class_1588 attacker is marked in return.
        if (attacker instanceof class_1588 && has(s, "wisp_follet")) mark(level, attacker, player);
    }

    @Override
    public boolean onOwnerDeath(class_3222 player, TalentStats s) {
        UUID id = player.method_5667();
        int v = souls.getOrDefault(id, 0);
        // Needs wisp_ame_soeur, at least 3 souls and an expired cooldown; otherwise it returns
        // false.
        if (!has(s, "wisp_ame_soeur") || v < 3 || now < spareCd.getOrDefault(id, 0L)) return false;
        // Spends 3 souls, so 5 becomes 2.
        souls.put(id, v - 3); spareCd.put(id, now + 6000);
        // Health is set to 40 % of method_6063.
        player.method_6033(player.method_6063() * 0.4f); player.method_5646();
        player.method_6092(new class_1293(class_1294.field_5907, 60, 2, true, false, true));
        fx(player.method_51469(), "wisp_revive", player.method_19538(), null, 0, 1.0);
        player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_14931, class_3419.field_15248, 0.8f, 1.4f);
        return true;
    }

    // ---- mount ----
    @Override
    public void onMountPower(CompanionEntity pet, class_3222 player, int slot, TalentStats s) {
        class_3218 level = player.method_51469();
        UUID id = player.method_5667();
        if (slot == 0 && has(s, "wisp_rayon")) {
            // Le rayon du wisp s'anime : marque les ennemis qu'il traverse.
            // Token par tir : une boucle du tir précédent s'auto-annule (pas de 2 rayons concurrents).
            int token = beamToken.merge(id, 1, Integer::sum);
            double range = 16 + power(s, "soul_power");
            // 30 checks spaced 10 apart, from 14 to 304 after the cast; each also stops once the
            // pet dies or channelKindClient is negative.
            for (int i = 0; i < 30; i++) {
                later(14 + i * 10, () -> {
                    if (beamToken.getOrDefault(id, -1) != token || !pet.method_5805() || pet.channelKindClient() < 0) return;
                    class_243 eye = pet.method_33571();
                    class_243 look = player.method_5720();
                    // The segment runs from the pet's eye along the player's current look, so the
                    // beam follows the player's aim.
                    class_243 end = eye.method_1019(look.method_1021(range));
                    // The search sphere sits at the segment's midpoint with radius half the length
                    // plus 2, so it holds the whole segment. A monster is marked if its chest lies
                    // within 1.6 plus half of method_17681 of the segment.
                    for (class_1588 m : monsters(level, eye.method_1019(end).method_1021(0.5), range / 2.0 + 2.0)) {
                        if (segmentDist(chest(m), eye, end) <= 1.6 + m.method_17681() * 0.5) mark(level, m, player);
                    }
                });
            }
        } else if (slot == 1 && has(s, "wisp_brasier")) {
            int v = souls.getOrDefault(id, 0);
            // Needs souls and spends all of them at cast time.
            if (v <= 0) return;
            souls.put(id, 0);
            class_243 target = aimPoint(player, 8.0);
            later(4, () -> {
                if (!player.method_5805() || player.method_51469() != level) return;
                fx(level, "wisp_pyre", target, new class_243(v, 0.0, 0.0), 0, 1.0);
                // 4 souls with mult 1 deal 6 to each monster within 6 of the aim point.
                float per = (float) (1.5 * v * mult(player));
                for (class_1588 m : monsters(level, target, 6.0)) { hurt(m, player, per); mark(level, m, player); }
            });
        }
    }

    /**
     * Point where a class_3959 trace from the eye along the look, up to max, stops (method_17784
     * of the result); used as the pyre centre.
     */
    private static class_243 aimPoint(class_3222 player, double max) {
        class_243 from = player.method_33571();
        class_243 to = from.method_1019(player.method_5720().method_1021(max));
        return player.method_37908().method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player)).method_17784();
    }
    /**
     * Distance from p to the closest point of segment a–b. With a = (0,0,0), b = (10,0,0) and p =
     * (12,1,0), t clamps to 1 and the result is the distance to b, about 2.24.
     */
    private static double segmentDist(class_243 p, class_243 a, class_243 b) {
        class_243 ab = b.method_1020(a);
        double len2 = ab.method_1027();
        // t is p's projection onto ab as a fraction of its length, clamped to 0..1; a near-zero
        // segment measures from a.
        double t = len2 < 1.0E-6 ? 0 : Math.max(0, Math.min(1, p.method_1020(a).method_1026(ab) / len2));
        return p.method_1022(a.method_1019(ab.method_1021(t)));
    }
}
