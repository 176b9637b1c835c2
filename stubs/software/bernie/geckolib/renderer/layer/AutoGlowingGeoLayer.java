// Stand-in for GeckoLib 4's AutoGlowingGeoLayer: the emissive pass of a model's glowmask texture; draws nothing.
package software.bernie.geckolib.renderer.layer;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

public class AutoGlowingGeoLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {
    public AutoGlowingGeoLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }
}
