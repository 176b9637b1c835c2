package com.evbeno.recraftpets.platform;

import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

/** Accès plateforme : dossiers du jeu, serveur courant, côté client. */
public final class Platform {
    /**
     * volatile, so a value set on one thread is seen by readers on others.
     */
    private static volatile MinecraftServer server;

    private Platform() {}

    /** Serveur en cours (donné au démarrage, null à l'arrêt). */
    public static void setServer(MinecraftServer s) {
        server = s;
    }

    /**
     * Null before the server starts and after it stops, so callers must check.
     */
    public static MinecraftServer server() {
        return server;
    }

    public static Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    public static Path gameDir() {
        return FabricLoader.getInstance().getGameDir();
    }

    public static boolean isClient() {
        return FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT;
    }
}
