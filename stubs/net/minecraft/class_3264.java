// Stand-in for Minecraft 1.20.1's ResourceType (class_3264): only the constant this mod names.
package net.minecraft;

public enum class_3264 { field_14188 }
