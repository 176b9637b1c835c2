// Stand-in for Minecraft 1.20.1's Item (class_1792): a plain item; block items are remembered per block.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1792 implements class_1935 {
    static final Map<class_2248, class_1792> BLOCK_ITEMS = new HashMap<>();

    public class_1792(class_1793 settings) {
    }

    /** The translatable name, keyed by the registry id ("item.namespace.path"). */
    public class_2561 method_7848() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        // Minecraft's defaulted item registry never gives null here, but air's id.
        return class_2561.method_43471(id == null ? "item.unregistered" : "item." + id.method_12836() + "." + id.method_12832());
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    public static class class_1793 {
    }
}
