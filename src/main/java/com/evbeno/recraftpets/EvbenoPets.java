/*
 * Fabric entry point that sets up the mod: onInitialize registers the mod's registries, gives four
 * creature types their default attributes, adds the stand item to a creative tab, registers
 * networking and then connects server events to handlers. registerServerEvents handles most Fabric
 * callbacks the same way. It builds one wrapper event, passes it to the handlers in a fixed order
 * and, where Fabric expects a boolean, returns the negation of isCanceled. The current server is
 * stored in Platform from SERVER_STARTING until SERVER_STOPPED.
 */
package com.evbeno.recraftpets;

import com.mojang.logging.LogUtils;
import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.entity.PetEntity;
import com.evbeno.recraftpets.entity.PetShot;
import com.evbeno.recraftpets.entity.PolymorphButterfly;
import com.evbeno.recraftpets.entity.ProtectedAllies;
import com.evbeno.recraftpets.entity.SporeCloud;
import com.evbeno.recraftpets.entity.StoneGolem;
import com.evbeno.recraftpets.event.ModEvents;
import com.evbeno.recraftpets.event.PlayerEvents;
import com.evbeno.recraftpets.network.PetNetwork;
import com.evbeno.recraftpets.platform.Platform;
import com.evbeno.recraftpets.platform.event.BlockBreakEvent;
import com.evbeno.recraftpets.platform.event.LivingIncomingDamageEvent;
import com.evbeno.recraftpets.platform.event.ModHooks;
import com.evbeno.recraftpets.platform.event.ServerStoppingEvent;
import com.evbeno.recraftpets.platform.event.ServerTickEvent;
import com.evbeno.recraftpets.progression.EvolveFx;
import com.evbeno.recraftpets.progression.ProgressionTicker;
import com.evbeno.recraftpets.registry.ModBlocks;
import com.evbeno.recraftpets.registry.ModEntities;
import com.evbeno.recraftpets.registry.ModParticles;
import com.evbeno.recraftpets.registry.ModSounds;
import com.evbeno.recraftpets.talent.TalentEvents;
import com.evbeno.recraftpets.world.BlackHole;
import com.evbeno.recraftpets.world.TempBlocks;
import com.evbeno.recraftpets.world.Tornado;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_7706;

import org.slf4j.Logger;

/**
 * Evbeno Pets — point d'entrée commun (Fabric). Les events sont reçus via Fabric et {@link ModHooks}.
 */
public class EvbenoPets implements ModInitializer {

    public static final String MODID = "recraftpets";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Steps run top to bottom: the registries register first, then the .get() calls used for
     * attributes and the creative tab, then network and event wiring, and the log line last.
     */
    @Override
    public void onInitialize() {
        // Enregistrement des registres.
        ModEntities.ENTITIES.register();
        ModParticles.PARTICLES.register();
        ModSounds.SOUNDS.register();
        ModBlocks.BLOCKS.register();
        ModBlocks.ITEMS.register();
        ModBlocks.BLOCK_ENTITIES.register();

        // Attributs par défaut des créatures.
        FabricDefaultAttributeRegistry.register(ModEntities.PET.get(), PetEntity.createAttributes());
        // Each creature type gets the attribute set from its own class's createAttributes; a new
        // entity type needs its own line here.
        FabricDefaultAttributeRegistry.register(ModEntities.COMPANION.get(), CompanionEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(ModEntities.POLYMORPH_BUTTERFLY.get(), PolymorphButterfly.createAttributes());
        FabricDefaultAttributeRegistry.register(ModEntities.STONE_GOLEM.get(), StoneGolem.createAttributes());

        // Ajoute le présentoir à un onglet du mode créatif.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40197)
                .register(entries -> entries.method_45421(ModBlocks.PET_STAND_ITEM.get()));

        // Enregistrement réseau.
        PetNetwork.register();
        // Relie les events Fabric aux handlers du mod.
        registerServerEvents();

        LOGGER.info("[EvbenoPets] Initialisation du mod.");
    }

    /** Câble les events Fabric vers les handlers existants. */
    private static void registerServerEvents() {
        // --- Cycle de vie serveur ---
        ServerLifecycleEvents.SERVER_STARTING.register(Platform::setServer);
        // One ServerStoppingEvent is shared by two handlers: ModEvents runs first, then
        // TempBlocks.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            ServerStoppingEvent e = new ServerStoppingEvent(server);
            ModEvents.onServerStopping(e);
            TempBlocks.onServerStopping(e);
        });
        // The server is cleared only after SERVER_STOPPED, so handlers run during SERVER_STOPPING
        // still find it set in Platform.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> Platform.setServer(null));

        // --- Ticks de fin de tick serveur : un event enveloppant par tick, dispatché à tous les handlers ---
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Each end-of-tick creates one Post instance and gives it to seven handlers in this
            // exact order, so within a tick progression runs before talents, effects and world
            // objects, and TempBlocks runs last.
            ServerTickEvent.Post e = new ServerTickEvent.Post(server);
            ProgressionTicker.onServerTick(e);
            TalentEvents.onServerTick(e);
            EvolveFx.onServerTick(e);
            SporeCloud.onServerTick(e);
            BlackHole.onServerTick(e);
            Tornado.onServerTick(e);
            TempBlocks.onServerTick(e);
        });

        // --- Commandes ---
        CommandRegistrationCallback.EVENT.register((dispatcher, ctx, env) -> ModEvents.onRegisterCommands(dispatcher));

        // --- Joueur : connexion / déconnexion / respawn / dimension ---
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> PlayerEvents.onLogin(handler.field_14140));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> PlayerEvents.onLogout(handler.field_14140));
        // Only the new player object is forwarded; the old instance and the alive flag are
        // ignored.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldP, newP, alive) -> PlayerEvents.onRespawn(newP));
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD
                .register((player, origin, destination) -> PlayerEvents.onChangeDimension(player));

        // --- Dégâts entrants (vanilla) : alliés protégés puis talents (annule si annulé) ---
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            // ProtectedAllies sees incoming damage first, and TalentEvents only runs if the damage
            // was not cancelled. For example, if ProtectedAllies cancels, onAttack is skipped and
            // the lambda returns false, which tells Fabric to block the damage.
            LivingIncomingDamageEvent e = new LivingIncomingDamageEvent(entity, source, amount);
            ProtectedAllies.onAttack(e);
            if (!e.isCanceled()) TalentEvents.onAttack(e);
            return !e.isCanceled();
        });

        // --- Hooks moddés (chemins non vanilla) ---
        ModHooks.DAMAGE.register(ModEvents::onHurt);
        ModHooks.DAMAGE.register(TalentEvents::onHurt);
        ModHooks.DEATH.register(TalentEvents::onDeath);
        ModHooks.DEATH.register(ModEvents::onLivingDeath);
        ModHooks.CHANGE_TARGET.register(ProtectedAllies::onTarget);
        ModHooks.CHANGE_TARGET.register(ModEvents::onSetTarget);
        ModHooks.PROJECTILE_IMPACT.register(PetShot::onImpact);
        ModHooks.DROPS.register(TalentEvents::onDrops);
        ModHooks.FALL.register(TalentEvents::onFall);

        // --- Casse de bloc : annulable par les talents ---
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, be) -> {
            // The constructor takes the player last, unlike Fabric's callback order; if
            // TalentEvents cancels, returning false stops the break.
            BlockBreakEvent e = new BlockBreakEvent(level, pos, state, player);
            TalentEvents.onBreak(e);
            return !e.isCanceled();
        });
    }
}
