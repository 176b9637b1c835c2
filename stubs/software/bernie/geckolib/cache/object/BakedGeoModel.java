// Stand-in for GeckoLib 4's BakedGeoModel: a loaded model's bones.
package software.bernie.geckolib.cache.object;

import java.util.List;
import java.util.Optional;

public record BakedGeoModel(List<GeoBone> bones) {
    public Optional<GeoBone> getBone(String name) {
        return bones.stream().filter(b -> b.getName().equals(name)).findFirst();
    }
}
