// Stand-in for Minecraft 1.20.1's Window (class_1041): only its size, scaled as the GUI sees it.
package net.minecraft;

public class class_1041 {
    private final int width, height, scale;

    public class_1041(int width, int height, int scale) {
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    /**
     * Rounds down; Minecraft rounds the scaled size up.
     */
    public int method_4486() { return width / scale; }

    public int method_4502() { return height / scale; }
}
