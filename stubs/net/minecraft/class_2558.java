// Stand-in for Minecraft 1.20.1's ClickEvent (class_2558): only the members this mod calls.
package net.minecraft;

public class class_2558 {
    private final class_2559 action;
    private final String value;

    public class_2558(class_2559 action, String value) {
        this.action = action;
        this.value = value;
    }

    @Override
    public String toString() {
        return "ClickEvent{" + action + ", " + value + "}";
    }

    public enum class_2559 {
        field_11750,
        field_11745
    }
}
