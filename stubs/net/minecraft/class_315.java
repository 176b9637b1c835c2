// Stand-in for Minecraft 1.20.1's GameOptions (class_315): only the members this mod calls.
package net.minecraft;

public class class_315 {
    public final class_304 field_1832 = new class_304("key.sneak", 340, "key.categories.movement");
    public boolean field_1842;
    private final class_7172<Double> distortionEffectScale = new class_7172<>(1.0);
    private final class_7172<Double> fovEffectScale = new class_7172<>(1.0);

    /**
     * Always the fallback here; Minecraft may use the opacity setting instead.
     */
    public float method_19343(float fallback) { return fallback; }

    public class_7172<Double> method_42453() { return distortionEffectScale; }

    public class_7172<Double> method_42454() { return fovEffectScale; }
}
