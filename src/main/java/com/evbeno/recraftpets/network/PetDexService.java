package com.evbeno.recraftpets.network;

import com.evbeno.recraftpets.config.GachaConfig;
import com.evbeno.recraftpets.config.ProgressionConfig;
import com.evbeno.recraftpets.data.PetProfile;
import com.evbeno.recraftpets.data.PetProfileStore;
import com.evbeno.recraftpets.gacha.GachaService;
import com.evbeno.recraftpets.pet.CompanionManager;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetManager;
import com.evbeno.recraftpets.pet.PetProgression;
import com.evbeno.recraftpets.progression.ChromaReward;
import com.evbeno.recraftpets.progression.CompletionService;
import com.evbeno.recraftpets.progression.DailyService;
import com.evbeno.recraftpets.progression.LeaderboardService;
import com.evbeno.recraftpets.progression.ProgressionService;
import com.evbeno.recraftpets.util.Msg;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_3222;

/**
 * Ouverture du menu depuis le serveur et application de toutes les actions
 * envoyées par l'écran Dex depuis les clients. Côté serveur.
 */
public final class PetDexService {

    private PetDexService() {}

    /** Ouvre le menu Dex du joueur. */
    public static void open(class_3222 player) { send(player, true); }

    /**
     * Envoie le snapshot du menu au joueur. {@code openScreen=false} : simple
     * rafraîchissement des données du menu déjà ouvert. La réconciliation
     * d'auto-évolution est faite dans les deux cas.
     */
    public static void send(class_3222 player, boolean openScreen) {
        PetProfile profile = PetProfileStore.getOrLoad(player.method_5667(), player.method_7334().getName());
        // The snapshot goes out before the scan below. Because the evolution is only scheduled,
        // this snapshot still shows canEvolve as it stands now.
        PetNetwork.toClient(player, new OpenDexPacket(snapshot(profile, openScreen)));
        // Réconciliation des auto-évolutions : si un familier possédé peut
        // évoluer, l'auto-évolution est planifiée (jamais en synchrone).
        for (String id : profile.owned().keySet()) {
            if (profile.canEvolve(id)) {
                ProgressionService.scheduleAutoEvolve(player);
                // One schedule per send is enough, so the scan stops at the first pet that can
                // evolve.
                break;
            }
        }
    }

    private static DexSnapshot snapshot(PetProfile profile, boolean open) {
        DexSnapshot s = new DexSnapshot();
        s.open = open;
        // A null equipped id is sent as an empty string, so the snapshot carries no null.
        s.equipped = profile.getEquipped() == null ? "" : profile.getEquipped();
        s.mode = profile.getMode();
        s.essence = profile.getEssence();
        s.dyeVouchers = profile.getDyeVouchers();
        s.shinyVouchers = profile.getShinyVouchers();
        // Plafond de pitié lu depuis la config.
        s.pity = profile.getPity();
        s.pityMax = GachaConfig.get().pityThreshold;
        for (Map.Entry<String, PetProfile.OwnedPet> e : profile.owned().entrySet()) {
            PetProfile.OwnedPet op = e.getValue();
            PetDef def = PetCatalog.get(e.getKey());
            DexSnapshot.Owned o = new DexSnapshot.Owned();
            o.id = e.getKey();
            o.level = op.level;
            o.shiny = op.shiny;
            o.shinyUnlocked = op.shinyUnlocked;
            o.affinity = op.affinity;
            // La jauge suit l'XP par niveau : la borne basse est le palier
            // xpForLevel(level), la haute le palier suivant (pleine au niveau max).
            int cur = PetProgression.xpForLevel(op.level);
            boolean maxed = PetProgression.isMaxLevel(op.level);
            int nxt = maxed ? cur : PetProgression.xpForLevel(op.level + 1);
            o.progress = (nxt > cur)
                    ? Math.max(0f, Math.min(1f, (float) (op.affinity - cur) / (float) (nxt - cur)))
                    : 1f;
            o.xpToNext = PetProgression.xpToNext(op.affinity);
            o.stage = op.stage;
            // An unknown species (def null) gets stageMax 0 and never has recolor unlocked.
            o.stageMax = def != null ? PetProgression.finalStageIndex(def) : 0;
            // Ascension : rang + disponibilité d'évolution.
            o.ascension = profile.getAscensionRank(e.getKey());
            o.canEvolve = profile.canEvolve(e.getKey());
            o.variant = op.variant == null ? "" : op.variant;
            // The list is a new copy. A null set is sent as one entry holding the empty variant.
            o.variantsUnlocked = new ArrayList<>(op.variantsUnlocked != null ? op.variantsUnlocked : Set.of(""));
            // Recoloration débloquée à partir d'un niveau, si l'espèce est recolorable.
            o.recolorUnlocked = def != null && def.isRecolorable()
                    && PetProgression.isRecolorUnlocked(op.level);
            s.owned.add(o);
        }
        s.eggs.putAll(profile.eggs());
        s.treats.putAll(profile.treats());
        s.deployed = profile.isDeployed(); // famille déployée (cycle déployer/ranger)
        // Catalogues exposés au client.
        s.essenceShop.putAll(GachaConfig.get().essenceShop);
        for (String t : s.treats.keySet()) {
            s.treatXp.put(t, ProgressionConfig.get().treatXp(t));
        }
        // These two treats always get an XP value even when the player holds none. putIfAbsent
        // keeps values already filled above.
        for (String t : new String[]{"treat_small", "treat_medium"}) {
            s.treatXp.putIfAbsent(t, ProgressionConfig.get().treatXp(t));
        }
        // Objectifs du jour.
        DailyService.ensureDay(profile);
        for (var o : DailyService.objectivesFor(profile.getDailyDay(), profile)) {
            DexSnapshot.Daily d = new DexSnapshot.Daily();
            d.desc = o.desc();
            d.target = o.target();
            d.done = profile.dailyClaimed().contains(o.id());
            // A claimed objective shows its full target, whatever progress is stored.
            d.progress = d.done ? o.target()
                    : profile.dailyProgress().getOrDefault(o.id(), 0);
            if ("give_item".equals(o.type())) {
                d.itemId = DailyService.dailyItem(profile.getDailyDay()).toString();
            }
            d.essence = o.essence();
            d.xp = o.xp();
            s.daily.add(d);
        }
        for (LeaderboardService.Entry e : LeaderboardService.top(10)) {
            DexSnapshot.Leader l = new DexSnapshot.Leader();
            l.name = e.name(); l.score = e.score(); l.owned = e.owned(); l.uuid = e.uuid();
            l.pets = new ArrayList<>(e.pets());
            s.leaderboard.add(l);
        }
        return s;
    }

    /** Exécute l'action demandée puis renvoie un snapshot mis à jour. */
    public static void handleAction(class_3222 player, int action, String str1, String str2, int i) {
        // Every case falls through to send(player, false), including refused or ignored actions,
        // so the client always gets fresh state.
        PetProfile profile = PetProfileStore.getOrLoad(player.method_5667(), player.method_7334().getName());
        switch (action) {
            case ActionPacket.EQUIP -> {
                // Cooldown de l'equip entre deux familiers différents. Même familier
                // = pas de cooldown. Rappel au joueur, jamais d'action silencieuse.
                long wait = CompanionManager.equipCooldownLeft(player);
                // A null str1 never counts as the same pet, so it is subject to the cooldown.
                boolean same = str1 != null && str1.equals(profile.getEquipped());
                if (wait > 0L && !same) {
                    Msg.toPlayer(player, "Changement de familier dans {" + wait + "s}.");
                    break;
                }
                // An unowned id changes nothing and does not arm the cooldown.
                if (profile.isOwned(str1)) {
                    profile.setEquipped(str1);
                    PetProfileStore.save(profile);
                    PetManager.spawnPetFor(player, profile);
                    // Re-equipping the same pet respawns it without re-arming the cooldown.
                    if (!same) CompanionManager.armEquipCooldown(player);
                }
            }
            case ActionPacket.UNEQUIP -> {
                profile.setEquipped(null);
                PetProfileStore.save(profile);
                PetManager.removePetsOf(player.method_5667());
            }
            case ActionPacket.SET_MODE -> {
                // The mode is clamped to 0..2. For example, -5 becomes 0 and 7 becomes 2.
                int mode = Math.max(0, Math.min(2, i));
                profile.setMode(mode);
                PetProfileStore.save(profile);
                PetManager.updateMode(player, mode);
            }
            case ActionPacket.OPEN_EGG -> {
                // Validation : la cage doit exister dans la config (sinon ignorée).
                if (GachaConfig.get().eggs.get(str1) != null && profile.consumeEgg(str1)) {
                    openConsumedEgg(player, profile, str1);
                }
            }
            case ActionPacket.EVOLVE -> {
                ProgressionService.evolve(player, str1);
            }
            case ActionPacket.FEED_TREAT -> {
                ProgressionService.feed(player, str1, str2);
            }
            case ActionPacket.SET_VARIANT -> {
                if (profile.setVariant(str1, str2)) {
                    PetProfileStore.save(profile);
                    PetManager.refreshAppearance(player, profile);
                }
            }
            case ActionPacket.SET_TINT -> {
                // Recoloration : on applique un tint de la palette autorisée (sinon ignoré).
                // -1 = défaut, toujours autorisé.
                PetDef spec = PetCatalog.get(str1);
                PetProfile.OwnedPet op = profile.getOwned(str1);
                if (spec != null && op != null && spec.isRecolorable()
                        && PetProgression.isRecolorUnlocked(op.level)
                        && paletteAllows(spec, i)) {
                    profile.setCustomTint(str1, i);
                    PetProfileStore.save(profile);
                    PetManager.refreshAppearance(player, profile);
                }
            }
            case ActionPacket.SET_SHINY -> {
                // i : 1 = shiny / autre = neutre.
                if (profile.setShiny(str1, i == 1)) {
                    PetProfileStore.save(profile);
                    PetManager.refreshAppearance(player, profile);
                }
            }
            case ActionPacket.TOGGLE_COMPANION -> {
                if (profile.isDeployed()) {
                    // Ranger : sauf KO.
                    if (!CompanionManager.isKnockedOut(player)) {
                        profile.setDeployed(false);
                        PetProfileStore.save(profile);
                        CompanionManager.recall(player, profile);
                    }
                } else {
                    // Déployer : requiert un familier équipé POSSÉDÉ (ignoré sinon).
                    String eq = profile.getEquipped();
                    if (eq != null && !eq.isBlank() && profile.isOwned(eq)) {
                        profile.setDeployed(true);
                        PetProfileStore.save(profile);
                        CompanionManager.deployFor(player, profile);
                        // Only deploying counts toward the daily objective; recalling does not.
                        DailyService.progress(player, "deploy", 1);
                    }
                }
            }
            case ActionPacket.BUY_ESSENCE -> {
                // L'id porte le préfixe "egg_" pour les cages, nu sinon.
                Integer cost = GachaConfig.get().essenceShop.get(str1);
                // spendEssence is only tried for priced ids. If it returns false, nothing is
                // credited or saved.
                if (cost != null && profile.spendEssence(cost)) {
                    // For example, "egg_x" yields tier "x". An id without the prefix yields null
                    // and is credited as a treat.
                    String tier = str1.startsWith("egg_")
                            ? str1.substring(4) : null;
                    if (tier != null
                            && GachaConfig.get().eggs.get(tier) != null) {
                        PetProfileStore.save(profile); // débit durable avant l'ouverture
                        openConsumedEgg(player, profile, tier);
                    } else if (tier != null) {
                        profile.addEggs(tier, 1); // tier inconnu : cage créditée
                    } else {
                        profile.addTreat(str1, 1);
                    }
                    // This save persists the addEggs and addTreat branches. After openConsumedEgg
                    // it saves again.
                    PetProfileStore.save(profile);
                }
            }
            case ActionPacket.USE_DYE -> {
                // str1 = petId, str2 = couleur.
                if (!profile.spendDye(str1, str2)) break;
                PetProfileStore.save(profile);
                Msg.toPlayer(player, "Couleur débloquée : {" + str2 + "} sur {" + str1 + "}.");
            }
            case ActionPacket.USE_SHINY -> {
                if (!profile.spendShiny(str1)) break;
                PetProfileStore.save(profile);
                Msg.toPlayer(player, "Variante shiny débloquée sur {" + str1 + "}.");
            }
            default -> { /* ignoré */ }
        }
        send(player, false);
    }

    /**
     * Ouvre une cage déjà débitée et en diffuse le résultat. Si le tirage rend
     * null, la cage est recréditée pour que le débit ne soit pas perdu.
     */
    private static void openConsumedEgg(class_3222 player, PetProfile profile, String tier) {
        GachaService.Result res =
                GachaService.open(profile, tier, player.method_6051());
        // A null draw gives the debited egg back and saves, so the player loses nothing.
        if (res == null) {
            profile.addEggs(tier, 1);
            PetProfileStore.save(profile);
            return;
        }
        // The draw is saved before the result packet is sent.
        PetProfileStore.save(profile);
        PetNetwork.toClient(player, new EggResultPacket(res));
        DailyService.progress(player, "egg", 1);
        CompletionService.check(player, profile);
        ChromaReward.checkAndGrant(player, profile);
    }

    /**
     * {@code true} si {@code argb} fait partie de la palette autorisée pour cette
     * espèce (recolorPalette) ; {@code -1} (défaut) est toujours autorisé.
     */
    private static boolean paletteAllows(PetDef def, int argb) {
        // parseHex returns -1 for invalid input, so -1 is settled here first. An invalid palette
        // entry then cannot match any other color.
        if (argb == -1) return true;
        if (def.recolorPalette == null) return false;
        for (String hex : def.recolorPalette) {
            if (parseHex(hex) == argb) return true;
        }
        return false;
    }

    /**
     * Lit un hex #AARRGGBB en int ARGB. Un hex 6 chiffres est étendu en ARGB
     * opaque (FF…) ; un 8 chiffres garde son alpha. Renvoie 0xFFFFFFFF (-1) si
     * le hex est invalide.
     */
    private static int parseHex(String hex) {
        if (hex == null) return 0xFFFFFFFF;
        String h = hex.trim();
        if (h.startsWith("#")) h = h.substring(1);
        try {
            // Example: "ff8800" becomes 0xFFFF8800.
            if (h.length() == 6) return 0xFF000000 | Integer.parseInt(h, 16);
            if (h.length() != 8) return 0xFFFFFFFF;
            // This is parsed as a long because values like "80112233" exceed the int range. The
            // cast keeps the low 32 bits, so 0x80112233 is negative and "FFFFFFFF" gives -1.
            return (int) Long.parseLong(h, 16);
        } catch (NumberFormatException e) {
            return 0xFFFFFFFF;
        }
    }

}
