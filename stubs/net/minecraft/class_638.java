// Stand-in for Minecraft 1.20.1's ClientWorld (class_638): the client's view of the level, seeing the integrated server's entities and clock.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    /** The integrated server's level this client plays in (launcher hook); null: only the client's own entities. */
    public class_1937 serverLevel;

    public class_638(class_5321<class_1937> key) { super(key, true); }

    public Iterable<class_1297> method_18112() {
        List<class_1297> all = new ArrayList<>(entities);
        if (serverLevel instanceof class_3218 sl) sl.method_18112().forEach(all::add);
        return all;
    }

    @Override
    public class_1297 method_8469(int id) {
        class_1297 e = super.method_8469(id);
        return e == null && serverLevel != null ? serverLevel.method_8469(id) : e;
    }

    @Override
    public long method_8510() { return serverLevel != null ? serverLevel.method_8510() : time; }
}
