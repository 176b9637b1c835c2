// Stand-in for Minecraft 1.20.1's EntityRenderDispatcher (class_898): renders nothing.
package net.minecraft;

import org.joml.Quaternionf;

public class class_898 {
    private final class_4184 camera;

    public class_898(class_4184 camera) { this.camera = camera; }

    public double method_23168(class_1297 entity) { return entity.method_5707(camera.method_19326()); }

    public Quaternionf method_24197() { return camera.method_23767(); }

    /**
     * Ignores the flag, which the game stores to switch shadows.
     */
    public void method_3948(boolean renderShadows) {}

    public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
                                                  class_4587 matrices, class_4597 buffers, int light) {}
}
