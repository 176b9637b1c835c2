// Stand-in for Minecraft 1.20.1's ServerPlayNetworkHandler (class_3244): only the members this mod calls.
package net.minecraft;

public class class_3244 {
    public class_3222 field_14140;

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    /** Sends a packet to the client: nothing to draw here. */
    public void method_14364(class_2596<?> packet) {
    }

    /** Teleports the player. */
    public void method_14363(double x, double y, double z, float yaw, float pitch) {
        // Moves at once here; Minecraft awaits the client's confirmation.
        field_14140.method_5808(x, y, z, yaw, pitch);
    }
}
