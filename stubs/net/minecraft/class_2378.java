// Stand-in for Minecraft 1.20.1's Registry (class_2378): an id <-> entry map that refuses new entries once frozen.
package net.minecraft;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> implements Iterable<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new HashMap<>();
    private boolean frozen;

    public class_2378(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        if (registry.frozen) {
            throw new IllegalStateException("Registry is already frozen (trying to add key " + id + ")");
        }
        if (registry.byId.containsKey(id)) {
            throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + registry.key.method_29177());
        }
        if (registry.ids.containsKey(entry)) {
            throw new IllegalStateException("Adding duplicate value '" + entry + "' to registry " + registry.key.method_29177());
        }
        registry.byId.put(id, entry);
        registry.ids.put(entry, id);
        return entry;
    }

    /** The entry registered under this id, or null. */
    public T method_10223(class_2960 id) {
        // Unknown ids always give null here, while a defaulted Minecraft registry gives its
        // default entry.
        return byId.get(id);
    }

    /** The id of this entry, or null when it is not registered. */
    public class_2960 method_10221(T entry) {
        return ids.get(entry);
    }

    /** Done by the host once start-up registration is over: later registrations throw. */
    public void freeze() {
        frozen = true;
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
