package com.nortatra.mod.block;

import com.nortatra.mod.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Invisible light-emitting block used for headlight beams. The per-block age counter means
 * beams vanish on their own a few ticks after they stop being refreshed, so no explicit
 * removal pass is needed.
 */
public class HeadlightBeamBlock extends Block {
    /** Remaining age steps; each step lasts {@link #TICKS_PER_AGE} ticks. */
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 3);
    /** Selects the brighter light level. */
    public static final BooleanProperty BRIGHT = BooleanProperty.create("bright");

    /** Ticks each age step takes to wear off. */
    private static final int TICKS_PER_AGE = 4;

    public HeadlightBeamBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(AGE, 3).setValue(BRIGHT, false));
    }

    /** Light emitted at the given beam cell. */
    public static int lightLevel(BlockState state) {
        return state.getValue(BRIGHT) ? 15 : 12;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE, BRIGHT);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        if (!level.isClientSide && !oldState.is(this)) {
            level.scheduleTick(pos, this, TICKS_PER_AGE);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = state.getValue(AGE);
        if (age > 0) {
            level.setBlock(pos, state.setValue(AGE, age - 1), Block.UPDATE_CLIENTS);
            level.scheduleTick(pos, this, TICKS_PER_AGE);
        } else {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Paints or refreshes a beam cell. Only air without fluid and existing beam cells may be
     * painted, so no other block is ever replaced.
     */
    public static void light(ServerLevel level, BlockPos pos, boolean bright) {
        BlockState existing = level.getBlockState(pos);
        BlockState fresh = ModBlocks.HEADLIGHT_BEAM.get().defaultBlockState()
                .setValue(BRIGHT, bright).setValue(AGE, 3);
        if (existing.is(ModBlocks.HEADLIGHT_BEAM.get())) {
            if (existing.getValue(AGE) != 3 || existing.getValue(BRIGHT) != bright) {
                level.setBlock(pos, fresh, Block.UPDATE_CLIENTS); // reset age and brightness
            }
        } else if (existing.isAir() && level.getFluidState(pos).isEmpty()) {
            level.setBlock(pos, fresh, Block.UPDATE_CLIENTS);
        }
    }
}
