// Stand-in for NeoForge's ConfiguredModel: a model as a block-state variant uses it, turned about Y.
package net.neoforged.neoforge.client.model.generators;

import com.google.gson.JsonObject;

/**
 * Unlike NeoForge's, which also has an x rotation, uvLock and weight, this stub keeps only the y
 * rotation.
 */
public final class ConfiguredModel {
    public final ModelFile model;
    public final int rotationY;

    public ConfiguredModel(ModelFile model, int rotationY) {
        this.model = model;
        this.rotationY = rotationY;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** {"model": location, "y": degrees (left out when 0)}. */
    public JsonObject toJSON() {
        JsonObject json = new JsonObject();
        json.addProperty("model", model.getLocation().toString());
        if (rotationY != 0) {
            json.addProperty("y", rotationY);
        }
        return json;
    }

    public static final class Builder {
        private ModelFile model;
        private int rotationY;

        private Builder() {
        }

        public Builder modelFile(ModelFile model) {
            this.model = model;
            return this;
        }

        /** 0, 90, 180 or 270; anything else throws. */
        public Builder rotationY(int rotationY) {
            if (rotationY < 0 || rotationY > 270 || rotationY % 90 != 0) {
                throw new IllegalArgumentException("Invalid y rotation: " + rotationY);
            }
            this.rotationY = rotationY;
            return this;
        }

        public ConfiguredModel[] build() {
            if (model == null) {
                throw new IllegalStateException("No model set");
            }
            return new ConfiguredModel[] {new ConfiguredModel(model, rotationY)};
        }
    }
}
