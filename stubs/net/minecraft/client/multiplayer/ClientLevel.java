// Stand-in for Minecraft's ClientLevel: the client's copy of the world; entities are mirrored into it by the connection, blocks are read from the server's level.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ClientLevel extends Level {
    /** The world this client shows: its chunks (blocks, biome, weather) are in step at once. */
    @Nullable
    private final Level world;
    /** The world's block entity each client copy was made from. */
    private final Map<BlockPos, BlockEntity> copiedFrom = new HashMap<>();

    public ClientLevel(@Nullable Level world) {
        super(true);
        this.world = world;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return world != null ? world.getBlockState(pos) : super.getBlockState(pos);
    }

    /**
     * The client's copy of the world's block entity there: made by its type and given the world's
     * update tag when first asked for (as a chunk brings it), dropped once the world's is gone or
     * replaced. Later changes come as update packets (ClientPacketListener).
     */
    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (world == null) {
            return super.getBlockEntity(pos);
        }
        BlockEntity source = world.getBlockEntity(pos);
        BlockEntity copy = super.getBlockEntity(pos);
        if (copy != null && copiedFrom.get(pos) == source) {
            return copy;
        }
        removeBlockEntity(pos);
        copiedFrom.remove(pos);
        copy = source != null ? source.getType().create(pos, source.getBlockState()) : null;
        if (copy != null) {
            setBlockEntity(copy);
            copiedFrom.put(copy.getBlockPos(), source);
            copy.handleUpdateTag(source.getUpdateTag(registryAccess()), registryAccess());
        }
        return copy;
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return world != null ? world.getBiome(pos) : super.getBiome(pos);
    }

    @Override
    public float getRainLevel(float partialTick) {
        return world != null ? world.getRainLevel(partialTick) : super.getRainLevel(partialTick);
    }

    @Override
    public boolean isRaining() {
        return world != null ? world.isRaining() : super.isRaining();
    }

    @Override
    public RegistryAccess registryAccess() {
        return world != null ? world.registryAccess() : super.registryAccess();
    }

    @Override
    public RecipeManager getRecipeManager() {
        return world != null ? world.getRecipeManager() : super.getRecipeManager();
    }

    /** The particle goes to the client's particle engine. */
    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z,
                            double xSpeed, double ySpeed, double zSpeed) {
        Minecraft.getInstance().particleEngine.createParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    /** The entities the client draws: every one in the level that is not removed. */
    public Iterable<Entity> entitiesForRendering() {
        List<Entity> entities = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved()) {
                entities.add(entity);
            }
        }
        return entities;
    }

    public int getEntityCount() {
        return getAllEntities().size();
    }

    /** An entity the server started tracking joins the client level. */
    public void addEntity(Entity entity) {
        Entity old = getEntity(entity.getId());
        if (old != null && old != entity) {
            removeEntity(old.getId(), Entity.RemovalReason.DISCARDED);
        }
        addFreshEntity(entity);
    }

    /** An entity the server stopped tracking leaves the client level at once. */
    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity entity = getEntity(id);
        if (entity != null) {
            entity.remove(reason);
            getAllEntities().remove(entity);
            entity.onRemovedFromLevel();
        }
    }
}
