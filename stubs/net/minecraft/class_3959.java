// Stand-in for Minecraft 1.20.1's RaycastContext (class_3959): a segment to trace and which shapes stop it.
package net.minecraft;

public class class_3959 {
    private final class_243 start;
    private final class_243 end;
    private final class_3960 shapeType;

    /**
     * Fluid handling and entity are ignored here; Minecraft uses both.
     */
    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
    }

    public class_243 method_17750() {
        return start;
    }

    public class_243 method_17747() {
        return end;
    }

    /** The shape of a block this ray stops on: its collision shape, or its outline for OUTLINE and VISUAL. */
    public class_265 method_17748(class_2680 state, class_1922 world, class_2338 pos) {
        return shapeType == class_3960.field_17558
                ? state.method_26220(world, pos)
                : state.method_26204().method_9530(state, world, pos, class_3726.method_16194());
    }

    public enum class_3960 {
        field_17558,
        field_23142
    }

    /** Fluids are not simulated here: every handling traces blocks only. */
    public enum class_242 {
        field_1348
    }
}
