package com.evbeno.recraftpets.gacha;

import com.evbeno.recraftpets.config.GachaConfig;
import com.evbeno.recraftpets.data.PetProfile;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetRarity;
import com.evbeno.recraftpets.pet.VariantDef;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_5819;

/**
 * Pure gacha logic. Rolls rarity from {@link GachaConfig egg weights}, picks a
 * pet of that rarity from {@link PetCatalog}, rolls a cosmetic variant + shiny,
 * and applies it to the player's profile (adding essence on duplicates).
 * No egg spend — the caller is responsible for any cost check.
 */
public final class GachaService {

    private GachaService() {}

    /**
     * Result of a single roll.
     *
     * @param variant    cosmetic variant id unlocked this pull ("" = none / already owned)
     * @param variantNew true only if the variant was newly unlocked
     * @param shinyNew   true only if a shiny was rolled AND the pet's shinyUnlocked was false
     */
    public static final class Result {
        public final String petId;
        public final PetRarity rarity;
        public final boolean isNew;
        public final int essenceGained;
        public final boolean pityTriggered;
        public final boolean shiny;
        public final String variant;
        public final boolean variantNew;
        public final boolean shinyNew;
        Result(String petId, PetRarity r, boolean isNew, int essence, boolean pity,
               boolean shiny, String variant, boolean variantNew, boolean shinyNew) {
            this.petId = petId; this.rarity = r; this.isNew = isNew;
            this.essenceGained = essence; this.pityTriggered = pity;
            // A null variant is stored as "", so callers can test isEmpty() without a null check.
            this.shiny = shiny; this.variant = variant == null ? "" : variant;
            this.variantNew = variantNew; this.shinyNew = shinyNew;
        }
    }

    /**
     * Open one egg. Returns {@code null} if {@code tier} doesn't exist in
     * config or the catalog has no pets. Never spends eggs.
     */
    public static Result open(PetProfile profile, String tier, class_5819 random) {
        GachaConfig cfg = GachaConfig.get();
        GachaConfig.EggTier egg = cfg.eggs.get(tier);
        if (egg == null) return null;

        // Pity: counts rolls since last LEGENDAIRE+. Reaching the threshold → pick LEGENDAIRE+ only.
        // If the bucket is empty, pickPet walks down to the next populated rarity.
        boolean pityRoll = profile.getPity() + 1 >= cfg.pityThreshold;
        PetRarity rarity = pityRoll ? rollHighRarity(egg, random) : rollRarity(egg, random);

        PetDef def = pickPet(rarity, random);
        if (def == null) return null; // catalog truly empty — misconfiguration
        // This can differ from the rolled rarity when pickPet falls back, for example a pity
        // LEGENDAIRE roll when only lower buckets have pets.
        PetRarity actualRarity = def.rarityEnum();

        // Update pity based on what we actually got
        if (actualRarity.ordinal() >= PetRarity.LEGENDAIRE.ordinal()) {
            // This relies on PetRarity's declaration order: anything declared at or after
            // LEGENDAIRE resets pity. A pity roll that fell back lower still increments it.
            profile.setPity(0);
        } else {
            profile.setPity(profile.getPity() + 1);
        }

        // Shiny is rolled once per pull
        boolean shiny = random.method_43058() < cfg.shinyChance;

        // Cosmetic variant — pick a non-default, sku variant compatible with this
        // egg tier.
        String variant = rollVariant(def, tier, random, cfg.variantChance);

        // Shiny and variant are rolled for every pull, duplicates included. For a new pet they are
        // stored as rolled, and shinyNew and variantNew stay false.
        boolean isNew = !profile.isOwned(def.id);
        int essenceGained = 0;
        boolean variantNew = false;
        boolean shinyNew = false;
        if (isNew) {
            profile.addOwned(def.id, shiny, variant);
        } else {
            // Flag each reward the player didn't already have: shiny first, then
            // variant, and only award dupe essence if nothing was new at all.
            PetProfile.OwnedPet have = profile.getOwned(def.id);
            boolean gotAny = false;
            // With no owned entry the shiny is not granted, even if one was rolled.
            if (shiny && have != null && !have.shinyUnlocked) {
                profile.unlockShiny(def.id);
                shinyNew = true;
                gotAny = true;
            } else {
                // For duplicates, Result.shiny is true only when a shiny was granted this pull.
                shiny = false;
            }
            if (!variant.isEmpty() && !(have != null && have.variantsUnlocked != null
                    && have.variantsUnlocked.contains(variant))) {
                profile.unlockVariant(def.id, variant);
                variantNew = true;
                gotAny = true;
            } else {
                // Already owned (or no variant rolled) — nothing extra to grant.
                variant = "";
            }
            if (!gotAny) {
                // A rarity missing from dupeEssence awards 0 essence.
                essenceGained = cfg.dupeEssence.getOrDefault(actualRarity.name(), 0);
                profile.addEssence(essenceGained);
            }
        }

        // pityTriggered reports the pity roll even when the pet actually received was below
        // LEGENDAIRE.
        return new Result(def.id, actualRarity, isNew, essenceGained, pityRoll, shiny, variant,
                variantNew, shinyNew);
    }

    /**
     * Roll a cosmetic variant for this pull.
     *
     * <p>Eligible pool: every variant that is NOT the default, has {@code sku=true},
     * and whose {@code eggTiers} is empty/null OR contains the pulled {@code tier}.
     * Weights bias the pick within the pool. An empty pool — or a failed
     * {@code variantChance} roll — yields "" (plain mob).
     */
    private static String rollVariant(PetDef def, String tier, class_5819 random, double variantChance) {
        // This returns "" without drawing a random number when variants is null or variantChance
        // is 0 or less. Otherwise one number is drawn for the chance roll.
        if (def.variants == null || variantChance <= 0 || random.method_43058() >= variantChance) return "";
        List<VariantDef> pool = new ArrayList<>();
        for (VariantDef v : def.variants) {
            if (v == null || v.isDefault() || !v.sku) continue;
            if (v.eggTiers != null && !v.eggTiers.isEmpty() && !v.eggTiers.contains(tier)) continue;
            pool.add(v);
        }
        if (pool.isEmpty()) return "";

        double total = 0.0;
        // The weight floor keeps zero or negative weights pickable. Example: weights 0 and 1 give
        // a total of 1.0001, so the first variant is picked about 0.01% of the time.
        for (VariantDef v : pool) total += Math.max(0.0001, v.weight);
        double r = random.method_43058() * total;
        for (VariantDef v : pool) {
            r -= Math.max(0.0001, v.weight);
            if (r < 0.0) return v.id;
        }
        // Reached only when rounding leaves r at or above zero after the last subtraction.
        return pool.get(0).id; // float-precision tail guard
    }

    private static PetRarity rollRarity(GachaConfig.EggTier egg, class_5819 random) {
        double total = 0.0;
        // Negative weights count as zero.
        for (double w : egg.weights.values()) total += Math.max(0.0, w);
        // If every weight is zero or negative the result is COMMUN.
        if (total <= 0) return PetRarity.COMMUN; // degenerate config — fall back safely
        double r = random.method_43058() * total;
        for (Map.Entry<String, Double> e : egg.weights.entrySet()) {
            double w = Math.max(0.0, e.getValue());
            if (w <= 0) continue;
            r -= w;
            if (r < 0) return PetRarity.byName(e.getKey());
        }
        return PetRarity.COMMUN;
    }

    /** Pity bypass: pick within LEGENDAIRE/MYTHIQUE only, weighted by the egg's own ratio. */
    private static PetRarity rollHighRarity(GachaConfig.EggTier egg, class_5819 random) {
        double wLeg = Math.max(0.0, egg.weights.getOrDefault("LEGENDAIRE", 0.0));
        double wMyth = Math.max(0.0, egg.weights.getOrDefault("MYTHIQUE", 0.0));
        double total = wLeg + wMyth;
        if (total <= 0) return PetRarity.LEGENDAIRE; // egg had no high rarities defined → guaranteed LEG
        // Example: LEGENDAIRE 4 and MYTHIQUE 1 give MYTHIQUE 20% of the time.
        return random.method_43058() * total < wMyth ? PetRarity.MYTHIQUE : PetRarity.LEGENDAIRE;
    }

    /**
     * Pick a random pet of the requested rarity. If that rarity bucket is empty,
     * walk DOWN the rarity ladder until a populated bucket is found; at the
     * bottom, try every rarity from the lowest up. If everything is empty,
     * returns null. The caller MUST handle null.
     */
    private static PetDef pickPet(PetRarity rarity, class_5819 random) {
        // The loop has no exit condition and ends only by returning. The ordinal 0 branch returns
        // before the step could index -1.
        for (PetRarity r = rarity; ; r = PetRarity.values()[r.ordinal() - 1]) {
            List<PetDef> pool = PetCatalog.availableByRarity(r);
            if (!pool.isEmpty()) return pool.get(random.method_43048(pool.size()));
            if (r.ordinal() == 0) {
                // Reached only when every bucket from the requested rarity down was empty, so any
                // hit here is a higher rarity.
                for (PetRarity up : PetRarity.values()) {
                    List<PetDef> pool2 = PetCatalog.availableByRarity(up);
                    if (!pool2.isEmpty()) return pool2.get(random.method_43048(pool2.size()));
                }
                return null; // truly empty catalog — surfaced upstream
            }
        }
    }
}
