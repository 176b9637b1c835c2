// Stand-in for Minecraft 1.20.1's VoxelShape (class_265): a shape made of boxes in block coordinates (0..1).
package net.minecraft;

import java.util.List;

public class class_265 {
    public static final class_265 EMPTY = new class_265(List.of());
    public static final class_265 FULL_CUBE = new class_265(List.of(new double[] {0, 0, 0, 1, 1, 1}));

    /** Each box: minX, minY, minZ, maxX, maxY, maxZ. */
    private final List<double[]> boxes;

    public class_265(List<double[]> boxes) {
        this.boxes = boxes;
    }

    public boolean method_1110() {
        return boxes.isEmpty();
    }

    public double method_1105(class_2350.class_2351 axis) {
        // Every axis but field_11048 reads index 4, so two axes share one maximum, unlike
        // Minecraft.
        int i = axis == class_2350.class_2351.field_11048 ? 3 : 4;
        double max = Double.NEGATIVE_INFINITY;
        for (double[] b : boxes) max = Math.max(max, b[i]);
        return max;
    }

    public boolean isFullCube() {
        return boxes.size() == 1 && boxes.get(0)[0] <= 0 && boxes.get(0)[1] <= 0 && boxes.get(0)[2] <= 0
                && boxes.get(0)[3] >= 1 && boxes.get(0)[4] >= 1 && boxes.get(0)[5] >= 1;
    }

    /** Whether the point (relative to the block's corner) lies inside one of the boxes. */
    public boolean contains(double x, double y, double z) {
        for (double[] b : boxes) {
            if (x >= b[0] && x < b[3] && y >= b[1] && y < b[4] && z >= b[2] && z < b[5]) return true;
        }
        return false;
    }

    /** Whether the box given in block-relative coordinates overlaps one of the boxes. */
    public boolean overlaps(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        for (double[] b : boxes) {
            if (minX < b[3] && maxX > b[0] && minY < b[4] && maxY > b[1] && minZ < b[5] && maxZ > b[2]) return true;
        }
        return false;
    }
}
