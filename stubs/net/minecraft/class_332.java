// Stand-in for Minecraft 1.20.1's DrawContext (class_332): draws nothing, but keeps every string drawn with its position.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public record Drawn(String text, int x, int y) {}

    private final int width, height;
    private final class_4587 matrices = new class_4587();
    private final List<Drawn> drawn = new ArrayList<>();

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The strings drawn so far, in drawing order (launcher hook). */
    public List<Drawn> drawn() { return drawn; }

    private int text(class_327 font, String text, int x, int y) {
        drawn.add(new Drawn(text, x, y));
        return x + font.method_1727(text);
    }

    public int method_51421() { return width; }

    public int method_51443() { return height; }

    public class_4587 method_51448() { return matrices; }

    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        return text(font, text, x, y);
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return text(font, text.getString(), x, y);
    }

    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        text(font, text, centerX - font.method_1727(text) / 2, y);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_25300(font, text.getString(), centerX, y, color);
    }

    public void method_51434(class_327 font, List<class_2561> lines, int x, int y) {
        // Lines sit 10 pixels apart, with no flipping or clamping at the screen edge; Minecraft
        // adds a 2-pixel gap after the first tooltip line and keeps the box on screen.
        for (int i = 0; i < lines.size(); i++) text(font, lines.get(i).getString(), x + 12, y - 12 + i * 10);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {}

    public void method_44379(int x1, int y1, int x2, int y2) {}

    public void method_44380() {}

    public void method_51422(float r, float g, float b, float a) {}

    public void method_25291(class_2960 texture, int x, int y, int z, float u, float v, int w, int h, int texW, int texH) {}
}
