// Stand-in for Minecraft 1.20.1's ItemEntity (class_1542): only the members this mod calls.
package net.minecraft;

public class class_1542 extends class_1297 {
    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
    }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(class_1299.field_6052, world);
        // Stack not kept, unlike Minecraft.
        method_5814(x, y, z);
    }

    public void method_6988() {
    }

    @Override
    protected void method_5652(class_2487 tag) {
    }

    @Override
    protected void method_5749(class_2487 tag) {
    }
}
