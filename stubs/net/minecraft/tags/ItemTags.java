// Stand-in for Minecraft's ItemTags: the vanilla item tags the mod names, and create.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> WOOL = create(ResourceLocation.fromNamespaceAndPath("minecraft", "wool"));
    public static final TagKey<Item> LEAVES = create(ResourceLocation.fromNamespaceAndPath("minecraft", "leaves"));

    private ItemTags() {
    }

    public static TagKey<Item> create(ResourceLocation name) {
        return TagKey.create(Registries.ITEM, name);
    }
}
