// Stand-in for Minecraft 1.20.1's DataTracker (class_2945): only the members this mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class class_2945 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final class_1297 entity;
    private final Map<class_2940<?>, Object> values = new HashMap<>();

    public class_2945(class_1297 entity) {
        this.entity = entity;
    }

    public static <T> class_2940<T> method_12791(Class<? extends class_1297> owner, class_2941<T> handler) {
        // Ids come from one counter shared by every owner class; Minecraft numbers them per entity
        // class.
        return new class_2940<>(NEXT_ID.getAndIncrement(), handler);
    }

    public <T> void method_12784(class_2940<T> key, T value) {
        if (values.containsKey(key)) throw new IllegalArgumentException("Duplicate id value for " + key.method_12713() + "!");
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Requested unknown data " + key.method_12713());
        return (T) values.get(key);
    }

    public <T> void method_12778(class_2940<T> key, T value) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Requested unknown data " + key.method_12713());
        // Unlike Minecraft's tracker, nothing is marked dirty for syncing to clients.
        if (!Objects.equals(values.get(key), value)) {
            values.put(key, value);
            entity.method_5674(key);
        }
    }
}
