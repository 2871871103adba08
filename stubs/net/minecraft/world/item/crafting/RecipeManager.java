// Stand-in for Minecraft's RecipeManager: the recipes of the data packs (data/<ns>/recipe/**.json), each decoded by the serializer its "type" names.
package net.minecraft.world.item.crafting;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

public class RecipeManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new Gson();

    private Map<ResourceLocation, RecipeHolder<?>> byName = Map.of();

    /**
     * Reads every recipe file again. A file its serializer's codec rejects is skipped with an error
     * in the log; files whose type names no registered serializer (vanilla crafting and smelting,
     * which this host does not run) are skipped and counted in one line.
     */
    public void load(ResourceManager resources) {
        Map<ResourceLocation, JsonElement> files = new TreeMap<>();
        SimpleJsonResourceReloadListener.scanDirectory(resources, "recipe", GSON, files);
        Map<ResourceLocation, RecipeHolder<?>> loaded = new LinkedHashMap<>();
        Set<String> unknownTypes = new TreeSet<>();
        files.forEach((id, json) -> {
            String type = json.isJsonObject() && json.getAsJsonObject().has("type")
                    ? json.getAsJsonObject().get("type").getAsString() : "";
            ResourceLocation typeId = ResourceLocation.tryParse(type);
            RecipeSerializer<?> serializer = typeId == null ? null : BuiltInRegistries.RECIPE_SERIALIZER.get(typeId);
            if (serializer == null) {
                unknownTypes.add(type);
                return;
            }
            DataResult<? extends Recipe<?>> recipe = decode(serializer, json.getAsJsonObject());
            if (recipe.isError()) {
                LOGGER.error("Parsing error loading recipe {}: {}", id, recipe.error().get().message());
            } else {
                loaded.put(id, new RecipeHolder<>(id, recipe.getOrThrow()));
            }
        });
        byName = loaded;
        if (!unknownTypes.isEmpty()) {
            LOGGER.info("Skipped recipes of types without a serializer here: {}", unknownTypes);
        }
        LOGGER.info("Loaded {} recipes", loaded.size());
    }

    private static DataResult<? extends Recipe<?>> decode(RecipeSerializer<?> serializer, JsonObject object) {
        Map<String, JsonElement> fields = new HashMap<>();
        object.entrySet().forEach(entry -> fields.put(entry.getKey(), entry.getValue()));
        fields.remove("type");
        return serializer.codec().decode(JsonOps.INSTANCE, fields);
    }

    /** Adds or replaces recipes directly (tests, or a host that makes them itself). */
    public void replaceRecipes(Collection<RecipeHolder<?>> recipes) {
        Map<ResourceLocation, RecipeHolder<?>> copy = new LinkedHashMap<>(byName);
        recipes.forEach(holder -> copy.put(holder.id(), holder));
        byName = copy;
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return byName.values();
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byName.get(id));
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> result = new ArrayList<>();
        for (RecipeHolder<?> holder : byName.values()) {
            if (holder.value().getType() == type) {
                result.add((RecipeHolder<T>) holder);
            }
        }
        return result;
    }

    /** The first recipe of the type (in id order) that matches the input. */
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type,
                                                                                             I input, Level level) {
        if (input.isEmpty()) {
            return Optional.empty();
        }
        return getAllRecipesFor(type).stream().filter(holder -> holder.value().matches(input, level)).findFirst();
    }
}
