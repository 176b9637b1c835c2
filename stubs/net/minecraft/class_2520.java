// Stand-in for Minecraft 1.20.1's NbtElement (class_2520): only the members this mod calls.
package net.minecraft;

public interface class_2520 {
    /** The NBT type id (9 list, 10 compound). */
    byte method_10711();
}
