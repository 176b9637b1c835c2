// Stand-in for Minecraft 1.20.1's Camera (class_4184): at the local player's eyes, looking straight ahead; nothing is drawn.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    /**
     * Never turns, unlike Minecraft's camera, which follows the view.
     */
    private final Quaternionf rotation = new Quaternionf();

    public class_243 method_19326() {
        class_746 player = class_310.method_1551().field_1724;
        return player != null ? player.method_33571() : new class_243(0, 0, 0);
    }

    public Quaternionf method_23767() { return rotation; }

    public Vector3f method_19336() { return new Vector3f(0, 1, 0).rotate(rotation); }

    public Vector3f method_35689() { return new Vector3f(1, 0, 0).rotate(rotation); }
}
