// Stand-in for Minecraft 1.20.1's AbstractFireBlock (class_4770): only the fire state for a position.
package net.minecraft;

public abstract class class_4770 {
    /** Soul fire over soul sand, plain fire elsewhere. */
    public static class_2680 method_24416(class_1922 world, class_2338 pos) {
        // Minecraft also counts soul soil, via the soul fire base tag.
        boolean soul = world.method_8320(pos.method_10074()).method_26204() == class_2246.field_10114;
        return (soul ? class_2246.field_22089 : class_2246.field_10036).method_9564();
    }
}
