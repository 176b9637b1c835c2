// Stand-in for Minecraft 1.20.1's TrackedDataHandlerRegistry (class_2943): only the members this mod calls.
package net.minecraft;

import java.util.Optional;
import java.util.UUID;

import org.joml.Vector3f;

public final class class_2943 {
    /**
     * These handlers are empty: unlike Minecraft's, they neither write, read nor copy values.
     */
    public static final class_2941<Integer> field_13327 = new class_2941<>() { };
    public static final class_2941<Float> field_13320 = new class_2941<>() { };
    public static final class_2941<Boolean> field_13323 = new class_2941<>() { };
    public static final class_2941<String> field_13326 = new class_2941<>() { };
    public static final class_2941<Optional<UUID>> field_13313 = new class_2941<>() { };
    public static final class_2941<Vector3f> field_42237 = new class_2941<>() { };
}
