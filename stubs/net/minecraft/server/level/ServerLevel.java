// Stand-in for Minecraft's ServerLevel: the server's one flat level, with its players and block ticks.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    @Nullable
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** Positions whose block entity clients are to be sent again (sendBlockUpdated). */
    private final Set<BlockPos> blockUpdates = new LinkedHashSet<>();

    public ServerLevel(@Nullable MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    @Nullable
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server != null ? server.registryAccess() : super.registryAccess();
    }

    @Override
    public RecipeManager getRecipeManager() {
        return server != null ? server.getRecipeManager() : super.getRecipeManager();
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public void addNewPlayer(ServerPlayer player) {
        players.add(player);
        addFreshEntity(player);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        player.discard();
    }

    /** The block entity there changed: the position waits for the client connection's next sync. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        blockUpdates.add(pos.immutable());
    }

    /** The positions updated since the last call. */
    public List<BlockPos> takeBlockUpdates() {
        List<BlockPos> updated = List.copyOf(blockUpdates);
        blockUpdates.clear();
        return updated;
    }

    /** One server tick; there is always time left here. */
    public void tick(BooleanSupplier hasTimeLeft) {
        tick();
    }

    /** Runs the block ticks that are due, if their block is still there. */
    @Override
    protected void tickScheduledBlocks() {
        List<ScheduledTick> due = new ArrayList<>();
        scheduledTicks.removeIf(scheduled -> scheduled.dueTime() <= getGameTime() && due.add(scheduled));
        for (ScheduledTick scheduled : due) {
            BlockState state = getBlockState(scheduled.pos());
            if (state.is(scheduled.block())) {
                state.tick(this, scheduled.pos(), random);
            }
        }
    }
}
