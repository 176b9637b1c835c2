package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.client.egg.EggScene;
import com.evbeno.recraftpets.client.fx.EvolveScene;
import com.evbeno.recraftpets.client.fx.FxDirector;
import com.evbeno.recraftpets.client.fx.PetrifyClient;
import com.evbeno.recraftpets.network.CooldownPacket;
import com.evbeno.recraftpets.network.DexSnapshot;
import com.evbeno.recraftpets.network.EggResultPacket;
import com.evbeno.recraftpets.network.EvolvePacket;
import com.evbeno.recraftpets.network.FxPacket;

import net.minecraft.class_243;
import net.minecraft.class_310;

/** Cote client des paquets serveur vers client (appele sur le fil client). */
public final class ClientPacketHandler {
    private ClientPacketHandler() {}

    /** Met a jour le Dex ouvert, ou l'ouvre quand l'instantane le demande. */
    public static void openOrUpdate(DexSnapshot snap) {
        class_310 mc = class_310.method_1551();
        // An open Dex always takes the snapshot, even when snap.open is false; a closed Dex opens
        // only when snap.open is set.
        if (mc.field_1755 instanceof PetDexScreen dex) {
            dex.updateData(snap);
        } else if (snap.open) {
            mc.method_1507(new PetDexScreen(snap));
        }
    }

    /** Resultat d'un oeuf : la roulette du Dex s'il est ouvert, sinon la scene d'eclosion. */
    public static void eggResult(EggResultPacket msg) {
        if (class_310.method_1551().field_1755 instanceof PetDexScreen dex) {
            dex.showResult(msg);
        } else {
            EggScene.start(msg);
        }
    }

    public static void cooldown(CooldownPacket msg) {
        // msg.index must be 0 or 1, because CooldownStore holds only two slots.
        CooldownStore.set(msg.index, msg.ticks);
    }

    /** Effet : la recette de FxDirector ; la petrification tient dans dir (id, ticks). */
    public static void fx(FxPacket msg) {
        switch (msg.id) {
            // Petrify ids carry an entity id in dx and a tick count in dy, both truncated to int.
            // Release needs only the id.
            case "petrify_hold", "medusa_petrify" -> PetrifyClient.set((int) msg.dx, (int) msg.dy);
            case "petrify_release" -> PetrifyClient.release((int) msg.dx);
            default -> { }
        }
        // The switch never returns, so petrify ids still reach FxDirector.play like any other
        // effect.
        FxDirector.play(msg.id, new class_243(msg.x, msg.y, msg.z),
                new class_243(msg.dx, msg.dy, msg.dz), msg.rgb, msg.scale);
    }

    public static void evolve(EvolvePacket msg) {
        EvolveScene.start(msg);
    }
}
