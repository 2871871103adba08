// Stand-in for GeckoLib's GeoModel: names an animatable's model, texture and animations and poses its bones each frame.
package software.bernie.geckolib.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public abstract class GeoModel<T extends GeoAnimatable> {
    private final Map<ResourceLocation, BakedGeoModel> baked = new HashMap<>();
    private BakedGeoModel current;

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** Called every frame after the animations, to pose bones by hand. */
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }

    /** The baked model for the id; it becomes the one getBone reads. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        current = baked.computeIfAbsent(location, id -> new BakedGeoModel());
        return current;
    }

    /** The frame's animation pass: runs the custom animations over the model last baked. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        setCustomAnimations(animatable, instanceId, animationState);
    }

    /** The bone of the current model; the stand-in model has every bone asked for, under the top level. */
    public Optional<GeoBone> getBone(String name) {
        if (current == null) {
            return Optional.empty();
        }
        return Optional.of(current.boneFor(name, null));
    }
}
