// Stand-in for Minecraft 1.20.1's Properties (class_5689): only the block-state properties this mod sets.
package net.minecraft;

import java.util.List;

public final class class_5689 {
    public static final class_2753 field_28050 = new class_2753("vertical_direction", List.of(class_2350.field_11036, class_2350.field_11033));
    public static final class_2754<class_5691> field_28051 = class_2754.method_11850("thickness", class_5691.class);
}
