// Stand-in for Minecraft 1.20.1's MutableText (class_5250): content, style and appended parts.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final String content;
    private final boolean translatable;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String content, boolean translatable) {
        this.content = content;
        this.translatable = translatable;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** Sets what the given style sets, keeping the rest. */
    public class_5250 method_27696(class_2583 styleOverride) {
        style = styleOverride.withParent(style);
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        style = style.method_27703(class_5251.method_27718(formatting));
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(content);
        for (class_2561 t : siblings) {
            sb.append(t.getString());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return (translatable ? "translation{" : "literal{") + content + "}" + (siblings.isEmpty() ? "" : siblings)
                + " " + style;
    }
}
