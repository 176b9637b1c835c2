// Stand-in for Minecraft 1.20.1's RenderLayer (class_1921): nothing is drawn.
package net.minecraft;

public class class_1921 extends class_4668 {
    /**
     * Every argument is dropped, while Minecraft's RenderLayer keeps its name, format, mode and
     * begin and end actions.
     */
    public class_1921(String name, class_293 format, class_293.class_5596 mode, int bufferSize,
                      boolean crumbling, boolean translucent, Runnable begin, Runnable end) {
    }

    private class_1921() {
    }

    public static class_1921 method_24049(String name, class_293 format, class_293.class_5596 mode, int bufferSize,
                                          boolean crumbling, boolean translucent, class_4688 phases) {
        return new class_1921();
    }

    public static class_1921 method_23572(class_2960 texture) { return new class_1921(); }

    public static class_1921 method_42600(class_2960 texture) { return new class_1921(); }

    public static class_1921 method_23580(class_2960 texture) { return new class_1921(); }

    public static class_1921 method_23578(class_2960 texture) { return new class_1921(); }

    public static class_1921 method_23026(class_2960 texture) { return new class_1921(); }

    public static final class class_4688 {
        public static class_4689 method_23598() { return new class_4689(); }

        public static final class class_4689 {
            /**
             * These setters ignore their argument, and building yields an empty parameter set,
             * while Minecraft records each phase.
             */
            public class_4689 method_34578(class_4668 shader) { return this; }

            public class_4689 method_34577(class_4668 texture) { return this; }

            public class_4689 method_23615(class_4668 transparency) { return this; }

            public class_4689 method_23603(class_4668 cull) { return this; }

            public class_4689 method_23608(class_4668 lightmap) { return this; }

            public class_4689 method_23616(class_4668 writeMask) { return this; }

            public class_4688 method_23617(boolean outline) { return new class_4688(); }
        }
    }
}
