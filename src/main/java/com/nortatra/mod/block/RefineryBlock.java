package com.nortatra.mod.block;

import com.nortatra.mod.block.entity.RefineryBlockEntity;
import com.nortatra.mod.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The refinery. Right-click opens {@link com.nortatra.mod.menu.RefineryMenu}; refining runs in
 * {@link RefineryBlockEntity#serverTick}, which sets {@link #LIT} while it works; breaking it drops
 * the slots' contents.
 */
public class RefineryBlock extends Block implements EntityBlock {
    /** Which way the front faces: towards the player who placed it. */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** True while a recipe is running; the block then gives light. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public RefineryBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RefineryBlockEntity(pos, state);
    }

    /** Refining runs on the server only; the client sees progress through the menu's data. */
    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide || type != ModBlockEntities.REFINERY.get()) {
            return null;
        }
        return (tickLevel, pos, tickState, blockEntity) ->
                RefineryBlockEntity.serverTick(tickLevel, pos, tickState, (RefineryBlockEntity) blockEntity);
    }

    /** The menu's client constructor reads the block position, so it is the only extra data sent. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof RefineryBlockEntity refinery) {
            player.openMenu(refinery, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Only a real removal drops the contents; turning LIT on or off keeps them. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof RefineryBlockEntity refinery) {
            refinery.dropContents(level, pos);
        }
        super.onRemove(state, level, pos, newState, moving);
    }
}
