// Stand-in for Minecraft 1.20.1's VertexConsumer (class_4588): vertices go nowhere.
package net.minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface class_4588 {
    default class_4588 method_22912(double x, double y, double z) { return this; }

    /**
     * The matrix is ignored here; Minecraft's transforms the point by it first.
     */
    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) { return this; }

    default class_4588 method_22913(float u, float v) { return this; }

    default class_4588 method_22915(float r, float g, float b, float a) { return this; }

    default class_4588 method_1336(int r, int g, int b, int a) { return this; }

    default class_4588 method_22922(int overlay) { return this; }

    default class_4588 method_22916(int light) { return this; }

    default class_4588 method_22914(float x, float y, float z) { return this; }

    default class_4588 method_23763(Matrix3f matrix, float x, float y, float z) { return this; }

    default void method_1344() {}
}
