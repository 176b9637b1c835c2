// Stand-in for Minecraft 1.20.1's WardenEntity (class_7260): only the members this mod calls (an instanceof target).
package net.minecraft;

public abstract class class_7260 extends class_1588 {
    protected class_7260(class_1299<? extends class_7260> type, class_1937 world) {
        super(type, world);
    }
}
