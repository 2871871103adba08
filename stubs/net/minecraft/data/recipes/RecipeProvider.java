// Stand-in for Minecraft's RecipeProvider: writes the recipes buildRecipes hands over as data/<ns>/recipe/<path>.json, with their advancements.
package net.minecraft.data.recipes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.mojang.serialization.JsonOps;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.Criterion;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

public abstract class RecipeProvider implements DataProvider {
    protected final PackOutput.PathProvider recipePathProvider;
    protected final PackOutput.PathProvider advancementPathProvider;
    private final CompletableFuture<HolderLookup.Provider> registries;

    public RecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this.recipePathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "recipe");
        this.advancementPathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "advancement");
        this.registries = registries;
    }

    /** Waits for the registries, then writes every recipe and advancement; a recipe id given twice throws. */
    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return registries.thenCompose(provider -> {
            Map<Path, JsonObject> files = new LinkedHashMap<>();
            Set<ResourceLocation> ids = new HashSet<>();
            buildRecipes(new RecipeOutput() {
                @Override
                public void accept(ResourceLocation id, Recipe<?> recipe, @Nullable AdvancementHolder advancement) {
                    acceptJson(id, encode(id, recipe.getSerializer(), recipe), advancement);
                }

                @Override
                public void acceptJson(ResourceLocation id, JsonObject recipe, @Nullable AdvancementHolder advancement) {
                    if (!ids.add(id)) {
                        throw new IllegalStateException("Duplicate recipe " + id);
                    }
                    files.put(recipePathProvider.json(id), recipe);
                    if (advancement != null) {
                        files.put(advancementPathProvider.json(advancement.id()), advancement.value());
                    }
                }
            });
            return CompletableFuture.allOf(files.entrySet().stream()
                    .map(file -> DataProvider.saveStable(output, file.getValue(), file.getKey()))
                    .toArray(CompletableFuture[]::new));
        });
    }

    /** {"type": serializer id, ...the serializer codec's fields}; a recipe the codec rejects throws. */
    @SuppressWarnings("unchecked")
    private static <T extends Recipe<?>> JsonObject encode(ResourceLocation id, RecipeSerializer<T> serializer, Recipe<?> recipe) {
        ResourceLocation type = BuiltInRegistries.RECIPE_SERIALIZER.getKey(serializer);
        if (type == null) {
            throw new IllegalStateException("Recipe " + id + " has an unregistered serializer");
        }
        // Minecraft encodes recipes with serialization ops made from the awaited registries; this
        // stub encodes with plain JsonOps, and the provider it waits for is never used.
        Map<String, JsonElement> fields = serializer.codec().encode((T) recipe, JsonOps.INSTANCE, new LinkedHashMap<>())
                .mapError(error -> "Couldn't encode recipe " + id + ": " + error).getOrThrow();
        JsonObject json = new JsonObject();
        json.addProperty("type", type.toString());
        fields.forEach(json::add);
        return json;
    }

    protected abstract void buildRecipes(RecipeOutput output);

    /** Unlocks once the player holds the item. */
    protected static Criterion has(ItemLike item) {
        return inventoryChanged(BuiltInRegistries.ITEM.getKey(item.asItem()).toString());
    }

    /** Unlocks once the player holds an item of the tag. */
    protected static Criterion has(TagKey<Item> tag) {
        return inventoryChanged("#" + tag.location());
    }

    private static Criterion inventoryChanged(String items) {
        JsonObject predicate = new JsonObject();
        predicate.addProperty("items", items);
        JsonArray predicates = new JsonArray();
        predicates.add(predicate);
        JsonObject conditions = new JsonObject();
        conditions.add("items", predicates);
        return new Criterion("minecraft:inventory_changed", conditions);
    }

    @Override
    public String getName() {
        return "Recipes";
    }
}
