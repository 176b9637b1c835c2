package com.evbeno.recraftpets.data;

import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetProgression;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Profil d'un propriétaire : collection d'espèces obtenues, compagnon actif + son mode,
 * œufs par palier (commun/rare/mystère/mythique), essence, compte de tirages (pitié),
 * friandises et défis quotidiens.
 */
public class PetProfile {

    public static final int CURRENT_VERSION = 1;

    /** Une espèce possédée et son état propre : statut (shiny, variante) + progression
     *  (niveau, affinité, stade d'évolution). */
    public static class OwnedPet {
        public String petId;
        public long obtainedAt;
        public boolean shiny;
        public boolean shinyUnlocked = false;
        /** Progression : niveau, affinité (XP cumulée), stade d'évolution. */
        public int level = 1;
        public int affinity = 0;
        public int stage = 0;
        /** Variante cosmétique : "" = forme de base. Axe indépendant du shiny. */
        public String variant = "";
        /** Variantes possédées (contient toujours ""). */
        public Set<String> variantsUnlocked = new HashSet<>();
        /** Teinte ARGB personnalisée, -1 = aucune. */
        public int customTint = -1;
        /** Horodatage (ticks) du dernier crédit d'affinité. */
        public long lastAffinityTick = 0;
        /** Ascension : réinitialise la progression mais conserve le compagnon. */
        public int ascensionRank = 0;
        public OwnedPet() {}
    }

    /** Résultat structuré d'un crédit d'affinité (pour l'UI : passage de niveau, évolution). */
    public static class GrantResult {
        public int levelBefore, levelAfter;
        public boolean leveledUp;
        public boolean newStageUnlocked;   // un nouveau stade est atteignable
        public boolean canEvolveNow;       // évolution possible maintenant
        public boolean maxLevelReached;
    }

    private UUID playerId;
    private String name;

    /** petId → état possédé. */
    private Map<String, OwnedPet> owned;

    /** petId équipé. null = aucun. */
    private String equipped;

    /** Mode du compagnon déployé (0 à 2). */
    private int mode;

    /** Œufs non ouverts : tier → quantité. */
    private Map<String, Integer> eggs;

    /** Essence (monnaie pour acheter des œufs et objets). */
    private int essence;

    /** Capuchons de teinture : déverrouillent 1 variante sur une espèce. */
    private int dyeVouchers;

    /** Capuchons shiny : déverrouillent le shiny d'une espèce. */
    private int shinyVouchers;

    /** Compteur de pitié. */
    private int pity;

    /** Version du schéma de ce profil. */
    private int version = 0;

    /** Friandises possédées : treatId → quantité. */
    private Map<String, Integer> treats;

    /** Compagnon déployé. */
    private boolean deployed = false;

    /** Défis quotidiens. dailyDay = jour du tirage courant (0 = jamais),
     *  dailyProgress = compteurs, dailyClaimed = récompenses prises. */
    private long dailyDay = 0L;
    private Map<String, Integer> dailyProgress;
    private Set<String> dailyClaimed;
    /** Récompenses de complétion déjà récupérées. */
    private Set<String> completionClaimed;

    public PetProfile() {
        owned = new HashMap<>();
        eggs = new HashMap<>();
        treats = new HashMap<>();
        dailyProgress = new HashMap<>();
        dailyClaimed = new HashSet<>();
        completionClaimed = new HashSet<>();
        mode = 0;
    }

    public PetProfile(UUID playerId, String name) {
        this();
        this.playerId = playerId;
        this.name = name;
    }

    /** Normalise l'état chargé : remplace les collections null (legacy/corrompu), clampe mode
     *  et soldes négatifs, assure version ≥ 1. Un JSON sans "owned"/"eggs"
     *  désérialiserait ces champs à null, et tout accès métier planterait. */
    public void normalize() {
        if (owned == null) owned = new HashMap<>();
        if (eggs == null) eggs = new HashMap<>();
        if (treats == null) treats = new HashMap<>();
        if (dailyProgress == null) dailyProgress = new HashMap<>();
        if (dailyClaimed == null) dailyClaimed = new HashSet<>();
        if (completionClaimed == null) completionClaimed = new HashSet<>();
        if (mode < 0 || mode > 2) mode = 0;
        if (essence < 0) essence = 0;
        if (dyeVouchers < 0) dyeVouchers = 0;
        if (shinyVouchers < 0) shinyVouchers = 0;
        if (pity < 0) pity = 0;
        // Clamp progression par compagnon : un JSON édité à la main (ou corrompu) ne doit pas
        // produire un niveau absurde, un XP négatif, ni un stade hors modèle.
        for (OwnedPet o : owned.values()) {
            // Null entries are skipped and left in the map.
            if (o == null) continue;
            if (o.ascensionRank < 0) o.ascensionRank = 0;
            if (o.affinity < 0) o.affinity = 0;
            // The cap is the XP for level 100, a fixed literal here as in grantXp, canAscend and
            // ascend. ProgressionConfig.maxLevel is not consulted.
            int cap = PetProgression.xpForLevel(100);
            if (o.affinity > cap) o.affinity = cap;             // plafonne au niveau max
            // The stored level is never trusted. It is always rebuilt from affinity, which is the
            // source of truth.
            o.level = PetProgression.levelForXp(o.affinity);    // recale
            if (o.stage < 0) o.stage = 0;
            // For a species missing from the catalog, the stage is only floored at 0 and has no
            // upper bound.
            PetDef def = PetCatalog.get(o.petId);
            if (def != null) {
                int stageMax = PetProgression.finalStageIndex(def);
                if (o.stage > stageMax) o.stage = stageMax;     // borne sur le stade final
            }
            // Variantes (records legacy : champs null → défauts propres).
            if (o.variant == null) o.variant = "";
            if (o.variantsUnlocked == null) o.variantsUnlocked = new HashSet<>();
            o.variantsUnlocked.add(""); // la forme de base est toujours possédée
            if (o.customTint < -1) o.customTint = -1; // seules les valeurs < -1 sont réinitialisées
            // Order matters: a shiny pet with shinyUnlocked false is promoted to unlocked rather
            // than losing its shiny display.
            if (o.shiny) o.shinyUnlocked = true; // invariant : un compagnon shiny a forcément déverrouillé le shiny
            if (!o.shinyUnlocked) o.shiny = false; // pas de shiny non déverrouillé
        }
        // The version is only ever raised. A higher stored version is kept.
        if (version < CURRENT_VERSION) version = CURRENT_VERSION;
    }
    public int getVersion() { return version; }
    /** Compagnon déployé. */
    public boolean isDeployed() { return deployed; }
    public void setDeployed(boolean d) { this.deployed = d; }

    /** Défis quotidiens : jour du tirage courant (0 = jamais). */
    public long getDailyDay() { return dailyDay; }
    public void setDailyDay(long d) { this.dailyDay = d; }

    public Map<String, Integer> dailyProgress() { return dailyProgress; }

    public Set<String> dailyClaimed() { return dailyClaimed; }

    /** Récompenses de complétion déjà récupérées. */
    public Set<String> completionClaimed() { return completionClaimed; }

    public UUID getPlayerId() { return playerId; }
    public void setPlayerId(UUID id) { this.playerId = id; }
    public String getName() { return name; }
    public void setName(String n) { this.name = n; }

    // --- Collection ---
    public boolean isOwned(String petId) { return owned.containsKey(petId); }
    /**
     * This is a live key view of the owned map, so removing through it removes the pet.
     */
    public Set<String> ownedIds() { return owned.keySet(); }
    /** Map modifiable des espèces possédées. */
    public Map<String, OwnedPet> owned() { return owned; }

    public boolean addOwned(String petId, boolean shiny) { return addOwned(petId, shiny, ""); }
    /** Ajoute une espèce avec sa variante. Retourne false si déjà possédée.
     *  La variante donnée est automatiquement déverrouillée. */
    public boolean addOwned(String petId, boolean shiny, String variant) {
        // A duplicate leaves the existing pet untouched. Its shiny flag and variant are not merged
        // in.
        if (owned.containsKey(petId)) return false;
        OwnedPet o = new OwnedPet();
        o.petId = petId;
        // Wall-clock milliseconds, unlike lastAffinityTick, which counts ticks.
        o.obtainedAt = System.currentTimeMillis();
        o.shiny = shiny;
        o.shinyUnlocked = shiny; // un shiny obtenu est déjà « déverrouillé »
        o.level = 1; o.affinity = 0; o.stage = 0;
        o.variant = variant == null ? "" : variant;
        o.variantsUnlocked = new HashSet<>();
        o.variantsUnlocked.add("");
        if (!o.variant.isEmpty()) o.variantsUnlocked.add(o.variant);
        owned.put(petId, o);
        return true;
    }
    public OwnedPet getOwned(String petId) { return owned.get(petId); }
    public boolean removeOwned(String petId) { return owned.remove(petId) != null; }

    // --- Déploiement ---
    public String getEquipped() { return equipped; }
    public void setEquipped(String petId) { this.equipped = petId; }
    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }

    // --- Œufs ---
    public Map<String, Integer> eggs() { return eggs; }
    public int eggCount(String tier) { return eggs.getOrDefault(tier, 0); }
    public void addEggs(String tier, int amount) {
        // A negative amount takes eggs away. A result of 0 or less removes the key, so the map
        // never holds non-positive counts.
        int now = eggCount(tier) + amount;
        if (now <= 0) eggs.remove(tier); else eggs.put(tier, now);
    }
    /** @return true si un œuf du palier était dispo et a été consommé. */
    public boolean consumeEgg(String tier) {
        int c = eggCount(tier);
        if (c <= 0) return false;
        // Removing at 1 rather than storing 0 keeps the same no-zero-entry rule as addEggs.
        if (c == 1) eggs.remove(tier); else eggs.put(tier, c - 1);
        return true;
    }

    // --- Capuchons (quantifiables, stockés comme l'essence) ---
    public int getDyeVouchers() { return dyeVouchers; }
    public int getShinyVouchers() { return shinyVouchers; }
    /**
     * A negative n takes vouchers away and floors at 0.
     */
    public void addDyeVouchers(int n) { dyeVouchers = Math.max(0, dyeVouchers + n); }
    public void addShinyVouchers(int n) { shinyVouchers = Math.max(0, shinyVouchers + n); }

    /** Consomme un capuchon de teinture ; <b>déverrouille</b> la variante {@code variant} sur l'espèce
     *  {@code petId} (l'application reste un choix via {@link #setVariant}).
     *  @return false si aucun capuchon, espèce non possédée, ou variante déjà débloquée. */
    public boolean spendDye(String petId, String variant) {
        if (dyeVouchers <= 0 || variant == null || variant.isEmpty()) return false;
        OwnedPet o = owned.get(petId);
        if (o == null) return false;
        if (o.variantsUnlocked != null && o.variantsUnlocked.contains(variant)) return false; // déjà possédée → ne pas gaspiller
        // The checks above guarantee this unlock succeeds, so a voucher is spent only when
        // something was actually unlocked.
        unlockVariant(petId, variant);
        dyeVouchers--;
        return true;
    }

    /** Consomme un capuchon shiny ; <b>déverrouille</b> l'affichage shiny (basculé via {@link #setShiny}).
     *  @return false si aucun capuchon, espèce non possédée, ou déjà déverrouillée. */
    public boolean spendShiny(String petId) {
        if (shinyVouchers <= 0) return false;
        OwnedPet o = owned.get(petId);
        if (o == null || o.shinyUnlocked) return false;
        // This only unlocks; the shiny display stays off until setShiny. unlockShiny, by contrast,
        // does both.
        o.shinyUnlocked = true;
        shinyVouchers--;
        return true;
    }

    // --- Essence ---
    public int getEssence() { return essence; }
    /**
     * Negative amounts floor at 0. With 30 essence, addEssence(-50) leaves 0, while
     * spendEssence(50) refuses and keeps 30.
     */
    public void addEssence(int amount) { essence = Math.max(0, essence + amount); }
    /** @return true si l'essence était suffisante et a été dépensée. */
    public boolean spendEssence(int amount) {
        // Zero or negative amounts are refused, so this can never add essence.
        if (amount <= 0 || essence < amount) return false;
        essence -= amount;
        return true;
    }

    // --- Pitié ---
    public int getPity() { return pity; }
    public void setPity(int pity) { this.pity = Math.max(0, pity); }

    // --- Progression (niveaux, affinité, évolution, variantes) ---

    /**
     * Crédite de l'affinité à un compagnon possédé, dans la limite du niveau maximal
     * (l'XP excédentaire est perdue). Recale le niveau et renvoie un résultat structuré
     * pour l'UI (passage de niveau, stade d'évolution). {@code null} si non possédé.
     */
    public GrantResult grantXp(String petId, int amount) {
        OwnedPet o = owned.get(petId);
        if (o == null) return null;
        PetDef def = PetCatalog.get(petId);
        int levelBefore = o.level;
        // For an unknown species, stage 0 is reported before and after, so both stage flags stay
        // false.
        int stageAvailBefore = def == null ? 0
                : PetProgression.maxStageForLevel(def, levelBefore);

        // Summed as a long so a large grant cannot overflow int before the clamp. A negative
        // amount removes XP, down to 0.
        long next = (long) o.affinity + amount;
        if (next < 0) next = 0;
        long cap = PetProgression.xpForLevel(100);
        if (next > cap) next = cap;
        o.affinity = (int) next;
        // The level can drop after a negative grant, in which case leveledUp is false.
        o.level = PetProgression.levelForXp(o.affinity);

        int stageAvailAfter = def == null ? 0
                : PetProgression.maxStageForLevel(def, o.level);

        GrantResult r = new GrantResult();
        r.levelBefore = levelBefore;
        r.levelAfter = o.level;
        r.leveledUp = o.level > levelBefore;
        r.newStageUnlocked = stageAvailAfter > stageAvailBefore;
        // This compares with the current stage, so it stays true for an evolution already pending
        // before this grant, where newStageUnlocked is false.
        r.canEvolveNow = stageAvailAfter > o.stage;
        r.maxLevelReached = PetProgression.isMaxLevel(o.level);
        return r;
    }

    /** @return true si l'espèce possédée peut évoluer (stade suivant débloqué). */
    public boolean canEvolve(String petId) {
        OwnedPet o = owned.get(petId);
        if (o == null) return false;
        PetDef def = PetCatalog.get(petId);
        if (def == null) return false;
        return PetProgression.maxStageForLevel(def, o.level) > o.stage;
    }

    /** Évolue le compagnon d'un stade.
     *  @return false si non possédé, espèce inconnue, ou aucun stade supérieur débloqué. */
    public boolean evolve(String petId) {
        OwnedPet o = owned.get(petId);
        if (o == null) return false;
        PetDef def = PetCatalog.get(petId);
        if (def == null) return false;
        if (PetProgression.maxStageForLevel(def, o.level) <= o.stage) {
            return false;
        }
        // Advances one stage only, even if several are unlocked. Callers repeat to catch up.
        o.stage++;
        return true;
    }

    /** Ajoute une variante à un compagnon possédé. */
    public void unlockVariant(String petId, String variantId) {
        OwnedPet o = owned.get(petId);
        // An empty id is ignored because the base form is always unlocked.
        if (o == null || variantId == null || variantId.isEmpty()) return;
        if (o.variantsUnlocked == null) o.variantsUnlocked = new HashSet<>();
        o.variantsUnlocked.add(variantId);
    }

    /** Définit la variante active (choix du joueur). Refusée si non déverrouillée. */
    public boolean setVariant(String petId, String variantId) {
        OwnedPet o = owned.get(petId);
        if (o == null) return false;
        String v = variantId == null ? "" : variantId;
        // Null or empty selects the base form, which is always allowed.
        if (!v.isEmpty() && (o.variantsUnlocked == null || !o.variantsUnlocked.contains(v))) {
            return false;
        }
        o.variant = v;
        return true;
    }

    /** Définit la teinte ARGB du compagnon (-1 = aucune). Retourne false si non possédé. */
    public boolean setCustomTint(String petId, int argb) {
        OwnedPet o = owned.get(petId);
        if (o == null) return false;
        // Any int is stored. normalize later resets values below -1 to -1.
        o.customTint = argb;
        return true;
    }

    // --- Shiny déverrouillé vs affiché ---

    /** Déverrouille et active l'affichage shiny d'une espèce. */
    public void unlockShiny(String petId) {
        OwnedPet o = owned.get(petId);
        // Both flags are set together, keeping the rule that a shiny pet is unlocked.
        if (o != null) { o.shinyUnlocked = true; o.shiny = true; }
    }

    /** Bascule l'affichage shiny (seulement si déverrouillé). */
    public boolean setShiny(String petId, boolean display) {
        OwnedPet o = owned.get(petId);
        if (o == null) return false;
        if (display && !o.shinyUnlocked) return false;
        o.shiny = display;
        return true;
    }

    // --- Friandises ---
    public Map<String, Integer> treats() { return treats; }
    public int getTreat(String id) { return treats.getOrDefault(id, 0); }
    public void addTreat(String id, int amount) {
        int now = getTreat(id) + amount;
        if (now <= 0) treats.remove(id); else treats.put(id, now);
    }
    /** @return true si la friandise était possédée et a été consommée. */
    public boolean consumeTreat(String id) {
        int c = getTreat(id);
        if (c <= 0) return false;
        if (c == 1) treats.remove(id); else treats.put(id, c - 1);
        return true;
    }

    // --- Ascension ---
    public int getAscensionRank(String petId) {
        OwnedPet o = owned.get(petId);
        return o == null ? 0 : Math.max(0, o.ascensionRank);
    }

    /** @return true si le compagnon possédé a atteint le niveau 100. */
    public boolean canAscend(String petId) {
        OwnedPet o = owned.get(petId);
        return o != null && o.level >= 100;
    }

    /** Réinitialise la progression du compagnon et incrémente son rang d'ascension.
     *  @return le nouveau rang, ou -1 si non possédé ou niveau insuffisant. */
    public int ascend(String petId) {
        OwnedPet o = owned.get(petId);
        if (o == null || o.level < 100) return -1;
        // Only affinity, level and stage are reset. Variants, shiny state, tint and
        // lastAffinityTick are kept.
        o.affinity = 0;
        o.level = 1;
        o.stage = 0;
        // A negative stored rank counts as 0 before the increment.
        o.ascensionRank = Math.max(0, o.ascensionRank) + 1;
        return o.ascensionRank;
    }
}
