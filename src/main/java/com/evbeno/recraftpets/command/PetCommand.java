/*
 * Builds the /pet command tree with Brigadier and implements each subcommand as a static handler.
 * Most handlers load a PetProfile from PetProfileStore by id and name, change it, save it, then
 * update in-world pets and report through Msg. Player branches act on the executing player, which
 * comes from method_9207 on the source. Admin branches are gated by method_9259(2) and take a
 * collection of GameProfiles; for each target they notify the player when the server lookup
 * returns one, or evict the cached profile when it returns null. Handlers return 1 on success, 0
 * on failure, and admin handlers return the number of targets.
 */
package com.evbeno.recraftpets.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.evbeno.recraftpets.config.GachaConfig;
import com.evbeno.recraftpets.config.ProgressionConfig;
import com.evbeno.recraftpets.data.PetProfile;
import com.evbeno.recraftpets.data.PetProfileStore;
import com.evbeno.recraftpets.gacha.GachaService;
import com.evbeno.recraftpets.network.PetDexService;
import com.evbeno.recraftpets.pet.CompanionManager;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetManager;
import com.evbeno.recraftpets.pet.VariantDef;
import com.evbeno.recraftpets.progression.CompletionService;
import com.evbeno.recraftpets.progression.DailyService;
import com.evbeno.recraftpets.progression.LeaderboardService;
import com.evbeno.recraftpets.util.Msg;

import java.util.Collection;
import java.util.List;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2191;
import net.minecraft.class_3222;

/**
 * /pet (joueur et opérateurs).
 */
public final class PetCommand {
    /**
     * Static-only holder; never instantiated.
     */
    private PetCommand() {}

    // ---------------- Suggestions ----------------

    private static final SuggestionProvider<class_2168> OWNED_SUGGEST = (ctx, b) -> {
        // Any exception while resolving the player or loading the profile yields an empty
        // suggestion list, so tab completion fails quietly instead of surfacing an error.
        try {
            var p = ctx.getSource().method_9207();
            // Same id-and-name lookup every player handler uses, so suggestions reflect the same
            // profile the handlers will act on.
            PetProfile prof = PetProfileStore.getOrLoad(p.method_5667(), p.method_7334().getName());
            return class_2172.method_9265(prof.ownedIds(), b);
        } catch (Exception e) {
            return b.buildFuture();
        }
    };

    /**
     * These three words are exactly the ones mode() accepts; it maps them to 0, 1 and 2.
     */
    private static final SuggestionProvider<class_2168> MODES =
            (ctx, b) -> class_2172.method_9253(new String[]{"follow", "orbit", "shoulder"}, b);

    /**
     * Offers every catalog id whether or not anyone owns it, because give and revoke name pets for
     * other players.
     */
    private static final SuggestionProvider<class_2168> CATALOG_IDS =
            (ctx, b) -> class_2172.method_9265(PetCatalog.ids(), b);

    /**
     * Reads the egg tier keys at suggestion time, so tiers added or removed by /pet reload show up
     * without re-registering the command.
     */
    private static final SuggestionProvider<class_2168> TIERS =
            (ctx, b) -> class_2172.method_9265(GachaConfig.get().eggs.keySet(), b);

    /**
     * Treat ids come from the live progression config, the same source treat() validates against
     * through treatXp.
     */
    private static final SuggestionProvider<class_2168> TREATS =
            (ctx, b) -> class_2172.method_9265(ProgressionConfig.get().treats.keySet(), b);

    /** Variantes connues d'un familier cible. */
    private static final SuggestionProvider<class_2168> VARIANTS = (ctx, b) -> {
        // Reads the already parsed petId argument; dye and give both place variant after petId. If
        // the argument is missing, Brigadier's getString throws, and the catch returns no
        // suggestions.
        try {
            PetDef def = PetCatalog.get(StringArgumentType.getString(ctx, "petId"));
            // "base" is always offered first, because give() maps it to the empty original
            // variant. An unknown petId therefore suggests only "base".
            java.util.List<String> ids = new java.util.ArrayList<>(List.of("base"));
            if (def != null && def.variants != null) {
                // Null entries and blank variant ids are skipped, so incomplete catalog rows never
                // appear as choices.
                for (VariantDef v : def.variants) if (v != null && v.id != null && !v.id.isEmpty()) ids.add(v.id);
            }
            return class_2172.method_9265(ids, b);
        } catch (Exception e) {
            return b.buildFuture();
        }
    };

    // ---------------- Arbre de commandes ----------------

    public static void register(CommandDispatcher<class_2168> d) {
        // Joueur
        d.register(class_2170.method_9247("pet")
                .executes(c -> openMenu(c.getSource()))
                .then(class_2170.method_9247("menu").executes(c -> openMenu(c.getSource())))
                .then(class_2170.method_9247("list").executes(c -> list(c.getSource())))
                .then(class_2170.method_9247("equip")
                        .then(class_2170.method_9244("petId", StringArgumentType.word()).suggests(OWNED_SUGGEST)
                                .executes(c -> equip(c.getSource(), StringArgumentType.getString(c, "petId")))))
                .then(class_2170.method_9247("unequip").executes(c -> unequip(c.getSource())))
                .then(class_2170.method_9247("mode")
                        .then(class_2170.method_9244("mode", StringArgumentType.word()).suggests(MODES)
                                .executes(c -> mode(c.getSource(), StringArgumentType.getString(c, "mode")))))
                .then(class_2170.method_9247("eggs").executes(c -> eggs(c.getSource())))
                .then(class_2170.method_9247("open")
                        .then(class_2170.method_9244("tier", StringArgumentType.word()).suggests(TIERS)
                                .executes(c -> open(c.getSource(), StringArgumentType.getString(c, "tier")))))
                // Teinture universelle : débloque une variante sur un familier possédé.
                .then(class_2170.method_9247("dye")
                        .then(class_2170.method_9244("petId", StringArgumentType.word()).suggests(OWNED_SUGGEST)
                                .then(class_2170.method_9244("variant", StringArgumentType.word()).suggests(VARIANTS)
                                        .executes(c -> useDye(c.getSource(),
                                                StringArgumentType.getString(c, "petId"),
                                                StringArgumentType.getString(c, "variant"))))))
                // Variante shiny universelle : débloque le shiny d'un familier possédé.
                .then(class_2170.method_9247("shiny")
                        .then(class_2170.method_9244("petId", StringArgumentType.word()).suggests(OWNED_SUGGEST)
                                .executes(c -> useShiny(c.getSource(),
                                        StringArgumentType.getString(c, "petId")))))
                // Compagnon persistant (déployé dans le monde).
                .then(class_2170.method_9247("summon").executes(c -> summon(c.getSource())))
                .then(class_2170.method_9247("recall").executes(c -> recallCompanion(c.getSource())))
                .then(class_2170.method_9247("top").executes(c -> top(c.getSource())))
                // Administration
                // Donner / retirer des familiers.
                .then(class_2170.method_9247("give")
                        .requires(s -> s.method_9259(2))
                        .then(class_2170.method_9244("targets", class_2191.method_9329())
                                .then(class_2170.method_9247("all")
                                        .executes(c -> giveAll(c.getSource(),
                                                class_2191.method_9330(c, "targets"), false))
                                        .then(class_2170.method_9244("shiny", BoolArgumentType.bool())
                                                .executes(c -> giveAll(c.getSource(),
                                                        class_2191.method_9330(c, "targets"),
                                                        BoolArgumentType.getBool(c, "shiny")))))
                                .then(class_2170.method_9244("petId", StringArgumentType.word()).suggests(CATALOG_IDS)
                                        .executes(c -> give(c.getSource(), class_2191.method_9330(c, "targets"),
                                                StringArgumentType.getString(c, "petId"), "", false))
                                        .then(class_2170.method_9244("variant", StringArgumentType.word()).suggests(VARIANTS)
                                                .executes(c -> give(c.getSource(), class_2191.method_9330(c, "targets"),
                                                        StringArgumentType.getString(c, "petId"),
                                                        StringArgumentType.getString(c, "variant"), false))
                                                .then(class_2170.method_9244("shiny", BoolArgumentType.bool())
                                                        .executes(c -> give(c.getSource(), class_2191.method_9330(c, "targets"),
                                                                StringArgumentType.getString(c, "petId"),
                                                                StringArgumentType.getString(c, "variant"),
                                                                BoolArgumentType.getBool(c, "shiny"))))))))
                .then(class_2170.method_9247("revoke")
                        .requires(s -> s.method_9259(2))
                        .then(class_2170.method_9244("targets", class_2191.method_9329())
                                .then(class_2170.method_9244("petId", StringArgumentType.word()).suggests(CATALOG_IDS)
                                        .executes(c -> revoke(c.getSource(), class_2191.method_9330(c, "targets"),
                                                StringArgumentType.getString(c, "petId"))))))
                // Octroyer des œufs (cibles multiples, quantité).
                .then(class_2170.method_9247("egg")
                        .requires(s -> s.method_9259(2))
                        .then(class_2170.method_9244("targets", class_2191.method_9329())
                                .then(class_2170.method_9244("tier", StringArgumentType.word()).suggests(TIERS)
                                        .executes(c -> egg(c.getSource(), class_2191.method_9330(c, "targets"),
                                                StringArgumentType.getString(c, "tier"), 1))
                                        .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1, 4096))
                                                .executes(c -> egg(c.getSource(), class_2191.method_9330(c, "targets"),
                                                        StringArgumentType.getString(c, "tier"),
                                                        IntegerArgumentType.getInteger(c, "amount")))))))
                // Donner des bons universels (dye | shiny).
                .then(class_2170.method_9247("voucher")
                        .requires(s -> s.method_9259(2))
                        .then(class_2170.method_9244("targets", class_2191.method_9329())
                                .then(class_2170.method_9244("kind", StringArgumentType.word())
                                        .suggests((ctx, b) -> class_2172.method_9253(new String[]{"dye", "shiny"}, b))
                                        .executes(c -> voucher(c.getSource(), class_2191.method_9330(c, "targets"),
                                                StringArgumentType.getString(c, "kind"), 1))
                                        .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1, 999))
                                                .executes(c -> voucher(c.getSource(), class_2191.method_9330(c, "targets"),
                                                        StringArgumentType.getString(c, "kind"),
                                                        IntegerArgumentType.getInteger(c, "amount")))))))
                // Octroyer de l'Essence.
                .then(class_2170.method_9247("essence")
                        .requires(s -> s.method_9259(2))
                        .then(class_2170.method_9244("targets", class_2191.method_9329())
                                .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1, 1_000_000))
                                        .executes(c -> essence(c.getSource(), class_2191.method_9330(c, "targets"),
                                                IntegerArgumentType.getInteger(c, "amount"))))))
                // Friandises (réservées aux admins : items de progression).
                .then(class_2170.method_9247("treat")
                        .requires(s -> s.method_9259(2))
                        .then(class_2170.method_9244("targets", class_2191.method_9329())
                                .then(class_2170.method_9244("treatId", StringArgumentType.word()).suggests(TREATS)
                                        .executes(c -> treat(c.getSource(), class_2191.method_9330(c, "targets"),
                                                StringArgumentType.getString(c, "treatId"), 1))
                                        .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1, 4096))
                                                .executes(c -> treat(c.getSource(), class_2191.method_9330(c, "targets"),
                                                        StringArgumentType.getString(c, "treatId"),
                                                        IntegerArgumentType.getInteger(c, "amount")))))))
                // Rechargement à chaud.
                .then(class_2170.method_9247("reload")
                        .requires(s -> s.method_9259(2))
                        .executes(c -> reload(c.getSource()))));
    }

    // ---------------- /pet ----------------

    private static int openMenu(class_2168 src) throws CommandSyntaxException {
        // Both bare /pet and /pet menu land here; the menu itself is handled by PetDexService.
        var p = src.method_9207();
        PetDexService.open(p);
        return 1;
    }

    /**
     * Lists the caller's owned pets and marks the one currently equipped.
     */
    private static int list(class_2168 src) throws CommandSyntaxException {
        var p = src.method_9207();
        PetProfile prof = PetProfileStore.getOrLoad(p.method_5667(), p.method_7334().getName());
        // An empty collection is informational, not a failure, so it still returns 1.
        if (prof.ownedIds().isEmpty()) {
            Msg.info(src, "Tu n'as aucun familier. Ouvre des œufs ([/pet open <œuf>]) ou passe par la boutique !");
            return 1;
        }
        // The count comes from ownedIds().size(); entries then follow that collection's iteration
        // order.
        Msg.info(src, "Tes familiers ({" + prof.ownedIds().size() + "}) :");
        String eq = prof.getEquipped();
        for (String id : prof.ownedIds()) {
            PetDef def = PetCatalog.get(id);
            // Falls back to the raw id when the catalog no longer knows the pet, for example after
            // a reload dropped it, so owned entries are never hidden.
            String label = def != null ? def.displayName() : id;
            // getEquipped() may be null; calling equals on the owned id keeps this null-safe and
            // marks nothing when no pet is equipped.
            boolean equipped = id.equals(eq);
            Msg.line(src, "  - {" + label + "}" + (equipped ? " (équipé)" : ""));
        }
        return 1;
    }

    private static int equip(class_2168 src, String petId) throws CommandSyntaxException {
        var p = src.method_9207();
        PetProfile prof = PetProfileStore.getOrLoad(p.method_5667(), p.method_7334().getName());
        // Ownership is checked before any cooldown or profile change, so equipping an unowned pet
        // changes nothing and returns 0.
        if (!prof.isOwned(petId)) {
            Msg.fail(src, "Tu ne possèdes pas le familier {" + petId + "}.");
            return 0;
        }
        // Seul le CHANGEMENT de familier est rate-limité (re-équiper le
        // même ne réinitialise pas un cooldown en cours).
        boolean same = petId.equals(prof.getEquipped());
        // The remaining cooldown is read for every call but only blocks a switch. For example,
        // with wait = 12 a different pet fails with "12s", while re-equipping the same pet goes
        // through.
        long wait = CompanionManager.equipCooldownLeft(p);
        if (wait > 0 && !same) {
            Msg.fail(src, "Changement de familier dans {" + wait + "s}.");
            return 0;
        }
        // The profile is saved before spawnPetFor receives it, so the stored equipped id matches
        // the pet that spawns.
        prof.setEquipped(petId);
        PetProfileStore.save(prof);
        PetManager.spawnPetFor(p, prof);
        // The cooldown is re-armed only on a real switch; re-equipping the current pet leaves any
        // running cooldown unchanged.
        if (!same) CompanionManager.armEquipCooldown(p);
        Msg.ok(src, "Familier {" + petId + "} équipé.");
        return 1;
    }

    /**
     * Succeeds even when nothing is equipped: it clears the field, saves, and removes any pets
     * tied to the player id.
     */
    private static int unequip(class_2168 src) throws CommandSyntaxException {
        var p = src.method_9207();
        PetProfile prof = PetProfileStore.getOrLoad(p.method_5667(), p.method_7334().getName());
        prof.setEquipped(null);
        PetProfileStore.save(prof);
        // Removal is keyed by the player's id, the same value used as the profile key.
        PetManager.removePetsOf(p.method_5667());
        Msg.ok(src, "Familier rentré.");
        return 1;
    }

    /**
     * Translates the mode word into the integer code stored in the profile and passed to
     * PetManager.updateMode.
     */
    private static int mode(class_2168 src, String modeStr) throws CommandSyntaxException {
        var p = src.method_9207();
        int m;
        // Lowercasing makes "Orbit" and "orbit" equivalent; the success message echoes the
        // lowercased form.
        switch (modeStr.toLowerCase()) {
            case "follow" -> m = 0;
            case "orbit" -> m = 1;
            case "shoulder" -> m = 2;
            // An unknown word returns 0 before the profile is loaded, so nothing is saved.
            default -> {
                Msg.fail(src, "Mode inconnu : {" + modeStr + "} ({follow} | {orbit} | {shoulder}).");
                return 0;
            }
        }
        // The profile is loaded only after validation, then saved before the live pet is updated,
        // so a restart keeps the chosen mode.
        PetProfile prof = PetProfileStore.getOrLoad(p.method_5667(), p.method_7334().getName());
        prof.setMode(m);
        PetProfileStore.save(prof);
        PetManager.updateMode(p, m);
        Msg.ok(src, "Mode {" + modeStr.toLowerCase() + "} appliqué.");
        return 1;
    }

    /**
     * Shows essence, pity progress, vouchers, and each egg stack with a ready-to-run open hint.
     */
    private static int eggs(class_2168 src) throws CommandSyntaxException {
        var p = src.method_9207();
        PetProfile prof = PetProfileStore.getOrLoad(p.method_5667(), p.method_7334().getName());
        // Pity is printed as current over the configured threshold, for example 7 of 50 appears as
        // 7/50.
        Msg.info(src, "Essence : {" + prof.getEssence() + "} · Pity : {"
                + prof.getPity() + "/" + GachaConfig.get().pityThreshold + "}");
        // The voucher line appears only when at least one dye or shiny voucher is held.
        if (prof.getDyeVouchers() > 0 || prof.getShinyVouchers() > 0) {
            Msg.info(src, "Bons : {" + prof.getDyeVouchers() + "} teinture(s) · {"
                    + prof.getShinyVouchers()
                    + "} shiny ([/pet dye <familier> <couleur>] · [/pet shiny <familier>]).");
        }
        // With no eggs the essence and pity summary has already been sent, and the command still
        // counts as successful.
        if (prof.eggs().isEmpty()) {
            Msg.line(src, "Aucun œuf. Vote pour le serveur pour en gagner !");
            return 1;
        }
        for (var e : prof.eggs().entrySet()) {
            GachaConfig.EggTier t = GachaConfig.get().eggs.get(e.getKey());
            // replaceAll("§.", "") removes each § together with the character after it, so
            // "§6Gold" becomes "Gold". A tier missing from the config, or one without a display
            // name, falls back to its key.
            String label = t != null && t.displayName != null ? t.displayName.replaceAll("§.", "") : e.getKey();
            int count = e.getValue();
            String key = e.getKey();
            // The hint uses the config key rather than the label, because open() validates against
            // the key.
            Msg.line(src, "  - {" + label + "} x{" + count + "} ([/pet open " + key + "])");
        }
        return 1;
    }

    /**
     * Order matters: validate the tier, consume one egg, roll, and either refund or save.
     */
    private static int open(class_2168 src, String tier) throws CommandSyntaxException {
        var p = src.method_9207();
        // The tier is checked against the config before any egg is consumed, so a mistyped tier
        // costs nothing.
        if (GachaConfig.get().eggs.get(tier) == null) {
            Msg.fail(src, "Tier d'œuf inconnu : {" + tier + "}.");
            return 0;
        }
        PetProfile prof = PetProfileStore.getOrLoad(p.method_5667(), p.method_7334().getName());
        // consumeEgg returning false means no egg of that tier is held; the profile is left as it
        // was.
        if (!prof.consumeEgg(tier)) {
            Msg.fail(src, "Tu n'as pas d'œuf {" + tier + "}.");
            return 0;
        }
        // Passes the profile, the tier and p.method_6051() to GachaService.open. A null result
        // means nothing could be rolled.
        GachaService.Result res = GachaService.open(prof, tier, p.method_6051());
        // This path never saves; the consumed egg is added back in memory, so the net egg count is
        // unchanged.
        if (res == null) {
            // On rend l'œuf consommé.
            prof.addEggs(tier, 1);
            Msg.fail(src, "Impossible d'ouvrir cet œuf (aucun familier disponible).");
            return 0;
        }
        // Saved only after a successful roll, so the consumed egg and the reward are stored
        // together.
        PetProfileStore.save(prof);
        PetDef def = PetCatalog.get(res.petId);
        String label = def != null ? def.displayName() : res.petId;
        // Builds the suffix: a shiny roll with variant "red" gives " {shiny} ({red})". An empty
        // variant adds nothing, and res.variant is expected to be non-null.
        String tags = (res.shiny ? " {shiny}" : "") + (!res.variant.isEmpty() ? " ({" + res.variant + "})" : "");
        // Exactly one outcome message is sent, in this priority: brand-new pet, then a new variant
        // on an owned pet, otherwise a duplicate converted into essence.
        if (res.isNew) {
            Msg.ok(src, "Nouveau familier : {" + label + "}" + tags
                    + " ({" + res.rarity.displayName() + "}) ! [/pet equip " + res.petId + "]");
        } else if (res.variantNew) {
            Msg.ok(src, "Nouvelle teinte : {" + label + "} ({" + res.variant + "}) !");
        } else {
            Msg.info(src, "Doublon : {" + label + "} ({" + res.rarity.displayName()
                    + "}) → {+" + res.essenceGained + " Essence}.");
        }
        // The pity notice is sent in addition to whichever outcome message was chosen.
        if (res.pityTriggered) {
            Msg.info(src, "{Pity} déclenché : rareté garantie !");
        }
        return 1;
    }

    /** /pet summon : déploie le compagnon équipé dans le monde. */
    private static int summon(class_2168 src) throws CommandSyntaxException {
        // Deploys the equipped pet as a persistent companion and counts toward the daily "deploy"
        // task.
        var p = src.method_9207();
        PetProfile prof = PetProfileStore.getOrLoad(p.method_5667(), p.method_7334().getName());
        String petId = prof.getEquipped();
        // Requires a non-blank equipped id that is still owned, because revoke can remove a pet
        // while the stale equipped id remains.
        if (petId == null || petId.isBlank() || !prof.isOwned(petId)) {
            Msg.fail(src, "Équipe un familier d'abord ([/pet equip <id>]).");
            return 0;
        }
        // The deployed flag is saved before CompanionManager.deployFor runs, so the stored state
        // already says deployed.
        prof.setDeployed(true);
        PetProfileStore.save(prof);
        CompanionManager.deployFor(p, prof);
        // Adds 1 to daily "deploy" progress on every successful summon, including repeated ones.
        DailyService.progress(p, "deploy", 1);
        Msg.ok(src, "Compagnon {" + petId + "} déployé ! ([/pet recall] pour le ranger)");
        return 1;
    }

    /**
     * Asks LeaderboardService for at most 10 entries and numbers them from #1 in the returned
     * order.
     */
    private static int top(class_2168 src) {
        var top = LeaderboardService.top(10);
        Msg.info(src, "Top collectionneurs :");
        if (top.isEmpty()) { Msg.line(src, "Personne pour l'instant."); return 1; }
        int rank = 1;
        for (var e : top) {
            // Each line shows rank, name, score and owned count; the rank rises by one per entry.
            final int r = rank;
            Msg.line(src, "  {#" + r + "} {" + e.name() + "}, {" + e.score() + "} pts ({" + e.owned() + "} familiers)");
            rank++;
        }
        return 1;
    }

    /** /pet recall : range le compagnon persistant (impossible s'il est terrassé). */
    private static int recallCompanion(class_2168 src) throws CommandSyntaxException {
        // A knocked-out companion cannot be recalled. The failure shows
        // CompanionManager.cooldownSecondsLeft and leaves the profile untouched.
        var p = src.method_9207();
        if (CompanionManager.isKnockedOut(p)) {
            Msg.fail(src, "Compagnon KO : impossible de le ranger (réapparition dans {"
                    + CompanionManager.cooldownSecondsLeft(p) + "s}).");
            return 0;
        }
        PetProfile prof = PetProfileStore.getOrLoad(p.method_5667(), p.method_7334().getName());
        // The deployed flag is cleared and saved before CompanionManager.recall runs on the
        // updated profile.
        prof.setDeployed(false);
        PetProfileStore.save(prof);
        CompanionManager.recall(p, prof);
        Msg.ok(src, "Compagnon rangé.");
        return 1;
    }

    // ---------------- Admin ----------------

    private static int give(class_2168 src, Collection<GameProfile> targets, String petId, String variant, boolean shiny) {
        // The pet id must exist in the current catalog; unlike revoke, give refuses unknown ids.
        if (!PetCatalog.exists(petId)) {
            Msg.fail(src, "Familier inconnu : {" + petId + "}. Voir [/pet reload] ou {catalog.json}.");
            return 0;
        }
        // Null, "base" or "none" in any case, and "-" all become "" (the original look), so "BASE"
        // is treated as no variant.
        String v = variant == null ? "" : variant;
        if (v.equalsIgnoreCase("base") || v.equalsIgnoreCase("none") || v.equals("-")) v = "";
        PetDef def = PetCatalog.get(petId);
        // A non-empty variant must be defined on the pet; a missing definition also fails. Nothing
        // is given to any target in either case.
        if (!v.isEmpty() && (def == null || def.variantById(v) == null)) {
            Msg.fail(src, "Variante inconnue : {" + v + "} pour {" + petId + "}. (utilise {base} pour l'origine)");
            return 0;
        }
        // The suffix describing shiny and variant is built once and reused for every target.
        String extra = (shiny ? " {shiny}" : "") + (!v.isEmpty() ? " ({" + v + "})" : "");
        for (GameProfile gp : targets) {
            PetProfile prof = PetProfileStore.getOrLoad(gp.getId(), gp.getName());
            // addOwned returns false when the pet is not newly added. In that case the requested
            // variant and shiny are unlocked separately, so the collection still grows.
            boolean added = prof.addOwned(petId, shiny, v);
            // Si déjà possédé, on enrichit la collection (nouvelle variante / shiny déverrouillé).
            if (!added && !v.isEmpty()) prof.unlockVariant(petId, v);
            if (!added && shiny) prof.unlockShiny(petId);
            // Auto-equips only when nothing is equipped; a player who already has a pet keeps it.
            boolean autoEquip = prof.getEquipped() == null || prof.getEquipped().isBlank();
            if (autoEquip) prof.setEquipped(petId);
            // Each target is saved before the online lookup, so offline targets get the pet once
            // their cached profile is evicted.
            PetProfileStore.save(prof);
            // Si la cible est en ligne : spawn du compagnon (auto-équipé) et notification.
            // Sinon, on libère le cache.
            var online = src.method_9211().method_3760().method_14602(gp.getId());
            // CompletionService.check receives the looked-up player even when it is null, that is,
            // even for offline targets.
            CompletionService.check(online, prof);
            if (online != null) {
                if (autoEquip) PetManager.spawnPetFor(online, prof);
                Msg.toPlayer(online, "Tu as reçu le familier {" + petId + "}" + extra + " !"
                        + (autoEquip ? " (équipé)" : " Fais [/pet equip " + petId + "]"));
            } else {
                // Offline targets are evicted so profiles loaded only for this command do not stay
                // cached.
                PetProfileStore.evict(gp.getId());
            }
            // Feedback to the sender differs between a newly added pet and one that was already
            // owned and only updated.
            Msg.ok(src, (added ? "Familier {" + petId + "}" + extra + " donné à {" : "{" + petId
                    + "} déjà possédé (variante/maj) par {") + gp.getName() + "}.");
        }
        // An empty selector gets a message and returns 0 through targets.size().
        if (targets.isEmpty()) Msg.fail(src, "Aucune cible résolue.");
        // The result counts targets processed, not pets actually added.
        return targets.size();
    }

    /** /pet give all : octroie la collection complète. */
    private static int giveAll(class_2168 src, Collection<GameProfile> targets, boolean shiny) {
        // Grants every catalog id in its base variant; already owned pets are only upgraded when
        // shiny is requested.
        java.util.List<String> ids = PetCatalog.ids();
        for (GameProfile gp : targets) {
            PetProfile prof = PetProfileStore.getOrLoad(gp.getId(), gp.getName());
            int added = 0;
            for (String id : ids) {
                // A pet that is not newly added is untouched unless shiny is true, in which case
                // its shiny is unlocked.
                if (prof.addOwned(id, shiny, "")) added++;
                else if (shiny) prof.unlockShiny(id);
            }
            boolean autoEquip = prof.getEquipped() == null || prof.getEquipped().isBlank();
            // Auto-equips the first catalog id when nothing is equipped; an empty catalog skips
            // both equip and spawn.
            if (autoEquip && !ids.isEmpty()) prof.setEquipped(ids.get(0));
            PetProfileStore.save(prof);
            var online = src.method_9211().method_3760().method_14602(gp.getId());
            CompletionService.check(online, prof);
            if (online != null) {
                if (autoEquip && !ids.isEmpty()) PetManager.spawnPetFor(online, prof);
                Msg.toPlayer(online, "Tu as reçu tous les familiers ({" + ids.size() + "})" + (shiny ? " {shiny}" : "") + " !");
            } else {
                PetProfileStore.evict(gp.getId());
            }
            // Reports new versus already owned pets: with 20 catalog ids and 5 already owned, it
            // prints 15 given and 5 already owned.
            Msg.ok(src, "{" + added + "} familier(s) donné(s) à {" + gp.getName()
                    + "} ({" + (ids.size() - added) + "} déjà possédé(s)).");
        }
        if (targets.isEmpty()) Msg.fail(src, "Aucune cible résolue.");
        return targets.size();
    }

    /** /pet treat : donne des friandises de progression. */
    private static int treat(class_2168 src, Collection<GameProfile> targets, String treatId, int amount) {
        // A treat counts as unknown when treatXp returns 0 or less; this is checked once, before
        // any target is touched.
        if (ProgressionConfig.get().treatXp(treatId) <= 0) {
            Msg.fail(src, "Friandise inconnue : {" + treatId + "}. Voir {progression.json}.");
            return 0;
        }
        for (GameProfile gp : targets) {
            PetProfile prof = PetProfileStore.getOrLoad(gp.getId(), gp.getName());
            // The amount arrives already bounded to 1–4096 by the argument type.
            prof.addTreat(treatId, amount);
            PetProfileStore.save(prof);
            var online = src.method_9211().method_3760().method_14602(gp.getId());
            if (online != null) {
                Msg.toPlayer(online, "Tu as reçu {" + amount + "}× friandise {" + treatId + "} ! ([/pet] : {Nourrir})");
            } else {
                PetProfileStore.evict(gp.getId());
            }
            Msg.ok(src, "{" + amount + "}× friandise {" + treatId + "} à {" + gp.getName() + "}.");
        }
        if (targets.isEmpty()) Msg.fail(src, "Aucune cible résolue.");
        return targets.size();
    }

    /**
     * No catalog check here, so ids later dropped from the catalog can still be revoked.
     */
    private static int revoke(class_2168 src, Collection<GameProfile> targets, String petId) {
        for (GameProfile gp : targets) {
            PetProfile prof = PetProfileStore.getOrLoad(gp.getId(), gp.getName());
            // removeOwned returning false only changes the feedback text; the equipped check below
            // still runs.
            boolean removed = prof.removeOwned(petId);
            // Clears the equipped id whenever it matches petId, even if removeOwned reported
            // nothing removed, then despawns the pet for an online target.
            if (petId.equals(prof.getEquipped())) {
                prof.setEquipped(null);
                // Retire le familier spawné si le joueur est en ligne.
                var online = src.method_9211().method_3760().method_14602(gp.getId());
                if (online != null) PetManager.removePetsOf(online.method_5667());
            }
            PetProfileStore.save(prof);
            // Looks the player up again only to decide eviction; offline targets are evicted after
            // saving.
            if (src.method_9211().method_3760().method_14602(gp.getId()) == null) {
                PetProfileStore.evict(gp.getId());
            }
            Msg.ok(src, (removed ? "Familier {" + petId + "} retiré à {" : "{" + petId
                    + "} non possédé par {") + gp.getName() + "}.");
        }
        // Returns the target count; unlike give, an empty selector produces no message.
        return targets.size();
    }

    /** /pet voucher : donne des bons universels dye | shiny. */
    private static int voucher(class_2168 src, Collection<GameProfile> targets, String kind, int amount) {
        // Kind is case-insensitive; anything other than dye or shiny fails before any profile is
        // loaded.
        boolean dye = "dye".equalsIgnoreCase(kind);
        if (!dye && !"shiny".equalsIgnoreCase(kind)) {
            Msg.fail(src, "Type de bon inconnu : {" + kind + "} ({dye} | {shiny}).");
            return 0;
        }
        for (GameProfile gp : targets) {
            PetProfile prof = PetProfileStore.getOrLoad(gp.getId(), gp.getName());
            // The amount, bounded to 1–999 by its argument, goes to exactly one of the two voucher
            // counters.
            if (dye) prof.addDyeVouchers(amount); else prof.addShinyVouchers(amount);
            PetProfileStore.save(prof);
            var online = src.method_9211().method_3760().method_14602(gp.getId());
            if (online != null) {
                Msg.toPlayer(online, dye ? "{Teinture universelle} x{" + amount + "} ([/pet dye <familier> <couleur>])"
                        : "{Variante shiny universelle} x{" + amount + "} ([/pet shiny <familier>])");
            } else {
                PetProfileStore.evict(gp.getId());
            }
            Msg.ok(src, "{" + amount + "} bon(s) {" + (dye ? "teinture" : "shiny") + "} à {" + gp.getName() + "}.");
        }
        return targets.size();
    }

    /** /pet dye : consomme 1 bon pour débloquer une variante sur un familier possédé. */
    private static int useDye(class_2168 src, String petId, String variant) throws CommandSyntaxException {
        // Checks the dye voucher balance first so that an empty balance gets its own message.
        var p = src.method_9207();
        PetProfile prof = PetProfileStore.getOrLoad(p.method_5667(), p.method_7334().getName());
        if (prof.getDyeVouchers() <= 0) {
            Msg.fail(src, "Aucune teinture universelle. La boutique en vend.");
            return 0;
        }
        // spendDye returning false is reported as not owned or already unlocked. The variant is
        // passed as typed, without give's "base" normalisation.
        if (!prof.spendDye(petId, variant)) {
            Msg.fail(src, "Impossible : familier non possédé, ou couleur déjà débloquée.");
            return 0;
        }
        // Saved only after a successful spend; the remaining count is read after spending, so 3
        // vouchers show 2 left.
        PetProfileStore.save(prof);
        Msg.ok(src, "Couleur {" + variant + "} débloquée sur {" + petId + "}. Reste {"
                + prof.getDyeVouchers() + "} teinture(s).");
        return 1;
    }

    /** /pet shiny : consomme 1 bon pour débloquer la version shiny d'un familier possédé. */
    private static int useShiny(class_2168 src, String petId) throws CommandSyntaxException {
        // Same flow as useDye, with the shiny voucher balance and spendShiny.
        var p = src.method_9207();
        PetProfile prof = PetProfileStore.getOrLoad(p.method_5667(), p.method_7334().getName());
        if (prof.getShinyVouchers() <= 0) {
            Msg.fail(src, "Aucune variante shiny universelle. La boutique en vend.");
            return 0;
        }
        // A false result leaves the profile unsaved and returns 0.
        if (!prof.spendShiny(petId)) {
            Msg.fail(src, "Impossible : familier non possédé, ou shiny déjà débloqué.");
            return 0;
        }
        PetProfileStore.save(prof);
        Msg.ok(src, "Variante shiny débloquée sur {" + petId + "}. Reste {"
                + prof.getShinyVouchers() + "} bon(s).");
        return 1;
    }

    /**
     * The tier must exist in the gacha config; otherwise no target receives eggs.
     */
    private static int egg(class_2168 src, Collection<GameProfile> targets, String tier, int amount) {
        if (GachaConfig.get().eggs.get(tier) == null) {
            Msg.fail(src, "Tier d'œuf inconnu : {" + tier + "}.");
            return 0;
        }
        for (GameProfile gp : targets) {
            PetProfile prof = PetProfileStore.getOrLoad(gp.getId(), gp.getName());
            // Adds the amount, 1 by default or 1–4096 when given, to that tier's stack.
            prof.addEggs(tier, amount);
            PetProfileStore.save(prof);
            var online = src.method_9211().method_3760().method_14602(gp.getId());
            if (online != null) {
                Msg.toPlayer(online, "Tu as reçu {" + amount + "}× œuf {" + tier + "} ! Ouvre avec [/pet open " + tier + "]");
            } else {
                PetProfileStore.evict(gp.getId());
            }
            Msg.ok(src, "{" + amount + "}× œuf {" + tier + "} donné à {" + gp.getName() + "}.");
        }
        return targets.size();
    }

    /**
     * No extra validation: the argument type already limits the amount to 1–1,000,000.
     */
    private static int essence(class_2168 src, Collection<GameProfile> targets, int amount) {
        for (GameProfile gp : targets) {
            PetProfile prof = PetProfileStore.getOrLoad(gp.getId(), gp.getName());
            // Each target is loaded, credited and saved in turn, then notified or evicted like the
            // other grant commands.
            prof.addEssence(amount);
            PetProfileStore.save(prof);
            var online = src.method_9211().method_3760().method_14602(gp.getId());
            if (online != null) {
                Msg.toPlayer(online, "Tu as reçu {" + amount + " Essence}.");
            } else {
                PetProfileStore.evict(gp.getId());
            }
            Msg.ok(src, "{" + amount + " Essence} à {" + gp.getName() + "}.");
        }
        return targets.size();
    }

    /**
     * Reloads the gacha config, progression config and catalog in that order; player profiles are
     * untouched. The suggestion providers read these sources live, so completions follow
     * immediately.
     */
    private static int reload(class_2168 src) {
        GachaConfig.reload();
        ProgressionConfig.reload();
        PetCatalog.reload();
        Msg.ok(src, "Catalogue, config gacha et progression rechargés.");
        return 1;
    }
}
