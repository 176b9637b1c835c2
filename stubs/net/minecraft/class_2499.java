// Stand-in for Minecraft 1.20.1's NbtList (class_2499): only the members this mod calls.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * set is not overridden, so it throws UnsupportedOperationException, unlike Minecraft's list.
 */
public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();

    @Override
    public class_2520 get(int i) {
        return items.get(i);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Elements of one list share one type. */
    @Override
    public void add(int i, class_2520 e) {
        if (!items.isEmpty() && e.method_10711() != elementType()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + e.method_10711() + " to list of " + elementType());
        }
        items.add(i, e);
    }

    @Override
    public class_2520 remove(int i) {
        return items.remove(i);
    }

    /** The compound at this index, or a new empty one. */
    public class_2487 method_10602(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof class_2487 c ? c : new class_2487();
    }

    byte elementType() {
        return items.isEmpty() ? 0 : items.get(0).method_10711();
    }

    @Override
    public byte method_10711() {
        return 9;
    }
}
