/*
 * Builds block loot tables for six blocks: four drop themselves, and both bauxite ores use the
 * ore-drop table for raw aluminium. generate registers the tables, and getKnownBlocks names the
 * blocks the parent expects a table for, so the two lists must match.
 */
package com.nortatra.mod.data.gen;

import com.nortatra.mod.registry.ModBlocks;
import com.nortatra.mod.registry.ModItems;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.block.Block;

public class ModLootProvider extends BlockLootSubProvider {

    public ModLootProvider(HolderLookup.Provider registries) {
        // The empty set exempts no items from the parent's explosion handling, and all feature
        // flags are enabled.
        super(Set.of(), FeatureFlags.REGISTRY.allFlags(), registries);
    }

    @Override
    protected void generate() {
        dropSelf(ModBlocks.AUTOMOTIVE_WORKBENCH.get());
        dropSelf(ModBlocks.GARAGE.get());
        dropSelf(ModBlocks.REFINERY.get());
        dropSelf(ModBlocks.STEEL_BLOCK.get());

        // createOreDrop yields raw aluminium unless the block is mined with Silk Touch, and
        // Fortune raises the count.
        add(ModBlocks.BAUXITE_ORE.get(),
                block -> createOreDrop(block, ModItems.RAW_ALUMINIUM.get()));
        add(ModBlocks.DEEPSLATE_BAUXITE_ORE.get(),
                block -> createOreDrop(block, ModItems.RAW_ALUMINIUM.get()));
    }

    @Override
    protected Iterable<Block> getKnownBlocks() {
        // Each holder is unwrapped to its Block, and the result is collected into a list.
        return Stream.of(
                ModBlocks.AUTOMOTIVE_WORKBENCH,
                ModBlocks.GARAGE,
                ModBlocks.REFINERY,
                ModBlocks.STEEL_BLOCK,
                ModBlocks.BAUXITE_ORE,
                ModBlocks.DEEPSLATE_BAUXITE_ORE
        ).map(holder -> (Block) holder.get()).collect(Collectors.toList());
    }
}
