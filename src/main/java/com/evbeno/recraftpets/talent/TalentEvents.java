package com.evbeno.recraftpets.talent;

import com.evbeno.recraftpets.data.PetProfile;
import com.evbeno.recraftpets.data.PetProfileStore;
import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.pet.CompanionManager;
import com.evbeno.recraftpets.platform.event.BlockBreakEvent;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;
import com.evbeno.recraftpets.platform.event.LivingDeathEvent;
import com.evbeno.recraftpets.platform.event.LivingDropsEvent;
import com.evbeno.recraftpets.platform.event.LivingFallEvent;
import com.evbeno.recraftpets.platform.event.LivingIncomingDamageEvent;
import com.evbeno.recraftpets.platform.event.ServerTickEvent;
import com.evbeno.recraftpets.progression.Ascension;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3222;
import net.minecraft.class_4019;

/**
 * Branche les événements du jeu sur les talents : calcule et applique les bonus du pet équipé
 * une fois par seconde, fait avancer l'horloge des kits et route dégâts, morts, chutes, drops
 * et casse de blocs vers {@link PetKits}, {@link AstraelTalents} et {@link KitsuneTalents}.
 */
public final class TalentEvents {
    private TalentEvents() {
    }

    /** Fenêtre de « combat récent » (ticks) : 10 s, l'intervalle par défaut de l'XP passive. */
    private static final long COMBAT_WINDOW = 200L;
    /** Multiplicateur de base d'un coup critique (comme un critique vanilla), plus critDamage. */
    private static final double CRIT_BASE = 1.5;

    /**
     * Server ticks counted by this class, starting at 0. LAST_FIGHT stores values of it, and
     * recentlyFought compares against it.
     */
    private static long tick = 0L;
    /** Dernier tick de combat, par joueur (ses combats et ceux de son compagnon). */
    private static final Map<UUID, Long> LAST_FIGHT = new HashMap<>();
    /** Bonus côté compagnon (cible COMPANION / BOTH), par propriétaire. */
    private static final Map<UUID, TalentStats> COMPANION_STATS = new HashMap<>();

    /**
     * Kit clocks advance every tick. Stats are computed and applied only once every 20 ticks; the
     * first full pass is at tick 20, because tick is raised before the check.
     */
    public static void onServerTick(ServerTickEvent.Post e) {
        tick++;
        PetKits.tick();
        AstraelTalents.tick();
        KitsuneTalents.tick();
        if (tick % 20 != 0) return;
        for (class_3222 p : e.getServer().method_3760().method_14571()) {
            if (!p.method_5805()) continue;
            UUID id = p.method_5667();
            PetProfile prof = PetProfileStore.getOrLoad(id, p.method_7334().getName());
            String petId = prof.getEquipped();
            CompanionEntity comp = CompanionManager.active(id);
            // A dead companion counts as absent, so its entry in COMPANION_STATS is dropped below.
            if (comp != null && !comp.method_5805()) comp = null;
            // The last argument tells the computation whether a living companion is out.
            TalentEngine.applyToPlayer(p, TalentEngine.compute(prof, petId, false, comp != null));
            if (comp != null) {
                TalentStats cs = TalentEngine.compute(prof, petId, true, true);
                TalentEngine.applyToCompanion(comp, cs);
                COMPANION_STATS.put(id, cs);
            } else {
                COMPANION_STATS.remove(id);
            }
            TalentStats st = TalentEngine.playerStats(id);
            // Without player stats, the per-second hooks of all three kits are skipped for this
            // player.
            if (st == null) continue;
            double mult = Ascension.talentMultiplier(prof.getAscensionRank(petId));
            boolean inCombat = recentlyFought(p);
            PetKits.perSecond(p, st, comp, mult, inCombat);
            AstraelTalents.perSecond(p, st);
            KitsuneTalents.perSecond(p, st, comp, mult, inCombat);
        }
    }

    /** Dégât entrant (annulable) : boucliers, puis esquive. */
    public static void onAttack(LivingIncomingDamageEvent e) {
        class_1309 victim = e.getEntity();
        if (victim.method_37908().field_9236) return;
        UUID owner = side(victim);
        if (owner == null) return;
        class_1297 attacker = e.getSource().method_5529();
        UUID atkSide = side(attacker);
        // Combat is marked only for a hit from another side. Self or same-side hits do not count,
        // and a mob attacker has no side, so fought ignores it.
        if (attacker != null && !owner.equals(atkSide)) {
            fought(owner);
            fought(atkSide);
        }
        TalentStats st = TalentEngine.playerStats(owner);
        if (st == null) return;
        // Boucliers : le premier qui absorbe annule le coup lui-même.
        if (AstraelTalents.absorb(e, victim, owner)) return;
        if (KitsuneTalents.ruse(e, victim, owner)) return;
        if (PetKits.onIncoming(e, victim, owner, st)) return;
        // Esquive : seulement contre un coup porté par un autre camp.
        if (e.getAmount() <= 0 || attacker == null || owner.equals(atkSide)) return;
        // A player victim uses the player's stats. Any other victim uses the companion stats from
        // the last once-a-second pass; these are null before that pass or once the companion is
        // gone.
        TalentStats vs = victim instanceof class_1657 ? st : COMPANION_STATS.get(owner);
        if (vs == null || vs.evasion <= 0) return;
        // Evasion acts as a chance: the hit is cancelled when the draw falls below it.
        if (victim.method_6051().method_43058() < vs.evasion) {
            e.setCanceled(true);
            KitsuneTalents.onDodged(victim, owner, false);
            PetKits.onDodged(victim, owner, st);
        }
    }

    /** Pré-dégât : côté attaquant (crit, kits, vol de vie), puis côté victime (ripostes). */
    public static void onHurt(LivingDamageEvent.Pre e) {
        class_1309 victim = e.getEntity();
        class_1297 attacker = e.getSource().method_5529();
        // Nothing happens for a zero or negative hit, not even the fox bite.
        if (e.getNewDamage() <= 0) return;
        if (attacker instanceof class_4019 fox) KitsuneTalents.onPackBite(victim, fox);

        UUID atkOwner = side(attacker);
        UUID vOwner = side(victim);
        // Excludes self-damage and hits between the player and their own companion.
        if (atkOwner != null && victim != attacker && !atkOwner.equals(vOwner)) {
            fought(atkOwner);
            TalentStats st = TalentEngine.playerStats(atkOwner);
            if (st != null) {
                TalentStats as = attacker instanceof class_1657 ? st : COMPANION_STATS.get(atkOwner);
                float a = e.getNewDamage();
                // While PetKit.busy is set, neither crit nor lifesteal applies, but the kit hooks
                // still run.
                if (!PetKit.busy && as != null && as.critChance > 0
                        && victim.method_6051().method_43058() < as.critChance) {
                    // For example, critDamage 0.5 gives ×2.0, so 10 damage becomes 20.
                    a *= (float) (CRIT_BASE + as.critDamage);
                }
                // Each hook takes the running amount and returns the new one, in order: kits,
                // Astrael, Kitsune. The crit is already included.
                a = PetKits.onOwnerHit(e, victim, attacker, atkOwner, st, a);
                a = AstraelTalents.onOwnerHit(e, victim, attacker, atkOwner, st, a);
                a = KitsuneTalents.onOwnerHit(e, victim, attacker, atkOwner, st, a);
                e.setNewDamage(a);
                // Lifesteal uses the final amount: 20 damage with lifesteal 0.1 heals 2.
                if (!PetKit.busy && as != null && as.lifesteal > 0 && a > 0) {
                    ((class_1309) attacker).method_6025((float) (a * as.lifesteal));
                }
            }
        }

        // Also runs when there is no attacker at all, since a null atkOwner never equals vOwner.
        // The fight is marked only when there is an attacker.
        if (vOwner != null && !vOwner.equals(atkOwner)) {
            if (attacker != null) fought(vOwner);
            PetKits.onOwnerHurt(e, victim, vOwner, attacker instanceof class_1309 l ? l : null);
            AstraelTalents.onOwnerHurt(e, victim, vOwner);
        }
    }

    /** Mort : un talent peut sauver le propriétaire (la mort est annulée), sinon nettoyage et « kill ». */
    public static void onDeath(LivingDeathEvent e) {
        class_1309 dead = e.getEntity();
        // Short-circuit: Inari is tried only if no kit saved the player. A saved player skips the
        // cleanup below.
        if (dead instanceof class_3222 p && (PetKits.onOwnerDeath(p) || KitsuneTalents.inari(p))) {
            e.setCanceled(true);
            return;
        }
        // The killer's side may be null, for a mob or for no attacker.
        PetKits.onDeath(e, side(e.getSource().method_5529()));
        KitsuneTalents.onDeath(dead);
    }

    /** Drops d'un mob tué par le joueur ou son compagnon. */
    public static void onDrops(LivingDropsEvent e) {
        UUID owner = side(e.getSource().method_5529());
        if (owner == null) return;
        PetKits.onDrops(e, owner, TalentEngine.playerStats(owner));
    }

    /** Chute du joueur ou de son compagnon : un kit peut l'annuler. */
    public static void onFall(LivingFallEvent e) {
        class_1309 ent = e.getEntity();
        UUID owner = side(ent);
        if (owner == null) return;
        if (PetKits.onFall(e, ent, owner, TalentEngine.playerStats(owner))) e.setCanceled(true);
    }

    public static void onBreak(BlockBreakEvent e) {
        class_1657 p = e.getPlayer();
        if (p == null || p.method_37908().field_9236) return;
        PetKits.onBlockBreak(e, p, TalentEngine.playerStats(p.method_5667()));
    }

    /** Vrai si le joueur (ou son compagnon) a combattu dans la fenêtre récente. */
    public static boolean recentlyFought(class_3222 p) {
        Long t = LAST_FIGHT.get(p.method_5667());
        // The window is strict: a fight at tick 1000 counts through tick 1199.
        return t != null && tick - t < COMBAT_WINDOW;
    }

    /** Déconnexion : oublie tout l'état talents du joueur. */
    public static void forget(UUID id) {
        LAST_FIGHT.remove(id);
        COMPANION_STATS.remove(id);
        PetKits.forget(id);
        AstraelTalents.forget(id);
        KitsuneTalents.forget(id);
    }

    /** Camp d'une entité : le joueur lui-même, ou le propriétaire d'un compagnon. */
    private static UUID side(class_1297 e) {
        return PetKit.ownerOf(e);
    }

    private static void fought(UUID owner) {
        // A null side, such as a mob, leaves no entry.
        if (owner != null) LAST_FIGHT.put(owner, tick);
    }
}
