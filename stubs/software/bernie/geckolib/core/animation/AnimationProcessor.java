// Stand-in for GeckoLib 4's AnimationProcessor: the bones of the model in use, by name.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, CoreGeoBone> bones = new HashMap<>();

    /** The bones of a newly used model replace the previous ones. */
    public void setActiveModel(Iterable<? extends CoreGeoBone> modelBones) {
        bones.clear();
        for (CoreGeoBone bone : modelBones) bones.put(bone.getName(), bone);
    }

    public CoreGeoBone getBone(String boneName) {
        return bones.get(boneName);
    }
}
