// Stand-in for Minecraft's Blocks: the vanilla blocks the flat world and the mod use.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = new Block(BlockBehaviour.Properties.of().noCollission().noLootTable().air().replaceable());
    public static final Block STONE = new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE)
            .requiresCorrectToolForDrops().strength(1.5F, 6.0F));

    private Blocks() {
    }
}
