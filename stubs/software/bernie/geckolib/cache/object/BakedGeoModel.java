// Stand-in for GeckoLib's BakedGeoModel: a model's bone tree, as read from its geometry file.
package software.bernie.geckolib.cache.object;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class BakedGeoModel {
    private final List<GeoBone> topLevelBones;
    private final Map<String, GeoBone> bones = new LinkedHashMap<>();

    public BakedGeoModel(List<GeoBone> topLevelBones) {
        this.topLevelBones = topLevelBones;
        topLevelBones.forEach(this::index);
    }

    private void index(GeoBone bone) {
        bones.put(bone.getName(), bone);
        bone.getChildBones().forEach(this::index);
    }

    public List<GeoBone> topLevelBones() {
        return topLevelBones;
    }

    /** The bone of that name anywhere in the tree; empty when the model has none. */
    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(bones.get(name));
    }
}
