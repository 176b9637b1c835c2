/*
 * Runs the kitsune pet talents on the server. Per-second procs, damage-event hooks, dodge, dash,
 * death and summon hooks all read and write shared maps: some are keyed by owner (tails,
 * cooldowns, ruse state) and some by mob (flame charges, possessions). Delayed effects are queued
 * by later() against the private counter `now`, which only tick() advances and drains, so tick()
 * must run once per server tick for any cooldown or delayed hit to progress. Talent damage goes
 * through hurt(), and most hits then call addFlames, which stacks charges to five before it
 * ignites or possesses the mob. Every cooldown is an absolute deadline on the `now` clock.
 */
package com.evbeno.recraftpets.talent;

import com.evbeno.recraftpets.data.PetProfile;
import com.evbeno.recraftpets.data.PetProfileStore;
import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.network.FxPacket;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;
import com.evbeno.recraftpets.platform.event.LivingIncomingDamageEvent;
import com.evbeno.recraftpets.progression.Ascension;

import java.util.ArrayList;
import java.util.Comparator;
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
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4019;

/**
 * Kitsune talent implementations: blue fire tint, a per-target Blue Flame
 * charge that ignites / possesses at 5 stacks, tails, the Ruse dodge, mirage
 * bursts, the Yome-iri rain, Tenko, and the Inari return. Delayed work runs
 * through a small tick-driven task table with a busy reentrancy guard.
 */
public final class KitsuneTalents {

    /**
     * Blue fire tint (#6AB8FF).
     */
    private static final int BLUE = 0x6AB8FF;
    /**
     * Charge cap; reaching it consumes the whole charge in an ignition or possession.
     */
    private static final int MAX_FLAMES = 5;
    /**
     * Ticks a charge may sit idle since its last stack. tickFlames only checks on multiples of 20,
     * so an idle charge is dropped between 121 and 140 ticks after its last stack.
     */
    private static final int FLAME_LIFE = 120;
    /**
     * Prefix followed by the owner's UUID string; packTag builds it and packOwner parses it back.
     */
    private static final String PACK_TAG = "recraftpets:pack:";
    /**
     * Module tick counter, advanced only by tick(). Every cooldown map and task deadline is
     * measured on this clock, not on world time.
     */
    private static long now;

    // ---- table-driven delayed tasks ---------------------------------

    private KitsuneTalents() {
    }

    /**
     * Parallel with TASKS: index i here holds the due tick of task i, so both lists must always be
     * added to and removed from together. These are plain ArrayLists, so later() and tick() must
     * run on the same thread.
     */
    private static final List<long[]> TASK_AT = new ArrayList<>();
    private static final List<Runnable> TASKS = new ArrayList<>();

    // ---- blue flame and possession state -----------------------------

    private static final class Flame {

        /**
         * The mob reference lets tickFlames check liveness and draw FX without a lookup. owner is
         * overwritten by whichever player adds stacks last, stacks stays within 0..MAX_FLAMES, and
         * last is the `now` of the latest stack.
         */
        final class_1309 mob;
        UUID owner;
        int stacks;
        long last;

        /**
         * Starts at zero stacks; addFlames adds to it straight after creating it.
         */
        Flame(class_1309 mob, UUID owner) {
            this.mob = mob;
            this.owner = owner;
        }
    }
    /**
     * end is an absolute deadline on `now`; tickPossessed ignites the mob once it passes.
     */
    private record Possessed(class_1308 mob, UUID owner, long end) {

    }
    /**
     * Keyed by the charged mob's UUID, so each mob carries at most one charge no matter how many
     * players hit it.
     */
    private static final Map<UUID, Flame> FLAMES = new ConcurrentHashMap<>();

    // ---- per-ability runtime state ----------------------------------
    private static final Map<UUID, Possessed> POSSESSED = new ConcurrentHashMap<>();

    // tails + lockouts (per owner)
    private static final Map<UUID, Integer> TAILS = new ConcurrentHashMap<>();
    /**
     * Tick of the owner's last tail gain or tail-boosted hit; tail decay counts from here.
     */
    private static final Map<UUID, Long> TAIL_LAST = new ConcurrentHashMap<>();
    /**
     * Count of consecutive perSecond calls made while the owner was sprinting; reset to 0 by any
     * call made while not sprinting.
     */
    private static final Map<UUID, Integer> SPRINT = new ConcurrentHashMap<>();
    /**
     * True while a Ruse dodge is armed and unspent; ruse() clears it.
     */
    private static final Map<UUID, Boolean> RUSE_READY = new ConcurrentHashMap<>();
    /**
     * Tick before which Ruse cannot re-arm.
     */
    private static final Map<UUID, Long> RUSE_CD = new ConcurrentHashMap<>();
    /**
     * Tick of the last foxfire volley that found a target.
     */
    private static final Map<UUID, Long> BOLT_AT = new ConcurrentHashMap<>();
    /**
     * Dance, Inari and mirage keep absolute ready-at ticks; a missing entry means ready now.
     */
    private static final Map<UUID, Long> DANCE_CD = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> INARI_CD = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> MIRAGE_CD = new ConcurrentHashMap<>();
    /**
     * reentrancy guard: set while we deal damage so onOwnerHit ignores it
     */
    private static boolean busy;

    /**
     * drop per-owner runtime state. Flames and possessions on mobs expire on
     * their own; the Inari cooldown is kept.
     */
    public static void forget(UUID owner) {
        // perSecond calls this on every call where the owner has no kitsune signature, so dropping
        // the talents clears tails, sprint count, Ruse state and cooldowns within about a second.
        TAILS.remove(owner);
        TAIL_LAST.remove(owner);
        SPRINT.remove(owner);
        RUSE_READY.remove(owner);
        RUSE_CD.remove(owner);
        BOLT_AT.remove(owner);
        DANCE_CD.remove(owner);
        MIRAGE_CD.remove(owner);
    }

    // ---- helpers -----------------------------------------------------

    private static TalentStats stats(UUID owner) {
        // Null owner yields null stats, which every has() check treats as lacking every talent.
        return owner == null ? null : TalentEngine.playerStats(owner);
    }

    private static boolean has(TalentStats st, String sig) {
        // Exact string match against the owner's signature set.
        return st != null && st.signatures.contains(sig);
    }

    private static boolean has(UUID owner, String sig) {
        return has(stats(owner), sig);
    }

    private static boolean anyKitsune(TalentStats st) {
        // Any signature with the "kitsune_" prefix counts, including ones this class never checks
        // by name.
        return st != null && st.signatures.stream().anyMatch(k -> k.startsWith("kitsune_"));
    }

    private static void later(int ticks, Runnable r) {
        // The delay is clamped to at least 1, so a task never runs inside the call that queues it.
        // For example, later(4) at now=100 is due at 104 and runs in the tick() that raises now to
        // 104.
        TASK_AT.add(new long[]{now + Math.max(1, ticks)});
        TASKS.add(r);
    }

    /**
     * advances kitsune timed work; call once per server tick.
     */
    public static void tick() {
        // Incrementing first means a task queued with delay 1 at now=N fires on the very next
        // call.
        now++;
        if (!TASKS.isEmpty()) {
            List<Runnable> due = new ArrayList<>();
            // Walking backwards keeps remove(i) from shifting entries that have not been visited
            // yet.
            for (int i = TASKS.size() - 1; i >= 0; i--) {
                if (TASK_AT.get(i)[0] <= now) {
                    due.add(TASKS.remove(i));
                    TASK_AT.remove(i);
                }
            }
            // Due tasks were collected in reverse, so walking `due` backwards runs them in queue
            // order. Tasks queued while these run land in TASKS with a due tick of at least now+1
            // and wait for a later call.
            for (int i = due.size() - 1; i >= 0; i--) {
                try {
                    // A failing task is swallowed so the remaining due tasks still run.
                    due.get(i).run();
                } catch (Exception ignored) {
                }
            }
        }
        // Possessions are checked every 5 ticks and charges every 20, and only when their maps are
        // non-empty.
        if (now % 5 == 0 && !POSSESSED.isEmpty()) {
            tickPossessed();
        }
        if (now % 20 == 0 && !FLAMES.isEmpty()) {
            tickFlames();
        }
    }

    private static class_3222 player(class_3218 sl, UUID owner) {
        // Looks the owner up among the server's players by UUID; callers null-check the result
        // before using it.
        return owner == null ? null : sl.method_8503().method_3760().method_14602(owner);
    }

    private static void hurt(class_1309 m, class_1657 p, float dmg) {
        // No damage is dealt off a server level or to a mob that fails the liveness check.
        if (!(m.method_37908() instanceof class_3218 sl) || !m.method_5805()) {
            return;
        }
        // busy stays true for the whole damage call, so any onOwnerHit reached during it returns
        // early and talent damage does not re-trigger tail bonuses, Hoshi or extra charges. The
        // finally block clears it even when the call throws.
        busy = true;
        try {
            // The source is built from the player when one is given, otherwise from the
            // no-argument source.
            m.method_5643(p != null ? sl.method_48963().method_48815(p, p)
                    : sl.method_48963().method_48831(), dmg);
        } finally {
            busy = false;
        }
    }

    private static class_243 chest(class_1309 e) {
        // The entity position raised by half of method_17682; used as the anchor for FX and bolt
        // aim.
        return e.method_19538().method_1031(0, e.method_17682() * 0.5, 0);
    }

    private static List<class_1588> monsters(class_3218 sl, class_243 at, double r) {
        // The box is grown by r around the point, then the squared-distance test trims it to a
        // sphere of radius r. Only class_1588 instances that pass the liveness check are returned.
        return sl.method_8390(class_1588.class, new class_238(at, at).method_1014(r),
                m -> m.method_5805() && m.method_5707(at) <= r * r);
    }

    // ---- power (foxfire) ----------------------------------------------

    /**
     * kitsune foxfire multiplier, applied to all kitsune talent damage.
     */
    public static double foxfirePower(UUID owner) {
        TalentStats st = stats(owner);
        // The foxfire_power stat adds 0.4 per point, so 0 gives 1.0 and 2.5 gives 2.0; an owner
        // with no stats stays at 1.0.
        return 1.0 + (st == null ? 0.0 : st.power("foxfire_power", 0.0)) * 0.4;
    }

    private static double mult(class_3222 p) {
        if (p == null) {
            return 1.0;
        }
        // Loads or creates the player's profile, and the ascension rank of the equipped pet sets
        // the multiplier.
        PetProfile prof = PetProfileStore.getOrLoad(p.method_5667(), p.method_7334().getName());
        return Ascension.talentMultiplier(prof.getAscensionRank(prof.getEquipped()));
    }

    /**
     * FX tint: blue with Blue Fire, otherwise 0 (default colour).
     */
    private static int fireRgb(TalentStats st) {
        return has(st, "kitsune_bluefire") ? BLUE : 0;
    }

    // ---- tails + charges ---------------------------------------------

    public static int maxTails(TalentStats st) {
        // Nine Tails fixes the cap at 9 whatever tail_max says. Otherwise the cap is 3 plus
        // tail_max rounded, so 1.6 gives 5.
        if (has(st, "kitsune_ninetails")) {
            return 9;
        }
        return 3 + (int) Math.round(st == null ? 0.0 : st.power("tail_max", 0.0));
    }

    public static int tails(UUID owner) {
        // An owner with no entry has zero tails.
        return TAILS.getOrDefault(owner, 0);
    }

    public static int packCount(UUID owner) {
        return has(owner, "kitsune_celestial_pack") ? 5 : 3;
    }

    public static String packTag(UUID owner) {
        return PACK_TAG + owner;
    }

    private static UUID packOwner(class_1297 e) {
        // Returns the owner from the first tag with the prefix whose remainder parses as a UUID; a
        // malformed tag is skipped, and null means no owner.
        for (String t : e.method_5752()) {
            if (!t.startsWith(PACK_TAG)) {
                continue;
            }
            try {
                return UUID.fromString(t.substring(PACK_TAG.length()));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return null;
    }

    // ---- per-second proc ----------------------------------------------

    /**
     * Called about once a second for the owner. Effects originate at the
     * companion, or at the player when comp is null.
     */
    public static void perSecond(class_3222 p, TalentStats st, CompanionEntity comp, double mult, boolean inCombat) {
        UUID o = p.method_5667();
        // Owners without any kitsune talent have their runtime state wiped on every call.
        if (!anyKitsune(st)) {
            forget(o);
            return;
        }
        class_3218 sl = p.method_51469();
        // Area effects are centred on the companion when one is out, otherwise on the player.
        class_1309 origin = comp != null ? comp : p;

        // Ruse: 2s of sprinting arms a one-time dodge
        if (has(st, "kitsune_ruse")) {
            // merge bumps the count while sprinting and the put writes it back; any non-sprinting
            // call stores 0. Two sprinting calls in a row reach 2 and arm the dodge if RUSE_CD has
            // passed.
            int s = p.method_5624() ? SPRINT.merge(o, 1, Integer::sum) : 0;
            SPRINT.put(o, s);
            // Arms only once, and the flag stays armed until ruse() spends it, even after
            // sprinting stops.
            if (!RUSE_READY.getOrDefault(o, false) && s >= 2
                    && now >= RUSE_CD.getOrDefault(o, 0L)) {
                RUSE_READY.put(o, true);
                FxPacket.play(sl, "kitsune_ruse", p.method_19538(), null,
                        fireRgb(st), 1.0);
            }
        }
        // Foxfire: at most every 2s in combat, bolt hostiles within 7 blocks,
        // playing the pet's cast animation when a companion is out.
        if (has(st, "kitsune_foxfire") && inCombat
                && now - BOLT_AT.getOrDefault(o, -100L) >= 40
                && foxfire(sl, p, origin, st, mult)) {
            // The default of -100 lets the first volley fire at once. The timestamp is written
            // only when foxfire() found prey, so a volley with no target does not start the
            // 40-tick wait.
            BOLT_AT.put(o, now);
            if (comp != null) {
                PetDef def
                        = PetCatalog.get(comp.getPetId());
                // A pet id missing from the catalog plays a null clip.
                comp.playCastClip(def == null ? null : def.castBolt);
            }
        }
        // Summoner's Dance: 2+ foes within 4 blocks, 30s cooldown
        if (has(st, "kitsune_dance") && now >= DANCE_CD.getOrDefault(o, 0L)
                && dance(sl, p, origin, st, mult)) {
            // A 600-tick (30s) cooldown, started only when the dance actually fired.
            DANCE_CD.put(o, now + 600L);
        }
        // out of combat, shed one tail every 10s
        int t = tails(o);
        // TAIL_LAST is refreshed by tail gains and tail-boosted hits, so decay needs 200 ticks
        // without either. Each shed resets the timer, so tails fall at most one per 200 ticks.
        if (t > 0 && !inCombat && now - TAIL_LAST.getOrDefault(o, 0L) >= 200L) {
            TAILS.put(o, --t);
            TAIL_LAST.put(o, now);
        }
        // refit the drawn tails to the live tail count
        if (!has(st, "kitsune_tails")) {
            // Without the Tails talent the count is dropped, but TAIL_LAST is kept.
            TAILS.remove(o);
        } else if (t > 0) {
            // The vector carries the player's method_5628 value and the tail count rather than a
            // direction.
            FxPacket.play(sl, "kitsune_tails", p.method_19538(),
                    new class_243(p.method_5628(), t, 0), fireRgb(st), 1.0);
        }
    }

    // ---- the foxfire charge --------------------------------------------

    /**
     * Bolts the nearest hostile (three with Chain) within 7 blocks; false when
     * there is none.
     */
    private static boolean foxfire(class_3218 sl, class_3222 p,
            class_1309 origin, TalentStats st, double mult) {
        // Range is measured from the origin, which may be the companion rather than the player.
        List<class_1588> prey = monsters(sl, origin.method_19538(), 7.0);
        if (prey.isEmpty()) {
            return false;
        }
        // Sorted nearest first by squared distance to the origin.
        prey.sort(Comparator.comparingDouble(m -> m.method_5858(origin)));
        // Chain allows three targets, but never more than were found.
        int n = Math.min(has(st, "kitsune_chain") ? 3 : 1, prey.size());
        // Damage is fixed at cast time: 3 × foxfirePower × mult. With foxfire_power 2.5 and mult
        // 1.2 that is 3 × 2.0 × 1.2 = 7.2.
        float dmg = (float) (3.0 * foxfirePower(p.method_5667()) * mult);
        // Blue Fire makes each bolt add two flame stacks instead of one.
        int flames = has(st, "kitsune_bluefire") ? 2 : 1;
        int rgb = fireRgb(st);
        // Bolts start 0.4 above the origin's chest point.
        class_243 from = chest(origin).method_1031(0, 0.4, 0);
        for (int i = 0; i < n; i++) {
            class_1588 m = prey.get(i);
            // The second vector is the offset from the launch point to the target's chest.
            FxPacket.play(sl, "kitsune_bolt", from, chest(m).method_1020(from),
                    rgb, 1.0);
            // Hits land at 4, 6 and 8 ticks so a chain arrives in sequence. The task rechecks the
            // target, since it may have died in flight.
            later(4 + i * 2, () -> {
                if (!m.method_5805()) {
                    return;
                }
                hurt(m, p, dmg);
                addFlames(sl, m, p, flames);
            });
        }
        return true;
    }

    // ---- Summoner's Dance ---------------------------------------------

    private static boolean dance(class_3218 sl, class_3222 p, class_1309 origin,
            TalentStats st, double mult) {
        // Two or more monsters within 4 blocks are needed; one is not enough.
        List<class_1588> mobs = monsters(sl, origin.method_19538(), 4.0);
        if (mobs.size() < 2) {
            return false;
        }
        FxPacket.play(sl, "kitsune_dance", origin.method_19538(), null,
                fireRgb(st), 1.0);
        // Damage is fixed at cast time as 6 × foxfirePower × mult.
        float dmg = (float) (6.0 * foxfirePower(p.method_5667()) * mult);
        // The list is captured now, so after 6 ticks the same mobs are hit wherever they have
        // moved; nothing is rescanned.
        later(6, () -> {
            for (class_1588 m : mobs) {
                if (!m.method_5805()) {
                    continue;
                }
                hurt(m, p, dmg);
                // push them away from the origin
                m.method_6005(0.6, origin.method_23317() - m.method_23317(), origin.method_23321() - m.method_23321());
                addFlames(sl, m, p, 2);
            }
        });
        // The player gains both effects at once for 100 ticks, whether or not the delayed hit
        // later finds anyone alive.
        p.method_6092(new class_1293(class_1294.field_5904, 100, 1, true, false, true));
        p.method_6092(new class_1293(class_1294.field_5910, 100, 0, true, false, true));
        return true;
    }

    // ---- Blue Flame: charges, ignition, possession --------------------

    private static void addFlames(class_3218 sl, class_1309 m, class_3222 p, int n) {
        // Charges go only to living class_1588 targets and only when there is a player to credit.
        if (p == null || !m.method_5805() || !(m instanceof class_1588)) {
            return;
        }
        TalentStats st = stats(p.method_5667());
        // The crediting player needs Brand, and a possessed mob cannot gain charges.
        if (!has(st, "kitsune_brand") || POSSESSED.containsKey(m.method_5667())) {
            return;
        }
        // One entry per mob; the owner is overwritten, so the last player to add stacks gets
        // credit for the detonation and the death tail.
        Flame f = FLAMES.computeIfAbsent(m.method_5667(), k -> new Flame(m, p.method_5667()));
        f.owner = p.method_5667();
        // Capped at MAX_FLAMES, so 4 stacks plus 2 reaches 5 and the overflow is lost.
        f.stacks = Math.min(MAX_FLAMES, f.stacks + n);
        f.last = now;
        // Below the cap only the charge FX is sent.
        if (f.stacks < MAX_FLAMES) {
            FxPacket.play(sl, "kitsune_flame", chest(m), new class_243(m.method_5628(), f.stacks, 0),
                    fireRgb(st), 1.0);
            return;
        }
        // The charge is removed before detonating, so the mob starts from zero afterwards.
        FLAMES.remove(m.method_5667());
        // Possession needs the Possession talent and a class_1308 target; otherwise the mob
        // ignites.
        if (has(st, "kitsune_possession") && m instanceof class_1308 mob) {
            possess(sl, mob, p);
        } else {
            ignite(sl, m, p);
        }
    }

    private static void ignite(class_3218 sl, class_1309 m, class_3222 p) {
        class_243 at = chest(m);
        TalentStats st = stats(p.method_5667());
        FxPacket.play(sl, "kitsune_ignite", at, null, fireRgb(st), 1.0);
        // 5 × foxfirePower × the owner's ascension multiplier from mult(p).
        float dmg = (float) (5.0 * foxfirePower(p.method_5667()) * mult(p));
        // method_5639(3) is applied only to the detonating mob, not to the others in the blast.
        m.method_5639(3);
        // The blast hits every monster within 3 blocks, including the detonating mob.
        for (class_1588 o : monsters(sl, at, 3.0)) {
            hurt(o, p, dmg);
            if (o != m) {
                // Neighbours get one stack 3 ticks later, and the detonating mob gets none. A
                // neighbour that reaches 5 ignites in turn, so a chain spreads one step per 3
                // ticks instead of recursing inside this call.
                later(3, () -> addFlames(sl, o, p, 1));
            }
        }
    }

    // ---- possession: the mob turns on its own kind for 5s, then ignites ----
    private static void possess(class_3218 sl, class_1308 m, class_3222 p) {
        // The 100-tick deadline matches the two effects below; tickPossessed ends it with an
        // ignition.
        POSSESSED.put(m.method_5667(), new Possessed(m, p.method_5667(), now + 100L));
        m.method_6092(new class_1293(class_1294.field_5912, 100, 0, true, false, false));
        m.method_6092(new class_1293(class_1294.field_5904, 100, 0, true, false, false));
        FxPacket.play(sl, "kitsune_possess", m.method_19538(), new class_243(m.method_5628(), 5, 0),
                fireRgb(stats(p.method_5667())), 1.0);
        sl.method_43128(null, m.method_23317(), m.method_23318(), m.method_23321(), class_3417.field_15058,
                class_3419.field_15248, 0.8F, 1.5F);
        // Picks the first target at once instead of waiting for tickPossessed.
        retarget(sl, m);
    }

    /**
     * Aim the mob at the nearest other non-possessed monster within 12 blocks,
     * and that monster back at it if it has no target or targets a player.
     * Nothing changes when there is no such monster.
     */
    private static void retarget(class_3218 sl, class_1308 m) {
        class_1588 best = null;
        // Starting at 12² counts only monsters strictly nearer than 12 blocks; the grown box also
        // reaches corners farther out, which this test drops.
        double bestD = 12.0 * 12.0;
        for (class_1588 o : sl.method_8390(class_1588.class, m.method_5829().method_1014(12.0),
                class_1309::method_5805)) {
            // Skips the mob itself and any other possessed mob.
            if (o == m || POSSESSED.containsKey(o.method_5667())) {
                continue;
            }
            double d = o.method_5858(m);
            if (d < bestD) {
                bestD = d;
                best = o;
            }
        }
        if (best == null) {
            return;
        }
        // The chosen monster hits back only if it has no target or is targeting a player;
        // otherwise it keeps its current fight.
        m.method_5980(best);
        if (best.method_5968() == null || best.method_5968() instanceof class_1657) {
            best.method_5980(m);
        }
    }

    private static void tickPossessed() {
        // The ConcurrentHashMap values iterator supports remove during the walk.
        Iterator<Possessed> it = POSSESSED.values().iterator();
        while (it.hasNext()) {
            Possessed ps = it.next();
            class_1308 m = ps.mob();
            // Entries for dead mobs, or mobs not on a server level, are dropped without ignition.
            if (!m.method_5805() || !(m.method_37908() instanceof class_3218 sl)) {
                it.remove();
                continue;
            }
            // The entry is removed first. If the owner is offline, the possession simply ends with
            // no blast.
            if (now >= ps.end()) { // possession ends in an ignition
                it.remove();
                class_3222 p = player(sl, ps.owner());
                if (p != null) {
                    ignite(sl, m, p);
                }
                continue;
            }
            // Re-aims when the target is missing, is a player, or is dead.
            if (m.method_5968() == null || m.method_5968() instanceof class_1657
                    || !m.method_5968().method_5805()) {
                retarget(sl, m);
            }
            // This method runs only on multiples of 5, so every fourth call lands on a multiple of
            // 20.
            if (now % 20 == 0) { // refresh the possession FX once a second
                FxPacket.play(sl, "kitsune_possess", m.method_19538(), new class_243(m.method_5628(), 0, 0),
                        0, 1.0);
            }
        }
    }

    private static void tickFlames() {
        Iterator<Flame> it = FLAMES.values().iterator();
        while (it.hasNext()) {
            Flame f = it.next();
            // Drops charges on dead mobs, charges idle longer than FLAME_LIFE, and mobs not on a
            // server level.
            if (!f.mob.method_5805() || now - f.last > FLAME_LIFE
                    || !(f.mob.method_37908() instanceof class_3218 sl)) {
                it.remove();
                continue;
            }
            // refresh the drawn charge at the live count
            FxPacket.play(sl, "kitsune_flame", chest(f.mob), new class_243(f.mob.method_5628(), f.stacks, 0),
                    fireRgb(stats(f.owner)), 0.01);
        }
    }

    // ---- tail gain -------------------------------------------------------

    private static void gainTail(class_3222 p, TalentStats st) {
        // Without the Tails talent nothing changes, not even the decay timer.
        if (p == null || !has(st, "kitsune_tails")) {
            return;
        }
        UUID o = p.method_5667();
        // The timer is refreshed even at the cap, so dodges at full tails still hold off decay.
        TAIL_LAST.put(o, now);
        int t = tails(o);
        if (t >= maxTails(st)) {
            return;
        }
        // The last FX argument is raised to 1.4 on the gain that fills the tails.
        TAILS.put(o, ++t);
        FxPacket.play(p.method_51469(), "kitsune_tail_gain", p.method_19538(), new class_243(p.method_5628(), t, 0),
                fireRgb(st), t >= maxTails(st) ? 1.4 : 1.0);
    }

    // ---- reactive hooks ------------------------------------------------

    /**
     * owner's side hit a monster: tail damage bonus + Hoshi no Tama + the charge.
     */
    public static float onOwnerHit(LivingDamageEvent.Pre e, class_1309 victim,
            class_1297 src, UUID owner, TalentStats st, float amount) {
        // busy skips damage dealt by hurt(); only hits on class_1588 victims on a server level
        // with an online owner go further.
        if (busy || !(victim.method_37908() instanceof class_3218 sl) || !(victim instanceof class_1588)) {
            return amount;
        }
        class_3222 p = player(sl, owner);
        if (p == null) {
            return amount;
        }
        int t = tails(owner);
        if (has(st, "kitsune_tails") && t > 0) {
            // Each tail adds 5%, so 3 tails give ×1.15 and 9 give ×1.45; the boosted value is
            // written back into the event.
            amount *= 1.0F + 0.05F * t;
            e.setNewDamage(amount);
            TAIL_LAST.put(owner, now);
        }
        // Hoshi needs full tails, and at least three. t was read before the reset, so the same hit
        // gets the tail bonus and hoshi receives the full count.
        if (has(st, "kitsune_hoshi") && t >= 3 && t >= maxTails(st)) {
            TAILS.put(owner, 0);
            hoshi(sl, victim, p, st, t);
        }
        // Every qualifying hit adds one charge, with or without tails.
        addFlames(sl, victim, p, 1);
        return amount;
    }

    /**
     * Hoshi no Tama: full tails (3+) are spent to blast foes around the target;
     * with Nine Tails at nine tails it becomes Tenko.
     */
    private static void hoshi(class_3218 sl, class_1309 target, class_3222 p,
            TalentStats st, int tails) {
        // With Nine Tails, maxTails is 9, so full tails always turn Hoshi into Tenko.
        boolean tenko = has(st, "kitsune_ninetails") && tails >= 9;
        class_243 at = target.method_19538();
        double r = tenko ? 8.0 : 4.0;
        // 3 tails at power 1 and mult 1 deal 9; Tenko with 9 tails deals 3 × 9 × 1.5 = 40.5.
        float dmg = (float) (3.0 * tails * foxfirePower(p.method_5667()) * mult(p)
                * (tenko ? 1.5 : 1.0));
        // The last argument grows with tails: 3 tails give 0.9 and 9 give 1.5.
        FxPacket.play(sl, tenko ? "kitsune_tenko" : "kitsune_hoshi", at,
                null, fireRgb(st), 0.6 + tails * 0.1);
        if (tenko) {
            p.method_6092(new class_1293(class_1294.field_5907, 60, 2, true, false, true));
            p.method_6092(new class_1293(class_1294.field_5904, 100, 1, true, false, true));
        }
        // Tenko lands after 14 ticks, Hoshi after 8. The area is scanned when the task runs,
        // around the target's position at cast time.
        later(tenko ? 14 : 8, () -> {
            for (class_1588 m : monsters(sl, at, r)) {
                hurt(m, p, dmg);
                addFlames(sl, m, p, 2);
                if (tenko) { // Tenko shoves survivors outward
                    // Normalised offset from the blast centre; it is passed negated, giving the
                    // same centre-minus-mob direction that dance passes.
                    class_243 push = m.method_19538().method_1020(at).method_1029();
                    m.method_6005(1.2, -push.field_1352, -push.field_1350);
                }
            }
        });
    }

    // ---- foxfire pack ------------------------------------------------------

    /**
     * pack fox bit a mob: feeds the owner's blue flame charge.
     */
    public static void onPackBite(class_1309 victim, class_4019 fox) {
        if (!(victim.method_37908() instanceof class_3218 sl)) {
            return;
        }
        // The owner comes from the fox's tag; an untagged fox, or an owner without Pack, feeds
        // nothing.
        UUID o = packOwner(fox);
        if (o != null && has(o, "kitsune_pack")) {
            // An offline owner resolves to null, and addFlames then does nothing.
            addFlames(sl, victim, player(sl, o), 1);
        }
    }

    // ---- Ruse / dodge / mirage --------------------------------------

    /**
     * cancels an incoming hit on the player if Ruse is armed.
     */
    public static boolean ruse(LivingIncomingDamageEvent e, class_1309 victim, UUID owner) {
        // Only server players with an armed dodge can avoid the hit.
        if (!(victim instanceof class_3222)
                || !RUSE_READY.getOrDefault(owner, false)) {
            return false;
        }
        // An armed flag without the Ruse talent does not cancel the hit and stays armed.
        if (!has(owner, "kitsune_ruse")) {
            return false;
        }
        // Disarming before cancelling means one arming cancels exactly one hit.
        RUSE_READY.put(owner, false);
        RUSE_CD.put(owner, now + 160L);     // 8s cooldown
        e.setCanceled(true);
        onDodged(victim, owner, true);      // tail + mirage
        return true;
    }

    /**
     * any evasion by the kitsune owner: tail + Reflection/Ruse mirage.
     */
    public static void onDodged(class_1309 victim, UUID owner, boolean ruse) {
        if (!(victim.method_37908() instanceof class_3218 sl)) {
            return;
        }
        TalentStats st = stats(owner);
        // Owners without any kitsune talent gain no tail and spawn no mirage.
        if (!anyKitsune(st)) {
            return;
        }
        class_3222 p = player(sl, owner);
        if (p == null) {
            return;
        }
        gainTail(p, st);
        // Ruse dodges always try for a mirage, other dodges only with Reflection; the 10-tick
        // cooldown stops a burst of dodges from stacking mirages.
        if ((ruse || has(st, "kitsune_reflection"))
                && now >= MIRAGE_CD.getOrDefault(owner, 0L)) {
            MIRAGE_CD.put(owner, now + 10L);
            mirage(sl, victim.method_19538(), victim.method_36454(), p, st);
        }
    }

    /**
     * the mirage: bursts at the given point after 1s; Double Mirage bursts a
     * second time 0.7s later.
     */
    private static void mirage(class_3218 sl, class_243 at, float yaw, class_3222 p,
            TalentStats st) {
        int rgb = fireRgb(st);
        // The mirage FX carries the yaw in the vector's x.
        FxPacket.play(sl, "kitsune_mirage", at, new class_243(yaw, 0, 0), rgb, 1.0);
        // Damage is fixed at cast as 4 × foxfirePower × mult(p).
        float dmg = (float) (4.0 * foxfirePower(p.method_5667()) * mult(p));
        // One runnable serves both bursts; each scans a 3-block radius around the fixed point when
        // it runs.
        Runnable burst = () -> {
            FxPacket.play(sl, "kitsune_mirage_burst", at, null, rgb, 1.0);
            for (class_1588 m : monsters(sl, at, 3.0)) {
                hurt(m, p, dmg);
                addFlames(sl, m, p, 1);
            }
        };
        // Bursts at 20 ticks, and again at 34 with Double Mirage, which is 14 ticks (0.7s) later.
        later(20, burst);
        if (has(st, "kitsune_double_mirage")) {
            later(34, burst);
        }
    }

    /**
     * kitsune dash: Mirage Dash leaves a mirage at the start point.
     */
    public static void onDash(class_1657 rider, class_243 from, float yaw) {
        if (rider instanceof class_3222 p) {
            TalentStats st = stats(p.method_5667());
            if (has(st, "kitsune_mirage_dash")) {
                // Calls mirage directly, bypassing MIRAGE_CD and without granting a tail.
                mirage(p.method_51469(), from, yaw, p, st);
            }
        }
    }

    // ---- Inari return ----------------------------------------------------------

    /**
     * needs 3+ tails: all tails consumed, heals 2 HP per tail, puts out fire and
     * grants brief resistance.
     */
    public static boolean inari(class_3222 p) {
        UUID o = p.method_5667();
        TalentStats st = stats(o);
        int t = tails(o);
        // Needs the Inari talent, at least 3 tails and an expired cooldown; otherwise nothing
        // changes.
        if (!has(st, "kitsune_inari") || t < 3 || now < INARI_CD.getOrDefault(o, 0L)) {
            return false;
        }
        // forget() keeps INARI_CD, so this 2400-tick cooldown survives talent swaps.
        INARI_CD.put(o, now + 2400L);           // 2-minute cooldown
        TAILS.put(o, 0);
        // Heals 2 per tail, capped at method_6063: 5 tails at 12 of 20 give min(20, 22) = 20.
        p.method_6033(Math.min(p.method_6063(), p.method_6032() + 2.0F * t));
        p.method_5646();
        p.method_6092(new class_1293(class_1294.field_5907, 60, 2, true, false, true));
        class_3218 sl = p.method_51469();
        FxPacket.play(sl, "kitsune_inari", p.method_19538(), null, fireRgb(st), 1.0);
        sl.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(), class_3417.field_14931,
                class_3419.field_15248, 0.9F, 1.3F);
        return true;
    }

    // ---- death: flame close + pack fox farewell -------------------------

    public static void onDeath(class_1309 dead) {
        if (!(dead.method_37908() instanceof class_3218 sl)) {
            return;
        }
        // a flamed or possessed mob died: grant a tail to its marker
        Flame f = FLAMES.remove(dead.method_5667());
        Possessed ps = POSSESSED.remove(dead.method_5667());
        UUID o = f != null ? f.owner : ps != null ? ps.owner() : null;
        if (o != null) {
            gainTail(player(sl, o), stats(o));
        }
        // a dying pack fox bursts in farewell
        if (dead instanceof class_4019 fox) {
            foxFarewell(sl, fox);
        }
    }

    /**
     * pack fox's farewell: an area burst one tick later, if its owner is still
     * alive in the same level.
     */
    public static void foxFarewell(class_3218 sl, class_1308 fox) {
        // Only tagged foxes whose owner has Pack and is online burst.
        UUID o = packOwner(fox);
        if (o == null || !has(o, "kitsune_pack")) {
            return;
        }
        class_3222 p = player(sl, o);
        if (p == null) {
            return;
        }
        class_243 at = fox.method_19538();
        // 4 × foxfirePower with no ascension factor, fixed at death time along with the position.
        float dmg = (float) (4.0 * foxfirePower(o));
        later(1, () -> {
            if (!p.method_5805() || p.method_51469() != sl) {
                return;
            }
            FxPacket.play(sl, "kitsune_mirage_burst", at, null, fireRgb(stats(o)), 0.8);
            for (class_1588 m : monsters(sl, at, 3.0)) {
                hurt(m, p, dmg);
                addFlames(sl, m, p, 1);
            }
        });
    }

    // ---- Yomeiri: the rain begins on summon --------------------------------------

    public static void onSummon(class_1657 rider) {
        if (!(rider instanceof class_3222 p)) {
            return;
        }
        UUID o = p.method_5667();
        TalentStats st = stats(o);
        if (!has(st, "kitsune_yomeiri")) {
            return;
        }
        class_3218 sl = p.method_51469();
        int rgb = fireRgb(st);
        FxPacket.play(sl, "kitsune_yomeiri", p.method_19538(), null, rgb, 1.0);
        // 2.5 × foxfirePower with no ascension factor, fixed at summon time.
        float dmg = (float) (2.5 * foxfirePower(o));
        // Drops are queued at 10, 20, … 200 ticks, 10s in all, and each one checks the player is
        // alive and in the same level.
        for (int i = 0; i < 20; i++) {  // 20 raindrops, one every 0.5s
            later(10 + i * 10, () -> {
                if (!p.method_5805() || p.method_51469() != sl) {
                    return;
                }
                // Each drop rescans within 10 blocks of where the player is now, not where the
                // summon happened.
                List<class_1588> prey = monsters(sl, p.method_19538(), 10.0);
                if (prey.isEmpty()) {
                    return;
                }
                // Picks one monster per drop; nothing stops later drops picking the same one.
                class_1588 m = prey.get(sl.field_9229.method_43048(prey.size()));
                class_243 at = m.method_19538();
                FxPacket.play(sl, "kitsune_raindrop", at, null, rgb, 1.0);
                // The hit lands 6 ticks after the marker, on the captured mob if it is still
                // alive.
                later(6, () -> {
                    if (!m.method_5805()) {
                        return;
                    }
                    hurt(m, p, dmg);
                    addFlames(sl, m, p, 1);
                });
            });
        }
    }
}
