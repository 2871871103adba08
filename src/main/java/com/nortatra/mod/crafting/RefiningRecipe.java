/*
 * Defines a data-driven recipe type that turns one to three counted item ingredients into a
 * jerrycan holding a named fuel. The map codec reads the recipe from JSON and the stream codec
 * sends it over the network. matches totals each ingredient across all input stacks, and consume
 * then removes those counts from the same stacks. The filled jerrycan is built by getResultItem,
 * while assemble returns an empty stack.
 */
package com.nortatra.mod.crafting;

import com.nortatra.mod.item.JerrycanItem;
import com.nortatra.mod.item.component.FuelContents;
import com.nortatra.mod.registry.ModItems;
import com.nortatra.mod.registry.ModRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * Refining recipe: items in, a jerrycan filled with the given amount of fuel out.
 */
public record RefiningRecipe(
        List<SizedIngredient> ingredients,
        ResourceLocation fuel,
        int amount,
        int time
) implements Recipe<RefiningRecipe.Input> {

    /**
     * Requires one to three ingredients in flat form and an amount from 1 to 100,000. The time
     * field is optional, accepts 1 to 72,000 and defaults to 200 when absent.
     */
    public static final MapCodec<RefiningRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            SizedIngredient.FLAT_CODEC.listOf(1, 3).fieldOf("ingredients").forGetter(RefiningRecipe::ingredients),
            ResourceLocation.CODEC.fieldOf("fuel").forGetter(RefiningRecipe::fuel),
            Codec.intRange(1, 100_000).fieldOf("amount").forGetter(RefiningRecipe::amount),
            Codec.intRange(1, 72_000).optionalFieldOf("time", 200).forGetter(RefiningRecipe::time)
    ).apply(i, RefiningRecipe::new));

    /**
     * Writes the fields in constructor order: ingredients, fuel, amount, time. List length and
     * number ranges are not checked again on this path.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RefiningRecipe> STREAM_CODEC =
            StreamCodec.composite(
                    SizedIngredient.STREAM_CODEC.apply(ByteBufCodecs.list()), RefiningRecipe::ingredients,
                    ResourceLocation.STREAM_CODEC, RefiningRecipe::fuel,
                    ByteBufCodecs.VAR_INT, RefiningRecipe::amount,
                    ByteBufCodecs.VAR_INT, RefiningRecipe::time,
                    RefiningRecipe::new
            );

    /**
     * Wraps the stacks under test; getItem with an index outside the list throws from List.get.
     */
    public record Input(List<ItemStack> stacks) implements RecipeInput {
        @Override
        public ItemStack getItem(int index) {
            return stacks.get(index);
        }

        @Override
        public int size() {
            return stacks.size();
        }
    }

    @Override
    public boolean matches(Input input, Level level) {
        // Count across every matching stack, so the inputs can be split between slots.
        for (SizedIngredient ingredient : ingredients) {
            // Example: an ingredient needing 4 coal, with slots holding 3 and 2 coal, finds 5 and
            // passes. The level argument is not consulted.
            int found = 0;
            for (ItemStack stack : input.stacks()) {
                if (ingredient.ingredient().test(stack)) {
                    found += stack.getCount();
                }
            }
            if (found < ingredient.count()) {
                return false;
            }
        }
        return true;
    }

    /** Takes the ingredients, possibly across several stacks. */
    public void consume(List<ItemStack> stacks) {
        // Walks the stacks in list order and shrinks them in place, so the 3-and-2 case above
        // empties the first stack and leaves 1 in the second. It checks nothing first, so with too
        // few items it takes whatever is there and stops.
        for (SizedIngredient ingredient : ingredients) {
            int remaining = ingredient.count();
            for (ItemStack stack : stacks) {
                if (remaining > 0 && ingredient.ingredient().test(stack)) {
                    int taken = Math.min(remaining, stack.getCount());
                    stack.shrink(taken);
                    remaining -= taken;
                }
            }
        }
    }

    @Override
    public ItemStack assemble(Input input, HolderLookup.Provider registries) {
        // Produces no stack; only getResultItem describes the output.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Accepts any grid size, so no dimension limit applies.
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // Creates a fresh jerrycan on every call, so a caller can modify the result without
        // affecting the recipe.
        ItemStack can = new ItemStack(ModItems.JERRYCAN.get());
        JerrycanItem.setContents(can, new FuelContents(fuel, amount));
        return can;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        // Lists the ingredients only and drops their counts.
        NonNullList<Ingredient> list = NonNullList.create();
        ingredients.forEach(entry -> list.add(entry.ingredient()));
        return list;
    }

    @Override
    public boolean isSpecial() {
        // Marks the recipe as special, which keeps it out of the vanilla recipe book.
        return true;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.REFINING_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.REFINING.get();
    }

    /**
     * Gives the game the two codecs above for reading and syncing this recipe type.
     */
    public static final class Serializer implements RecipeSerializer<RefiningRecipe> {
        @Override
        public MapCodec<RefiningRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, RefiningRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
