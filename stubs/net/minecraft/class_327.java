// Stand-in for Minecraft 1.20.1's TextRenderer (class_327): text widths (6 pixels a character, formatting codes excluded); drawing does nothing.
package net.minecraft;

import org.joml.Matrix4f;

public class class_327 {
    public int method_1727(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7') { i++; continue; }
            if (!Character.isLowSurrogate(c)) w += 6;
        }
        return w;
    }

    public int method_27525(class_2561 text) { return method_1727(text.getString()); }

    public String method_27523(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && method_1727(text.substring(0, end + 1)) <= maxWidth) end++;
        return text.substring(0, end);
    }

    public int method_30882(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            class_4597 buffers, class_6415 layer, int background, int light) {
        return (int) x + method_27525(text);
    }

    public enum class_6415 { field_33993 }
}
