// Stand-in for Minecraft 1.20.1's FoxEntity (class_4019): only the members this mod calls.
package net.minecraft;

public class class_4019 extends class_1429 {
    /** Type. */
    public enum class_4039 {
        field_17997 // snow
    }

    static {
        class_5132.register(class_1299.field_17943, class_1308.method_26828()
                .method_26868(class_5134.field_23719, 0.3)
                .method_26868(class_5134.field_23716, 10.0)
                .method_26868(class_5134.field_23717, 32.0)
                .method_26868(class_5134.field_23721, 2.0)
                .method_26866());
    }

    public class_4019(class_1299<? extends class_4019> type, class_1937 world) {
        super(type, world);
    }

    /** The fox's look: nothing here reads it. */
    public void method_47844(class_4039 variant) {
    }

    /**
     * Always null here; Minecraft returns a new fox.
     */
    @Override
    public class_1296 method_5613(class_3218 world, class_1296 partner) {
        return null;
    }
}
