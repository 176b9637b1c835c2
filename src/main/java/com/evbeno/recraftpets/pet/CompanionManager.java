package com.evbeno.recraftpets.pet;

import com.evbeno.recraftpets.data.PetProfile;
import com.evbeno.recraftpets.data.PetProfileStore;
import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.registry.ModEntities;
import com.evbeno.recraftpets.util.Msg;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Crée/détruit le compagnon de chaque joueur, et gère le cycle de mort + cooldown.
 */
public final class CompanionManager {

    /** Délai de réapparition après la mort du compagnon (60 s). */
    public static final int DEATH_COOLDOWN_TICKS = 20 * 60;
    /** Délai avant de pouvoir (dé)équiper à nouveau un compagnon (30 s). */
    public static final int EQUIP_COOLDOWN_TICKS = 20 * 30;

    /**
     * All per-player state is keyed by player UUID.
     */
    private static final Map<UUID, CompanionEntity> ACTIVE = new HashMap<>();
    private static final Map<UUID, Long> COOLDOWN_UNTIL = new HashMap<>();
    /** Instant (game time) jusqu'auquel chaque joueur ne peut pas (dé)équiper son compagnon. */
    private static final Map<UUID, Long> EQUIP_UNTIL = new HashMap<>();

    /** Joueurs exemptés du délai d'équipement. */
    private static final Set<UUID> EQUIP_BYPASS = new HashSet<>();

    /** Bascule le contournement ; retourne l'état après bascule. */
    public static boolean toggleEquipBypass(class_3222 player) {
        UUID id = player.method_5667();
        // remove() returning true means the bypass was on, so it is now off.
        if (EQUIP_BYPASS.remove(id)) return false;
        EQUIP_BYPASS.add(id);
        EQUIP_UNTIL.remove(id);   // plus aucun délai restant
        return true;
    }

    /** Secondes restantes (partielles arrondies haut) avant un nouvel (ré)équipement ; 0 = libre. */
    public static long equipCooldownLeft(class_3222 player) {
        if (EQUIP_BYPASS.contains(player.method_5667())) return 0;
        Long until = EQUIP_UNTIL.get(player.method_5667());
        if (until == null) return 0;
        long left = until - player.method_51469().method_8510();
        // Remaining ticks round up to seconds: 21 ticks give (21 + 19) / 20 = 2, and 20 ticks give
        // 1.
        return left > 0 ? (left + 19) / 20 : 0;
    }

    /** Arme le délai d'équipement après un (dé)équipement. */
    public static void armEquipCooldown(class_3222 player) {
        // Bypassed players never get an entry, so their delay stays 0.
        if (EQUIP_BYPASS.contains(player.method_5667())) return;
        EQUIP_UNTIL.put(player.method_5667(),
                player.method_51469().method_8510() + EQUIP_COOLDOWN_TICKS);
    }

    private CompanionManager() {}

    /** Remet en jeu le compagnon équipé ; ne naît PAS s'il est KO/inexistant. */
    public static void deployFor(class_3222 player, PetProfile profile) {
        String petId = profile.getEquipped();
        // Nothing spawns when no pet is equipped or the equipped pet is not owned.
        if (petId == null || petId.isBlank() || !profile.isOwned(petId)) return;
        if (PetCatalog.get(petId) == null) return;  // pet désactivé/absent : pas de spawn fantôme
        if (isKnockedOut(player)) return;   // KO : pas de re-spawn avant la fin du cooldown
        spawn(player, petId, profile.getOwned(petId));
    }

    /** Crée (ou remplace) le compagnon vivant d'un joueur pour un pet donné. */
    public static void spawn(class_3222 player, String petId, PetProfile.OwnedPet owned) {
        spawn(player, petId, owned, null);
    }

    /**
     * @param arrivePos position de naissance, ou null →
     *                  on prend la position courante du joueur.
     */
    public static void spawn(class_3222 player, String petId, PetProfile.OwnedPet owned,
                             class_243 arrivePos) {
        // Un seul familier à la fois : on retire les pets du joueur
        // + un éventuel compagnon déjà actif.
        PetManager.removePetsOf(player.method_5667());
        removeCompanionOf(player.method_5667());
        class_3218 level = player.method_51469();
        CompanionEntity comp = ModEntities.COMPANION.get().method_5883(level);
        // Old pets and companions are already removed by this point. If creation fails here, the
        // player is left with none.
        if (comp == null) return;
        comp.method_6174(player.method_5667());
        comp.setPetId(petId);
        applyOwned(comp, owned);     // stade / variante / shiny / niveau
        comp.method_6033(comp.method_6063());
        if (arrivePos != null) comp.method_5808(arrivePos.field_1352, arrivePos.field_1351, arrivePos.field_1350, player.method_36454(), 0f);
        else comp.method_5808(player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), 0f);
        level.method_8649(comp);
        // The companion is tracked only after it has been added to the level.
        ACTIVE.put(player.method_5667(), comp);
    }

    /**
     * Resynchronise l'apparence du compagnon actif avec le profil : le fait réapparaître
     * sur place si le modèle change, ou le déploie s'il n'est pas actif.
     */
    public static void refreshAppearance(class_3222 player, PetProfile profile) {
        String petId = profile.getEquipped();
        if (petId == null || petId.isBlank() || !profile.isOwned(petId)) return;
        CompanionEntity comp = ACTIVE.get(player.method_5667());
        // A dead or missing companion, or one showing another pet, is deployed fresh. deployFor
        // still applies its catalog and KO checks.
        if (comp == null || !comp.method_5805() || !petId.equals(comp.getPetId())) {
            // Pas de compagnon actif pour ce pet : on le fait naître.
            deployFor(player, profile);
            return;
        }
        PetProfile.OwnedPet o = profile.getOwned(petId);
        if (o == null) { removeCompanionOf(player.method_5667()); return; }

        // Évolution qui change le modèle 3D : impossible de le changer en place,
        // il faut un vrai respawn, à la position actuelle.
        PetDef def = PetCatalog.get(petId);
        String oldModel = PetProgression.stageView(def, comp.getStage()).model();
        String newModel = PetProgression.stageView(def, o.stage).model();
        if (!oldModel.equals(newModel)) {
            spawn(player, petId, o, comp.method_19538());
            return;
        }
        applyOwned(comp, o);
    }

    /** Retire le compagnon vivant et remet le pet du joueur via {@link PetManager}. */
    public static void recall(class_3222 player, PetProfile profile) {
        removeCompanionOf(player.method_5667());
        PetManager.spawnPetFor(player, profile);
    }

    /** Le compagnon de ce joueur est KO (mort, en cooldown) ? */
    public static boolean isKnockedOut(class_3222 player) {
        Long until = COOLDOWN_UNTIL.get(player.method_5667());
        // KO lasts until game time reaches the stored tick. The entry stays in the map until
        // tick() removes it.
        return until != null && player.method_51469().method_8510() < until;
    }

    /** Secondes (partielles arrondies haut) avant réapparition ; 0 = prêt. */
    public static long cooldownSecondsLeft(class_3222 player) {
        Long until = COOLDOWN_UNTIL.get(player.method_5667());
        if (until == null) return 0;
        long left = until - player.method_51469().method_8510();
        return left > 0 ? (left + 19) / 20 : 0;
    }

    /** Appelé quand un compagnon meurt : retire le vivant + lance le cooldown KO. */
    public static void onCompanionDeath(CompanionEntity comp) {
        UUID owner = comp.method_6139();
        // A companion without an owner changes nothing.
        if (owner == null) return;
        ACTIVE.remove(owner);
        long readyAt = comp.method_37908().method_8510() + DEATH_COOLDOWN_TICKS;
        COOLDOWN_UNTIL.put(owner, readyAt);
        if (comp.method_37908().method_18470(owner) instanceof class_3222 sp) {
            Msg.toPlayer(sp, "Ton compagnon est KO ! Réapparition dans {60s}.");
        }
    }

    /** Appelé chaque tick serveur : fait réapparaître les joueurs dont le cooldown est écoulé. */
    public static void tick(MinecraftServer server) {
        if (COOLDOWN_UNTIL.isEmpty()) return;
        long now = server.method_30002().method_8510();
        Iterator<Map.Entry<UUID, Long>> it = COOLDOWN_UNTIL.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> e = it.next();
            // Entries that are not yet due stay in the map. Due entries are removed even for
            // offline players, so the KO has ended by the time they reconnect.
            if (now < e.getValue()) continue;
            it.remove();
            class_3222 p = server.method_3760().method_14602(e.getKey());
            if (p == null) continue;  // joueur hors-ligne
            PetProfile profile = PetProfileStore.getOrLoad(p.method_5667(), p.method_7334().getName());
            // A player whose profile is not deployed gets no companion, and the cooldown is simply
            // dropped.
            if (profile.isDeployed()) {
                deployFor(p, profile);
                Msg.toPlayer(p, "Ton compagnon est de retour !");
            }
        }
    }

    public static void removeCompanionOf(UUID playerId) {
        // The entry is removed even if the entity is already dead.
        CompanionEntity c = ACTIVE.remove(playerId);
        if (c != null && c.method_5805()) c.method_31472();
    }

    public static boolean hasActive(UUID playerId) {
        CompanionEntity c = ACTIVE.get(playerId);
        return c != null && c.method_5805();
    }

    /**
     * This may return a dead entity; hasActive also checks that it is alive.
     */
    public static CompanionEntity active(UUID playerId) {
        return ACTIVE.get(playerId);
    }

    private static void applyOwned(CompanionEntity comp, PetProfile.OwnedPet o) {
        // A null entry leaves the companion with its current values.
        if (o == null) return;
        comp.setStage(o.stage);
        // A null variant is stored as an empty string.
        comp.setVariant(o.variant == null ? "" : o.variant);
        comp.setShinyPet(o.shiny);
        comp.setCustomTint(o.customTint);
        comp.setLevel(o.level);
        comp.setAscension(o.ascensionRank);
        comp.applyCombatStats(o.stage, o.level); // stats de combat selon stade et niveau
    }

    /** À appeler au déchargement du serveur. */
    public static void clear() {
        // The bypass set is not cleared here, so toggles survive this call.
        ACTIVE.clear();
        COOLDOWN_UNTIL.clear();
        EQUIP_UNTIL.clear();
    }

}
