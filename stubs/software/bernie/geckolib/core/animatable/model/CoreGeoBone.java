// Stand-in for GeckoLib 4's CoreGeoBone: a bone's name and the rotations the mod adjusts.
package software.bernie.geckolib.core.animatable.model;

public interface CoreGeoBone {
    String getName();

    float getRotX();

    float getRotZ();

    void setRotX(float value);

    void setRotZ(float value);
}
