/*
 * Groups the server tick events; the private constructor means only the nested Post, which carries
 * the running server, is instantiated.
 */
package com.evbeno.recraftpets.platform.event;

import net.minecraft.server.MinecraftServer;

/** Ticks serveur. */
public final class ServerTickEvent {
    private ServerTickEvent() {}

    /** Fin de tick serveur. */
    public static final class Post {
        private final MinecraftServer server;

        public Post(MinecraftServer server) {
            this.server = server;
        }

        public MinecraftServer getServer() {
            return server;
        }
    }
}
