// Stand-in for Minecraft 1.20.1's ItemStack (class_1799): an item and a count.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final class_1792 item;
    private int count;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    public boolean method_7960() {
        return item == null || count <= 0;
    }

    /**
     * Unlike Minecraft, which gives air for any empty stack, this stub returns the stored item,
     * which is null for the empty stack.
     */
    public class_1792 method_7909() {
        return item;
    }

    public boolean method_31574(class_1792 other) {
        return !method_7960() && item == other;
    }

    public void method_7934(int amount) {
        count -= amount;
    }
}
