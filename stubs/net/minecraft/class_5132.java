// Stand-in for Minecraft 1.20.1's DefaultAttributeContainer (class_5132): only the members this mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_5132 {
    /** Default containers by entity type (what DefaultAttributeRegistry and Fabric's registry fill). */
    private static final Map<class_1299<?>, class_5132> BY_TYPE = new HashMap<>();

    private final Map<class_1320, Double> bases;

    private class_5132(Map<class_1320, Double> bases) {
        this.bases = bases;
    }

    public static void register(class_1299<? extends class_1309> type, class_5132 container) {
        BY_TYPE.put(type, container);
    }

    /** The registered defaults for a type (an empty container when none was registered). */
    public static class_5132 forType(class_1299<?> type) {
        class_5132 c = BY_TYPE.get(type);
        return c != null ? c : new class_5132(Map.of());
    }

    public boolean method_27310(class_1320 attribute) {
        return bases.containsKey(attribute);
    }

    public double method_26864(class_1320 attribute) {
        // An unlisted attribute throws NullPointerException here; Minecraft throws
        // IllegalArgumentException.
        return bases.get(attribute);
    }

    /** Builder. */
    public static class class_5133 {
        private final Map<class_1320, Double> bases = new LinkedHashMap<>();

        public class_5133 method_26867(class_1320 attribute) {
            return method_26868(attribute, attribute.method_6228());
        }

        public class_5133 method_26868(class_1320 attribute, double value) {
            bases.put(attribute, value);
            return this;
        }

        public class_5132 method_26866() {
            return new class_5132(new LinkedHashMap<>(bases));
        }
    }
}
