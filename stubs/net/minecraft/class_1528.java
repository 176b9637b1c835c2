// Stand-in for Minecraft 1.20.1's WitherEntity (class_1528): only the members this mod calls (an instanceof target).
package net.minecraft;

public abstract class class_1528 extends class_1588 {
    protected class_1528(class_1299<? extends class_1528> type, class_1937 world) {
        super(type, world);
    }
}
