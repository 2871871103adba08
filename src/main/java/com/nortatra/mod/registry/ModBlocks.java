package com.nortatra.mod.registry;

import com.nortatra.mod.block.AutomotiveWorkbenchBlock;
import com.nortatra.mod.block.GarageBlock;
import com.nortatra.mod.block.HeadlightBeamBlock;
import com.nortatra.mod.block.RefineryBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All block registrations. The ids are shared with the block items in {@link ModItems}, the
 * models and the loot tables, so renaming one orphans the others.
 */
public final class ModBlocks {
    /**
     * Entries in this register become available only after it is registered on the mod event bus.
     * Until then, reading a DeferredBlock's value fails.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("nortatra");

    // --- Machines ---
    public static final DeferredBlock<AutomotiveWorkbenchBlock> AUTOMOTIVE_WORKBENCH = BLOCKS.registerBlock(
            "automotive_workbench", AutomotiveWorkbenchBlock::new, machine());
    public static final DeferredBlock<GarageBlock> GARAGE = BLOCKS.registerBlock(
            "garage", GarageBlock::new, machine());
    /** Gives light only while LIT, i.e. while a recipe runs. */
    public static final DeferredBlock<RefineryBlock> REFINERY = BLOCKS.registerBlock(
            "refinery", RefineryBlock::new, machine().lightLevel(state -> state.getValue(RefineryBlock.LIT) ? 13 : 0));

    // --- Ores and storage ---
    public static final DeferredBlock<Block> BAUXITE_ORE = BLOCKS.registerBlock("bauxite_ore", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.0F, 3.0F)
                    .requiresCorrectToolForDrops().sound(SoundType.STONE));
    public static final DeferredBlock<Block> DEEPSLATE_BAUXITE_ORE = BLOCKS.registerBlock("deepslate_bauxite_ore", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(4.5F, 3.0F)
                    .requiresCorrectToolForDrops().sound(SoundType.DEEPSLATE));
    public static final DeferredBlock<Block> STEEL_BLOCK = BLOCKS.registerBlock("steel_block", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(5.0F, 6.0F)
                    .requiresCorrectToolForDrops().sound(SoundType.METAL));

    /**
     * Headlight light cell: no block item and no loot. It behaves as air (no collision, replaceable)
     * and only gives light, so beams never obstruct anything.
     */
    public static final DeferredBlock<HeadlightBeamBlock> HEADLIGHT_BEAM = BLOCKS.registerBlock("headlight_beam",
            HeadlightBeamBlock::new, BlockBehaviour.Properties.of().noCollission().noLootTable().replaceable().air()
                    .lightLevel(HeadlightBeamBlock::lightLevel));

    /** Shared by the three machines; each call makes fresh properties. */
    private static BlockBehaviour.Properties machine() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.5F, 6.0F)
                .requiresCorrectToolForDrops().sound(SoundType.METAL);
    }

    private ModBlocks() {
    }
}
