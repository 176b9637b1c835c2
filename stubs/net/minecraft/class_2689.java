// Stand-in for Minecraft 1.20.1's StateManager (class_2689): the default state built from a block's properties.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2689<O, S> {
    private final S defaultState;

    public class_2689(S defaultState) {
        this.defaultState = defaultState;
    }

    public S method_11664() {
        return defaultState;
    }

    public static class class_2690<O, S> {
        private final List<class_2769<?>> properties = new ArrayList<>();

        public class_2690<O, S> method_11667(class_2769<?>... added) {
            for (class_2769<?> p : added) {
                // A repeated property is skipped here; Minecraft's builder throws on a duplicate
                // property name.
                if (!properties.contains(p)) properties.add(p);
            }
            return this;
        }

        public List<class_2769<?>> properties() {
            return properties;
        }
    }
}
