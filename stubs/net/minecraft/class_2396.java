// Stand-in for Minecraft 1.20.1's ParticleType (class_2396): only the members this mod calls.
package net.minecraft;

import com.mojang.serialization.Codec;

/**
 * Unlike Minecraft, the constructor keeps neither argument.
 */
public abstract class class_2396<T extends class_2394> {
    protected class_2396(boolean alwaysShow, class_2394.class_2395<T> factory) {
    }

    public abstract Codec<T> method_29138();
}
