// Stand-in for Minecraft 1.20.1's BlockView (class_1922): block states and block entities by position, and a block raycast.
package net.minecraft;

public interface class_1922 {
    class_2680 method_8320(class_2338 pos);

    class_2586 method_8321(class_2338 pos);

    /** Walks the segment in small steps and stops on the first block shape it enters (no fluids). */
    default class_3965 method_17742(class_3959 context) {
        class_243 from = context.method_17750();
        class_243 to = context.method_17747();
        double dx = to.field_1352 - from.field_1352, dy = to.field_1351 - from.field_1351, dz = to.field_1350 - from.field_1350;
        int steps = Math.max(1, (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) / 0.05));
        class_2338 last = null;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            double x = from.field_1352 + dx * t, y = from.field_1351 + dy * t, z = from.field_1350 + dz * t;
            class_2338 pos = class_2338.method_49637(x, y, z);
            class_2680 state = method_8320(pos);
            if (!state.method_26215() && context.method_17748(state, this, pos)
                    .contains(x - pos.method_10263(), y - pos.method_10264(), z - pos.method_10260())) {
                return new class_3965(new class_243(x, y, z), enteredSide(last, pos, dx, dy, dz), pos, last == null);
            }
            last = pos;
        }
        return class_3965.method_17778(to, enteredSide(null, null, dx, dy, dz), class_2338.method_49637(to.field_1352, to.field_1351, to.field_1350));
    }

    /** The face a ray going (dx, dy, dz) enters through: along the axis it crossed last, else its main axis. */
    private static class_2350 enteredSide(class_2338 last, class_2338 pos, double dx, double dy, double dz) {
        boolean crossX = last == null || last.method_10263() != pos.method_10263();
        boolean crossY = last == null || last.method_10264() != pos.method_10264();
        boolean crossZ = last == null || last.method_10260() != pos.method_10260();
        double ax = crossX ? Math.abs(dx) : -1, ay = crossY ? Math.abs(dy) : -1, az = crossZ ? Math.abs(dz) : -1;
        if (ax >= ay && ax >= az) return dx > 0 ? class_2350.field_11039 : class_2350.field_11034;
        if (ay >= az) return dy > 0 ? class_2350.field_11033 : class_2350.field_11036;
        return dz > 0 ? class_2350.field_11043 : class_2350.field_11035;
    }
}
