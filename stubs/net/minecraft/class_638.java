// Stand-in for Minecraft 1.20.1's ClientWorld (class_638): the client's view of the level.
package net.minecraft;

import java.util.List;

public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> key) { super(key, true); }

    public Iterable<class_1297> method_18112() { return List.copyOf(entities); }
}
