// Stand-in for Fabric Loader's FabricLoader: game and config directories, environment type.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.nio.file.Paths;

import net.fabricmc.api.EnvType;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    /**
     * Always client; Fabric Loader reports the side it was launched on.
     */
    private final EnvType environment = EnvType.CLIENT;

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The game directory: the working directory, or the system property {@code fabric.gameDir}. */
    public Path getGameDir() {
        return Paths.get(System.getProperty("fabric.gameDir", ".")).toAbsolutePath().normalize();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    public EnvType getEnvironmentType() {
        return environment;
    }
}
