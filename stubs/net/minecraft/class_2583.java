// Stand-in for Minecraft 1.20.1's Style (class_2583): only the members this mod calls (not kept: nothing reads a style back).
package net.minecraft;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583();

    public class_2583 method_27703(class_5251 color) {
        return this;
    }

    public class_2583 method_10982(Boolean bold) {
        return this;
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return this;
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        return this;
    }
}
