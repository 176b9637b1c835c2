/*
 * Tracks per-mob crack stacks and per-owner strata stacks, and turns owner hits, damage to the
 * owner, per-second updates and mount powers into timed damage through the inherited scheduler.
 * Hits on foes add cracks, and reaching three fires a fracture that resets the count and schedules
 * damage plus optional area strikes. Strata come from standing still in combat, from taking damage
 * and from mount powers. They reduce incoming damage, and once full a direct melee hit spends them
 * on a tremor wave. Three tremors close together start a timed colossus state with its own
 * cooldown. All state lives in UUID-keyed maps that forget and onAnyDeath clear.
 */
package com.evbeno.recraftpets.talent;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;

/**
 * Galet talents: crack stacks on foes that fracture at 3, strata stacks that
 * reduce damage taken and feed melee tremor waves, and a timed colossus form.
 */
public final class GaletTalents extends PetKit {
    /**
     * Reduction per stratum: at 5 stacks damage is multiplied by 1 - 0.03*5 = 0.85, and at 10
     * stacks (8 in colossus plus 2 from deep strata) by 0.70.
     */
    private static final double STRATUM_GUARD = 0.03;

    public GaletTalents() {
        super("galet", "galet_");
    }

    /**
     * A record older than this since its last gain is dropped by tick(), but only once its
     * fracture cooldown has also passed.
     */
    private static final int CRACK_LIFE = 120;
    /**
     * Once the map holds this many records, new mobs are ignored, but mobs already tracked still
     * gain cracks.
     */
    private static final int MAX_TRACKED = 256;

    /**
     * Per-mob crack state: n runs from 0 to 3, last and lastGain hold the time of the latest gain,
     * and fractureCd is the earliest time another fracture may fire. lastGain starts at -100 so
     * the first throttled gain passes the 4-unit check.
     */
    private static final class Crack {
        final class_1309 mob;
        /**
         * Not final: whoever last adds a crack becomes the owner that the fracture credits.
         */
        UUID owner;
        int n;
        long last;
        long lastGain = -100L;
        long fractureCd;
        Crack(class_1309 mob, UUID owner) {
            this.mob = mob;
            this.owner = owner;
        }
    }

    private final Map<UUID, Crack> cracks = new HashMap<>();
    /**
     * The maps from here down are keyed by the owner's UUID, while cracks is keyed by the mob's
     * UUID.
     */
    private final Map<UUID, Integer> strata = new HashMap<>();
    private final Map<UUID, Long> strataHitAt = new HashMap<>();
    private final Map<UUID, Integer> stillSecs = new HashMap<>();
    private final Map<UUID, Integer> idleSecs = new HashMap<>();
    private final Map<UUID, class_243> lastPos = new HashMap<>();
    private final Map<UUID, Deque<Long>> waves = new HashMap<>();
    private final Map<UUID, Long> waveAt = new HashMap<>();
    private final Map<UUID, Long> bulwarkAt = new HashMap<>();
    /**
     * The entry outlives the form until perSecond notices it has expired, removes it and clamps
     * strata back down.
     */
    private final Map<UUID, Long> colossusUntil = new HashMap<>();
    private final Map<UUID, Long> colossusCd = new HashMap<>();

    @Override
    public void forget(UUID owner) {
        strata.remove(owner);
        strataHitAt.remove(owner);
        stillSecs.remove(owner);
        idleSecs.remove(owner);
        lastPos.remove(owner);
        waves.remove(owner);
        waveAt.remove(owner);
        bulwarkAt.remove(owner);
        colossusUntil.remove(owner);
        colossusCd.remove(owner);
        // Crack records are keyed by mob, so this owner's records can only be found by scanning
        // the values.
        cracks.values().removeIf(c -> owner.equals(c.owner));
    }

    @Override
    public void onAnyDeath(class_1309 dead) {
        cracks.remove(dead.method_5667());
    }

    private boolean colossus(UUID owner) {
        // The comparison is strict, so the form has already ended when now equals the stored time;
        // a missing entry reads as 0.
        return colossusUntil.getOrDefault(owner, 0L) > now;
    }

    /** 5 stacks (8 in colossus form), +2 with deep strata. */
    private int maxStrata(UUID owner, TalentStats st) {
        return (colossus(owner) ? 8 : 5) + (has(st, "galet_deep_strata") ? 2 : 0);
    }

    private static boolean foe(class_1297 e) {
        return e instanceof class_1588 m && m.method_5805();
    }

    private void gainStrata(class_3222 p, TalentStats st, int n) {
        if (!has(st, "galet_strata") || n <= 0 || !(p.method_37908() instanceof class_3218 sl)) return;
        UUID id = p.method_5667();
        int max = maxStrata(id, st);
        int had = strata.getOrDefault(id, 0);
        // Example: max 5, had 4, n 2 gives 5. If the count is already 5, next equals had, so no
        // effect plays and idleSecs is not reset.
        int next = Math.min(max, had + n);
        if (next == had) return;
        strata.put(id, next);
        idleSecs.remove(id);
        // The vector packs the player's method_5628 value, the new count, and 1.0 when the count
        // is full.
        fx(sl, "galet_strata", p.method_19538(), new class_243(p.method_5628(), next, next >= max ? 1.0 : 0.0), 0, 1.0);
    }

    private void addCrack(class_3218 sl, class_1309 m, UUID owner, TalentStats st, int n,
            boolean throttle) {
        if (!foe(m) || n <= 0 || !has(st, "galet_fissure")) return;
        Crack c = cracks.get(m.method_5667());
        if (c == null) {
            // The cap is checked only when a new record would be created.
            if (cracks.size() >= MAX_TRACKED) return;
            c = new Crack(m, owner);
            cracks.put(m.method_5667(), c);
        }
        // Only onOwnerHit passes throttle=true. A throttled gain within 4 of lastGain is dropped
        // before last is touched, while every other source always adds.
        if (throttle && now - c.lastGain < 4L) return;
        c.owner = owner;
        c.lastGain = now;
        c.last = now;
        // If the fracture cooldown is still running, n stays at 3 and only the crack effect shows.
        // Example: a fracture at 100 sets the cooldown to 140, and gains at 110, 115 and 120 hold
        // at 3; the first gain at 140 or later fractures.
        c.n = Math.min(3, c.n + n);
        if (c.n >= 3 && now >= c.fractureCd) {
            fracture(sl, c, st);
        } else {
            fx(sl, "galet_crack", chest(m), new class_243(m.method_5628(), c.n, 0.0), 0, 1.0);
        }
    }

    private void fracture(class_3218 sl, Crack c, TalentStats st) {
        class_1309 m = c.mob;
        UUID owner = c.owner;
        // Stacks and cooldown are spent before the owner lookup, so if no player is found they are
        // used up without dealing damage.
        c.n = 0;
        c.fractureCd = now + 40L;
        class_3222 p = player(sl, owner);
        if (p == null) return;
        // The multiplier is read once here, and every delayed hit below uses this value.
        double mult = mult(p);
        class_243 at = m.method_19538();
        fx(sl, "galet_fracture", at, new class_243(m.method_5628(), 0, 0), 0, Math.max(0.8, m.method_17681() * 1.2));
        // The mob is checked again one unit later before it takes 4*mult damage and gets a
        // 40-duration class_1294.field_5909 effect at amplifier 2.
        later(1, () -> {
            if (!m.method_5805()) return;
            hurt(m, p, (float) (4.0 * mult));
            m.method_6092(new class_1293(class_1294.field_5909, 40, 2, false, true));
        });
        if (has(st, "galet_shatter")) {
            later(2, () -> {
                int hit = 0;
                // The fractured mob is skipped before the counter, so up to 6 others within 2.5
                // each take 2*mult and one unthrottled crack, which can chain into further
                // fractures.
                for (class_1588 o : monsters(sl, at, 2.5)) {
                    if (o == m) continue;
                    if (hit++ >= 6) break;
                    hurt(o, p, (float) (2.0 * mult));
                    addCrack(sl, o, owner, st, 1, false);
                }
            });
        }
        if (has(st, "galet_rockfall")) {
            class_5819 r = sl.method_8409();
            // Three random spots lie 0.5 to 1.8 from the fracture point at random angles. Each
            // strikes 10 later, hitting up to 4 monsters within 1.5 for 3*mult.
            for (int i = 0; i < 3; i++) {
                double a = r.method_43058() * Math.PI * 2.0;
                double d = 0.5 + r.method_43058() * 1.3;
                class_243 spot = at.method_1031(Math.cos(a) * d, 0.0, Math.sin(a) * d);
                fx(sl, "galet_rockfall", spot, null, 0, 1.0);
                later(10, () -> {
                    int hit = 0;
                    for (class_1588 o : monsters(sl, spot, 1.5)) {
                        if (hit++ >= 4) break;
                        hurt(o, p, (float) (3.0 * mult));
                    }
                });
            }
        }
    }

    private void tremor(class_3218 sl, class_3222 p, TalentStats st, int n) {
        UUID id = p.method_5667();
        boolean big = colossus(id);
        // Example: quake_power 2 gives radius 4.0, and 5 strata with mult 1 give 7.5 damage per
        // target.
        double r = 3.0 + 0.5 * power(st, "quake_power");
        float dmg = (float) (1.5 * n * mult(p));
        class_243 at = p.method_19538();
        waveAt.put(id, now);
        // Outside colossus the tremor spends every stratum; inside colossus the stacks stay.
        if (!big) {
            strata.remove(id);
            if (has(st, "galet_shell")) {
                boolean mono = has(st, "galet_monolith");
                // Absorption is 1 per stratum capped at 10, or 2 per stratum capped at 16 with
                // monolith: 7 strata give 7 or 14. It is applied only when the current method_6067
                // value is lower.
                float abs = Math.min(mono ? 16.0F : 10.0F, n * (mono ? 2.0F : 1.0F));
                if (p.method_6067() < abs) p.method_6073(abs);
                fx(sl, "galet_shell", at, new class_243(p.method_5628(), n, 0.0), 0, 1.0);
            }
        }
        fx(sl, "galet_tremor", at, new class_243(r, n, big ? 1.0 : 0.0), 0, 1.0);
        // The position is captured now, so the wave lands where the tremor began even if the
        // player moves.
        later(1, () -> wave(sl, p, st, at, r, dmg));
        if (has(st, "galet_aftershock")) {
            later(30, () -> {
                fx(sl, "galet_aftershock", at, new class_243(r + 1.0, 0.0, 0.0), 0, 1.0);
                wave(sl, p, st, at, r + 1.0, dmg * 0.5F);
            });
        }
        if (!big && has(st, "galet_colossus")) {
            // Only tremors outside colossus are counted. The deque keeps the last 3 and drops any
            // older than 400, so three tremors within 400 trigger awaken. While the cooldown runs,
            // the deque is kept, and a later tremor can trigger it.
            Deque<Long> q = waves.computeIfAbsent(id, k -> new ArrayDeque<>());
            q.addLast(now);
            while (q.size() > 3) q.removeFirst();
            while (!q.isEmpty() && now - q.peekFirst() > 400L) q.removeFirst();
            if (q.size() >= 3 && now >= colossusCd.getOrDefault(id, 0L)) {
                q.clear();
                awaken(sl, p, st);
            }
        }
    }

    private void wave(class_3218 sl, class_3222 p, TalentStats st, class_243 at, double r, float dmg) {
        UUID id = p.method_5667();
        int hit = 0;
        for (class_1588 m : monsters(sl, at, r)) {
            // At most 12 monsters are hit. Each takes the damage, has its vertical velocity raised
            // to at least 0.35 with horizontal velocity unchanged, and gains one crack.
            if (hit++ >= 12) break;
            hurt(m, p, dmg);
            m.method_18800(m.method_18798().field_1352, Math.max(m.method_18798().field_1351, 0.35),
                    m.method_18798().field_1350);
            m.field_6037 = true;
            addCrack(sl, m, id, st, 1, false);
        }
    }

    private void awaken(class_3218 sl, class_3222 p, TalentStats st) {
        UUID id = p.method_5667();
        boolean titan = has(st, "galet_titan");
        // The cooldown counts from the start: titan gives 400 active with the next awaken at
        // now+1200, and otherwise 300 active and now+1500.
        int dur = titan ? 400 : 300;
        colossusUntil.put(id, now + dur);
        colossusCd.put(id, now + dur + (titan ? 800 : 1200));
        // colossusUntil is already set here, so maxStrata returns the colossus value, filling
        // strata to 8, or 10 with deep strata.
        strata.put(id, maxStrata(id, st));
        fx(sl, "galet_colossus", p.method_19538(), new class_243(p.method_5628(), dur, 0), 0, 1.0);
    }

    @Override
    public void tick() {
        // The sweep runs only when now is a multiple of 20.
        if (now % 20L != 0L || cracks.isEmpty()) return;
        Iterator<Crack> it = cracks.values().iterator();
        while (it.hasNext()) {
            Crack c = it.next();
            // A record is dropped when its mob fails method_5805, reports method_31481, or has
            // gone stale past CRACK_LIFE with no fracture cooldown pending.
            if (!c.mob.method_5805() || c.mob.method_31481() || (now - c.last > CRACK_LIFE && now >= c.fractureCd)) {
                it.remove();
            }
        }
    }
    @Override
    public void perSecond(class_3222 p, TalentStats st, CompanionEntity comp, double mult, boolean inCombat) {
        if (!has(st, "galet_strata") || !(p.method_37908() instanceof class_3218 sl)) return;
        UUID id = p.method_5667();
        boolean big = colossus(id);
        // The first call after the form ends removes the entry and clamps strata to the normal
        // cap, for example 8 down to 5.
        if (!big && colossusUntil.containsKey(id)) {
            colossusUntil.remove(id);
            int max = maxStrata(id, st);
            if (strata.getOrDefault(id, 0) > max) strata.put(id, max);
        }
        class_243 pos = p.method_19538();
        class_243 was = lastPos.put(id, pos);
        // Still means the position moved less than 0.04 by method_1025 since the previous call;
        // the first call has no previous position, so it never counts as still.
        boolean still = was != null && was.method_1025(pos) < 0.04;
        if (inCombat) {
            idleSecs.remove(id);
            // In combat, every 2 consecutive still seconds grant one stratum and restart the
            // count, and any movement sets it back to 0.
            int s = still ? stillSecs.getOrDefault(id, 0) + 1 : 0;
            if (s >= 2) {
                gainStrata(p, st, 1);
                s = 0;
            }
            stillSecs.put(id, s);
        } else {
            // Out of combat, strata fall by one every 4 seconds, so 5 stacks are gone after 20.
            // The colossus form stops this decay.
            if (!big) {
                stillSecs.remove(id);
                int n = strata.getOrDefault(id, 0);
                if (n > 0) {
                    int idle = idleSecs.getOrDefault(id, 0) + 1;
                    if (idle >= 4) {
                        idle = 0;
                        if (n - 1 <= 0) strata.remove(id);
                        else strata.put(id, n - 1);
                    }
                    idleSecs.put(id, idle);
                }
            }
        }
        int n = strata.getOrDefault(id, 0);
        if (n > 0) {
            fx(sl, "galet_strata", pos, new class_243(p.method_5628(), n, 0.0), 0, 0.01);
        }
        if (big) {
            // Each second in colossus refreshes the effect for 30 and adds one unthrottled crack
            // to up to 8 monsters within 3, so a monster that stays in range fractures on the
            // third second.
            p.method_6092(new class_1293(class_1294.field_5907, 30, 0, true, false, true));
            int hit = 0;
            for (class_1588 m : monsters(sl, pos, 3.0)) {
                if (hit++ >= 8) break;
                addCrack(sl, m, id, st, 1, false);
            }
            fx(sl, "galet_colossus_aura", pos, new class_243(p.method_5628(), 0, 0), 0, 1.0);
        }
    }

    @Override
    public void onOwnerHurt(LivingDamageEvent.Pre e, class_1309 victim, UUID owner,
            class_1309 attacker, TalentStats st) {
        // This only acts when the damaged entity is the owner player itself, in a class_3218
        // world.
        if (!(victim instanceof class_3222 p) || !p.method_5667().equals(owner)
                || !(p.method_37908() instanceof class_3218 sl)) return;
        // Non-positive damage returns early, so it neither gains strata nor triggers bulwark.
        if (e.getNewDamage() <= 0f) return;
        if (has(st, "galet_strata")) {
            int n = strata.getOrDefault(owner, 0);
            // The reduction uses the stack count from before this hit's own gain.
            if (n > 0) e.setNewDamage((float) (e.getNewDamage() * (1.0 - STRATUM_GUARD * n)));
            // Bulwark needs at least 3 strata, a direct attacker that passes foeOrAggressor, and
            // 20 since the last trigger. It deals 1.5*mult one unit later, but the crack lands
            // only if the attacker also passes foe().
            if (n >= 3 && has(st, "galet_bulwark") && attacker != null && foeOrAggressor(attacker)
                    && e.getSource().method_5526() == attacker
                    && now - bulwarkAt.getOrDefault(owner, -100L) >= 20L) {
                bulwarkAt.put(owner, now);
                float dmg = (float) (1.5 * mult(p));
                later(1, () -> {
                    hurt(attacker, p, dmg);
                    addCrack(sl, attacker, owner, st, 1, false);
                });
                fx(sl, "galet_bulwark", chest(attacker), chest(p), 0, 1.0);
            }
            // Taking damage grants at most one stratum per 20.
            if (now - strataHitAt.getOrDefault(owner, -100L) >= 20L) {
                strataHitAt.put(owner, now);
                gainStrata(p, st, 1);
            }
        }
    }

    private static boolean foeOrAggressor(class_1309 e) {
        // This excludes players and companions, which foe() would not require.
        return e.method_5805() && !(e instanceof class_1657)
                && !(e instanceof CompanionEntity);
    }

    @Override
    public float onOwnerHit(LivingDamageEvent.Pre e, class_1309 victim, class_1297 src, UUID owner,
            TalentStats st, float amount) {
        if (!(victim.method_37908() instanceof class_3218 sl) || !foe(victim)) return amount;
        // Tremors need the player as the direct source, while the crack below is added for any
        // source.
        if (src instanceof class_3222 p && e.getSource().method_5526() == p) {
            if (has(st, "galet_tremor")) {
                int n = strata.getOrDefault(owner, 0);
                boolean big = colossus(owner);
                // Normal form needs full strata. Colossus needs any strata plus 40 since the last
                // wave, and because colossus tremors keep their stacks, waves can repeat every 40.
                boolean ready = big
                        ? n > 0 && now - waveAt.getOrDefault(owner, -100L) >= 40L
                        : n >= maxStrata(owner, st);
                if (ready) tremor(sl, p, st, n);
            }
        }
        // The throttled crack lands right away, while any tremor wave from this hit lands one unit
        // later.
        addCrack(sl, victim, owner, st, 1, true);
        return amount;
    }

    @Override
    public void onMountPower(CompanionEntity pet, class_3222 rider, int slot, TalentStats st) {
        if (!has(st, "galet_faultline") || !(pet.method_37908() instanceof class_3218 sl)) return;
        UUID id = rider.method_5667();
        if (slot == 0) {
            // The look direction is flattened to horizontal, and a near-vertical look falls back
            // to +Z so normalizing never divides by about zero.
            class_243 look = rider.method_5720().method_18805(1, 0, 1);
            if (look.method_1027() < 1.0E-4) look = new class_243(0, 0, 1);
            look = look.method_1029();
            class_243 at = pet.method_19538();
            int hit = 0;
            // crack foes in a forward cone (or right on top of the pet)
            for (class_1588 m : monsters(sl, at, 9.0)) {
                class_243 to = m.method_19538().method_1020(at).method_18805(1, 0, 1);
                // A dot product of at least 0.5 means within 60 degrees of the look direction, and
                // a squared distance of 0.25 or less means within 0.5. Each such monster gains 2
                // cracks, up to 12 monsters.
                if (to.method_1027() <= 0.25 || to.method_1029().method_1026(look) >= 0.5) {
                    if (hit++ >= 12) break;
                    addCrack(sl, m, id, st, 2, false);
                }
            }
            fx(sl, "galet_faultline", at, look, 0, 1.0);
            gainStrata(rider, st, 2);
        } else if (slot == 1) {
            // gainStrata clamps to the cap, so asking for the maximum fills strata in one call;
            // any other slot does nothing.
            gainStrata(rider, st, maxStrata(id, st));
        }
    }
}
