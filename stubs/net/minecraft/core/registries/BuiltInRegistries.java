// Stand-in for Minecraft's BuiltInRegistries: one global registry per key, filled by DeferredRegister.
package net.minecraft.core.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, MappedRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    public static final MappedRegistry<Block> BLOCK = getOrCreate(Registries.BLOCK);
    public static final MappedRegistry<Item> ITEM = getOrCreate(Registries.ITEM);
    public static final MappedRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = getOrCreate(Registries.BLOCK_ENTITY_TYPE);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = getOrCreate(Registries.CREATIVE_MODE_TAB);
    public static final MappedRegistry<DataComponentType<?>> DATA_COMPONENT_TYPE = getOrCreate(Registries.DATA_COMPONENT_TYPE);
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = getOrCreate(Registries.ENTITY_TYPE);
    public static final MappedRegistry<MenuType<?>> MENU = getOrCreate(Registries.MENU);
    public static final MappedRegistry<RecipeSerializer<?>> RECIPE_SERIALIZER = getOrCreate(Registries.RECIPE_SERIALIZER);
    public static final MappedRegistry<RecipeType<?>> RECIPE_TYPE = getOrCreate(Registries.RECIPE_TYPE);
    public static final MappedRegistry<SoundEvent> SOUND_EVENT = getOrCreate(Registries.SOUND_EVENT);

    private BuiltInRegistries() {}

    /** The global registry for key, made empty on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> MappedRegistry<T> getOrCreate(ResourceKey<? extends Registry<T>> key) {
        // Any key gets a new empty registry here on first call; Minecraft's built-in registries
        // are a fixed set, filled at bootstrap and then frozen, and none is made on demand.
        return (MappedRegistry<T>) REGISTRIES.computeIfAbsent(key, k -> new MappedRegistry<>(key));
    }

    /** The global registry for key, or null. */
    public static synchronized Registry<?> get(ResourceKey<?> key) {
        return REGISTRIES.get(key);
    }

    /** The keys of every global registry, in creation order. */
    public static synchronized List<ResourceKey<?>> keys() {
        return new ArrayList<>(REGISTRIES.keySet());
    }
}
