// Stand-in for Minecraft's Entity: position, rotation, id, synched data, riding, block collision, NBT and removal.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.entity.PartEntity;

import org.jetbrains.annotations.Nullable;

public abstract class Entity implements SyncedDataHolder {
    protected static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static double viewScale = 1.0;

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();

    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private EntityDimensions dimensions;
    private AABB bb;

    public int tickCount;
    public int invulnerableTime;
    public boolean blocksBuilding;
    public boolean noPhysics;
    public boolean hurtMarked;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean verticalCollisionBelow;
    private boolean onGround;
    private boolean wasTouchingWater;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    private Pose pose = Pose.STANDING;

    @Nullable
    private Entity vehicle;
    private List<Entity> passengers = List.of();

    @Nullable
    private RemovalReason removalReason;
    private boolean addedToLevel;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // The type's size, not getDimensions(): subclasses are not built yet.
        this.dimensions = type.getDimensions();
        this.bb = dimensions.makeBoundingBox(0, 0, 0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    // ---- identity --------------------------------------------------------------------------------

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public RandomSource getRandom() {
        return random;
    }

    public boolean is(Entity entity) {
        return this == entity;
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    public Component getName() {
        return getTypeName();
    }

    public Component getDisplayName() {
        return getName();
    }

    /** Entities other than players ignore messages. */
    public void sendSystemMessage(Component message) {
    }

    // ---- synched data ----------------------------------------------------------------------------

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    @Override
    public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values) {
    }

    // ---- position and rotation -------------------------------------------------------------------

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setOldPosAndRot();
        setYRot(yRot);
        setXRot(xRot);
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public void teleportTo(double x, double y, double z) {
        // Passengers stay where they are here; Minecraft repositions them after a teleport on the
        // server.
        moveTo(x, y, z, getYRot(), getXRot());
    }

    public void dismountTo(double x, double y, double z) {
        teleportTo(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        // A non-finite angle becomes 0 here, while Minecraft keeps the old angle and logs it.
        this.yRot = Float.isFinite(yRot) ? yRot : 0.0F;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        // Also wraps and clamps pitch into [-90, 90] and turns a non-finite value into 0, where
        // Minecraft stores any finite value as given and keeps the old one otherwise.
        this.xRot = Float.isFinite(xRot) ? Mth.clamp(xRot % 360.0F, -90.0F, 90.0F) : 0.0F;
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public void setOldPosAndRot() {
        xo = xOld = x;
        yo = yOld = y;
        zo = zOld = z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        this.deltaMovement = new Vec3(dx, dy, dz);
    }

    public void push(double dx, double dy, double dz) {
        // Unlike Minecraft, this sets no impulse flag.
        this.deltaMovement = deltaMovement.add(dx, dy, dz);
    }

    public float getEyeHeight() {
        return dimensions.eyeHeight();
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    /** The unit vector the entity looks along. */
    public Vec3 getLookAngle() {
        // Uses exact Math trigonometry where Minecraft uses its table-based Mth functions, so the
        // vector can differ slightly.
        float pitch = getXRot() * Mth.DEG_TO_RAD;
        float yaw = -getYRot() * Mth.DEG_TO_RAD;
        double cosYaw = Math.cos(yaw);
        double sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch);
        double sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    // ---- size ------------------------------------------------------------------------------------

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public void refreshDimensions() {
        this.dimensions = getDimensions(getPose());
        this.bb = makeBoundingBox();
    }

    protected AABB makeBoundingBox() {
        return dimensions.makeBoundingBox(x, y, z);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public AABB getBoundingBoxForCulling() {
        return getBoundingBox();
    }

    public static double getViewScale() {
        return viewScale;
    }

    public static void setViewScale(double scale) {
        viewScale = scale;
    }

    public boolean shouldRenderAtSqrDistance(double distance) {
        double size = getBoundingBox().getSize();
        if (Double.isNaN(size)) {
            size = 1.0;
        }
        size *= 64.0 * viewScale;
        return distance < size * size;
    }

    // ---- ticking ---------------------------------------------------------------------------------

    /** One game tick. The host calls it for entities that ride nothing; riders get rideTick. */
    public void tick() {
        baseTick();
    }

    public void baseTick() {
        // Old position, rotation and tickCount are updated here; in Minecraft the level does that
        // before calling tick, so in this stub alone an override of tick that skips baseTick stops
        // the count.
        setOldPosAndRot();
        tickCount++;
        // Any fluid in the block at the feet counts, lava included; Minecraft tests water against
        // the bounding box and also handles fire, portals and falling out of the world in
        // baseTick.
        wasTouchingWater = !level.getFluidState(blockPosition()).isEmpty();
    }

    /** A rider's tick: its own tick, then its vehicle places it. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) {
            vehicle.positionRider(this);
        }
    }

    public boolean isInWater() {
        return wasTouchingWater;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public double getGravity() {
        return getDefaultGravity();
    }

    // ---- movement against blocks -----------------------------------------------------------------

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public float maxUpStep() {
        return 0.0F;
    }

    /** Moves by the given offset, stopped by the collision boxes of blocks and stepping up to maxUpStep(). */
    public void move(MoverType type, Vec3 movement) {
        // The MoverType is ignored, so piston moves are not limited as in Minecraft, and no fall
        // distance, block speed factor, block step effects or sneaking edge check are applied
        // here.
        if (noPhysics) {
            setPos(x + movement.x, y + movement.y, z + movement.z);
            horizontalCollision = false;
            verticalCollision = false;
            verticalCollisionBelow = false;
            onGround = false;
            return;
        }
        Vec3 allowed = collide(movement);
        setPos(x + allowed.x, y + allowed.y, z + allowed.z);
        boolean blockedX = !Mth.equal(movement.x, allowed.x);
        boolean blockedZ = !Mth.equal(movement.z, allowed.z);
        horizontalCollision = blockedX || blockedZ;
        verticalCollision = movement.y != allowed.y;
        verticalCollisionBelow = verticalCollision && movement.y < 0.0;
        onGround = verticalCollisionBelow;
        if (blockedX || blockedZ || verticalCollision) {
            Vec3 motion = getDeltaMovement();
            // Vertical motion is zeroed on every vertical hit; in Minecraft the block landed on
            // decides, so slime blocks and beds can bounce.
            setDeltaMovement(blockedX ? 0.0 : motion.x, verticalCollision ? 0.0 : motion.y, blockedZ ? 0.0 : motion.z);
        }
    }

    private Vec3 collide(Vec3 movement) {
        AABB box = getBoundingBox();
        float step = maxUpStep();
        // Only block collision shapes are gathered; Minecraft also collides with entity collision
        // boxes and the world border.
        List<AABB> shapes = blockBoxes(box.expandTowards(movement).expandTowards(0.0, step, 0.0));
        Vec3 plain = movement.lengthSqr() == 0.0 ? movement : collideBoundingBox(movement, box, shapes);
        boolean blockedX = movement.x != plain.x;
        boolean blockedZ = movement.z != plain.z;
        boolean landed = movement.y != plain.y && movement.y < 0.0;
        if (step > 0.0F && (landed || onGround) && (blockedX || blockedZ)) {
            AABB base = landed ? box.move(0.0, plain.y, 0.0) : box;
            Vec3 up = collideBoundingBox(new Vec3(0.0, step, 0.0), base, shapes);
            AABB raised = base.move(up);
            Vec3 across = collideBoundingBox(new Vec3(movement.x, 0.0, movement.z), raised, shapes);
            AABB moved = raised.move(across);
            Vec3 down = collideBoundingBox(new Vec3(0.0, -up.y + Math.min(0.0, movement.y), 0.0), moved, shapes);
            Vec3 stepped = new Vec3(across.x, (landed ? plain.y : 0.0) + up.y + down.y, across.z);
            if (stepped.horizontalDistanceSqr() > plain.horizontalDistanceSqr() + 1.0E-7) {
                return stepped;
            }
        }
        return plain;
    }

    /** The world boxes of every solid block touching the region. */
    private List<AABB> blockBoxes(AABB region) {
        List<AABB> boxes = new ArrayList<>();
        int minX = Mth.floor(region.minX - 1.0E-7) - 1;
        int minY = Mth.floor(region.minY - 1.0E-7) - 1;
        int minZ = Mth.floor(region.minZ - 1.0E-7) - 1;
        int maxX = Mth.floor(region.maxX + 1.0E-7) + 1;
        int maxY = Mth.floor(region.maxY + 1.0E-7) + 1;
        int maxZ = Mth.floor(region.maxZ + 1.0E-7) + 1;
        for (int bx = minX; bx <= maxX; bx++) {
            for (int by = minY; by <= maxY; by++) {
                for (int bz = minZ; bz <= maxZ; bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir()) {
                        continue;
                    }
                    VoxelShape shape = state.getCollisionShape(level, pos);
                    for (AABB part : shape.toAabbs()) {
                        AABB world = part.move(bx, by, bz);
                        if (world.intersects(region.inflate(1.0E-7))) {
                            boxes.add(world);
                        }
                    }
                }
            }
        }
        return boxes;
    }

    /** Y first, then the larger horizontal axis last, as the game does. */
    private static Vec3 collideBoundingBox(Vec3 movement, AABB box, List<AABB> shapes) {
        double dx = movement.x;
        double dy = movement.y;
        double dz = movement.z;
        if (dy != 0.0) {
            dy = collideAxis(1, box, shapes, dy);
            box = box.move(0.0, dy, 0.0);
        }
        boolean zFirst = Math.abs(dx) < Math.abs(dz);
        if (zFirst && dz != 0.0) {
            dz = collideAxis(2, box, shapes, dz);
            box = box.move(0.0, 0.0, dz);
        }
        if (dx != 0.0) {
            dx = collideAxis(0, box, shapes, dx);
            box = box.move(dx, 0.0, 0.0);
        }
        if (!zFirst && dz != 0.0) {
            dz = collideAxis(2, box, shapes, dz);
        }
        return new Vec3(dx, dy, dz);
    }

    private static double collideAxis(int axis, AABB box, List<AABB> shapes, double distance) {
        final double eps = 1.0E-7;
        for (AABB shape : shapes) {
            boolean overlapX = shape.maxX - eps > box.minX && shape.minX + eps < box.maxX;
            boolean overlapY = shape.maxY - eps > box.minY && shape.minY + eps < box.maxY;
            boolean overlapZ = shape.maxZ - eps > box.minZ && shape.minZ + eps < box.maxZ;
            double boxMin;
            double boxMax;
            double shapeMin;
            double shapeMax;
            if (axis == 0 && overlapY && overlapZ) {
                boxMin = box.minX; boxMax = box.maxX; shapeMin = shape.minX; shapeMax = shape.maxX;
            } else if (axis == 1 && overlapX && overlapZ) {
                boxMin = box.minY; boxMax = box.maxY; shapeMin = shape.minY; shapeMax = shape.maxY;
            } else if (axis == 2 && overlapX && overlapY) {
                boxMin = box.minZ; boxMax = box.maxZ; shapeMin = shape.minZ; shapeMax = shape.maxZ;
            } else {
                continue;
            }
            if (distance > 0.0 && shapeMin >= boxMax - eps) {
                distance = Math.min(distance, shapeMin - boxMax);
            } else if (distance < 0.0 && shapeMax <= boxMin + eps) {
                distance = Math.max(distance, shapeMax - boxMin);
            }
        }
        return Math.abs(distance) < eps ? 0.0 : distance;
    }

    // ---- client interpolation --------------------------------------------------------------------

    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public double lerpTargetX() {
        return getX();
    }

    public double lerpTargetY() {
        return getY();
    }

    public double lerpTargetZ() {
        return getZ();
    }

    public float lerpTargetXRot() {
        return getXRot();
    }

    public float lerpTargetYRot() {
        return getYRot();
    }

    protected void lerpPositionAndRotationStep(int steps, double targetX, double targetY, double targetZ,
                                               double targetYRot, double targetXRot) {
        double delta = 1.0 / steps;
        double nx = Mth.lerp(delta, getX(), targetX);
        double ny = Mth.lerp(delta, getY(), targetY);
        double nz = Mth.lerp(delta, getZ(), targetZ);
        float nyRot = (float) (getYRot() + Mth.wrapDegrees(targetYRot - getYRot()) * delta);
        float nxRot = (float) Mth.lerp(delta, getXRot(), targetXRot);
        setPos(nx, ny, nz);
        setYRot(nyRot % 360.0F);
        setXRot(nxRot);
    }

    public boolean isControlledByLocalInstance() {
        LivingEntity controller = getControllingPassenger();
        if (controller instanceof Player player) {
            return player.isLocalPlayer();
        }
        return !level.isClientSide;
    }

    // ---- riding ----------------------------------------------------------------------------------

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle == this.vehicle) {
            return false;
        }
        for (Entity root = vehicle; root != null; root = root.vehicle) {
            if (root == this) {
                return false;
            }
        }
        if (!force && (!canRide(vehicle) || !vehicle.canAddPassenger(this))) {
            return false;
        }
        if (isPassenger()) {
            stopRiding();
        }
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        return true;
    }

    protected boolean canRide(Entity vehicle) {
        // No boarding cooldown here: Minecraft also refuses while a cooldown set on dismounting
        // runs, so in this stub an entity can remount at once.
        return !isShiftKeyDown();
    }

    public void stopRiding() {
        removeVehicle();
    }

    public void removeVehicle() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : new ArrayList<>(passengers)) {
            passenger.stopRiding();
        }
    }

    protected void addPassenger(Entity passenger) {
        if (passenger.getVehicle() != this) {
            throw new IllegalStateException("Use x.startRiding(y), not y.addPassenger(x)");
        }
        List<Entity> next = new ArrayList<>(passengers);
        // Always appended; on the server Minecraft puts a player passenger first unless the first
        // one is already a player, which changes getFirstPassenger.
        next.add(passenger);
        passengers = List.copyOf(next);
    }

    protected void removePassenger(Entity passenger) {
        if (passenger.getVehicle() == this) {
            throw new IllegalStateException("Use x.stopRiding(y), not y.removePassenger(x)");
        }
        List<Entity> next = new ArrayList<>(passengers);
        next.remove(passenger);
        passengers = List.copyOf(next);
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    public List<Entity> getPassengers() {
        return passengers;
    }

    @Nullable
    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    public boolean isPassengerOfSameVehicle(Entity entity) {
        return getRootVehicle() == entity.getRootVehicle();
    }

    @Nullable
    public LivingEntity getControllingPassenger() {
        return null;
    }

    public boolean shouldRiderSit() {
        return true;
    }

    /** Where a passenger's attachment point goes: by default the top centre of this entity. */
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return new Vec3(getX(), getY() + getBbHeight(), getZ());
    }

    /** The point of this entity placed on a vehicle's riding position. */
    public Vec3 getVehicleAttachmentPoint(Entity vehicle) {
        return Vec3.ZERO;
    }

    public void positionRider(Entity passenger) {
        positionRider(passenger, Entity::setPos);
    }

    protected void positionRider(Entity passenger, MoveFunction callback) {
        if (!hasPassenger(passenger)) {
            return;
        }
        Vec3 seat = getPassengerRidingPosition(passenger);
        Vec3 attachment = passenger.getVehicleAttachmentPoint(this);
        callback.accept(passenger, seat.x - attachment.x, seat.y - attachment.y, seat.z - attachment.z);
    }

    public void onPassengerTurned(Entity passenger) {
    }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(getX(), getBoundingBox().maxY, getZ());
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    // ---- interaction and damage ------------------------------------------------------------------

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult interactAt(Player player, Vec3 hit, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean canCollideWith(Entity entity) {
        return entity.canBeCollidedWith() && !isPassengerOfSameVehicle(entity);
    }

    public boolean isPushable() {
        return false;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isInvulnerableTo(DamageSource source) {
        // Ignores the source, while Minecraft lets some damage types bypass invulnerability and
        // spares fire-immune entities from fire damage.
        return isRemoved() || invulnerable;
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    /** Plain entities take no damage. */
    public boolean hurt(DamageSource source, float amount) {
        if (!isInvulnerableTo(source)) {
            hurtMarked = true;
        }
        return false;
    }

    @Nullable
    public ItemStack getPickResult() {
        return null;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public boolean isCrouching() {
        // Follows the shift key; Minecraft reports crouching from the CROUCHING pose.
        return shiftKeyDown;
    }

    // ---- multipart -------------------------------------------------------------------------------

    public boolean isMultipartEntity() {
        return false;
    }

    @Nullable
    public PartEntity<?>[] getParts() {
        return null;
    }

    // ---- level membership and removal ------------------------------------------------------------

    /** The level calls this when the entity joins it. */
    public void onAddedToLevel() {
        addedToLevel = true;
    }

    /** The level calls this when the entity leaves it. */
    public void onRemovedFromLevel() {
        addedToLevel = false;
    }

    public boolean isAddedToLevel() {
        return addedToLevel;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    protected void setRemoved(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        // Ejects passengers and dismounts for every reason, while Minecraft keeps the entity on
        // its vehicle unless the reason destroys it; nor is the level notified, as it is in
        // Minecraft.
        ejectPassengers();
        stopRiding();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    @Nullable
    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public boolean shouldBeSaved() {
        // Checks the removal reason only; Minecraft also declines to save passengers and a vehicle
        // whose single passenger is a player.
        return removalReason == null || removalReason.shouldSave();
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }

    // ---- NBT -------------------------------------------------------------------------------------

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // These keys differ from Minecraft's Pos, Motion and Rotation lists and omit its other
        // fields, so this data does not round-trip with the game's format.
        tag.putDouble("PosX", x);
        tag.putDouble("PosY", y);
        tag.putDouble("PosZ", z);
        tag.putDouble("MotionX", deltaMovement.x);
        tag.putDouble("MotionY", deltaMovement.y);
        tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        addAdditionalSaveData(tag);
        return tag;
    }

    /**
     * Takes the values as stored, without Minecraft's rejection of non-finite positions and its
     * reset of motion components above 10.
     */
    public void load(CompoundTag tag) {
        setPos(tag.getDouble("PosX"), tag.getDouble("PosY"), tag.getDouble("PosZ"));
        setDeltaMovement(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        setYRot(tag.getFloat("Yaw"));
        setXRot(tag.getFloat("Pitch"));
        setOldPosAndRot();
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) {
            uuid = tag.getUUID("UUID");
        }
        readAdditionalSaveData(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " at " + x + ", " + y + ", " + z + "]";
    }
}
