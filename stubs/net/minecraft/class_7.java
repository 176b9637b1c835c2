// Stand-in for Minecraft 1.20.1's PathNodeType (class_7): only the members this mod calls.
package net.minecraft;

public enum class_7 {
    field_18,
    field_4
}
