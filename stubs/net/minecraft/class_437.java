// Stand-in for Minecraft 1.20.1's Screen (class_437): only the members this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_364, class_4068 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_364> children = new ArrayList<>();
    protected final List<class_4068> field_33816 = new ArrayList<>();

    protected class_437(class_2561 title) { this.field_22785 = title; }

    public class_2561 method_25440() { return field_22785; }

    /** Called by setScreen with the window's scaled size. */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
    }

    protected void method_25426() {}

    protected <T extends class_364 & class_4068> T method_37063(T child) {
        field_33816.add(child);
        children.add(child);
        return child;
    }

    protected void method_37067() {
        field_33816.clear();
        children.clear();
    }

    /**
     * Draws nothing here; Minecraft's fills a dark gradient or a dirt texture.
     */
    public void method_25420(class_332 context) {}

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 d : field_33816) d.method_25394(context, mouseX, mouseY, delta);
    }

    public void method_25419() { field_22787.method_1507(null); }

    public boolean method_25421() { return true; }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 c : List.copyOf(children)) {
            if (c.method_25402(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        for (class_364 c : List.copyOf(children)) {
            if (c.method_25406(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    /**
     * Escape closes even when method_25421 returns false, and no key reaches the children, unlike
     * Minecraft.
     */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return false;
    }
}
