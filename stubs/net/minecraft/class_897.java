// Stand-in for Minecraft 1.20.1's EntityRenderer (class_897): renders nothing.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected final class_898 field_4676;
    private final class_327 font;
    protected float field_4673;

    protected class_897(class_5617.class_5618 context) {
        this.field_4676 = context.dispatcher;
        this.font = context.font;
    }

    public class_327 method_3932() { return font; }
}
