// Stand-in for NeoForge's VariantBlockStateBuilder: a block's "variants" block-state file, one entry per state.
package net.neoforged.neoforge.client.model.generators;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class VariantBlockStateBuilder {
    private final Block owner;
    private final Map<String, ConfiguredModel[]> variants = new LinkedHashMap<>();

    VariantBlockStateBuilder(Block owner) {
        this.owner = owner;
    }

    /** The models of every state of the block, keyed "name=value,..." with the properties by name. */
    public VariantBlockStateBuilder forAllStates(Function<BlockState, ConfiguredModel[]> mapper) {
        for (BlockState state : owner.getStateDefinition().getPossibleStates()) {
            setModels(state.getValues().entrySet().stream()
                    .sorted(Comparator.comparing(entry -> entry.getKey().getName()))
                    .map(entry -> entry.getKey().getName() + "=" + valueName(entry.getKey(), entry.getValue()))
                    .collect(Collectors.joining(",")), mapper.apply(state));
        }
        return this;
    }

    /** The models of one variant; the key "" stands for every state. A variant given twice throws. */
    VariantBlockStateBuilder setModels(String key, ConfiguredModel... models) {
        if (variants.putIfAbsent(key, models) != null) {
            throw new IllegalArgumentException("Variant '" + key + "' of " + owner + " is already set");
        }
        return this;
    }

    /** {"variants": {key: model, or [models] when there are several}}. */
    JsonObject toJson() {
        JsonObject variantsJson = new JsonObject();
        variants.forEach((key, models) -> {
            if (models.length == 1) {
                variantsJson.add(key, models[0].toJSON());
            } else {
                JsonArray array = new JsonArray();
                for (ConfiguredModel model : models) {
                    array.add(model.toJSON());
                }
                variantsJson.add(key, array);
            }
        });
        JsonObject json = new JsonObject();
        json.add("variants", variantsJson);
        return json;
    }

    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.getName(property.getValueClass().cast(value));
    }
}
