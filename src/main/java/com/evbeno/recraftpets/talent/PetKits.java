/*
 * Routes server ticks and game-event hooks to the registered pet talent kits through two dispatch
 * helpers. The helper each calls every kit in list order and logs any exception a kit throws, then
 * goes on to the next kit. When stats are given, it skips kits that are not active for them. The
 * helper first stops at the first active kit that returns true, and returns false when stats are
 * null. Most routers take stats directly or look them up from an owner or rider UUID, and they do
 * nothing when no stats resolve.
 */
package com.evbeno.recraftpets.talent;

import com.evbeno.recraftpets.EvbenoPets;
import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.platform.event.BlockBreakEvent;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;
import com.evbeno.recraftpets.platform.event.LivingDeathEvent;
import com.evbeno.recraftpets.platform.event.LivingDropsEvent;
import com.evbeno.recraftpets.platform.event.LivingFallEvent;
import com.evbeno.recraftpets.platform.event.LivingIncomingDamageEvent;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

/**
 * Runtime routing for the class-per-pet talent kits. Each entry point fans out to
 * the registered {@link PetKit}s; an owner's {@link TalentStats} gate which kits
 * get consulted.
 */
public final class PetKits {
    private PetKits() {}

    /** The pet ids the talent kits cover. */
    public static final List<String> PET_IDS = List.of(
            "astrael", "kitsune", "mochi", "champi", "galet", "plumette", "papillon_monarque",
            "nimbus", "givre", "wisp", "medusa", "cerf",
            "wyrmling", "griffon", "rexy", "chroma", "ecaille", "torchon",
            "nacre", "faucheur", "vesper", "kaiju", "repoke");

    private interface Call { void run(PetKit k) throws Exception; }
    private interface Test { boolean run(PetKit k) throws Exception; }

    /** Fan out to every active kit, isolating each kit's failure so one throw can't break the rest. */
    private static void each(TalentStats st, Call c) {
        for (PetKit k : KITS) {
            // Null stats turn off gating, so tick, forget and the onAnyDeath pass in onDeath reach
            // every kit whatever the owner's talents.
            if (st != null && !k.active(st)) continue;
            try {
                c.run(k);
            } catch (Exception ex) {
                // Only the exception's toString is logged, with no stack trace, and the loop
                // carries on with the next kit.
                EvbenoPets.LOGGER.error("[EvbenoPets] talent kit {}: {}", k.pet(), ex.toString());
            }
        }
    }

    /** Run every kit until one returns true (used for the first-wins hooks). */
    private static boolean first(TalentStats st, Test t) {
        // Without stats no kit can claim the hook, so the caller sees it as unhandled.
        if (st == null) return false;
        for (PetKit k : KITS) {
            if (!k.active(st)) continue;
            try {
                // The order of KITS decides which kit wins, and later kits never see an event that
                // an earlier kit handled.
                if (t.run(k)) return true;
            } catch (Exception ex) {
                EvbenoPets.LOGGER.error("[EvbenoPets] talent kit {}: {}", k.pet(), ex.toString());
            }
        }
        return false;
    }

    /** Registered kits. */
    private static final List<PetKit> KITS = List.of(
            new MochiTalents(), new ChampiTalents(), new GaletTalents(),
            new PlumetteTalents(), new MonarchTalents(), new NimbusTalents(),
            new GivreTalents(), new WispTalents(), new MedusaTalents(), new CerfTalents(),
            new WyrmlingTalents(), new GriffonTalents(), new RexyTalents(),
            new ChromaTalents(), new EcailleTalents(), new TorchonTalents(),
            new NacreTalents(), new FaucheurTalents(), new VesperTalents(),
            new KaijuTalents(), new RepokeTalents());

    /* ---------- server-tick fan-outs ---------- */

    public static void tick() { each(null, PetKit::runTick); }

    /**
     * This runs on every kit without gating, so each kit can drop its own per-owner state, such as
     * PlumetteTalents clearing its charge and cooldown maps and that owner's plume entries.
     */
    public static void forget(UUID owner) { each(null, k -> k.forget(owner)); }

    public static void perSecond(class_3222 p, TalentStats st, CompanionEntity comp, double mult, boolean inCombat) {
        if (st == null) return;
        each(st, k -> k.perSecond(p, st, comp, mult, inCombat));
    }

    /* ---------- engine hook routers ---------- */

    public static boolean onIncoming(LivingIncomingDamageEvent e, class_1309 victim, UUID owner, TalentStats st) {
        return first(st, k -> k.onIncoming(e, victim, owner, st));
    }

    public static void onDodged(class_1309 victim, UUID owner, TalentStats st) {
        if (st == null) return;
        each(st, k -> k.onDodged(victim, owner, st));
    }

    public static void onOwnerHurt(LivingDamageEvent.Pre e, class_1309 victim, UUID owner, class_1309 attacker) {
        TalentStats st = TalentEngine.playerStats(owner);
        if (st == null) return;
        each(st, k -> k.onOwnerHurt(e, victim, owner, attacker, st));
    }

    /**
     * Outgoing-hit chain. Each kit's {@code onOwnerHit} can rewrite the running
     * amount; a changed value is set back on {@code e}. Skipped while
     * {@link PetKit#busy} is set.
     */
    public static float onOwnerHit(LivingDamageEvent.Pre e, class_1309 victim, class_1297 src, UUID owner, TalentStats st, float amount) {
        // If the chain is skipped, the caller gets the incoming amount back and the event is left
        // as it was.
        if (st == null || PetKit.busy) return amount;
        // A one-element array lets the lambda update the running amount, because captured locals
        // must be effectively final.
        float[] a = {amount};
        // Kits run in list order and each one receives the previous kit's result: if one kit turns
        // 10 into 12, the next kit gets 12.
        each(st, k -> a[0] = k.onOwnerHit(e, victim, src, owner, st, a[0]));
        // The damage is written back only when it changed, so a chain that changes nothing leaves
        // the event's damage as other handlers set it.
        if (a[0] != amount) e.setNewDamage(a[0]);
        return a[0];
    }

    public static void onDeath(LivingDeathEvent e, UUID killer) {
        class_1309 dead = e.getEntity();
        // Every kit sees every death, even with no killer, so state kept per mob can be cleared.
        each(null, k -> k.onAnyDeath(dead));
        // Kill effects run only when a killer UUID is present and resolves to stats.
        TalentStats st = killer == null ? null : TalentEngine.playerStats(killer);
        if (st == null) return;
        each(st, k -> k.onKill(e, dead, killer, st));
    }

    /** True when an active kit handled the owner's death. */
    public static boolean onOwnerDeath(class_3222 p) {
        // Stats come from the dying player's own UUID, and if none exist the result is false.
        TalentStats st = TalentEngine.playerStats(p.method_5667());
        return first(st, k -> k.onOwnerDeath(p, st));
    }

    public static boolean onFall(LivingFallEvent e, class_1309 ent, UUID owner, TalentStats st) {
        return first(st, k -> k.onFall(e, ent, owner, st));
    }

    public static boolean onBlockBreak(BlockBreakEvent e, class_1657 p, TalentStats st) {
        return first(st, k -> k.onBlockBreak(e, p, st));
    }

    public static void onDrops(LivingDropsEvent e, UUID owner, TalentStats st) {
        if (st == null) return;
        each(st, k -> k.onDrops(e, owner, st));
    }

    /**
     * The kits are gated by the rider's stats, not by anything on the pet.
     */
    public static void onMountPower(CompanionEntity pet, class_3222 rider, int slot) {
        TalentStats st = TalentEngine.playerStats(rider.method_5667());
        if (st == null) return;
        each(st, k -> k.onMountPower(pet, rider, slot, st));
    }
}
