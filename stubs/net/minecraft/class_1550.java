// Stand-in for Minecraft 1.20.1's ElderGuardianEntity (class_1550): only the members this mod calls (an instanceof target).
package net.minecraft;

public abstract class class_1550 extends class_1588 {
    protected class_1550(class_1299<? extends class_1550> type, class_1937 world) {
        super(type, world);
    }
}
