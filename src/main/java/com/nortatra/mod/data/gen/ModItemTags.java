/*
 * Generates item tag files. The mod's ingots, raw aluminium, steel block and both bauxite ores go
 * into specific tags, and those specific tags are then nested inside the broad NeoForge common
 * tags. Every key comes from common(), so the same path string must be used at the add and addTag
 * sites for both to name one tag.
 */
package com.nortatra.mod.data.gen;

import com.nortatra.mod.registry.ModItems;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.ItemTagsProvider;
import net.minecraft.data.tags.TagsProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

/** Tags under the "c" (common) namespace — recognized by other mods' recipes. */
public class ModItemTags extends ItemTagsProvider {

    /**
     * The block-tag lookup is only passed to the parent; addTags here copies no block tags.
     */
    public ModItemTags(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
                       CompletableFuture<TagsProvider.TagLookup<Block>> blockTags,
                       ExistingFileHelper existingFileHelper) {
        super(output, registries, blockTags, "nortatra", existingFileHelper);
    }

    @Override
    protected void addTags(HolderLookup.Provider registries) {
        tag(common("ingots/aluminium")).add(ModItems.ALUMINIUM_INGOT.get());
        tag(common("ingots/steel")).add(ModItems.STEEL_INGOT.get());
        tag(common("raw_materials/aluminium")).add(ModItems.RAW_ALUMINIUM.get());
        tag(common("storage_blocks/steel")).add(ModItems.STEEL_BLOCK.get());
        // Both ore variants share one tag, so c:ores/bauxite holds two entries.
        tag(common("ores/bauxite")).add(ModItems.BAUXITE_ORE.get(), ModItems.DEEPSLATE_BAUXITE_ORE.get());

        // Cross-register into the generic common tags, so anything that accepts
        // any ingot/raw_material/etc. picks up the mod's items.
        tag(Tags.Items.INGOTS)
                .addTag(common("ingots/aluminium"))
                .addTag(common("ingots/steel"));
        // Nesting by tag rather than by item means later entries in the specific tag also reach
        // the broad one.
        tag(Tags.Items.RAW_MATERIALS).addTag(common("raw_materials/aluminium"));
        tag(Tags.Items.ORES).addTag(common("ores/bauxite"));
        tag(Tags.Items.STORAGE_BLOCKS).addTag(common("storage_blocks/steel"));
    }

    private static TagKey<Item> common(String path) {
        // For example, "ingots/steel" gives the item tag c:ingots/steel; the path must be a valid
        // resource path or construction fails.
        return ItemTags.create(ResourceLocation.fromNamespaceAndPath("c", path));
    }
}
