// Stand-in for Minecraft 1.20.1's StatusEffectCategory (class_4081): only the members this mod calls.
package net.minecraft;

public enum class_4081 {
    field_18271, // beneficial
    field_18272, // harmful
    field_18273  // neutral
}
