// Stand-in for GeckoLib's BakedGeoModel: a model's bone tree; with no geometry files read, a bone exists once it is asked for.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

public class BakedGeoModel {
    private final List<GeoBone> topLevelBones = new ArrayList<>();
    private final Map<String, GeoBone> bones = new LinkedHashMap<>();

    public List<GeoBone> topLevelBones() {
        return topLevelBones;
    }

    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(bones.get(name));
    }

    /** The named bone, added under the parent (or at the top) when the model has none yet. */
    public GeoBone boneFor(String name, @Nullable GeoBone parent) {
        return bones.computeIfAbsent(name, key -> {
            GeoBone bone = new GeoBone(parent, key);
            (parent == null ? topLevelBones : parent.getChildBones()).add(bone);
            return bone;
        });
    }
}
