// Stand-in for Minecraft 1.20.1's RegistryKeys (class_7924): only the members this mod calls.
package net.minecraft;

public final class class_7924 {
    public static final class_5321<class_2378<class_2248>> field_41254 = key("block");
    public static final class_5321<class_2378<class_1792>> field_41197 = key("item");
    public static final class_5321<class_2378<class_1299<?>>> field_41266 = key("entity_type");
    public static final class_5321<class_2378<class_2591<?>>> field_41255 = key("block_entity_type");
    public static final class_5321<class_2378<class_2396<?>>> field_41210 = key("particle_type");
    public static final class_5321<class_2378<class_3414>> field_41225 = key("sound_event");
    public static final class_5321<class_2378<class_1937>> field_41223 = key("dimension");
    public static final class_5321<class_2378<class_3611>> field_41270 = key("fluid");
    public static final class_5321<class_2378<class_1761>> field_44688 = key("item_group");

    private static <T> class_5321<class_2378<T>> key(String id) {
        return class_5321.method_29180(new class_2960(id));
    }
}
