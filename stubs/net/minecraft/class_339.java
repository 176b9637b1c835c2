// Stand-in for Minecraft 1.20.1's ClickableWidget (class_339): only the members this mod calls.
package net.minecraft;

public abstract class class_339 implements class_364, class_4068 {
    public boolean field_22763 = true;
    protected int field_22758;
    protected int field_22759;
    private int x, y;
    private final class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    public int method_46426() { return x; }

    public int method_46427() { return y; }

    public void method_46421(int x) { this.x = x; }

    public void method_46419(int y) { this.y = y; }

    public int method_25368() { return field_22758; }

    public int method_25364() { return field_22759; }

    public class_2561 method_25369() { return message; }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Unlike Minecraft, this draws without checking visibility or updating a hover state.
        method_48579(context, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    public void method_25348(double mouseX, double mouseY) {}

    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && mouseX >= x && mouseY >= y
                && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || !method_25405(mouseX, mouseY)) return false;
        // Unlike Minecraft, no click sound is played before the click runs.
        method_25348(mouseX, mouseY);
        return true;
    }
}
