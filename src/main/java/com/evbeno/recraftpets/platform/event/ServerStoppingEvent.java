package com.evbeno.recraftpets.platform.event;

import net.minecraft.server.MinecraftServer;

/** Arrêt du serveur en cours (mondes encore chargés). */
public final class ServerStoppingEvent {
    private final MinecraftServer server;

    public ServerStoppingEvent(MinecraftServer server) {
        // Given while the worlds are still loaded, so handlers can still reach them.
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
