// Stand-in for Minecraft 1.20.1's LivingEntityRenderer (class_922): only the members this mod calls.
package net.minecraft;

public abstract class class_922<T extends class_1309> extends class_897<T> {
    protected class_922(class_5617.class_5618 context) { super(context); }

    public static int method_23622(class_1309 entity, float whiteOverlay) {
        return class_4608.method_23625(class_4608.method_23210(whiteOverlay), 10);
    }
}
