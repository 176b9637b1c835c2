// Stand-in for Minecraft 1.20.1's BlockView (class_1922): block states and block entities by position, and a block raycast.
package net.minecraft;

public interface class_1922 {
    class_2680 method_8320(class_2338 pos);

    /** Walks the segment in small steps and stops on the first block shape it enters (no fluids). */
    default class_3965 method_17742(class_3959 context) {
        class_243 from = context.method_17750();
        class_243 to = context.method_17747();
        double dx = to.field_1352 - from.field_1352, dy = to.field_1351 - from.field_1351, dz = to.field_1350 - from.field_1350;
        // Steps every 0.05 blocks, so thin shapes can be missed, and fluids are ignored; Minecraft
        // walks each block exactly and honours the fluid handling.
        int steps = Math.max(1, (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) / 0.05));
        class_2338 last = null;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            class_2338 pos = class_2338.method_49637(from.field_1352 + dx * t, from.field_1351 + dy * t, from.field_1350 + dz * t);
            class_2680 state = method_8320(pos);
            if (!state.method_26215() && inside(context, state, pos, from, dx, dy, dz, t)) {
                // Narrow the entry point down between the previous step and this one.
                double lo = i == 0 ? t : (double) (i - 1) / steps, hi = t;
                for (int k = 0; i > 0 && k < 12; k++) {
                    double mid = (lo + hi) / 2;
                    if (inside(context, state, pos, from, dx, dy, dz, mid)) hi = mid;
                    else lo = mid;
                }
                class_243 at = new class_243(from.field_1352 + dx * hi, from.field_1351 + dy * hi, from.field_1350 + dz * hi);
                return new class_3965(at, enteredSide(last, pos, dx, dy, dz), pos, i == 0);
            }
            last = pos;
        }
        return class_3965.method_17778(to, enteredSide(null, null, dx, dy, dz), class_2338.method_49637(to.field_1352, to.field_1351, to.field_1350));
    }

    private boolean inside(class_3959 context, class_2680 state, class_2338 pos, class_243 from, double dx, double dy, double dz, double t) {
        return context.method_17748(state, this, pos).contains(from.field_1352 + dx * t - pos.method_10263(),
                from.field_1351 + dy * t - pos.method_10264(), from.field_1350 + dz * t - pos.method_10260());
    }

    /** The face a ray going (dx, dy, dz) enters through: along the axis it crossed last, else its main axis. */
    private static class_2350 enteredSide(class_2338 last, class_2338 pos, double dx, double dy, double dz) {
        boolean same = last != null && last.equals(pos);
        boolean crossX = last == null || same || last.method_10263() != pos.method_10263();
        boolean crossY = last == null || same || last.method_10264() != pos.method_10264();
        boolean crossZ = last == null || same || last.method_10260() != pos.method_10260();
        double ax = crossX ? Math.abs(dx) : -1, ay = crossY ? Math.abs(dy) : -1, az = crossZ ? Math.abs(dz) : -1;
        if (ax >= ay && ax >= az) return dx > 0 ? class_2350.field_11039 : class_2350.field_11034;
        if (ay >= az) return dy > 0 ? class_2350.field_11033 : class_2350.field_11036;
        return dz > 0 ? class_2350.field_11043 : class_2350.field_11035;
    }
}
