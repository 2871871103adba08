/*
 * Generates block tag files in the nortatra namespace: mining tags that make the mod's blocks need
 * a pickaxe of a given tier, and driving-surface tags that group vanilla blocks by terrain type.
 * The data generator builds this provider and calls addTags once with the registry lookup; each
 * tag(...) call returns a builder that collects entries for one tag file.
 */
package com.nortatra.mod.data.gen;

import com.nortatra.mod.registry.ModBlocks;
import com.nortatra.mod.registry.ModTags;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.data.BlockTagsProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public class ModBlockTags extends BlockTagsProvider {

    /**
     * The registry future is passed to the parent, which waits on it before addTags runs.
     */
    public ModBlockTags(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
                        ExistingFileHelper existingFileHelper) {
        // "nortatra" is the namespace the generated tag files are written under.
        super(output, registries, "nortatra", existingFileHelper);
    }

    /**
     * Bauxite ores land in the pickaxe and stone-tier tags, while steel and the three machines
     * land in the pickaxe and iron-tier tags.
     */
    @Override
    protected void addTags(HolderLookup.Provider registries) {
        // All our custom blocks need a pickaxe tool for the correct break speed.
        tag(BlockTags.MINEABLE_WITH_PICKAXE)
                .add(ModBlocks.AUTOMOTIVE_WORKBENCH.get())
                .add(ModBlocks.GARAGE.get())
                .add(ModBlocks.REFINERY.get())
                .add(ModBlocks.STEEL_BLOCK.get())
                .add(ModBlocks.BAUXITE_ORE.get())
                .add(ModBlocks.DEEPSLATE_BAUXITE_ORE.get());

        // Bauxite requires at least a stone pickaxe.
        tag(BlockTags.NEEDS_STONE_TOOL)
                .add(ModBlocks.BAUXITE_ORE.get())
                .add(ModBlocks.DEEPSLATE_BAUXITE_ORE.get());

        // Steel block and the big machines need a harder tool (iron pickaxe).
        tag(BlockTags.NEEDS_IRON_TOOL)
                .add(ModBlocks.STEEL_BLOCK.get())
                .add(ModBlocks.AUTOMOTIVE_WORKBENCH.get())
                .add(ModBlocks.GARAGE.get())
                .add(ModBlocks.REFINERY.get());

        // ---- Driving surface tags -----------------------------------------
        tag(ModTags.SURFACE_ICE)
                .addTag(BlockTags.ICE)
                .add(Blocks.FROSTED_ICE);

        // Snow layers, full snow blocks and powder snow are listed one by one, with no vanilla tag
        // nested.
        tag(ModTags.SURFACE_SNOW)
                .add(Blocks.SNOW,
                        Blocks.SNOW_BLOCK,
                        Blocks.POWDER_SNOW);

        // Soul sand, soul soil and clay are grouped with mud here, so any check against
        // SURFACE_MUD treats them the same.
        tag(ModTags.SURFACE_MUD)
                .add(Blocks.MUD,
                        Blocks.MUDDY_MANGROVE_ROOTS,
                        Blocks.SOUL_SAND,
                        Blocks.SOUL_SOIL,
                        Blocks.CLAY);

        // addTag nests the vanilla sand tag by reference, so its members are resolved when tags
        // load; suspicious sand is added on top.
        tag(ModTags.SURFACE_SAND)
                .addTag(BlockTags.SAND)
                .add(Blocks.SUSPICIOUS_SAND);

        tag(ModTags.SURFACE_GRAVEL)
                .add(Blocks.GRAVEL,
                        Blocks.SUSPICIOUS_GRAVEL);

        // Farmland and dirt paths are added next to the nested vanilla dirt tag, so all of them
        // count as dirt.
        tag(ModTags.SURFACE_DIRT)
                .addTag(BlockTags.DIRT)
                .add(Blocks.FARMLAND,
                        Blocks.DIRT_PATH);

        tag(ModTags.SURFACE_GRASS)
                .add(Blocks.GRASS_BLOCK,
                        Blocks.MOSS_BLOCK,
                        Blocks.PODZOL,
                        Blocks.MYCELIUM);
    }
}
