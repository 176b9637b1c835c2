// Stand-in for Minecraft 1.20.1's Blocks (class_2246): air, fire and the blocks this mod places.
package net.minecraft;

public final class class_2246 {
    /**
     * Every entry is a plain Block with no behaviour of its own, while in Minecraft entries such
     * as air and fire are subclasses with their own shapes, ticking and placement rules.
     */
    public static final class_2248 field_10124 = new class_2248(settings().method_9634().method_51371());
    public static final class_2248 field_10036 = new class_2248(settings().method_9634().method_51371());
    public static final class_2248 field_22089 = new class_2248(settings().method_9634().method_51371());
    public static final class_2248 field_10340 = new class_2248(settings());
    public static final class_2248 field_10114 = new class_2248(settings());
    public static final class_2248 field_10477 = new class_2248(settings().method_22488().method_51371());
    public static final class_2248 field_10225 = new class_2248(settings().method_22488());
    public static final class_2248 field_10559 = new class_2248(settings().method_9634());
    public static final class_2248 field_28049 = new class_2248(settings());
    public static final class_2248 field_28048 = new class_2248(settings().method_22488()) {
        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_5689.field_28050, class_5689.field_28051);
        }
    };
    // The palette of coloured blocks the prism blast paints with.
    public static final class_2248 field_10058 = new class_2248(settings());
    public static final class_2248 field_10210 = new class_2248(settings());
    public static final class_2248 field_10542 = new class_2248(settings());
    public static final class_2248 field_10421 = new class_2248(settings());
    public static final class_2248 field_10367 = new class_2248(settings());
    public static final class_2248 field_10308 = new class_2248(settings());
    public static final class_2248 field_10242 = new class_2248(settings());
    public static final class_2248 field_10011 = new class_2248(settings());
    public static final class_2248 field_10206 = new class_2248(settings());
    public static final class_2248 field_10585 = new class_2248(settings());
    public static final class_2248 field_10434 = new class_2248(settings());

    private static class_4970.class_2251 settings() {
        return class_4970.class_2251.method_9637();
    }
}
