// Stand-in for Minecraft 1.20.1's BlockState (class_2680): a block with its property values (equal when both match).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Object> values;

    public class_2680(class_2248 block, Map<class_2769<?>, Object> values) {
        this.block = block;
        this.values = new LinkedHashMap<>(values);
    }

    public class_2248 method_26204() {
        return block;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_11654(class_2769<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) values.get(property);
    }

    public <T, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (!property.method_11898().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        // Builds a new state on each call, while Minecraft returns shared pre-built states, so
        // identity checks that work there fail here.
        Map<class_2769<?>, Object> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new class_2680(block, changed);
    }

    public boolean method_26215() {
        return block == class_2246.field_10124;
    }

    public boolean method_45474() {
        return block.replaceable();
    }

    /** No block here is given a map colour: every one has the clear colour. */
    public class_3620 method_26205(class_1922 world, class_2338 pos) {
        return class_3620.field_16008;
    }

    public float method_26214(class_1922 world, class_2338 pos) {
        return block.hardness();
    }

    public class_265 method_26220(class_1922 world, class_2338 pos) {
        return block.method_9549(this, world, pos, class_3726.method_16194());
    }

    /** A solid block: opaque with a full-cube collision shape. */
    public boolean method_26216(class_1922 world, class_2338 pos) {
        return block.opaque() && method_26220(world, pos).isFullCube();
    }

    public boolean method_26206(class_1922 world, class_2338 pos, class_2350 side) {
        // Ignores the side and needs a full cube, while Minecraft tests only that side's face, so
        // a slab's top passes there.
        return method_26220(world, pos).isFullCube();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2680 s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return 31 * block.hashCode() + values.hashCode();
    }
}
