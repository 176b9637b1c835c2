// Stand-in for Minecraft 1.20.1's ParticleEffect (class_2394): only the members this mod calls.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface class_2394 {
    class_2396<?> method_10295();

    /** Writes the effect's parameters to a packet. */
    void method_10294(class_2540 buf);

    /** The effect as a command would name it: type id and parameters. */
    String method_10293();

    /** Reads an effect of a given type back from a command or a packet. */
    interface class_2395<T extends class_2394> {
        T method_10296(class_2396<T> type, StringReader reader) throws CommandSyntaxException;

        T method_10297(class_2396<T> type, class_2540 buf);
    }
}
