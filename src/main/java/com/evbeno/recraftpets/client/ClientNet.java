package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.network.PetNetwork;
import com.evbeno.recraftpets.platform.net.IPayloadContext;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Réseau côté client. Chaque paquet destiné au client reçoit un récepteur
 * qui passe par un {@link IPayloadContext} dont le travail s exécute sur
 * le thread du client.
 */
public final class ClientNet {

    private ClientNet() {}

    /** Envoi client vers serveur (relaie {@link ClientPlayNetworking}). */
    public static void send(class_2960 channel, class_2540 buf) {
        ClientPlayNetworking.send(channel, buf);
    }

    /**
     * A single context is shared by all receivers. enqueueWork hands work to the client thread,
     * and player() is read at call time, so it can be null outside a world.
     */
    private static final IPayloadContext CONTEXT = new IPayloadContext() {
        @Override
        public void enqueueWork(Runnable work) {
            class_310.method_1551().execute(work);
        }

        @Override
        public class_1657 player() {
            return class_310.method_1551().field_1724;
        }
    };

    public static void register() {
        // Receivers get the raw buffer and this context. Anything touching game state must go
        // through enqueueWork.
        PetNetwork.forEachClientBound((id, receiver) -> ClientPlayNetworking.registerGlobalReceiver(id,
                (client, handler, buf, sender) -> receiver.accept(buf, CONTEXT)));
    }
}
