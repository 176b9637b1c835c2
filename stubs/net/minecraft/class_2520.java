// Stand-in for Minecraft 1.20.1's NbtElement (class_2520): only the members this mod calls, and the binary form packets use.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    /** The NBT type id (9 list, 10 compound). */
    byte method_10711();

    /** Writes the payload in NBT's binary form. */
    void method_10713(DataOutput out) throws IOException;
}
