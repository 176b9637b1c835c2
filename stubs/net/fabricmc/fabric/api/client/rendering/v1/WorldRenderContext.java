// Stand-in for Fabric API's WorldRenderContext: what a world render stage hands its listeners.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;

public interface WorldRenderContext {
    class_4587 matrixStack();

    float tickDelta();

    class_4184 camera();
}
