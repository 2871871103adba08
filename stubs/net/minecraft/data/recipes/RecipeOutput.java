// Stand-in for Minecraft's RecipeOutput: where recipes and their unlock advancements go.
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;

import org.jetbrains.annotations.Nullable;

public interface RecipeOutput {
    /** A recipe object, written by encoding it with its serializer's codec; a null advancement writes none. */
    void accept(ResourceLocation id, Recipe<?> recipe, @Nullable AdvancementHolder advancement);

    /** Host part: a recipe the vanilla builders already wrote in the game's JSON shape. */
    void acceptJson(ResourceLocation id, JsonObject recipe, @Nullable AdvancementHolder advancement);
}
