package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.client.egg.EggSceneRenderer;
import com.evbeno.recraftpets.client.fx.BeamRenderer;
import com.evbeno.recraftpets.client.fx.CameraShake;
import com.evbeno.recraftpets.client.fx.EvolveScene;
import com.evbeno.recraftpets.client.fx.FxDirector;
import com.evbeno.recraftpets.client.fx.MonarchMarks;
import com.evbeno.recraftpets.client.fx.PetrifyClient;
import com.evbeno.recraftpets.client.fx.ScreenFlash;
import com.evbeno.recraftpets.entity.PetEntity;
import com.evbeno.recraftpets.platform.event.ClientTickEvent;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1271;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_746;

/** Client bootstrap: registers entity renderers, particle factories, keybindings,
 *  the HUD and network receivers, the client command, and the per-tick and
 *  render-stage FX hooks. */
public final class EvbenoPetsClient implements ClientModInitializer {

    /**
     * Called once when the client starts. Every hook below stays registered for the life of the
     * client, so running this again would register everything twice.
     */
    @Override
    public void onInitializeClient() {
        // Entity renderers, particle factories, keybindings.
        ClientSetup.registerRenderers();
        ClientSetup.registerParticles();
        PetKeybinds.register();
        AbilityHud.register();
        ClientNet.register();

        // Client reach: only counts for a pet owned by the local player while
        // they are crouching.
        PetEntity.clientReach = pet -> {
            // This reference can be null. The guard then returns false instead of throwing, so
            // reach stays off.
            class_746 me = class_310.method_1551().field_1724;
            return me != null && me.method_5715()
                    && me.method_5667().equals(pet.getOwnerUUID());
        };

        // Client-side language command.
        ClientCommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess) -> LangCommand.register(dispatcher));

        // Right-click while riding: the mount's attack (client side; the click is consumed, vanilla's use stops here).
        UseItemCallback.EVENT.register((player, world, hand) -> world.method_8608() && ClientInputHandler.onUseItem()
                ? class_1271.method_22428(player.method_5998(hand)) : class_1271.method_22430(player.method_5998(hand)));

        // Resource reload: forget which _lod models and textures exist.
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            // This id must be unique among registered reload listeners.
            @Override public class_2960 getFabricId() { return new class_2960("recraftpets", "model_lod"); }
            // Runs on every resource reload, so existence checks made against the previous
            // resources are dropped and probed again.
            @Override public void method_14491(class_3300 manager) { ModelLod.clear(); }
        });

        // Per-tick input handling and FX countdowns.
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // All of these run once per client tick, after the tick's own logic, in the order
            // listed.
            ClientInputHandler.onClientTick(ClientTickEvent.Post.INSTANCE);
            EggSceneRenderer.onClientTick(ClientTickEvent.Post.INSTANCE);
            FxDirector.tick();
            BeamRenderer.tick();
            PetrifyClient.tick();
            CameraShake.tick();
            ScreenFlash.tick();
            EvolveScene.tick();
        });

        // Full-screen flash + evolution overlay, both over the HUD.
        HudRenderCallback.EVENT.register(ScreenFlash::render);
        // HUD callbacks run in registration order, so the evolution overlay is drawn over the
        // flash. Swapping these lines swaps the stacking.
        HudRenderCallback.EVENT.register(EvolveScene::renderHud);

        // World-space FX drawn after translucent geometry: the egg scene, then
        // the Monarch marks, then beams.
        WorldRenderEvents.AFTER_TRANSLUCENT
                .register(EggSceneRenderer::onRenderLevel);
        // Listeners on one event fire in registration order. Reordering these three registrations
        // changes which FX draws over which.
        WorldRenderEvents.AFTER_TRANSLUCENT
                .register(MonarchMarks::render);
        WorldRenderEvents.AFTER_TRANSLUCENT
                .register(BeamRenderer::render);
    }
}
