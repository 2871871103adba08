// Stand-in for Minecraft's BlockGetter: read access to blocks, block entities and fluids.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    @Nullable
    BlockEntity getBlockEntity(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Height of the floor a mob could stand on in this cell, relative to its bottom: the top of its
     * own collision shape, else the top of the cell below if that reaches into this one; negative
     * infinity when there is no floor.
     */
    default double getBlockFloorHeight(BlockPos pos) {
        VoxelShape own = getBlockState(pos).getCollisionShape(this, pos);
        if (!own.isEmpty()) {
            return top(own);
        }
        BlockPos below = pos.below();
        VoxelShape under = getBlockState(below).getCollisionShape(this, below);
        double top = under.isEmpty() ? 0.0 : top(under);
        return top >= 1.0 ? top - 1.0 : Double.NEGATIVE_INFINITY;
    }

    private static double top(VoxelShape shape) {
        double top = Double.NEGATIVE_INFINITY;
        for (AABB box : shape.toAabbs()) {
            top = Math.max(top, box.maxY);
        }
        return top;
    }
}
