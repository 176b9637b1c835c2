// Stand-in for Minecraft 1.20.1's Registries (class_7923): the registries as maps, listed in the root registry.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_2378<?>> field_41167 = new class_2378<>(class_5321.method_29180(new class_2960("root")));
    public static final class_2378<class_3414> field_41172 = create(class_7924.field_41225);
    public static final class_2378<class_1792> field_41178 = create(class_7924.field_41197);
    public static final class_2378<class_2396<?>> field_41180 = create(class_7924.field_41210);

    static {
        create(class_7924.field_41254);
        create(class_7924.field_41266);
        create(class_7924.field_41255);
        // Vanilla's plain items that the mod asks for by id (the daily "give item" mission's pool).
        for (String id : ("dirt cobblestone oak_log wheat apple coal iron_ingot bread stick sand oak_planks string leather egg"
                + " carrot potato bone gunpowder redstone flint feather sugar_cane melon_slice torch cod sweet_berries oak_sapling kelp").split(" ")) {
            class_2378.method_10230(field_41178, new class_2960(id), new class_1792(new class_1792.class_1793()));
        }
    }

    private static <T> class_2378<T> create(class_5321<class_2378<T>> key) {
        return class_2378.method_10230(field_41167, key.method_29177(), new class_2378<>(key));
    }

    /** Done by the host after the mods' initialisation, as the game does: every registry refuses new entries. */
    public static void freezeAll() {
        for (class_2378<?> registry : field_41167) {
            registry.freeze();
        }
        field_41167.freeze();
    }
}
