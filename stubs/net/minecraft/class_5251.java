// Stand-in for Minecraft 1.20.1's TextColor (class_5251): only the members this mod calls (a colour nothing reads back here).
package net.minecraft;

public final class class_5251 {
    public static class_5251 method_27717(int rgb) {
        return new class_5251();
    }

    /**
     * Never null here; Minecraft gives null for formatting that is not a colour.
     */
    public static class_5251 method_27718(class_124 formatting) {
        return new class_5251();
    }
}
