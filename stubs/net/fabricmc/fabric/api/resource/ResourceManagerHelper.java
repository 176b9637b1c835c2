// Stand-in for Fabric API's ResourceManagerHelper: resources are never reloaded here, so no listener is kept.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_3264;

public final class ResourceManagerHelper {
    private static final ResourceManagerHelper INSTANCE = new ResourceManagerHelper();

    public static ResourceManagerHelper get(class_3264 type) {
        return INSTANCE;
    }

    /**
     * Drops the listener; Fabric API keeps it and runs it on each reload.
     */
    public void registerReloadListener(SimpleSynchronousResourceReloadListener listener) {
    }
}
