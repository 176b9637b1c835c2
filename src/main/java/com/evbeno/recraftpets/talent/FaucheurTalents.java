/*
 * Tracks per-monster cut stacks that owners build through melee hits, sickle strikes, ring and
 * storm bursts, and mount powers. `tick` bleeds every live stack once per second. A hit on a stack
 * at the threshold harvests it for a burst. Harvests and kills of still-cut mobs feed a bone
 * counter that bursts at six. Three harvests close together start a timed grim mode, which lowers
 * the threshold and, when `perSecond` sees it lapse, triggers `knell`. All per-owner state sits in
 * UUID-keyed maps, is cleared by `forget`, and compares timestamps against the shared tick counter
 * `now`.
 */
package com.evbeno.recraftpets.talent;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Écad FAUCHEUR : les coups posent des Coupures (hémorragie) sur les monstres ; au seuil, la Moisson
 * inflige un burst. L'OSSUAIRE accumule des os (6 os : tempête d'os) et trois moissons rapprochées
 * éveillent le mode faucheur.
 */
public final class FaucheurTalents extends PetKit {

    /**
     * Hard cap on stacks per mob; `addCuts` clamps to it even in grim mode, where harvesting is
     * allowed from 3.
     */
    private static final int MAX_CUTS = 5;
    /**
     * Each new cut resets `until` to `now + 120`, so a stack lives 120 ticks after its last cut.
     */
    private static final int CUT_LIFE = 120;      // 6 s avant que les coupures s'évaporent
    /**
     * Caps the number of tracked mobs; once full, only mobs already tracked can receive cuts.
     */
    private static final int MAX_TRACKED = 256;
    /**
     * When `lastStrike` holds more than 512 owners, `tick` wipes every per-owner map at once;
     * `cuts` is left intact.
     */
    private static final int MAX_OWNERS = 512;
    private static final int MAX_BONES = 6;

    public FaucheurTalents() { super("faucheur", "faucheur_"); }

    /** État de coupures sur UNE cible, pour un propriétaire. */
    private static final class Cuts {
        /**
         * `n` is the stack count (0 to 5); `until` is the tick at which the stack stops counting.
         * A mob carries only one `Cuts`, so a second owner cutting it replaces the first owner's
         * entry.
         */
        final class_1309 mob; final UUID owner; int n; long until;
        Cuts(class_1309 mob, UUID owner) { this.mob = mob; this.owner = owner; }
    }

    /**
     * Keyed by the mob's UUID, not the owner's, which is why cleanup by owner needs `removeIf`
     * over the values.
     */
    private final Map<UUID, Cuts> cuts = new HashMap<>();
    private final Map<UUID, Long> lastStrike = new HashMap<>();
    private final Set<UUID> poised = new HashSet<>();
    private final Map<UUID, Long> sickleAt = new HashMap<>();
    private final Map<UUID, Integer> bones = new HashMap<>();
    private final Map<UUID, Long> bonesAt = new HashMap<>();
    private final Map<UUID, long[]> harvestTimes = new HashMap<>();
    private final Map<UUID, Long> moltCd = new HashMap<>();
    private final Map<UUID, Long> grimUntil = new HashMap<>();
    private final Map<UUID, Long> grimCd = new HashMap<>();

    /**
     * Drops every trace of the owner, including stacks it placed on mobs. `perSecond` calls this
     * whenever the base talent is missing.
     */
    @Override public void forget(UUID owner) {
        lastStrike.remove(owner); poised.remove(owner); sickleAt.remove(owner); bones.remove(owner);
        bonesAt.remove(owner); harvestTimes.remove(owner); moltCd.remove(owner);
        grimUntil.remove(owner); grimCd.remove(owner);
        cuts.values().removeIf(c -> c.owner.equals(owner));
    }

    @Override public void onAnyDeath(class_1309 dead) {
        // Removal comes first so a dead mob never stays tracked, even when no bone is granted.
        Cuts cut = cuts.remove(dead.method_5667());
        // Only a stack that is still live at death counts toward the ossuary.
        if (cut == null || cut.until <= now || !(dead.method_37908() instanceof class_3218 sl)) return;
        class_3222 owner = player(sl, cut.owner); TalentStats s = stats(cut.owner);
        if (owner != null && has(s, "faucheur_ossuary")) addBone(sl, owner, s, chest(dead));
    }

    @Override public void tick() {
        // Size of `lastStrike` is used as the owner count for the overflow reset.
        if (lastStrike.size() > MAX_OWNERS) { lastStrike.clear(); poised.clear(); sickleAt.clear();
            bones.clear(); bonesAt.clear(); harvestTimes.clear(); moltCd.clear(); grimUntil.clear(); grimCd.clear(); }
        // Runs the bleed only on ticks divisible by 20, i.e. once per second.
        if (now % 20 != 0 || cuts.isEmpty()) return;
        List<Cuts> open = new ArrayList<>();
        // A single pass both prunes expired or dead stacks and collects the survivors. Damage is
        // dealt from the copy `open` so that `hurt` can trigger deaths and map changes without
        // disturbing the iteration.
        cuts.values().removeIf(c -> {
            if (c.until <= now || !c.mob.method_5805()) return true;
            open.add(c); return false;
        });
        Map<UUID, Double> multCache = new HashMap<>();
        for (Cuts cut : open) {
            if (!(cut.mob.method_37908() instanceof class_3218 sl) || !cut.mob.method_5805()) continue;
            class_3222 owner = player(sl, cut.owner);
            // An offline owner loses its stacks without them bleeding.
            if (owner == null) { cuts.remove(cut.mob.method_5667()); continue; }
            // `mult` is computed once per owner per pass, however many mobs that owner has cut.
            TalentStats s = stats(cut.owner); double m = multCache.computeIfAbsent(cut.owner, k -> mult(owner));
            double perCut = has(s, "faucheur_deep_cuts") ? 0.8D : 0.5D;
            fx(sl, "faucheur_bleed", chest(cut.mob), new class_243(cut.n, 0, 0), 0, 1.0D);
            // Example: 4 cuts with deep cuts and a multiplier of 1.0 deal 0.8 × 4 × 1.0 = 3.2 per
            // second.
            hurt(cut.mob, owner, (float) (perCut * cut.n * m));
        }
    }

    /** En mode faucheur, le seuil de moisson tombe à 3 coupures. */
    private boolean grim(UUID o) { return grimUntil.getOrDefault(o, 0L) > now; }
    /**
     * Harvesting and ripening compare against this, not `MAX_CUTS`, so in grim mode a 3-stack is
     * already harvestable.
     */
    private int threshold(UUID o) { return grim(o) ? 3 : MAX_CUTS; }

    // ===================== coupures =====================

    private int addCuts(class_3218 sl, class_1309 mob, UUID owner, int boost) {
        // Returns 0 (nothing added) for a dead mob or a non-positive boost.
        if (!mob.method_5805() || boost <= 0) return 0;
        Cuts c = cuts.get(mob.method_5667());
        if (c == null || !c.owner.equals(owner)) {
            // The cap only blocks creating a new entry; replacing another owner's entry on the
            // same mob is still allowed.
            if (c == null && cuts.size() >= MAX_TRACKED) return 0;
            c = new Cuts(mob, owner); cuts.put(mob.method_5667(), c);
        }
        int before = c.n;
        // Example: 4 cuts + boost 3 gives 5, not 7, and any cut refreshes the whole stack's
        // lifetime.
        c.n = Math.min(MAX_CUTS, c.n + boost); c.until = now + CUT_LIFE;
        // `ripe` is true only on the call that crosses the threshold, e.g. 2→3 in grim mode or 4→5
        // normally, so the ripe effect plays once per crossing.
        boolean ripe = c.n >= threshold(owner) && before < threshold(owner);
        fx(sl, "faucheur_cut", chest(mob), new class_243(mob.method_5628(), c.n, 0), ripe ? 1 : 0, 1.0D);
        return c.n;
    }

    // ===================== chaque seconde =====================

    @Override public void perSecond(class_3222 owner, TalentStats s, CompanionEntity pet, double mult, boolean inCombat) {
        // Without the base talent, all of this owner's state is discarded every second.
        UUID id = owner.method_5667();
        if (!has(s, "faucheur_cuts")) { forget(id); return; }
        class_3218 sl = owner.method_51469();
        // Grim expiry is detected here: the key is still present but the time is past. Removing it
        // first makes `knell` fire exactly once per awakening.
        if (grimUntil.containsKey(id) && !grim(id)) { grimUntil.remove(id); knell(sl, owner, mult); }
        boolean grim = grim(id);
        // FAUCILLE : frappe un ou deux monstres proches et leur pose une coupure.
        if (has(s, "faucheur_sickle") && inCombat && now - sickleAt.getOrDefault(id, -100L) >= (grim ? 20 : 40)) {
            class_1309 eye = pet != null ? pet : owner;
            // The sickle is aimed from the pet when there is one, otherwise from the owner.
            List<class_1588> mobs = monsters(sl, eye.method_19538(), 5.0D);
            if (!mobs.isEmpty()) {
                // The cooldown starts only when there is a target, so an empty swing costs
                // nothing.
                sickleAt.put(id, now);
                int want = has(s, "faucheur_whetstone") ? 2 : 1;
                int n = Math.min(want, mobs.size());
                float dmg = (float) (3.0D * mult);
                class_243 from = chest(eye);
                for (int i = 0; i < n; i++) {
                    final class_1588 m = mobs.get(i);
                    fx(sl, "faucheur_sickle", from, chest(m).method_1020(from), 0, 1.0D);
                    // After 2 ticks the mob is re-checked, since it may have died in the meantime.
                    // Each struck mob takes 3 × mult and one cut.
                    later(2, () -> { if (m.method_5805()) { hurt(m, owner, dmg); addCuts(sl, m, id, 1); } });
                }
                if (pet != null) { PetDef def = PetCatalog.get(pet.getPetId());
                    pet.playCastClip(def != null ? def.castBolt : null); }
            }
        }
        // Embuscade prête : le prochain coup en mêlée est renforcé
        if (has(s, "faucheur_ambush") && inCombat && !poised.contains(id)
                && now - lastStrike.getOrDefault(id, -100L) >= 60L) {
            poised.add(id);
            fx(sl, "faucheur_poised", owner.method_19538(), new class_243(owner.method_5628(), 0, 0), 0, 1.0D);
        }
        // OSSUAIRE : après 15 s sans gain, les os s'effritent un par seconde
        int b = bones.getOrDefault(id, 0);
        // Bones decay once 300 ticks have passed since the last gain.
        if (b > 0 && now - bonesAt.getOrDefault(id, 0L) >= 300L) {
            // Setting `bonesAt` to now−280 makes the next check pass 20 ticks later, giving one
            // loss per second. Example: a gain at tick 1000 decays at 1300, then 1320, 1340, and
            // so on.
            b--; bonesAt.put(id, now - 280L);
            if (b <= 0) bones.remove(id); else bones.put(id, b);
        }
        // `b` already reflects this second's decay, so the effect shows the updated count.
        if (b > 0 || grim) {
            fx(sl, "faucheur_bones", owner.method_19538(), new class_243(owner.method_5628(), b, 0),
                    grim ? 1 : 0, 0.01D);
        }
        // While grim mode lasts, the ring fires every second alongside everything else above.
        if (grim) scytheRing(sl, owner, mult);
    }

    /** Mode faucheur : cercle de faux autour du propriétaire, jusqu'à 6 monstres touchés et coupés. */
    private void scytheRing(class_3218 sl, class_3222 owner, double mult) {
        UUID id = owner.method_5667();
        fx(sl, "faucheur_scythe_ring", owner.method_19538(), new class_243(3.0D, 0, 0), 0, 1.0D);
        float dmg = (float) (2.0D * mult);
        class_243 at = owner.method_19538();
        // The area is sampled 3 ticks later around the position captured now, not the owner's
        // current position. The count check happens before each hit, so at most 6 mobs are struck.
        later(3, () -> {
            int n = 0;
            for (class_1588 m : monsters(sl, at, 3.0D)) {
                if (n++ >= 6) break;
                hurt(m, owner, dmg); addCuts(sl, m, id, 1);
            }
        });
    }

    // ===================== hook =====================

    @Override public float onOwnerHit(LivingDamageEvent.Pre event, class_1309 tgt, class_1297 src, UUID ownerUuid, TalentStats s, float dmg) {
        // Non-monsters, dead targets and non-server levels pass through unchanged.
        if (!(tgt.method_37908() instanceof class_3218 sl) || !(tgt instanceof class_1588) || !tgt.method_5805()) return dmg;
        class_3222 owner = player(sl, ownerUuid);
        if (owner == null || !has(s, "faucheur_cuts")) return dmg;
        double m = mult(owner);
        int b = bones.getOrDefault(ownerUuid, 0);
        // Example: 4 bones raise damage by 1 + 0.03 × 4 = 1.12×.
        if (b > 0 && has(s, "faucheur_ossuary")) dmg *= 1F + 0.03F * b;
        int bonusSlashes = 0;
        // Counts as owner melee only when both the direct source and the event source's
        // `method_5526` are the owner; pet or indirect hits skip the ambush logic.
        boolean isOwnerMelee = src == owner && event.getSource().method_5526() == owner;
        if (isOwnerMelee) {
            // Ambush needs 60 ticks since the last melee hit; the -100 default makes the very
            // first melee hit an ambush. It multiplies damage by 1.6 and adds 2 extra cuts.
            if (has(s, "faucheur_ambush") && now - lastStrike.getOrDefault(ownerUuid, -100L) >= 60L) {
                dmg *= 1.6F; bonusSlashes = 2;
                fx(sl, "faucheur_ambush", chest(tgt), chest(tgt).method_1020(chest(owner)), 0, 1.0D);
            }
            // Every owner melee hit resets the ambush timer, whether or not it triggered.
            lastStrike.put(ownerUuid, now); poised.remove(ownerUuid);
        }
        Cuts c = cuts.get(tgt.method_5667());
        // A harvest needs the stack to already sit at the threshold before this hit. The hit that
        // merely crosses the threshold goes on to `addCuts` instead.
        if (has(s, "faucheur_harvest") && c != null && c.owner.equals(ownerUuid)
                && c.until > now && c.n >= threshold(ownerUuid)) {
            cuts.remove(tgt.method_5667());
            float missing = tgt.method_6063() - tgt.method_6032();
            // Example: 5 cuts, mult 1.0 and 40 missing health give 7.5 + min(10, 6) = 13.5 extra.
            // The missing-health part never exceeds 10.
            float extra = (float) (1.5D * c.n * m) + Math.min(10F, missing * 0.15F);
            fx(sl, "faucheur_harvest", chest(tgt), chest(owner).method_1020(chest(tgt)), 0, 1.0D);
            harvested(sl, owner, s, chest(tgt));
            // Returning here means a harvesting hit adds no new cut; the stack was removed above.
            return dmg + extra;
        }
        // Normal hits add 1 cut, 2 in grim mode, plus 2 from an ambush. Example: an ambush during
        // grim gives 4, which is then clamped to 5 total.
        addCuts(sl, tgt, ownerUuid, (grim(ownerUuid) ? 2 : 1) + bonusSlashes);
        return dmg;
    }

    // ===================== os / éveil =====================

    /** Après une moisson : os, frénésie, et éveil possible du mode faucheur. */
    private void harvested(class_3218 sl, class_3222 owner, TalentStats s, class_243 at) {
        UUID id = owner.method_5667();
        if (has(s, "faucheur_ossuary")) addBone(sl, owner, s, at);
        if (has(s, "faucheur_frenzy")) {
            owner.method_6092(new class_1293(class_1294.field_5904, 80, 0, true, false, true));
            owner.method_6025(2.0F);
        }
        // Trois moissons en 10 s éveillent le mode faucheur (hors recharge).
        if (has(s, "faucheur_grim") && !grim(id) && now >= grimCd.getOrDefault(id, 0L)) {
            // A rolling window of the last three harvest times. The -1000 seeds keep the first two
            // harvests from matching.
            long[] t = harvestTimes.computeIfAbsent(id, k -> new long[]{-1000, -1000, -1000});
            t[0] = t[1]; t[1] = t[2]; t[2] = now;
            // Triggers when the oldest of the three is within 200 ticks of the newest. The window
            // is cleared so the next awakening needs three fresh harvests.
            if (t[2] - t[0] <= 200L) { harvestTimes.remove(id); awaken(sl, owner, s); }
        }
    }

    private void addBone(class_3218 sl, class_3222 owner, TalentStats s, class_243 at) {
        UUID id = owner.method_5667();
        // The timestamp refreshes on each gain, which also restarts the decay clock in
        // `perSecond`.
        int b = bones.getOrDefault(id, 0) + 1;
        bonesAt.put(id, now);
        fx(sl, "faucheur_bone_gain", at, chest(owner).method_1020(at), 0, 1.0D);
        // Reaching 6 consumes all bones for a storm instead of storing a sixth.
        if (b >= MAX_BONES) { bones.remove(id); boneStorm(sl, owner); }
        else { bones.put(id, b); fx(sl, "faucheur_bones", owner.method_19538(), new class_243(owner.method_5628(), b, 0), grim(id) ? 1 : 0, 0.01D); }
    }

    /** Six os réunis : tempête d'os, jusqu'à 8 monstres touchés et coupés. */
    private void boneStorm(class_3218 sl, class_3222 owner) {
        UUID id = owner.method_5667();
        class_243 at = owner.method_19538();
        float dmg = (float) (7.0D * mult(owner));
        fx(sl, "faucheur_bone_storm", at, new class_243(3.5D, 0, 0), 0, 1.0D);
        // Hits up to 8 monsters within 3.5 around the position captured now, 4 ticks later, for 7
        // × mult each, plus one cut.
        later(4, () -> {
            int n = 0;
            for (class_1588 m : monsters(sl, at, 3.5D)) {
                if (n++ >= 8) break;
                hurt(m, owner, dmg); addCuts(sl, m, id, 1);
            }
        });
    }

    /** Mode faucheur : 12 s (16 s avec le faucheur éternel) de coupures doublées, puis recharge. */
    private void awaken(class_3218 sl, class_3222 owner, TalentStats s) {
        UUID id = owner.method_5667();
        // Duration is 320 or 240 ticks.
        int dur = has(s, "faucheur_eternal_reaper") ? 320 : 240;
        grimUntil.put(id, now + dur);
        // The cooldown runs from the awakening, not from its end. Example without the eternal
        // talent: awakened at tick 0, grim lasts until 240 and the next awakening is possible from
        // 1440.
        grimCd.put(id, now + dur + (has(s, "faucheur_eternal_reaper") ? 900 : 1200));
        owner.method_6092(new class_1293(class_1294.field_5904, dur, 0, true, false, true));
        fx(sl, "faucheur_grim", owner.method_19538(), new class_243(owner.method_5628(), dur, 0), 0, 1.0D);
    }

    /** Fin du mode faucheur : jusqu'à 10 cibles coupées à 8 blocs subissent leurs coupures, l'une après
     *  l'autre. */
    private void knell(class_3218 sl, class_3222 owner, double mult) {
        UUID id = owner.method_5667();
        class_243 at = owner.method_19538();
        fx(sl, "faucheur_knell", at, new class_243(8.0D, 0, 0), 0, 1.0D);
        List<Cuts> mine = new ArrayList<>();
        for (Cuts c : cuts.values()) {
            // Squared distance ≤ 64 keeps only stacks within 8 blocks, in the same level, and
            // still live.
            if (c.owner.equals(id) && c.until > now && c.mob.method_5805() && c.mob.method_37908() == sl
                    && c.mob.method_5707(at) <= 64.0D) mine.add(c);
        }
        int n = 0;
        for (Cuts c : mine) {
            // Only the first 10 collected stacks are consumed; any others stay and keep bleeding.
            if (n++ >= 10) break;
            cuts.remove(c.mob.method_5667());
            // Damage is fixed now from the stack size, since the entry is removed before the
            // delayed hit.
            float dmg = (float) (1.5D * c.n * mult);
            class_1309 m = c.mob;
            // `n` was already incremented, so delays run 7, 8, 9, … ticks, striking the targets
            // one after another.
            later(6 + n, () -> {
                if (!m.method_5805()) return;
                fx(sl, "faucheur_harvest", chest(m), chest(owner).method_1020(chest(m)), 0, 0.7D);
                hurt(m, owner, dmg);
            });
        }
    }

    // ===================== mue / montures =====================

    @Override public boolean onOwnerDeath(class_3222 owner, TalentStats s) {
        UUID id = owner.method_5667();
        // Returns false, doing nothing, when the talent is missing or the 2400-tick cooldown is
        // still running.
        if (!has(s, "faucheur_molt") || now < moltCd.getOrDefault(id, 0L)) return false;
        moltCd.put(id, now + 2400L);
        class_3218 sl = owner.method_51469();
        // Health is set to a fixed 6, and then two effects are applied.
        owner.method_6033(6.0F);
        owner.method_6092(new class_1293(class_1294.field_5905, 40, 0, true, false, true));
        owner.method_6092(new class_1293(class_1294.field_5904, 60, 1, true, false, true));
        class_243 at = owner.method_19538();
        float dmg = (float) (4.0D * mult(owner));
        fx(sl, "faucheur_molt", at, new class_243(owner.method_5628(), 0, 0), 0, 1.0D);
        // 10 ticks later, up to 8 monsters around the death position take 4 × mult and 2 cuts
        // each.
        later(10, () -> {
            fx(sl, "faucheur_husk_burst", at, new class_243(3.0D, 0, 0), 0, 1.0D);
            int n = 0;
            for (class_1588 m : monsters(sl, at, 3.0D)) {
                if (n++ >= 8) break;
                hurt(m, owner, dmg); addCuts(sl, m, id, 2);
            }
        });
        return true;
    }

    @Override public void onMountPower(CompanionEntity pet, class_3222 owner, int slot, TalentStats s) {
        if (!has(s, "faucheur_rite") || !(pet.method_37908() instanceof class_3218 sl)) return;
        UUID id = owner.method_5667();
        if (slot == 0) {   // MOISSON DE MASSE
            // The area is sampled 3 ticks later at the owner's position at that moment, not the
            // current one. No target cap applies, but `MAX_TRACKED` can still refuse new stacks.
            later(3, () -> { for (class_1588 m : monsters(sl, owner.method_19538(), 5.0D)) addCuts(sl, m, id, 2); });
        } else if (slot == 1) {
            List<class_1588> mobs = monsters(sl, owner.method_19538(), 10.0D);
            if (mobs.isEmpty()) return;
            final class_1588 m = mobs.get(0);
            Cuts c = cuts.get(m.method_5667());
            // Cuts held by another owner count as 0, because `addCuts` will replace that entry and
            // start from zero.
            int cur = c != null && c.owner.equals(id) ? c.n : 0;
            fx(sl, "faucheur_ripen", chest(m), new class_243(m.method_5628(), 0, 0), 0, 1.0D);
            // Example: threshold 5 with 2 own cuts adds 3. `Math.max` ensures at least one cut
            // even when the stack is already at or above the threshold, which refreshes its
            // lifetime.
            addCuts(sl, m, id, Math.max(1, threshold(id) - cur));   // amène la cible au seuil de moisson
        }
    }
}
