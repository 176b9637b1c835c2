// Stand-in for Minecraft 1.20.1's InventoryScreen (class_490): only the entity drawing this mod calls (draws nothing).
package net.minecraft;

import org.joml.Quaternionf;

public final class class_490 {
    public static void method_48472(class_332 context, int x, int y, int size, Quaternionf rotation,
                                    Quaternionf cameraRotation, class_1309 entity) {}
}
