// Stand-in for Minecraft 1.20.1's LimbAnimator (class_8080): only the members this mod calls.
package net.minecraft;

public class class_8080 {
    private float position;

    /**
     * Always 0 here; in the game the position grows as the entity walks.
     */
    public float method_48570(float tickDelta) { return position; }
}
