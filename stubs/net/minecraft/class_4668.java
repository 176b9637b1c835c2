// Stand-in for Minecraft 1.20.1's RenderPhase (class_4668): nothing is set up.
package net.minecraft;

public class class_4668 {
    protected static final class_4668 field_29441 = new class_4668();
    protected static final class_4668 field_21367 = new class_4668();
    protected static final class_4668 field_21345 = new class_4668();
    protected static final class_4668 field_21383 = new class_4668();
    protected static final class_4668 field_21350 = new class_4668();

    public static class class_4683 extends class_4668 {
        /**
         * The arguments are ignored here; Minecraft's binds this texture when the phase starts.
         */
        public class_4683(class_2960 texture, boolean blur, boolean mipmap) {}
    }
}
