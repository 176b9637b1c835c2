// Stand-in for Minecraft 1.20.1's ParticleTypes (class_2398): the vanilla particle types this mod names (not registered).
package net.minecraft;

import com.mojang.serialization.Codec;

public final class class_2398 {
    public static final class_2400 field_11201 = new class_2400(false);
    public static final class_2400 field_11203 = new class_2400(false);
    public static final class_2400 field_11227 = new class_2400(false);
    public static final class_2400 field_28803 = new class_2400(false);
    public static final class_2396<class_2388> field_11217 = new class_2396<>(false, null) {
        @Override
        public Codec<class_2388> method_29138() {
            // Minecraft gives a working codec here; this stub gives null.
            return null;
        }
    };
}
