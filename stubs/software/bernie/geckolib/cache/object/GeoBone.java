// Stand-in for GeckoLib 4's GeoBone: a baked bone; holds its pivot, rotations and model-space matrix.
package software.bernie.geckolib.cache.object;

import org.joml.Matrix4f;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public class GeoBone implements CoreGeoBone {
    private final String name;
    private final float pivotX;
    private final float pivotY;
    private final float pivotZ;
    private float rotX;
    private float rotZ;
    private final Matrix4f modelSpaceMatrix = new Matrix4f();

    public GeoBone(String name, float pivotX, float pivotY, float pivotZ) {
        this.name = name;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
    }

    @Override public String getName() { return name; }

    public float getPivotX() { return pivotX; }

    public float getPivotY() { return pivotY; }

    public float getPivotZ() { return pivotZ; }

    @Override public float getRotX() { return rotX; }

    @Override public float getRotZ() { return rotZ; }

    @Override public void setRotX(float value) { rotX = value; }

    @Override public void setRotZ(float value) { rotZ = value; }

    /**
     * Ignored here; in GeckoLib a tracking bone gets its matrices filled while it renders.
     */
    public void setTrackingMatrices(boolean track) {}

    /** Where the renderer leaves the bone's model-space transform (nothing is drawn: it stays as it is). */
    public Matrix4f getModelSpaceMatrix() { return modelSpaceMatrix; }
}
