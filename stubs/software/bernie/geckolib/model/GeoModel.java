// Stand-in for GeckoLib's GeoModel: names an animatable's model, texture and animations, reads the model's bones and poses them each frame.
package software.bernie.geckolib.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

    /** The baked model for the id, read once from the class path's assets; it becomes the one getBone reads. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        current = baked.computeIfAbsent(location, GeoModel::read);
        return current;
    }

    /**
     * The bones of the geometry file at assets/<ns>/<path>, with their names and parents (a parent
     * comes before its children, as exporters write them); cubes are not read, as nothing is drawn.
     * A missing file fails.
     */
    private static BakedGeoModel read(ResourceLocation location) {
        InputStream in = GeoModel.class.getClassLoader()
                .getResourceAsStream("assets/" + location.getNamespace() + "/" + location.getPath());
        if (in == null) {
            throw new IllegalStateException("Unable to find model file: " + location);
        }
        JsonObject geometry;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            geometry = JsonParser.parseReader(reader).getAsJsonObject()
                    .getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Couldn't read model file " + location, e);
        }
        Map<String, GeoBone> bones = new HashMap<>();
        List<GeoBone> topLevel = new ArrayList<>();
        for (JsonElement element : geometry.getAsJsonArray("bones")) {
            JsonObject json = element.getAsJsonObject();
            GeoBone parent = json.has("parent") ? bones.get(json.get("parent").getAsString()) : null;
            GeoBone bone = new GeoBone(parent, json.get("name").getAsString());
            bones.put(bone.getName(), bone);
            (parent == null ? topLevel : parent.getChildBones()).add(bone);
        }
        return new BakedGeoModel(topLevel);
    }

    /** The frame's animation pass: runs the custom animations over the model last baked. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        setCustomAnimations(animatable, instanceId, animationState);
    }

    /** The bone of the current model; empty when it holds none of that name. */
    public Optional<GeoBone> getBone(String name) {
        return current == null ? Optional.empty() : current.getBone(name);
    }
}
