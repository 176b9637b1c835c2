// Stand-in for Minecraft 1.20.1's ZombieEntity (class_1642): a plain monster for the start's `spawn`, with no AI of its own.
package net.minecraft;

public class class_1642 extends class_1588 {
    static {
        class_5132.register(class_1299.field_6051, class_1308.method_26828()
                .method_26868(class_5134.field_23719, 0.23)
                .method_26868(class_5134.field_23717, 35.0)
                .method_26868(class_5134.field_23721, 3.0)
                .method_26866());
    }

    public class_1642(class_1299<? extends class_1642> type, class_1937 world) {
        super(type, world);
    }
}
