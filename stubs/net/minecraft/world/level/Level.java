// Stand-in for Minecraft's Level: a flat world of blocks in a map, block entities, entities, weather and sounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements BlockGetter {
    /** A stack dropped into the world (no item entity is made). */
    public record Drop(double x, double y, double z, ItemStack stack) {}

    /** A sound played in the world, recorded instead of heard. */
    public record PlayedSound(@Nullable Player player, double x, double y, double z, SoundEvent sound,
            SoundSource source, float volume, float pitch) {}

    /** A block tick asked for by {@link #scheduleTick}, run by the server level when due. */
    protected record ScheduledTick(BlockPos pos, Block block, long dueTime) {}

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();

    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<Drop> drops = new ArrayList<>();
    private final List<PlayedSound> sounds = new ArrayList<>();
    protected final List<ScheduledTick> scheduledTicks = new ArrayList<>();

    private long gameTime;
    private float rainLevel;
    private Biome biome = new Biome(0.8F);
    private RegistryAccess registryAccess = RegistryAccess.EMPTY;
    private RecipeManager recipeManager = new RecipeManager();

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public void setRegistryAccess(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public void setRecipeManager(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
    }

    public long getGameTime() {
        return gameTime;
    }

    // ---- blocks ---------------------------------------------------------------------------------

    private static BlockState unset(int y) {
        // Cells never set read as stone below y 0 and as air elsewhere, unlike Minecraft, which
        // reads them from loaded chunks and gives void air outside the build height.
        return y < 0 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : unset(pos.getY());
    }

    public boolean isLoaded(BlockPos pos) {
        // Always true in this stub; Minecraft answers false for unloaded chunks and for positions
        // outside the build height.
        return true;
    }

    /**
     * Puts the state at the position: the old state is told it is removed (a changed block drops
     * its block entity), the new one that it is placed, and a block that owns a block entity gets one.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored here, so no neighbour updates, shape updates or client sync
        // happen, whereas Minecraft uses the flags to choose those.
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old == state) {
            return false;
        }
        if (state == unset(key.getY())) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        old.onRemove(this, key, state, false);
        state.onPlace(this, key, old, false);
        if (state.hasBlockEntity()) {
            BlockEntity existing = blockEntities.get(key);
            if (existing != null && existing.getType().isValid(state)) {
                existing.setBlockState(state);
            } else {
                BlockEntity created = ((EntityBlock) state.getBlock()).newBlockEntity(key, state);
                if (created != null) {
                    setBlockEntity(created);
                }
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    public boolean removeBlock(BlockPos pos, boolean moving) {
        // Always leaves air and ignores moving; Minecraft leaves the block of the position's fluid
        // state, so a waterlogged block becomes water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Breaks the block; with drop, a block that has loot drops its own item. */
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        // Drops the block's own item instead of rolling its loot table, and plays no break effect,
        // as Minecraft does.
        if (drop && state.getBlock().properties().hasLootTable()) {
            Containers.dropItemStack(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    new ItemStack(state.getBlock()));
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Clients would redraw here; nothing is sent. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + delay));
    }

    // ---- block entities -------------------------------------------------------------------------

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (old != null && old != blockEntity) {
            old.setRemoved();
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /** Runs the ticker each block asks for, with the block's current state. */
    protected void tickBlockEntities() {
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (!blockEntity.isRemoved()) {
                tickBlockEntity(blockEntity, getBlockState(blockEntity.getBlockPos()));
            }
        }
    }

    private <T extends BlockEntity> void tickBlockEntity(T blockEntity, BlockState state) {
        if (state.getBlock() instanceof EntityBlock block) {
            @SuppressWarnings("unchecked")
            BlockEntityType<T> type = (BlockEntityType<T>) blockEntity.getType();
            BlockEntityTicker<T> ticker = block.getTicker(this, state, type);
            if (ticker != null) {
                ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
            }
        }
    }

    // ---- collision and rays ---------------------------------------------------------------------

    /** Whether no block collision box overlaps the box. */
    public boolean noBlockCollision(@Nullable Entity entity, AABB box) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = floor(box.minX); x <= floor(box.maxX); x++) {
            for (int y = floor(box.minY); y <= floor(box.maxY); y++) {
                for (int z = floor(box.minZ); z <= floor(box.maxZ); z++) {
                    cursor.set(x, y, z);
                    VoxelShape shape = getBlockState(cursor).getCollisionShape(this, cursor);
                    for (AABB part : shape.toAabbs()) {
                        if (overlaps(box, part, x, y, z)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /** Whether neither blocks nor collidable entities overlap the box. */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        if (!noBlockCollision(entity, box)) {
            return false;
        }
        for (Entity other : entities) {
            if (other != entity && !other.isRemoved() && other.canBeCollidedWith()
                    && overlaps(box, other.getBoundingBox(), 0, 0, 0)) {
                return false;
            }
        }
        return true;
    }

    public boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    private static int floor(double value) {
        return (int) Math.floor(value);
    }

    private static boolean overlaps(AABB a, AABB b, double dx, double dy, double dz) {
        return a.minX < b.maxX + dx && a.maxX > b.minX + dx
                && a.minY < b.maxY + dy && a.maxY > b.minY + dy
                && a.minZ < b.maxZ + dz && a.maxZ > b.minZ + dz;
    }

    /** Walks the ray cell by cell and returns the first block shape it enters. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        int x = floor(from.x);
        int y = floor(from.y);
        int z = floor(from.z);
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double tMaxX = boundary(from.x, x, dx);
        double tMaxY = boundary(from.y, y, dy);
        double tMaxZ = boundary(from.z, z, dz);
        double tDeltaX = dx == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dx);
        double tDeltaY = dy == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dy);
        double tDeltaZ = dz == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dz);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        while (true) {
            cursor.set(x, y, z);
            BlockHitResult hit = clipCell(context, cursor, from, dx, dy, dz);
            if (hit != null) {
                return hit;
            }
            double next = Math.min(tMaxX, Math.min(tMaxY, tMaxZ));
            if (next > 1.0) {
                break;
            }
            if (tMaxX == next) {
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY == next) {
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        return BlockHitResult.miss(to, Direction.getNearest(-dx, -dy, -dz), BlockPos.containing(to));
    }

    /** Ray fraction at which the ray leaves the start cell along one axis. */
    private static double boundary(double start, int cell, double delta) {
        if (delta > 0) {
            return (cell + 1 - start) / delta;
        }
        if (delta < 0) {
            return (start - cell) / -delta;
        }
        return Double.POSITIVE_INFINITY;
    }

    @Nullable
    private BlockHitResult clipCell(ClipContext context, BlockPos pos, Vec3 from, double dx, double dy, double dz) {
        // Fluids are never hit here because the context's fluid mode is ignored, unlike Minecraft,
        // which also tests the fluid shape when the mode asks for it.
        VoxelShape shape = context.getBlockShape(getBlockState(pos), this, pos);
        double best = Double.POSITIVE_INFINITY;
        Direction face = null;
        for (AABB box : shape.toAabbs()) {
            double enter = Double.NEGATIVE_INFINITY;
            double exit = Double.POSITIVE_INFINITY;
            Direction entered = Direction.getNearest(-dx, -dy, -dz);
            double[][] slabs = {
                    {from.x, dx, pos.getX() + box.minX, pos.getX() + box.maxX},
                    {from.y, dy, pos.getY() + box.minY, pos.getY() + box.maxY},
                    {from.z, dz, pos.getZ() + box.minZ, pos.getZ() + box.maxZ}};
            Direction[][] faces = {
                    {Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP}, {Direction.NORTH, Direction.SOUTH}};
            boolean missed = false;
            for (int axis = 0; axis < 3 && !missed; axis++) {
                double origin = slabs[axis][0];
                double delta = slabs[axis][1];
                double min = slabs[axis][2];
                double max = slabs[axis][3];
                if (delta == 0) {
                    missed = origin <= min || origin >= max;
                    continue;
                }
                double t1 = (min - origin) / delta;
                double t2 = (max - origin) / delta;
                if (Math.min(t1, t2) > enter) {
                    enter = Math.min(t1, t2);
                    entered = delta > 0 ? faces[axis][0] : faces[axis][1];
                }
                exit = Math.min(exit, Math.max(t1, t2));
            }
            if (missed || enter > exit || exit < 0 || enter > 1.0) {
                continue;
            }
            double t = Math.max(0.0, enter);
            if (t < best) {
                best = t;
                face = entered;
            }
        }
        if (face == null) {
            return null;
        }
        Vec3 location = new Vec3(from.x + dx * best, from.y + dy * best, from.z + dz * best);
        return new BlockHitResult(location, face, pos.immutable(), best == 0.0);
    }

    // ---- entities -------------------------------------------------------------------------------

    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) {
            return false;
        }
        entities.add(entity);
        entity.onAddedToLevel();
        return true;
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    public List<Entity> getAllEntities() {
        return entities;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.isRemoved() && overlaps(box, entity.getBoundingBox(), 0, 0, 0)
                    && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntities(except, box, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && overlaps(box, entity.getBoundingBox(), 0, 0, 0)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    public boolean hasNearbyAlivePlayer(double x, double y, double z, double distance) {
        for (Player player : players()) {
            // A negative distance acts here as its absolute value; in Minecraft a negative
            // distance matches a living non-spectator player at any distance.
            if (player.isAlive() && !player.isSpectator() && player.distanceToSqr(x, y, z) < distance * distance) {
                return true;
            }
        }
        return false;
    }

    /** Ticks every entity that rides nothing, then its passengers (rideTick); removed ones leave. */
    protected void tickEntities() {
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved() && !entity.isPassenger()) {
                entity.tick();
                tickPassengers(entity);
            }
        }
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved()) {
                entities.remove(entity);
                entity.onRemovedFromLevel();
            }
        }
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity passenger : List.copyOf(vehicle.getPassengers())) {
            if (!passenger.isRemoved() && passenger.getVehicle() == vehicle) {
                passenger.rideTick();
                tickPassengers(passenger);
            }
        }
    }

    /** One game tick: time advances, due block ticks run, block entities tick, then entities. */
    public void tick() {
        // Block entities tick before entities here; a Minecraft server level ticks entities first
        // and block entities after them.
        gameTime++;
        tickScheduledBlocks();
        tickBlockEntities();
        tickEntities();
    }

    /** Block ticks need a server level; other levels drop them. */
    protected void tickScheduledBlocks() {
        scheduledTicks.clear();
    }

    // ---- environment ----------------------------------------------------------------------------

    public Holder<Biome> getBiome(BlockPos pos) {
        // One biome for every position, unlike Minecraft, where the biome depends on the position.
        return Holder.direct(biome);
    }

    public void setBiome(Biome biome) {
        this.biome = biome;
    }

    public boolean isRaining() {
        return rainLevel > 0.2F;
    }

    public float getRainLevel(float partialTick) {
        // partialTick is ignored; Minecraft interpolates between the previous and the current rain
        // level.
        return rainLevel;
    }

    public void setRainLevel(float rainLevel) {
        this.rainLevel = rainLevel;
    }

    /** Rain falls on a position open to the sky in a biome warm enough not to snow. */
    public boolean isRainingAt(BlockPos pos) {
        // Uses only the base temperature; Minecraft also checks the motion-blocking heightmap and
        // the biome's precipitation at the position, which depends on height.
        return isRaining() && canSeeSky(pos) && biome.getBaseTemperature() >= 0.15F;
    }

    /** Whether nothing that blocks skylight is at or above the position. */
    public boolean canSeeSky(BlockPos pos) {
        // Minecraft answers from the chunk's sky light; here the column is scanned instead, and
        // below y 0, where unset cells are stone, the answer is false.
        if (pos.getY() < 0) {
            return false;
        }
        int top = pos.getY();
        for (BlockPos placed : blocks.keySet()) {
            if (placed.getX() == pos.getX() && placed.getZ() == pos.getZ()) {
                top = Math.max(top, placed.getY());
            }
        }
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = pos.getY(); y <= top; y++) {
            cursor.set(pos.getX(), y, pos.getZ());
            BlockState state = getBlockState(cursor);
            if (!state.isAir() && !state.propagatesSkylightDown(this, cursor)) {
                return false;
            }
        }
        return true;
    }

    // ---- sounds and drops -----------------------------------------------------------------------

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound,
            SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(player, x, y, z, sound, source, volume, pitch));
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public List<PlayedSound> sounds() {
        return sounds;
    }

    /** A particle for the players to see: only a client's level shows one (ClientLevel). */
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed) {
    }

    public List<Drop> drops() {
        return drops;
    }
}
