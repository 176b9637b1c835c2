package com.evbeno.recraftpets.talent;

import com.evbeno.recraftpets.data.PetProfile;
import com.evbeno.recraftpets.data.PetProfileStore;
import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.network.FxPacket;
import com.evbeno.recraftpets.pet.CompanionManager;
import com.evbeno.recraftpets.platform.event.BlockBreakEvent;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;
import com.evbeno.recraftpets.platform.event.LivingDeathEvent;
import com.evbeno.recraftpets.platform.event.LivingDropsEvent;
import com.evbeno.recraftpets.platform.event.LivingFallEvent;
import com.evbeno.recraftpets.platform.event.LivingIncomingDamageEvent;
import com.evbeno.recraftpets.progression.Ascension;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * One pet's talent kit: event hooks (safe no-ops by default), its own tick clock with delayed callbacks,
 * and shared helpers. State is kept in per-player maps inside each kit.
 */
public abstract class PetKit {

    private final String pet;
    /**
     * active() matches on this, so every talent id of a kit must start with it.
     */
    private final String prefix;   // this pet's talent ids all start with this
    /**
     * Kit-local clock starting at 0, raised once per runTick. Every cooldown and expiry in
     * subclasses uses it.
     */
    protected long now;

    /** Delayed callbacks: taskAt[i][0] is the tick at which tasks[i] runs. */
    private final List<long[]> taskAt = new ArrayList<>();
    private final List<Runnable> tasks = new ArrayList<>();

    protected PetKit(String pet, String prefix) { this.pet = pet; this.prefix = prefix; }

    public final String pet() { return pet; }
    /** This pet's talent-id prefix (e.g. "nimbus_"). */
    public final String prefix() { return prefix; }

    /** True if the owner has chosen at least one node of this pet's branch. */
    public boolean active(TalentStats st) {
        if (st == null) return false;
        for (String s : st.signatures) if (s.startsWith(prefix)) return true;
        return false;
    }
    /** Called every engine tick, after due callbacks have run. */
    public void tick() {}

    /** Once a second with stats + companion resolved — for the strike/effects that need a target near a pet/player. */
    public void perSecond(class_3222 p, TalentStats st, CompanionEntity comp, double mult, boolean inCombat) {}

    /** Owner/companion is taking a hit — return true if you cancelled/absorbed it entirely (dodge/shield). */
    public boolean onIncoming(LivingIncomingDamageEvent e, class_1309 victim, UUID owner, TalentStats st) { return false; }
    /** A dodge just fired off onIncoming — this pet's on-dodge effect. */
    public void onDodged(class_1309 victim, UUID owner, TalentStats st) {}

    /** Owner or companion is being hit — counter / retaliate. */
    public void onOwnerHurt(LivingDamageEvent.Pre e, class_1309 victim, UUID owner, class_1309 attacker, TalentStats st) {}

    /** Owner or companion is dealing damage — return the (possibly changed) outgoing amount. */
    public float onOwnerHit(LivingDamageEvent.Pre e, class_1309 victim, class_1297 src,
                            UUID owner, TalentStats st, float amount) { return amount; }

    /** Something the owner's side hit died. */
    public void onKill(LivingDeathEvent e, class_1309 dead, UUID owner, TalentStats st) {}
    /** ANY mob just died — cleanup hook for per-mob state. */
    public void onAnyDeath(class_1309 dead) {}

    /** Owner is dying — return true if you mended it. */
    public boolean onOwnerDeath(class_3222 p, TalentStats st) { return false; }

    /** Owner/companion is falling — return true if you nullified it. */
    public boolean onFall(LivingFallEvent e, class_1309 ent, UUID owner, TalentStats st) { return false; }

    /** Owner broke a block. */
    public boolean onBlockBreak(BlockBreakEvent e, class_1657 p, TalentStats st) { return false; }

    /** Loot dropped in the owner's area. */
    public void onDrops(LivingDropsEvent e, UUID owner, TalentStats st) {}

    /** A mount-locked ultimate fired (slot 0/1/2). */
    public void onMountPower(CompanionEntity pet, class_3222 rider, int slot, TalentStats st) {}

    /** Drop all per-player state for this owner. */
    public void forget(UUID owner) {}

    /** Schedule a callback N ticks out (at least 1); same-tick callbacks run in scheduling order. */
    protected final void later(int ticks, Runnable task) {
        // The minimum of 1 puts a task scheduled from inside a running callback on a later tick,
        // never on the one being drained.
        taskAt.add(new long[]{ now + Math.max(1, ticks) });
        tasks.add(task);
    }

    /** Engine tick: bump the clock, run due callbacks (a throwing callback must not kill the loop), then tick(). */
    final void runTick() {
        now++;
        if (!tasks.isEmpty()) {
            List<Runnable> due = new ArrayList<>();
            // Walking backwards keeps removals from shifting unvisited indices, and it leaves due
            // newest-first.
            for (int i = tasks.size() - 1; i >= 0; i--)
                if (taskAt.get(i)[0] <= now) { due.add(tasks.remove(i)); taskAt.remove(i); }
            // Walking due in reverse restores scheduling order. Only Exception is swallowed, so an
            // Error still propagates. Tasks queued from here wait for a later tick.
            for (int i = due.size() - 1; i >= 0; i--) { try { due.get(i).run(); } catch (Exception ignored) {} }
        }
        tick();
    }

    // ---- shared helpers ----

    protected static TalentStats stats(UUID owner) { return owner == null ? null : TalentEngine.playerStats(owner); }
    /**
     * Null stats mean no talents at all.
     */
    protected static boolean has(TalentStats st, String sig) { return st != null && st.signatures.contains(sig); }
    protected static boolean has(UUID owner, String sig) { return has(stats(owner), sig); }
    protected static double power(TalentStats st, String key) { return st == null ? 0 : st.power(key, 0); }
    protected static class_3222 player(class_3218 level, UUID owner) {
        return owner == null ? null : level.method_8503().method_3760().method_14602(owner);
    }
    /** The owner's LIVE companion (null if not summoned or dead). */
    protected static CompanionEntity companion(UUID owner) {
        CompanionEntity c = owner == null ? null : CompanionManager.active(owner);
        // A companion that is no longer alive is reported as null.
        return c != null && c.method_5805() ? c : null;
    }
    /** Whose side an entity is on: a player's own id, or a companion's owner id. */
    protected static UUID ownerOf(class_1297 e) {
        if (e instanceof class_1657 p) return p.method_5667();
        if (e instanceof CompanionEntity c) return c.method_6139();
        return null;
    }
    /** The pet-power multiplier for a player (ascension talent multiplier of the equipped pet). */
    protected static double mult(class_3222 p) {
        // No player means no scaling.
        if (p == null) return 1.0;
        PetProfile prof =
                PetProfileStore.getOrLoad(p.method_5667(), p.method_7334().getName());
        return Ascension.talentMultiplier(prof.getAscensionRank(prof.getEquipped()));
    }
    /** Owner-sourced hurt under the busy guard, so our own damage can be told apart from ordinary hits. */
    protected static boolean busy;
    protected static void hurt(class_1309 m, class_1657 p, float dmg) {
        // Does nothing outside a class_3218 level, for dead mobs, and for zero or negative damage.
        if (!(m.method_37908() instanceof class_3218 level) || !m.method_5805() || dmg <= 0) return;
        // Restoring the old value keeps nested hurt calls from clearing the flag early. finally
        // restores it even if the damage call throws.
        boolean was = busy; busy = true;
        try {
            // Without a player the source is built without an attacker.
            var ds = p != null ? level.method_48963().method_48815(p, p) : level.method_48963().method_48831();
            m.method_5643(ds, dmg);
        } finally { busy = was; }
    }
    /** A body centre (torso height) — where pet FX read from. */
    protected static class_243 chest(class_1309 e) { return e.method_19538().method_1031(0, e.method_17682() * 0.5, 0); }
    /** Living monsters within `radius` of a point, nearest first. */
    protected static List<class_1588> monsters(class_3218 level, class_243 at, double radius) {
        // The box grows the point by radius on every side, and the predicate trims it to a sphere
        // by squared distance.
        List<class_1588> out = level.method_8390(class_1588.class, new class_238(at, at).method_1014(radius),
                m -> m.method_5805() && m.method_5707(at) <= radius * radius);
        // Callers take the first N as the closest N, so this order is relied on.
        out.sort(Comparator.comparingDouble(m -> m.method_5707(at)));
        return out;
    }
    /** Send an FX effect through FxPacket. */
    protected static void fx(class_3218 level, String id, class_243 at, class_243 dir, int rgb, double scale) {
        FxPacket.play(level, id, at, dir, rgb, scale);
    }
}
