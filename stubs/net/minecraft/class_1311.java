// Stand-in for Minecraft 1.20.1's SpawnGroup (class_1311): only the members this mod calls.
package net.minecraft;

public enum class_1311 {
    field_6294, // creature
    field_17715 // misc
}
