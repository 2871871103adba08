package com.nortatra.mod.registry;

import com.nortatra.mod.crafting.RefiningRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Custom recipe types and serializers. */
public final class ModRecipes {
    public static final DeferredRegister<RecipeType<?>> TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "nortatra");

    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "nortatra");

    /**
     * The ID given to RecipeType.simple must match the registered name "refining". Keep both
     * strings in step when renaming.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<RefiningRecipe>> REFINING =
            TYPES.register("refining", () -> RecipeType.simple(
                    ResourceLocation.fromNamespaceAndPath("nortatra", "refining")));

    /**
     * The serializer is registered as "refining" too. It lives in a different registry, so the
     * names do not collide, and recipe files name it as nortatra:refining.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RefiningRecipe.Serializer> REFINING_SERIALIZER =
            SERIALIZERS.register("refining", RefiningRecipe.Serializer::new);

    private ModRecipes() {
    }
}
