// Stand-in for Minecraft 1.20.1's EntityType (class_1299): only the members this mod calls.
package net.minecraft;

import java.util.Optional;

public class class_1299<T extends class_1297> {
    /** EntityFactory. */
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    public static final class_1299<class_1538> field_6112 = vanilla("lightning_bolt", class_1538::new, 0.0F, 0.0F);
    public static final class_1299<class_4019> field_17943 = vanilla("fox", class_4019::new, 0.6F, 0.7F);
    public static final class_1299<class_1642> field_6051 = vanilla("zombie", class_1642::new, 0.6F, 1.95F);
    public static final class_1299<class_1542> field_6052 = vanilla("item", class_1542::new, 0.25F, 0.25F);
    public static final class_1299<class_1303> field_6044 = vanilla("experience_orb", class_1303::new, 0.5F, 0.5F);
    public static final class_1299<class_1680> field_6144 = vanilla("egg", class_1680::new, 0.25F, 0.25F);
    public static final class_1299<class_1674> field_6066 = vanilla("fireball", class_1674::new, 1.0F, 1.0F);
    public static final class_1299<class_1657> field_6097 = vanilla("player", null, 0.6F, 1.8F);

    private final class_4049<T> factory;
    private final class_4048 dimensions;
    private final String name;

    private class_1299(class_4049<T> factory, class_4048 dimensions, String name) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.name = name;
    }

    private static <T extends class_1297> class_1299<T> vanilla(String id, class_4049<T> factory, float w, float h) {
        class_1299<T> type = new class_1299<>(factory, class_4048.method_18385(w, h), id);
        class_2378.method_10230(registry(), new class_2960(id), type);
        return type;
    }

    @SuppressWarnings("unchecked")
    private static class_2378<class_1299<?>> registry() {
        return (class_2378<class_1299<?>>) (class_2378<?>) class_7923.field_41167.method_10223(new class_2960("entity_type"));
    }

    public static class_2960 method_5890(class_1299<?> type) {
        return registry().method_10221(type);
    }

    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.create(this, world);
    }

    /** Entity-type tags come from data packs, which the stand-in has none of. */
    public boolean method_20210(class_6862<class_1299<?>> tag) {
        // Always false in this stub, whatever the tag; Minecraft tests the type's registry entry
        // against the tag.
        return false;
    }

    public class_4048 method_18386() {
        return dimensions;
    }

    public class_2561 method_5897() {
        class_2960 id = method_5890(this);
        return class_2561.method_43471(id != null ? "entity." + id.method_12836() + "." + id.method_12832() : "entity." + name);
    }

    /** Makes the entity an NBT compound describes (its "id" and data), in the given world. */
    public static Optional<class_1297> method_5892(class_2487 nbt, class_1937 world) {
        class_1299<?> type = registry().method_10223(new class_2960(nbt.method_10558("id")));
        class_1297 e = type == null ? null : type.method_5883(world);
        if (e == null) return Optional.empty();
        e.method_5651(nbt);
        return Optional.of(e);
    }

    /** Builder. */
    public static class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private class_4048 dimensions = class_4048.method_18385(0.6F, 1.8F);

        private class_1300(class_4049<T> factory) {
            this.factory = factory;
        }

        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 spawnGroup) {
            // The spawn group is dropped in this stub; Minecraft's builder keeps it on the type it
            // builds.
            return new class_1300<>(factory);
        }

        public class_1300<T> method_17687(float width, float height) {
            this.dimensions = class_4048.method_18385(width, height);
            return this;
        }

        public class_1300<T> method_27299(int maxTrackingRange) {
            // Does nothing here, and neither do the next three builder methods; Minecraft's
            // builder stores each of these settings on the built type.
            return this;
        }

        public class_1300<T> method_27300(int trackingTickInterval) {
            return this;
        }

        public class_1300<T> method_19947() {
            return this;
        }

        public class_1300<T> method_5901() {
            return this;
        }

        public class_1299<T> method_5905(String id) {
            return new class_1299<>(factory, dimensions, id);
        }
    }
}
