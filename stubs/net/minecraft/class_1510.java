// Stand-in for Minecraft 1.20.1's EnderDragonEntity (class_1510): only the members this mod calls (an instanceof target).
package net.minecraft;

public abstract class class_1510 extends class_1308 implements class_1569 {
    protected class_1510(class_1299<? extends class_1510> type, class_1937 world) {
        super(type, world);
    }
}
