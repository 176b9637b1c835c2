// Stand-in for Minecraft 1.20.1's Thickness (class_5691) of pointed dripstone: only the constants this mod uses.
package net.minecraft;

public enum class_5691 {
    field_28065, // tip
    field_28066  // frustum
}
