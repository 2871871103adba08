/*
 * Puts a data-driven vehicle into the world as a multipart entity whose motion comes from a
 * physics simulator, and keeps the server and clients in step. Each tick first resolves the stored
 * configuration against the definition registry; until that works the vehicle only falls. On the
 * server, input frames queued from the driver's packets are run through simulate, and the result
 * goes back to the driver as a state packet and to everyone else as synced entity data. On the
 * driving client, simulate runs on local input and is recorded, and onServerState compares each
 * server state with the recorded frame, replaying the buffer when they differ. Seating,
 * dismounting, interaction, locking, damage, saving and spawn data all read the same
 * configuration, condition and dynamics fields.
 */
package com.nortatra.mod.entity;

import com.nortatra.mod.config.ServerConfig;
import com.nortatra.mod.data.DefinitionRegistry;
import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.item.VehicleItem;
import com.nortatra.mod.item.component.StoredVehicle;
import com.nortatra.mod.network.VehicleConditionPayload;
import com.nortatra.mod.network.VehicleConfigPayload;
import com.nortatra.mod.network.VehicleControlPayload;
import com.nortatra.mod.network.VehicleInputPayload;
import com.nortatra.mod.network.VehicleStatePayload;
import com.nortatra.mod.registry.ModEntities;
import com.nortatra.mod.registry.ModSounds;
import com.nortatra.mod.sim.ConditionState;
import com.nortatra.mod.sim.DriverInput;
import com.nortatra.mod.sim.DynamicState;
import com.nortatra.mod.sim.Environment;
import com.nortatra.mod.sim.ImpactModel;
import com.nortatra.mod.sim.SimMath;
import com.nortatra.mod.sim.SimSettings;
import com.nortatra.mod.sim.Telemetry;
import com.nortatra.mod.sim.VehicleComponent;
import com.nortatra.mod.sim.VehicleSimulator;
import com.nortatra.mod.vehicle.ResolvedVehicle;
import com.nortatra.mod.vehicle.VehicleConfiguration;
import com.nortatra.mod.vehicle.VehicleNames;
import com.nortatra.mod.vehicle.definition.BodyDefinition;
import com.nortatra.mod.vehicle.definition.DifferentialType;
import com.mojang.logging.LogUtils;

import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.DismountHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The vehicle as a world entity. Most of the work is delegated:
 *
 * <ul>
 *   <li><b>Motion</b> lives in {@link VehicleMotion}; integration lives in {@link VehicleSimulator}.</li>
 *   <li><b>Seats</b> live in {@link VehicleSeating}.</li>
 *   <li><b>Visual state</b> lives in {@link VehicleVisualState}.</li>
 *   <li><b>Client prediction</b> lives in {@link ClientPrediction}.</li>
 *   <li>This class handles data sync, riding, collision, interaction, persistence and network
 *       lifecycle.</li>
 * </ul>
 */
public class VehicleEntity extends Entity implements GeoEntity, IEntityWithComplexSpawn {
    private static final Logger LOGGER = LogUtils.getLogger();

    // Synced flags, packed into one int.
    public static final int FLAG_RUNNING = 1 << 0;
    public static final int FLAG_CRANKING = 1 << 1;
    public static final int FLAG_LIGHTS = 1 << 2;
    public static final int FLAG_HIGH_BEAM = 1 << 3;
    public static final int FLAG_BRAKING = 1 << 4;
    public static final int FLAG_REVERSE = 1 << 5;
    public static final int FLAG_INDICATOR_LEFT = 1 << 6;
    public static final int FLAG_INDICATOR_RIGHT = 1 << 7;
    public static final int FLAG_HORN = 1 << 8;
    public static final int FLAG_LOCKED = 1 << 9;
    public static final int FLAG_WRECKED = 1 << 10;
    public static final int FLAG_LIMITER = 1 << 11;
    public static final int FLAG_DIFF_LOCK = 1 << 12;
    public static final int FLAG_SKIDDING = 1 << 13;
    public static final int FLAG_BLOW_OFF = 1 << 14;
    /**
     * Bit 15 is the highest flag, so all sixteen fit in the int held by DATA_FLAGS.
     * publishSyncedState rebuilds the whole int on every server tick, and hasFlag tests single
     * bits of it on either side.
     */
    public static final int FLAG_BACKFIRE = 1 << 15;

    /**
     * Every accessor gets its default in defineSynchedData. The server writes them in
     * publishSyncedState, and clients read them through the synced accessors whenever they are not
     * predicting this vehicle themselves.
     */
    private static final EntityDataAccessor<Integer> DATA_FLAGS =
            SynchedEntityData.defineId(VehicleEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_RPM =
            SynchedEntityData.defineId(VehicleEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_SPEED =
            SynchedEntityData.defineId(VehicleEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_THROTTLE =
            SynchedEntityData.defineId(VehicleEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_STEER =
            SynchedEntityData.defineId(VehicleEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_PITCH =
            SynchedEntityData.defineId(VehicleEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_ROLL =
            SynchedEntityData.defineId(VehicleEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_BOOST =
            SynchedEntityData.defineId(VehicleEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_WHEEL_FRONT =
            SynchedEntityData.defineId(VehicleEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_WHEEL_REAR =
            SynchedEntityData.defineId(VehicleEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_SMOKE =
            SynchedEntityData.defineId(VehicleEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_LOAD =
            SynchedEntityData.defineId(VehicleEntity.class, EntityDataSerializers.FLOAT);
    /**
     * A negative gear means reverse: publishSyncedState sets FLAG_REVERSE whenever dynamics.gear
     * is below zero.
     */
    private static final EntityDataAccessor<Integer> DATA_GEAR =
            SynchedEntityData.defineId(VehicleEntity.class, EntityDataSerializers.INT);
    /**
     * Holds seating.tag(). Clients rebuild their seat map from it in onSyncedDataUpdated, so both
     * sides agree on who sits where.
     */
    private static final EntityDataAccessor<CompoundTag> DATA_SEATS =
            SynchedEntityData.defineId(VehicleEntity.class, EntityDataSerializers.COMPOUND_TAG);

    /** How far above the floor a rider's eyes sit. */
    private static final double SEATED_HEIGHT = 1.10;

    /** Client-only driver input source. */
    public static BiConsumer<VehicleEntity, DriverInput> localInputSource;

    /**
     * The GeckoLib cache handed back by getAnimatableInstanceCache; the engine and door
     * controllers registered below run against it.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    // Multipart hitboxes.
    private final VehiclePart frontPart;
    private final VehiclePart rearPart;
    /**
     * The order of this array sets the part IDs: setId gives element i the ID id + i + 1, so the
     * front part always follows the vehicle directly and the rear part comes next.
     */
    private final VehiclePart[] parts;

    // ---- configuration and resolved assets -------------------------------------------------------

    private VehicleConfiguration configuration;
    /**
     * Null until resolve succeeds, and set back to null whenever definitions go missing. Most
     * methods return early or fall back to vanilla behaviour while it is null.
     */
    @Nullable
    private ResolvedVehicle vehicle;
    /**
     * Built and cleared together with vehicle, so tick can check both before running the physics.
     */
    @Nullable
    private VehicleSimulator simulator;
    /**
     * The registry generation this vehicle was last resolved against; -1 forces the next resolve
     * to run even if the registry has not changed.
     */
    private int resolvedGeneration = -1;
    /**
     * Keeps resolve from logging the same missing-definition warning on every tick;
     * setConfiguration re-arms it.
     */
    private boolean warnedUnresolved;

    // ---- simulation state ------------------------------------------------------------------------

    final DynamicState dynamics = new DynamicState();
    ConditionState condition = new ConditionState(40.0);
    final Telemetry telemetry = new Telemetry();
    final Environment environment = new Environment();

    private final DriverInput input = new DriverInput();
    private final VehicleTerrain terrain = new VehicleTerrain();
    private final VehicleSeating seating = new VehicleSeating();
    public final VehicleVisualState visual = new VehicleVisualState();

    /**
     * Vertical speed in blocks per second. applyIdleGravity multiplies it by TICK_SECONDS to get a
     * per-tick move, and both the state packets and the prediction records carry it so corrections
     * can restore it.
     */
    double verticalVelocity;
    boolean locked;
    private UUID owner;
    /**
     * The tick number passed to the latest simulate call. The server's own frames use
     * simulationTick + 1, and backfireThisTick seeds its noise from it.
     */
    private long simulationTick;
    /**
     * The seat interact picked from the click point, set just before startRiding. addPassenger
     * uses it only if it is still free, then resets it to -1.
     */
    private int pendingSeat = -1;
    /** The seat of the passenger leaving, kept for its dismount spot: release forgets it first. */
    private int leavingSeat = -1;
    /**
     * Set by interactAt; interact reads it once and clears it, so a later mount without a fresh
     * click gets no seat preference.
     */
    private Vec3 lastInteractHit;

    // ---- server: input arbitration ---------------------------------------------------------------

    private final ArrayDeque<VehicleInputPayload> pendingInputs = new ArrayDeque<>();
    /**
     * Sequence of the last frame the server simulated. Frames at or below it are dropped, it goes
     * back to the client in every state packet, and it resets to 0 whenever the driver seat
     * changes hands.
     */
    private int lastProcessedSequence;
    /**
     * Ticks in a row a driver has been seated without a frame arriving; past 10, the server brakes
     * the vehicle itself.
     */
    private int ticksWithoutInput;
    /**
     * Counts up to 5, so the full condition goes to passengers four times a second at 20 ticks per
     * second.
     */
    private int conditionSyncTimer;

    // ---- server: ambient -------------------------------------------------------------------------

    private int ambientTimer;

    // ---- shared: lamps ---------------------------------------------------------------------------

    private final HeadlightController headlights = new HeadlightController();

    // ---- client: prediction and smoothing --------------------------------------------------------

    @Nullable
    private ClientPrediction prediction;
    /**
     * Ticks left to reach the lerp target; lerpTo sets it and tickLerp counts it down, and the
     * lerpTarget getters report the target only while it is above zero.
     */
    private int lerpSteps;
    private double lerpX;
    private double lerpY;
    private double lerpZ;
    private float lerpYaw;

    public VehicleEntity(EntityType<? extends VehicleEntity> type, Level level) {
        super(type, level);
        // A vanilla entity flag that stops blocks being placed inside the vehicle's box.
        this.blocksBuilding = true;
        // The sign picks the side of the centre: updateParts moves each part by half the spare
        // body length times this sign, forward for 1.0 and backward for -1.0.
        this.frontPart = new VehiclePart(this, 1.0);
        this.rearPart = new VehiclePart(this, -1.0);
        // This must be assigned before the setId call below, because the overridden setId walks
        // this array.
        this.parts = new VehiclePart[] { frontPart, rearPart };
        // Reserve contiguous IDs for the parts so the client can match them when they spawn.
        setId(ENTITY_COUNTER.getAndAdd(parts.length + 1) + 1);
    }

    /**
     * Builds a vehicle from item data. setYRot comes before setConfiguration because a first
     * successful resolve initialises the dynamics from getYRot(). The entity is not in a level
     * yet, so setConfiguration sends no config packet here; clients get the configuration through
     * the spawn data instead.
     */
    public static VehicleEntity create(Level level, StoredVehicle stored, double x, double y, double z, float yaw) {
        VehicleEntity entity = new VehicleEntity(ModEntities.VEHICLE.get(), level);
        entity.setPos(x, y, z);
        entity.setYRot(yaw);
        entity.yRotO = yaw;
        entity.owner = stored.owner().orElse(null);
        entity.setConfiguration(stored.configuration());
        // An empty tag keeps the default condition, as for a newly crafted vehicle.
        if (!stored.condition().isEmpty()) {
            entity.condition.load(stored.condition());
        }
        // The body starts out facing the given yaw.
        entity.dynamics.yaw = Math.toRadians(yaw);
        return entity;
    }

    /**
     * Parts always take the IDs straight after the vehicle's. With the counter at c, the
     * constructor's getAndAdd(3) returns c and moves the counter to c + 3; the vehicle gets c + 1,
     * the front part c + 2 and the rear part c + 3, so the next entity gets c + 4 and nothing
     * clashes.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        for (int i = 0; i < parts.length; i++) {
            parts[i].setId(id + i + 1);
        }
    }

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    /**
     * Hands out the internal array itself, which the game uses for part hit tests and part ID
     * lookups.
     */
    @Override
    public PartEntity<?>[] getParts() {
        return parts;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Every accessor declared above must be given a default here, or reading it would fail.
        builder.define(DATA_FLAGS, 0);
        builder.define(DATA_RPM, 0f);
        builder.define(DATA_SPEED, 0f);
        builder.define(DATA_THROTTLE, 0f);
        builder.define(DATA_STEER, 0f);
        builder.define(DATA_PITCH, 0f);
        builder.define(DATA_ROLL, 0f);
        builder.define(DATA_BOOST, 0f);
        builder.define(DATA_WHEEL_FRONT, 0f);
        builder.define(DATA_WHEEL_REAR, 0f);
        builder.define(DATA_SMOKE, 0f);
        builder.define(DATA_LOAD, 0f);
        builder.define(DATA_GEAR, 0);
        // An empty tag means no seat assignments until a passenger is added.
        builder.define(DATA_SEATS, new CompoundTag());
    }

    // ---- configuration ---------------------------------------------------------------------------

    public void setConfiguration(VehicleConfiguration configuration) {
        // Replaces the configuration and resolves it at once, so vehicle and simulator match it
        // before the method returns.
        this.configuration = configuration;
        // Forces a fresh resolve even when the registry generation is unchanged, since vehicle may
        // still hold the previous configuration.
        this.resolvedGeneration = -1;
        // A new configuration gets its own chance to warn about missing definitions.
        this.warnedUnresolved = false;
        resolve();
        // Only the server broadcasts, and only once the entity is in a level. Clients apply the
        // packet through onConfigPayload, which calls back in here on the client side and so sends
        // nothing further.
        if (!level().isClientSide && isAddedToLevel()) {
            PacketDistributor.sendToPlayersTrackingEntity(this, new VehicleConfigPayload(getId(), configuration));
        }
    }

    public VehicleConfiguration configuration() {
        return configuration;
    }

    @Nullable
    public ResolvedVehicle vehicle() {
        return vehicle;
    }

    public ConditionState condition() {
        return condition;
    }

    public DynamicState dynamics() {
        return dynamics;
    }

    public Telemetry telemetry() {
        return telemetry;
    }

    VehicleTerrain terrain() {
        return terrain;
    }

    /**
     * Materialises the configuration against the current definition registry. Cheap when the
     * registry generation has not changed.
     */
    private void resolve() {
        // Without a configuration there is nothing to resolve; vehicle and simulator keep whatever
        // they held.
        if (configuration == null) {
            return;
        }
        DefinitionRegistry registry = VehicleData.get(level());
        // Skips the work only when the generation matches and a vehicle exists. An unresolved
        // vehicle fails this test, so ResolvedVehicle.resolve runs again on every tick until its
        // definitions appear.
        if (resolvedGeneration == registry.generation() && vehicle != null) {
            return;
        }
        ResolvedVehicle.Result result = ResolvedVehicle.resolve(configuration, registry);
        // The generation is recorded whether or not resolving worked, so a later registry change
        // still counts as new.
        resolvedGeneration = registry.generation();

        if (result.vehicle().isEmpty()) {
            vehicle = null;
            simulator = null;
            // Warns at most once per entity, and stays quiet while the registry generation is
            // still 0.
            if (!warnedUnresolved && registry.generation() > 0) {
                // One warning per entity, and none before any definitions have loaded.
                LOGGER.warn("Vehicle {} at {} references missing definitions: {}",
                        getUUID(), blockPosition(), result.missing());
                warnedUnresolved = true;
            }
            return;
        }

        ResolvedVehicle resolved = result.vehicle().get();
        // True only when going from unresolved to resolved; a reload that resolves again leaves it
        // false.
        boolean firstResolve = vehicle == null;
        vehicle = resolved;
        // A new simulator is built on each successful resolve. Its fuel lookup reads the registry
        // object captured here.
        simulator = new VehicleSimulator(resolved, id -> registry.get(DefinitionType.FUEL, id));

        // The tank is sized by the chassis, which only exists once resolved. A datapack reload can
        // shrink the tank under what the vehicle holds; setCapacity spills the excess.
        condition.tank.setCapacity(resolved.chassis.fuelTank());
        // Initialises the dynamics only on the first resolve and only while cvtRatio is still 0.0.
        // A vehicle whose dynamics were already set, for example by an adopted server state, keeps
        // them.
        if (firstResolve && dynamics.cvtRatio == 0.0) {
            simulator.initialise(dynamics, getYRot());
        }

        // The box depends on the body size, which is only known now.
        refreshDimensions();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // An unresolved vehicle keeps the entity type's default box.
        if (vehicle == null) {
            return super.getDimensions(pose);
        }
        BodyDefinition.Size size = vehicle.body.size();
        // A vanilla entity box cannot be rotated, so it uses the smaller horizontal span and the
        // hitbox parts cover the length.
        float effectiveWidth = (float) Math.min(size.width(), size.length());
        // Example: a body 2.0 wide, 4.5 long and 1.5 high gets a box 2.0 square and max(0.6, 1.38)
        // = 1.38 high; the two parts cover the extra length.
        return EntityDimensions.scalable(effectiveWidth, (float) Math.max(0.6, size.height() * 0.92));
    }

    @Override
    public float maxUpStep() {
        // Step height comes from the resolved vehicle; an unresolved one steps 0.5.
        return vehicle == null ? 0.5f : (float) vehicle.stepHeight;
    }

    // ---- tick ------------------------------------------------------------------------------------

    @Override
    public void tick() {
        // Runs before super.tick so a datapack reload is picked up before anything reads vehicle
        // or simulator this tick.
        resolve();
        super.tick();

        // The same gravity fallback runs on both sides, and the parts still follow the entity.
        if (vehicle == null || simulator == null) {
            // Unresolved: only fall under gravity.
            applyIdleGravity();
            updateParts();
            return;
        }

        // Each side runs its own half: the server simulates and publishes, while the client
        // predicts or interpolates and updates the visuals.
        if (level().isClientSide) {
            clientTick();
        } else {
            serverTick();
        }
        updateParts();
    }

    /**
     * Simple fall used when the physics is not running. Each tick subtracts gravity times
     * TICK_SECONDS from verticalVelocity, then moves by verticalVelocity times TICK_SECONDS, but
     * never more than 3.5 blocks down in one tick. Landing zeroes the speed, so the next fall
     * starts from rest.
     */
    private void applyIdleGravity() {
        if (!onGround()) {
            verticalVelocity -= ServerConfig.gravity() * VehicleSimulator.TICK_SECONDS;
            move(MoverType.SELF, new Vec3(0.0, Math.max(-3.5, verticalVelocity * VehicleSimulator.TICK_SECONDS), 0.0));
        } else {
            verticalVelocity = 0.0;
        }
    }

    // ---- server ----------------------------------------------------------------------------------

    private void serverTick() {
        // The driver is whoever holds seat 0, and only if that is a player.
        Player driver = driver();
        // Drops seat entries for entities that are no longer passengers before anything reads the
        // seats.
        seating.retain(getPassengers());
        updateAmbient();

        boolean simulated = false;
        // Only a server player can supply input frames. Any other case, including no driver, takes
        // the unattended branch and throws away queued frames.
        if (driver instanceof ServerPlayer) {
            // Run one extra queued frame per tick when the backlog grows, to catch up.
            int steps = pendingInputs.size() > 3 ? 2 : 1;
            for (int i = 0; i < steps && !pendingInputs.isEmpty(); i++) {
                VehicleInputPayload frame = pendingInputs.poll();
                input.copyFrom(frame.input());
                lastProcessedSequence = frame.sequence();
                // Each queued frame becomes one authoritative step tagged with its own sequence,
                // so the state sent back matches the frame the client predicted.
                simulate(input, true, lastProcessedSequence);
                simulated = true;
            }
            // Any simulated frame resets the stall counter; otherwise the counter grows and, after
            // 10 empty ticks, the server supplies its own frame.
            if (simulated) {
                ticksWithoutInput = 0;
            } else if (++ticksWithoutInput > 10) {
                // A hung client must not leave a car rolling forever. Brake it; once stopped the
                // handbrake holds it, as a brake pedal held at a standstill would select reverse.
                input.clear();
                input.brake = dynamics.speed() < 0.3 ? 0.0 : 1.0;
                input.handbrake = true;
                simulate(input, true, simulationTick + 1);
            }
            // Sent every tick while a player drives, even on ticks with no new frame, so the
            // client keeps getting corrections.
            sendStateTo((ServerPlayer) driver);
        } else {
            pendingInputs.clear();
            // A vehicle that isAsleep accepts skips simulate entirely: it only falls and cools.
            if (isAsleep()) {
                applyIdleGravity();
                coolWhileParked();
            } else if (level().hasNearbyAlivePlayer(getX(), getY(), getZ(),
                    ServerConfig.get(ServerConfig.SIMULATION_DISTANCE, 96))) {
                // Further than simulation_distance from every player, it is not simulated at all.
                // An unattended vehicle holds the handbrake once it is slow or switched off.
                input.clear();
                // With the engine off, or below 0.5 speed, the handbrake holds the vehicle; a
                // running car above that rolls on without input.
                input.handbrake = !condition.running || dynamics.speed() < 0.5;
                simulate(input, true, simulationTick + 1);
            }
        }

        // Lamps are updated after this tick's physics so they light from the vehicle's new
        // position.
        headlights.tick((ServerLevel) level(), this);
        // Runs on every server tick on every branch above, so observers see parked and sleeping
        // vehicles too.
        publishSyncedState();

        if (++conditionSyncTimer >= 5) {
            conditionSyncTimer = 0;
            sendConditionToPassengers();
        }
    }

    /** A parked, motionless vehicle with the engine off skips the full physics. */
    private boolean isAsleep() {
        // All five tests must hold; a vehicle still cranking or with the engine spinning stays
        // awake and is simulated.
        return onGround()
                && !condition.running
                && !condition.cranking
                && dynamics.speed() < 0.01
                && Math.abs(dynamics.omegaEngine) < 0.5;
    }

    /**
     * Runs only on ticks divisible by 20, so roughly once a second. Asleep vehicles skip simulate,
     * so this moves each temperature toward ambient with SimMath.lag, each with its own constant,
     * and zeroes fuelFlow since the engine is off.
     */
    private void coolWhileParked() {
        if (tickCount % 20 != 0) {
            return;
        }
        double ambient = environment.ambientTemperature;
        double scale = ServerConfig.simSettings().thermalTimeScale();
        condition.engineTemp = SimMath.lag(condition.engineTemp, ambient, scale, 300.0);
        condition.brakeTempFront = SimMath.lag(condition.brakeTempFront, ambient, scale, 60.0);
        condition.brakeTempRear = SimMath.lag(condition.brakeTempRear, ambient, scale, 60.0);
        condition.tireTempFront = SimMath.lag(condition.tireTempFront, ambient, scale, 120.0);
        condition.tireTempRear = SimMath.lag(condition.tireTempRear, ambient, scale, 120.0);
        condition.clutchTemp = SimMath.lag(condition.clutchTemp, ambient, scale, 60.0);
        condition.fuelFlow = 0.0;
    }

    /** Environment is sampled every few seconds; the physics does not need it more often. */
    private void updateAmbient() {
        // Post-decrement: a timer of 0 runs at once, then is set to 100, and the next 100 calls
        // only count down. The sample is therefore taken every 101 ticks.
        if (ambientTimer-- > 0) {
            return;
        }
        ambientTimer = 100;
        BlockPos pos = blockPosition();
        float biome = level().getBiome(pos).value().getBaseTemperature();
        // Map the biome temperature to an air temperature.
        double temperature = -5.0 + biome * 25.0;
        // Tested one block above the vehicle. Under cover the value is halved and raised by 8:
        // 15.0 becomes 15.5, -5.0 becomes 5.5 and 45.0 becomes 30.5, which pulls both extremes
        // toward mild.
        if (!level().canSeeSky(pos.above())) {
            // Indoors and under shelter, the day is merely cool.
            temperature = 8.0 + temperature * 0.5;
        }
        environment.ambientTemperature = temperature;
    }

    // ---- the single simulation step, shared by both sides ---------------------------------------

    /**
     * Advances the vehicle by one tick. The server calls it for the inputs it received and the
     * client calls it for its own predicted inputs.
     */
    void simulate(DriverInput frameInput, boolean authoritative, long tick) {
        // The tick number is stored before anything else so terrain, the simulator and later
        // backfire noise all see the frame being run.
        simulationTick = tick;
        environment.tick = tick;
        // Each passenger adds 80 to the mass; two riders add 160.
        environment.extraMass = getPassengers().size() * 80.0;

        // Terrain and ground contact are sampled at the current position before integrating, so
        // the simulator works from this tick's ground.
        terrain.sample(level(), getX(), getY(), getZ(), dynamics.yaw, vehicle, onGround(), environment);

        SimSettings settings = ServerConfig.simSettings();
        // Kept so VehicleMotion can tell how far the simulator turned the body this tick.
        double previousYaw = dynamics.yaw;

        // Advances dynamics, condition and telemetry in place; authoritative is true only on the
        // server.
        simulator.tick(dynamics, condition, frameInput, environment, settings, authoritative, telemetry);

        // Turns the new dynamics into an actual entity move against the world.
        VehicleMotion.move(this, vehicle, previousYaw, authoritative);
    }

    // ---- client ----------------------------------------------------------------------------------

    private void clientTick() {
        // True only for the client whose own player sits in seat 0.
        boolean localDriver = driver() != null && driver().isLocalPlayer();

        if (localDriver) {
            // Created lazily. It stays unsynced until onServerState adopts a server state, so
            // prediction cannot start from guessed values.
            if (prediction == null) {
                prediction = new ClientPrediction();
            }
            if (prediction.synced && localInputSource != null) {
                localInputSource.accept(this, input);
                // The frame is quantised before both the send and the local step, so what is
                // predicted here is what the server receives.
                input.quantize();
                // Sequences tie each predicted frame to the server's reply; the server echoes the
                // last one it ran.
                int sequence = prediction.nextSequence();
                PacketDistributor.sendToServer(new VehicleInputPayload(getId(), sequence, input));
                simulate(input, false, sequence);
                // The state after the step is stored under that sequence so onServerState can
                // compare against it or replay from it.
                prediction.record(sequence, input, dynamics, getX(), getY(), getZ(), verticalVelocity);
                // A shift request fires once.
                input.shift = 0;
            } else {
                // The predictor is not primed, so follow the server instead of inventing state.
                tickLerp();
            }
        } else {
            // Not ours to simulate. Drop any stale prediction so re-entering the driver seat
            // resyncs from the server instead of continuing a model of a car another player drove.
            prediction = null;
            // Observers follow the server positions, which arrive through lerpTo.
            tickLerp();
            // Without simulate there is no terrain sample, so it is done here for the visuals,
            // with the entity yaw converted to radians because dynamics.yaw does not advance on
            // observers.
            terrain.sample(level(), getX(), getY(), getZ(), Math.toRadians(getYRot()), vehicle,
                    onGround(), environment);
        }

        // A predicting driver draws from local state; anyone else uses the synced values, so the
        // visuals stay consistent with the motion being shown.
        boolean predicted = localDriver && prediction != null && prediction.synced;
        double speed = predicted ? telemetry.forwardSpeed : entityData.get(DATA_SPEED);
        double omegaFront = predicted ? dynamics.omegaFront : entityData.get(DATA_WHEEL_FRONT);
        double omegaRear = predicted ? dynamics.omegaRear : entityData.get(DATA_WHEEL_REAR);
        float steer = predicted ? (float) telemetry.handlebar : entityData.get(DATA_STEER);
        // Single-track vehicles leave the wheelie out of the body pitch.
        float pitch = predicted
                ? (float) (vehicle.singleTrack ? dynamics.pitch - dynamics.wheelie : dynamics.pitch)
                : entityData.get(DATA_PITCH);
        float roll = predicted ? (float) dynamics.roll : entityData.get(DATA_ROLL);
        float rpm = predicted ? (float) dynamics.rpm() : entityData.get(DATA_RPM);

        // The same steer value fills both steering arguments.
        visual.tick(this, vehicle, speed, omegaFront, omegaRear, steer, steer, pitch, roll, rpm);
    }

    /**
     * Moves 1/lerpSteps of the remaining gap on each call, so the entity arrives exactly when the
     * count reaches zero.
     */
    private void tickLerp() {
        if (lerpSteps > 0) {
            lerpPositionAndRotationStep(lerpSteps, lerpX, lerpY, lerpZ, lerpYaw, getXRot());
            lerpSteps--;
        }
    }

    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        // While predicting, position updates from the vanilla tracker are ignored completely.
        if (prediction != null && prediction.synced) {
            // Following server positions would fight the local prediction; onServerState
            // handles corrections instead.
            return;
        }
        lerpX = x;
        lerpY = y;
        lerpZ = z;
        lerpYaw = yRot;
        // At least two steps, so even a one-step update is smoothed over two ticks.
        lerpSteps = Math.max(2, steps);
    }

    @Override
    public double lerpTargetX() {
        // While interpolating these report the target rather than the current position; otherwise
        // the current position.
        return lerpSteps > 0 ? lerpX : getX();
    }

    @Override
    public double lerpTargetY() {
        return lerpSteps > 0 ? lerpY : getY();
    }

    @Override
    public double lerpTargetZ() {
        return lerpSteps > 0 ? lerpZ : getZ();
    }

    @Override
    public float lerpTargetYRot() {
        return lerpSteps > 0 ? lerpYaw : getYRot();
    }

    @Override
    public boolean isControlledByLocalInstance() {
        // True only on the server. Clients never treat themselves as controlling, and the driver's
        // movement comes from simulate instead.
        return !level().isClientSide;
    }

    // ---- multipart -------------------------------------------------------------------------------

    private void updateParts() {
        // Nothing to size until the body is known.
        if (vehicle == null) {
            return;
        }
        BodyDefinition.Size size = vehicle.body.size();
        float partWidth = (float) Math.min(size.width(), size.length());
        float partHeight = (float) Math.max(0.6, size.height() * 0.85);
        // The parts are square, as wide as the body's smaller span, and pushed apart so together
        // they cover the length. Example: length 4.5 and width 2.0 give parts 2.0 square centred
        // 1.25 ahead and behind, spanning the full 4.5. When the length is no more than the width,
        // half is 0 and both parts sit on the centre.
        double half = Math.max(0.0, size.length() * 0.5 - partWidth * 0.5);

        double yaw = Math.toRadians(getYRot());
        // Yaw 0 points along +Z and 90 degrees along -X, matching how the game measures yaw.
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);

        for (VehiclePart part : parts) {
            part.resize(partWidth, partHeight);
            double px = getX() + forwardX * half * part.offsetSign();
            double pz = getZ() + forwardZ * half * part.offsetSign();
            // Each part's previous position is saved before it moves, so renderers and hit tests
            // can interpolate between ticks.
            part.xo = part.getX();
            part.yo = part.getY();
            part.zo = part.getZ();
            // Parts are not ticked on their own, so their old positions are kept here.
            part.xOld = part.xo;
            part.yOld = part.yo;
            part.zOld = part.zo;
            // Parts sit at the vehicle's feet height; only their horizontal position is offset.
            part.setPos(px, getY(), pz);
        }
    }

    // ---- input arbitration -----------------------------------------------------------------------

    public void queueInput(ServerPlayer sender, VehicleInputPayload payload) {
        // Frames from anyone but the current driver are ignored.
        if (driver() != sender) {
            return;
        }
        // Repeats and frames already overtaken are dropped, so the sequence never goes backward.
        if (payload.sequence() <= lastProcessedSequence) {
            return;
        }
        // Cleaned before queuing, so every queued frame is one sanitize has already passed.
        payload.input().sanitize();
        pendingInputs.add(payload);
        // Drop a backlog rather than run an unbounded amount of physics off one packet.
        while (pendingInputs.size() > 12) {
            pendingInputs.poll();
        }
    }

    // ---- state out -------------------------------------------------------------------------------

    private void sendStateTo(ServerPlayer player) {
        // Only the engine and fuel state go as flags; the full dynamics travel alongside.
        int flags = (condition.running ? VehicleStatePayload.RUNNING : 0)
                | (condition.cranking ? VehicleStatePayload.CRANKING : 0)
                | (condition.tank.isEmpty() ? 0 : VehicleStatePayload.FUEL);
        // lastProcessedSequence tells the client which of its frames this state follows.
        PacketDistributor.sendToPlayer(player, new VehicleStatePayload(
                getId(), lastProcessedSequence, getX(), getY(), getZ(),
                (float) verticalVelocity, flags, dynamics));
    }

    // ---- state in --------------------------------------------------------------------------------

    public void onServerState(VehicleStatePayload payload) {
        // Only a client that is predicting, and has a resolved vehicle, has anything to reconcile.
        if (prediction == null || vehicle == null || simulator == null) {
            return;
        }
        // Engine state always follows the server.
        condition.running = (payload.flags() & VehicleStatePayload.RUNNING) != 0;
        condition.cranking = (payload.flags() & VehicleStatePayload.CRANKING) != 0;

        // Once synced, a reply no newer than the last acknowledged frame carries nothing new.
        if (payload.sequence() <= prediction.lastAcknowledged() && prediction.synced) {
            return;
        }

        // Looks up the recorded frame with this sequence. When unsynced, or when the frame has
        // left the buffer, there is nothing to compare against.
        int index = prediction.synced ? prediction.find(payload.sequence()) : -1;
        if (index < 0) {
            // Nothing predicted at that tick, so there is nothing to measure an error against.
            prediction.clear();
            // Takes the server state outright and starts predicting from it; adopt marks the
            // predictor synced, so clientTick begins sending input on its next tick.
            dynamics.copyFrom(payload.state());
            setPos(payload.x(), payload.y(), payload.z());
            verticalVelocity = payload.verticalVelocity();
            prediction.adopt(payload.sequence());
            return;
        }

        // Compare where the vehicle was predicted to be at that sequence with where the server says
        // it was.
        DynamicState predicted = prediction.stateAt(index);
        // Error is measured against the prediction for that past sequence, not the current
        // position, since the client has run ahead of the server.
        double dx = prediction.xAt(index) - payload.x();
        double dy = prediction.yAt(index) - payload.y();
        double dz = prediction.zAt(index) - payload.z();
        double positionError = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double velocityError = Math.hypot(
                predicted.velocityX - payload.state().velocityX,
                predicted.velocityZ - payload.state().velocityZ);
        double yawError = Math.abs(SimMath.wrapAngle(predicted.yaw - payload.state().yaw));
        double rpmError = Math.abs(predicted.rpm() - payload.state().rpm());

        // Any one of these counts as divergence. Example: positions 0.05 apart exceed 0.04 and
        // force a replay; an RPM gap of 300 alone is tolerated, but any gear mismatch is not.
        boolean diverged = positionError > 0.04 || velocityError > 0.12 || yawError > 0.01
                || rpmError > 350 || predicted.gear != payload.state().gear;
        if (!diverged) {
            // Within tolerance: frames up to this sequence are confirmed and the current
            // prediction stands.
            prediction.acknowledge(payload.sequence());
            return;
        }

        // Saved so the visible jump caused by the correction can be measured afterwards.
        Vec3 before = position();
        dynamics.copyFrom(payload.state());
        setPos(payload.x(), payload.y(), payload.z());
        verticalVelocity = payload.verticalVelocity();
        // Acknowledged before replaying, so the replay covers only frames the server has not run
        // yet.
        prediction.acknowledge(payload.sequence());

        // Replay the buffer so prediction continues from the corrected base.
        for (int i = 0; i < prediction.size(); i++) {
            // The buffer is walked from the oldest unacknowledged frame onward. Each frame is
            // simulated again from the corrected base and its record overwritten, so later
            // comparisons use the new states.
            int frame = prediction.indexAt(i);
            simulate(prediction.inputAt(frame), false, prediction.sequenceAt(frame));
            prediction.overwrite(frame, dynamics, getX(), getY(), getZ(), verticalVelocity);
        }

        Vec3 after = position();
        // 9.0 is 3 blocks squared. A shift shorter than that goes into the visual correction
        // offsets so the body eases over; a longer one is shown as an instant snap.
        if (before.distanceToSqr(after) < 9.0) {
            visual.correctionX += before.x - after.x;
            visual.correctionY += before.y - after.y;
            visual.correctionZ += before.z - after.z;
        }
    }

    private void sendConditionToPassengers() {
        if (!(level() instanceof ServerLevel)) {
            return;
        }
        // Serialised once into a byte array that every passenger receives unchanged.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        condition.write(buf);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        VehicleConditionPayload payload = new VehicleConditionPayload(getId(), bytes);
        for (Entity passenger : getPassengers()) {
            if (passenger instanceof ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    /**
     * The running and cranking flags are saved first because condition.read overwrites them.
     */
    public void onConditionPayload(VehicleConditionPayload payload) {
        boolean running = condition.running;
        boolean cranking = condition.cranking;
        condition.read(payload.reader());
        // While predicting, onServerState owns the engine flags; an observer or unsynced driver
        // takes them from this payload.
        if (prediction != null && prediction.synced) {
            // While predicting, engine state comes from the state packets only.
            condition.running = running;
            condition.cranking = cranking;
        }
    }

    // ---- synced data -----------------------------------------------------------------------------

    private void publishSyncedState() {
        // Built from scratch each tick, so a bit stays set only while its condition holds.
        int flags = 0;
        flags |= condition.running ? FLAG_RUNNING : 0;
        flags |= condition.cranking ? FLAG_CRANKING : 0;
        flags |= condition.has(ConditionState.LIGHTS) ? FLAG_LIGHTS : 0;
        flags |= condition.has(ConditionState.HIGH_BEAM) ? FLAG_HIGH_BEAM : 0;
        // && binds tighter than ||: the brake light shows when the brake is above 0.05, or when
        // the handbrake is held while a driver is seated.
        flags |= dynamics.brake > 0.05 || input.handbrake && driver() != null ? FLAG_BRAKING : 0;
        flags |= dynamics.gear < 0 ? FLAG_REVERSE : 0;
        // Hazards set both indicator bits, so renderers need no separate hazard flag.
        flags |= condition.has(ConditionState.INDICATOR_LEFT) ||
                condition.has(ConditionState.HAZARDS) ? FLAG_INDICATOR_LEFT : 0;
        flags |= condition.has(ConditionState.INDICATOR_RIGHT) ||
                condition.has(ConditionState.HAZARDS) ? FLAG_INDICATOR_RIGHT : 0;
        flags |= condition.has(ConditionState.HORN) ? FLAG_HORN : 0;
        flags |= locked ? FLAG_LOCKED : 0;
        flags |= condition.isWrecked() ? FLAG_WRECKED : 0;
        flags |= dynamics.limiter ? FLAG_LIMITER : 0;
        flags |= condition.has(ConditionState.DIFF_LOCK) ? FLAG_DIFF_LOCK : 0;
        // Read as: sliding above 1.3, or wheelspin above 2.0, or front slip above 1.6 when moving
        // faster than 2.0 in either direction.
        flags |= telemetry.sliding > 1.3 || telemetry.wheelspin > 2.0 ||
                telemetry.slipFront > 1.6 && Math.abs(telemetry.forwardSpeed) > 2.0
                ? FLAG_SKIDDING : 0;
        flags |= telemetry.blowOff ? FLAG_BLOW_OFF : 0;
        flags |= backfireThisTick() ? FLAG_BACKFIRE : 0;
        // Set every tick; the separate hysteresis below covers only the float values.
        entityData.set(DATA_FLAGS, flags);

        // Each float has its own dead band. RPM is resent only after changing by more than 15, and
        // steering by more than 0.004.
        setIfChanged(DATA_RPM, (float) dynamics.rpm(), 15f);
        setIfChanged(DATA_SPEED, (float) telemetry.forwardSpeed, 0.02f);
        setIfChanged(DATA_THROTTLE, (float) dynamics.throttle, 0.02f);
        setIfChanged(DATA_STEER, (float) telemetry.handlebar, 0.004f);
        // The same pitch rule as a predicting client uses, so observers and the driver see the
        // same body angle.
        float pitch = (float) (vehicle.singleTrack ? dynamics.pitch - dynamics.wheelie : dynamics.pitch);
        setIfChanged(DATA_PITCH, pitch, 0.002f);
        setIfChanged(DATA_ROLL, (float) dynamics.roll, 0.002f);
        setIfChanged(DATA_BOOST, (float) dynamics.boost, 0.02f);
        setIfChanged(DATA_WHEEL_FRONT, (float) dynamics.omegaFront, 0.2f);
        setIfChanged(DATA_WHEEL_REAR, (float) dynamics.omegaRear, 0.2f);
        setIfChanged(DATA_SMOKE, (float) smokeLevel(), 0.02f);
        setIfChanged(DATA_LOAD, (float) telemetry.load, 0.03f);

        if (entityData.get(DATA_GEAR) != dynamics.gear) {
            entityData.set(DATA_GEAR, dynamics.gear);
        }

        // Resent only when the seat tag differs, which triggers onSyncedDataUpdated on clients.
        if (!entityData.get(DATA_SEATS).equals(seating.tag())) {
            entityData.set(DATA_SEATS, seating.tag());
        }
    }

    /**
     * Requires a backfire chance, a running engine, throttle below 0.1 and RPM above 55 percent of
     * redline: with a redline of 7000, above 3850. The noise is seeded only by simulationTick, so
     * the result for a given tick is repeatable. A chance of 0.5 needs noise above 1 - 0.06 =
     * 0.94.
     */
    private boolean backfireThisTick() {
        double chance = vehicle.exhaust.backfire();
        return chance > 0
                && condition.running
                && dynamics.throttle < 0.1
                && dynamics.rpm() > vehicle.engine.rpm().redline() * 0.55
                && SimMath.hashNoise(simulationTick * 7919L) > 1.0 - chance * 0.12;
    }

    /** Exhaust smoke from the engine's character, engine or exhaust damage, a cold start and overheating. */
    private double smokeLevel() {
        // With the engine off only a wreck smokes, at a fixed 0.6.
        if (!condition.running) {
            return condition.isWrecked() ? 0.6 : 0.0;
        }
        // The worse of engine and exhaust health sets the damage term: engine 0.8 and exhaust 0.5
        // give 0.5, which adds 0.35.
        double damage = 1.0 - Math.min(condition.health(VehicleComponent.ENGINE),
                condition.health(VehicleComponent.EXHAUST));
        double cold = condition.engineTemp < 40 ? 0.25 : 0.0;
        double heat = condition.engineTemp > 110 ? 0.5 : 0.0;
        // Example: character smoke 2.0, damage 0.5 and a cold engine give 0.10 + 0.35 + 0.25 =
        // 0.70; an overheated engine would add 0.5 and be clamped to 1.0.
        return SimMath.clamp(0.05 * vehicle.engine.character().smoke() + damage * 0.7 + cold + heat, 0.0, 1.0);
    }

    /**
     * Writes only when the new value differs from the synced one by more than epsilon. Small
     * drifts build up against the stored value: with RPM synced at 800, 810 is not sent but 816
     * is.
     */
    private void setIfChanged(EntityDataAccessor<Float> accessor, float value, float epsilon) {
        if (Math.abs(entityData.get(accessor) - value) > epsilon) {
            entityData.set(accessor, value);
        }
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Seat updates from the server replace the client's seat map, so clients agree on seat
        // numbers.
        if (DATA_SEATS.equals(key)) {
            seating.load(entityData.get(DATA_SEATS));
        }
    }

    // ---- synced accessors for renderer and sound ------------------------------------------------

    public boolean hasFlag(int flag) {
        // Reads the synced flag int on either side; on the server it holds what publishSyncedState
        // last wrote.
        return (entityData.get(DATA_FLAGS) & flag) != 0;
    }

    /**
     * These readers prefer local state while this client predicts the vehicle, and the synced
     * values otherwise.
     */
    public float syncedRpm() {
        return isLocallyPredicted() ? (float) dynamics.rpm() : entityData.get(DATA_RPM);
    }

    public float syncedSpeed() {
        return isLocallyPredicted() ? (float) telemetry.forwardSpeed : entityData.get(DATA_SPEED);
    }

    public float syncedThrottle() {
        return isLocallyPredicted() ? (float) dynamics.throttle : entityData.get(DATA_THROTTLE);
    }

    public float syncedBoost() {
        return isLocallyPredicted() ? (float) dynamics.boost : entityData.get(DATA_BOOST);
    }

    public float syncedLoad() {
        return isLocallyPredicted() ? (float) telemetry.load : entityData.get(DATA_LOAD);
    }

    public int syncedGear() {
        return isLocallyPredicted() ? dynamics.gear : entityData.get(DATA_GEAR);
    }

    public float syncedSmoke() {
        // Smoke is always taken from synced data, since only the server computes smokeLevel.
        return entityData.get(DATA_SMOKE);
    }

    public boolean isLocallyPredicted() {
        return prediction != null && prediction.synced;
    }

    // ---- riding ----------------------------------------------------------------------------------

    @Nullable
    public Player driver() {
        // Seat 0 decides; a non-player in seat 0 gives no driver, so the vehicle runs as
        // unattended.
        Entity occupant = seating.occupant(0, getPassengers());
        return occupant instanceof Player player ? player : null;
    }

    @Override
    @Nullable
    public LivingEntity getControllingPassenger() {
        // The vanilla controller is the same player driver returns, or null.
        return driver();
    }

    public int seatOf(Entity passenger) {
        // The seating lookup, which callers here treat as negative for an entity without a seat.
        return seating.seatOf(passenger);
    }

    public boolean isSeatFree(int seat) {
        return !seating.isOccupied(seat, getPassengers());
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // An unresolved vehicle takes nobody; otherwise riders are capped at the body's seat
        // count.
        return vehicle != null && getPassengers().size() < vehicle.body.seats().size();
    }

    @Override
    protected void addPassenger(Entity passenger) {
        // The base call runs first so the passenger list already includes the newcomer when seats
        // are checked.
        super.addPassenger(passenger);
        if (vehicle == null) {
            return;
        }
        // A seat already synced for this passenger (a client that saw the seats first) is kept. A
        // requested seat is used only if still free. Players try the driver seat first, while
        // non-players start at seat 1 and take the driver seat only as a last resort.
        int seat = seating.seatOf(passenger) >= 0 ? seating.seatOf(passenger)
                : pendingSeat >= 0 && isSeatFree(pendingSeat) ? pendingSeat : firstFreeSeat(passenger instanceof Player);
        // Cleared at once so a later mount cannot reuse a stale request.
        pendingSeat = -1;
        // Seat 0 is then assigned whether or not it is occupied.
        if (seat < 0) {
            // No free seat; fall back to the driver seat.
            seat = 0;
        }
        seating.assign(passenger, seat);
        if (!level().isClientSide) {
            // Only the server writes the seat tag; clients receive it through synced data.
            entityData.set(DATA_SEATS, seating.tag());
            playDoor(seat, true);
            // A new driver starts from sequence 0 with an empty queue, so their frames are not
            // rejected against the previous driver's numbers.
            if (seat == 0) {
                lastProcessedSequence = 0;
                pendingInputs.clear();
            }
        }
    }

    @Override
    protected void removePassenger(Entity passenger) {
        // The seat is read before the base removal and release clear it, and is kept in
        // leavingSeat for getDismountLocationForPassenger.
        int seat = leavingSeat = seating.seatOf(passenger);
        super.removePassenger(passenger);
        seating.release(passenger);
        if (!level().isClientSide) {
            entityData.set(DATA_SEATS, seating.tag());
            if (seat >= 0) {
                playDoor(seat, false);
            }
            // Only the driver seat clears driver-specific state: the horn, queued input and the
            // sequence counter.
            if (seat == 0) {
                // The horn stops when the driver leaves.
                condition.set(ConditionState.HORN, false);
                pendingInputs.clear();
                lastProcessedSequence = 0;
            }
        }
        // The local client's model of this vehicle is dropped when the driver seat empties, so the
        // next driver resyncs from the server.
        if (level().isClientSide && seat == 0) {
            prediction = null;
        }
    }

    /**
     * Example with four seats: a non-player checks seats 1, 2 and 3, and only if all are taken
     * tries seat 0. -1 means every seat is full.
     */
    private int firstFreeSeat(boolean preferDriver) {
        List<BodyDefinition.Seat> seats = vehicle.body.seats();
        int start = preferDriver ? 0 : 1;
        for (int i = start; i < seats.size(); i++) {
            if (isSeatFree(i)) {
                return i;
            }
        }
        return isSeatFree(0) ? 0 : -1;
    }

    private void playDoor(int seat, boolean entering) {
        // Only bodies that have doors play the animation and sound.
        if (vehicle == null || !vehicle.body.has("doors")) {
            return;
        }
        // The seat index is clamped to the last seat, and a negative local x puts the door on the
        // left.
        boolean left = vehicle.body.seats().get(Math.min(seat, vehicle.body.seats().size() - 1))
                .position().x() < 0;
        // Fires the triggerable animation registered on the doors controller in
        // registerControllers.
        triggerAnim("doors", left ? "door_left" : "door_right");
        // With no player excluded, every nearby listener hears it; the pitch varies between 0.95
        // and 1.05.
        level().playSound(null, getX(), getY(), getZ(),
                entering ? ModSounds.DOOR_OPEN.get() : ModSounds.DOOR_CLOSE.get(),
                SoundSource.NEUTRAL, 0.7f, 0.95f + random.nextFloat() * 0.1f);
    }

    /** The world position of a seat, including body heave so riders move with the body. */
    public Vec3 seatPosition(int seat, float partialTick) {
        // Out-of-range seat numbers are clamped, so -1 resolves to the driver seat.
        BodyDefinition.Seat definition = vehicle.body.seats().get(
                Mth.clamp(seat, 0, vehicle.body.seats().size() - 1));
        BodyDefinition.Vec local = definition.position();

        double lx = local.x();
        double ly = local.y();
        double lz = local.z();

        // Example: a body 1.5 high leaves 1.5 - 1.10 = 0.4 of headroom, so a seat at 0.6 is
        // lowered to 0.4. Exposed seats and single-track vehicles keep their height.
        if (!definition.exposed() && !vehicle.singleTrack) {
            // A closed cabin keeps the rider's head below the roof.
            double headroom = vehicle.body.size().height() - SEATED_HEIGHT;
            ly = Math.max(0.02, Math.min(ly, headroom));
        }

        // Rotate the seat offset into world space by the interpolated yaw.
        double yaw = Math.toRadians(Mth.rotLerp(partialTick, yRotO, getYRot()));
        double sin = Math.sin(yaw);
        double cos = Math.cos(yaw);
        // At yaw 0 this gives wx = -lx and wz = lz, so a positive local x lands on world -X. The
        // same matrix is its own inverse, which nearestFreeSeat relies on.
        double wx = -cos * lx - sin * lz;
        double wz = -sin * lx + cos * lz;

        // Position, yaw and heave are all interpolated with the same partialTick, so riders stay
        // fixed to the rendered body between ticks.
        double x = Mth.lerp(partialTick, xo, getX());
        double y = Mth.lerp(partialTick, yo, getY());
        double z = Mth.lerp(partialTick, zo, getZ());
        return new Vec3(x + wx, y + ly + Mth.lerp(partialTick, visual.bodyHeaveO, visual.bodyHeave), z + wz);
    }

    @Override
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        if (vehicle == null) {
            return super.getPassengerRidingPosition(passenger);
        }
        // Uses the current tick's pose; a passenger without a seat is placed at seat 0.
        return seatPosition(Math.max(0, seating.seatOf(passenger)), 1f);
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction callback) {
        // Ignores entities not riding this vehicle.
        if (!hasPassenger(passenger)) {
            return;
        }
        Vec3 seat = getPassengerRidingPosition(passenger);
        Vec3 attachment = passenger.getVehicleAttachmentPoint(this);
        // The attachment point is subtracted so the passenger's own riding anchor lands on the
        // seat.
        callback.accept(passenger, seat.x - attachment.x, seat.y - attachment.y, seat.z - attachment.z);

        // Turn the rider with the machine, then bound what they may turn relative to it.
        float turn = Mth.wrapDegrees(getYRot() - yRotO);
        // The turn is wrapped into -180..180 degrees, so crossing the 180 boundary does not spin
        // the rider.
        passenger.setYRot(passenger.getYRot() + turn);
        passenger.setYHeadRot(passenger.getYHeadRot() + turn);
        // Applied after the turn, so the limit is measured against the new heading.
        clampRiderRotation(passenger);
    }

    @Override
    public void onPassengerTurned(Entity passenger) {
        clampRiderRotation(passenger);
    }

    /** Keeps a rider's view within 130 degrees either side of the machine's heading. */
    private void clampRiderRotation(Entity passenger) {
        // Example: vehicle at 0 degrees and rider at 150 gives relative 150, clamped to 130, so 20
        // is taken off the rider's yaw. The same shift goes into yRotO, so the rider does not
        // visibly swing back.
        passenger.setYBodyRot(getYRot());
        float relative = Mth.wrapDegrees(passenger.getYRot() - getYRot());
        float clamped = Mth.clamp(relative, -130f, 130f);
        passenger.yRotO += clamped - relative;
        passenger.setYRot(passenger.getYRot() + clamped - relative);
        passenger.setYHeadRot(passenger.getYRot());
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        if (vehicle == null) {
            return super.getDismountLocationForPassenger(passenger);
        }
        // While still riding, the live seat is used; during removal the passenger is gone from the
        // seats and leavingSeat supplies it.
        int seat = Math.max(0, hasPassenger(passenger) ? seating.seatOf(passenger) : leavingSeat);
        BodyDefinition.Vec local = vehicle.body.seats()
                .get(Math.min(seat, vehicle.body.seats().size() - 1)).position();
        // Step out on the seat's own side, rotated into world space, so passengers leave by the door.
        double side = local.x() < 0 ? -1.0 : 1.0;
        double yaw = Math.toRadians(getYRot());
        double sin = Math.sin(yaw);
        double cos = Math.cos(yaw);

        // Candidates are tried nearest first and the seat's own side before the far side. With a
        // body 2.0 wide, the distances are 1.5 and 2.2 from the centre line.
        for (double distance : new double[] {
                vehicle.body.size().width() * 0.5 + 0.5, vehicle.body.size().width() * 0.5 + 1.2 }) {
            for (double s : new double[] { side, -side }) {
                double lx = s * distance;
                double lz = local.z();
                Vec3 candidate = new Vec3(
                        getX() - cos * lx - sin * lz,
                        getY(),
                        getZ() - sin * lx + cos * lz);
                // The floor height inside that block decides the standing height, so the rider
                // lands on slabs and similar partial blocks.
                BlockPos pos = BlockPos.containing(candidate);
                double floor = level().getBlockFloorHeight(pos);
                if (DismountHelper.isBlockFloorValid(floor)) {
                    Vec3 spot = new Vec3(candidate.x, pos.getY() + floor, candidate.z);
                    // The spot must also fit a standing passenger, not just have a floor.
                    if (DismountHelper.canDismountTo(level(), spot, passenger, Pose.STANDING)) {
                        return spot;
                    }
                }
            }
        }
        // Nowhere clean to put them. Eject above the box rather than inside it.
        return new Vec3(getX(), getBoundingBox().maxY, getZ());
    }

    @Override
    public boolean shouldRiderSit() {
        // Riders always use the sitting pose.
        return true;
    }

    // ---- interaction -----------------------------------------------------------------------------

    @Override
    public InteractionResult interactAt(Player player, Vec3 hit, InteractionHand hand) {
        // Remember where they clicked so they take the free seat nearest that spot.
        this.lastInteractHit = hit;
        // Returning PASS lets the game go on to interact with the hit point already stored.
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // An unresolved vehicle cannot be used or entered.
        if (vehicle == null) {
            return InteractionResult.PASS;
        }
        ItemStack stack = player.getItemInHand(hand);

        // A held item gets the first chance; anything other than PASS ends the interaction.
        InteractionResult itemResult = VehicleInteractions.useItem(this, player, hand, stack);
        if (itemResult != InteractionResult.PASS) {
            return itemResult;
        }

        // Sneaking toggles the lock instead of entering.
        if (player.isSecondaryUseActive()) {
            return VehicleInteractions.toggleLock(this, player);
        }

        // A player already aboard does not get a second seat.
        if (isPassengerOfSameVehicle(player)) {
            return InteractionResult.PASS;
        }

        // The client reports success without mounting; the server does the actual work.
        if (level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        // A locked vehicle admits only players canManage accepts.
        if (locked && !canManage(player)) {
            player.displayClientMessage(Component.translatable("nortatra.message.locked"), true);
            return InteractionResult.FAIL;
        }

        // The click picks the preferred seat, which addPassenger reads when startRiding adds the
        // player.
        pendingSeat = nearestFreeSeat(lastInteractHit);
        lastInteractHit = null;
        return player.startRiding(this) ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    /**
     * The hit vector is rotated into vehicle space with the same matrix as seatPosition, which is
     * its own inverse, then compared only in x and z. Ties go to the lower seat index because the
     * comparison is strict. Without a hit, -1 leaves the choice to firstFreeSeat.
     */
    private int nearestFreeSeat(@Nullable Vec3 hit) {
        if (hit == null) {
            return -1;
        }
        // Into vehicle-local space, where the seat anchors live.
        double yaw = Math.toRadians(getYRot());
        double sin = Math.sin(yaw);
        double cos = Math.cos(yaw);
        double localX = -cos * hit.x - sin * hit.z;
        double localZ = -sin * hit.x + cos * hit.z;

        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        List<BodyDefinition.Seat> seats = vehicle.body.seats();
        for (int i = 0; i < seats.size(); i++) {
            if (!isSeatFree(i)) {
                continue;
            }
            BodyDefinition.Vec p = seats.get(i).position();
            double d = (p.x() - localX) * (p.x() - localX) + (p.z() - localZ) * (p.z() - localZ);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    // ---- locking ---------------------------------------------------------------------------------

    public boolean isLocked() {
        return locked;
    }

    @Nullable
    public UUID owner() {
        return owner;
    }

    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
    }

    public boolean canManage(Player player) {
        // An ownerless vehicle can be managed by anyone, as can its owner.
        if (owner == null || player.getUUID().equals(owner)) {
            return true;
        }
        // Permission level 2 or creative mode overrides ownership.
        if (player.hasPermissions(2) || player.getAbilities().instabuild) {
            return true;
        }
        // When owned-vehicle protection is off in the server config (it defaults to on), everyone
        // may manage.
        return !ServerConfig.get(ServerConfig.PROTECT_OWNED_VEHICLES, true);
    }

    // ---- control from server-side packets --------------------------------------------------------

    public void handleControl(ServerPlayer player, VehicleControlPayload.Control control) {
        // Only a rider of a resolved vehicle can send controls.
        if (!hasPassenger(player) || vehicle == null) {
            return;
        }
        boolean isDriver = driver() == player;
        // Controls marked driver-only are ignored from passengers.
        if (control.driverOnly() && !isDriver) {
            return;
        }

        switch (control) {
            // One button for both directions: a running engine stops, a stopped one starts
            // cranking, and a press during cranking does nothing.
            case IGNITION -> {
                if (condition.running) {
                    condition.running = false;
                    level().playSound(null, getX(), getY(), getZ(), ModSounds.ENGINE_STOP.get(),
                            SoundSource.NEUTRAL, 0.8f, 1f);
                } else if (!condition.cranking) {
                    condition.cranking = true;
                    // The crank timer restarts so each attempt cranks from zero.
                    dynamics.crankTimer = 0;
                    level().playSound(null, getX(), getY(), getZ(),
                            vehicle.singleTrack ? ModSounds.STARTER_MOTO.get() : ModSounds.STARTER.get(),
                            SoundSource.NEUTRAL, 0.9f, 1f);
                }
            }
            case LIGHTS -> {
                // Switching the lights off also clears high beam, so the flags never show high
                // beam without lights.
                toggle(ConditionState.LIGHTS);
                if (!condition.has(ConditionState.LIGHTS)) {
                    condition.set(ConditionState.HIGH_BEAM, false);
                }
                level().playSound(null, getX(), getY(), getZ(), ModSounds.LIGHT_SWITCH.get(),
                        SoundSource.NEUTRAL, 0.4f, 1f);
            }
            case HIGH_BEAM -> {
                // High beam toggles only while the lights are on.
                if (condition.has(ConditionState.LIGHTS)) {
                    toggle(ConditionState.HIGH_BEAM);
                }
            }
            case INDICATOR_LEFT -> {
                // Turning one indicator on clears the other, so at most one is lit apart from
                // hazards.
                condition.set(ConditionState.INDICATOR_RIGHT, false);
                toggle(ConditionState.INDICATOR_LEFT);
            }
            case INDICATOR_RIGHT -> {
                condition.set(ConditionState.INDICATOR_LEFT, false);
                toggle(ConditionState.INDICATOR_RIGHT);
            }
            case HAZARDS -> toggle(ConditionState.HAZARDS);
            // Horn on and off are separate controls, so the horn sounds only while held.
            case HORN_ON -> condition.set(ConditionState.HORN, true);
            case HORN_OFF -> condition.set(ConditionState.HORN, false);
            case DIFF_LOCK -> {
                // Only lockable differentials respond, and the driver sees the resulting state.
                if (vehicle.differential.type() == DifferentialType.LOCKABLE) {
                    toggle(ConditionState.DIFF_LOCK);
                    player.displayClientMessage(Component.translatable(condition.has(ConditionState.DIFF_LOCK)
                            ? "nortatra.message.diff_locked" : "nortatra.message.diff_unlocked"), true);
                }
            }
        }
    }

    private void toggle(int control) {
        // Flips a single condition bit.
        condition.set(control, !condition.has(control));
    }

    // ---- interaction, combat and pickup ----------------------------------------------------------

    @Override
    public boolean isPickable() {
        // Hit tests pass until the entity is removed.
        return !isRemoved();
    }

    @Override
    public boolean canBeCollidedWith() {
        return true;
    }

    @Override
    public boolean canCollideWith(Entity entity) {
        // Never collide with our own parts or with entities riding the same vehicle.
        if (entity instanceof VehiclePart part && part.getParent() == this) {
            // The vehicle ignores its own parts, so they never push against it.
            return false;
        }
        // Passengers of the same vehicle never collide with it.
        return (entity.canBeCollidedWith() || entity.isPushable()) && !isPassengerOfSameVehicle(entity);
    }

    @Override
    public boolean isPushable() {
        // Other entities cannot shove the vehicle; only its own physics moves it.
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage is handled only on the server, once per live and vulnerable entity.
        if (level().isClientSide || isRemoved() || isInvulnerableTo(source)) {
            return false;
        }

        // Players cannot damage the vehicle; in creative, a sneaking player who may manage it
        // removes it outright.
        if (source.getEntity() instanceof Player player) {
            // Creative, sneaking and allowed to manage: the vehicle is removed with no item
            // dropped.
            if (player.getAbilities().instabuild && player.isSecondaryUseActive() && canManage(player)) {
                discard();
                return true;
            }
            // Every other player hit is refused with a hint.
            player.displayClientMessage(Component.translatable("nortatra.message.use_wrench"), true);
            return false;
        }

        // An unresolved vehicle has no model to damage.
        if (vehicle == null) {
            return false;
        }

        // Explosions and hits from a direct source become an impact on the vehicle's condition.
        if (source.is(DamageTypes.EXPLOSION) || source.is(DamageTypes.PLAYER_EXPLOSION)
                || source.getDirectEntity() != null) {
            // Explosions and any hit with a direct entity become a frontal impact, the damage
            // scaled by 9000: 2.0 damage gives 18000.
            ImpactModel.apply(vehicle, condition, ImpactModel.Direction.FRONT, amount * 9000.0,
                    ServerConfig.simSettings());
            return true;
        }
        // Anything else, such as a source with no direct entity that is not an explosion, does
        // nothing.
        return false;
    }

    @Override
    @Nullable
    public ItemStack getPickResult() {
        // A pick gives a fresh vehicle of the same configuration, without this one's condition or
        // owner.
        return configuration == null
                ? ItemStack.EMPTY
                : VehicleItem.create(StoredVehicle.fresh(configuration));
    }

    /** The vehicle as an item, keeping its condition and owner. */
    public ItemStack toItem() {
        // Unlike getPickResult, the item keeps the current condition and the owner.
        CompoundTag tag = new CompoundTag();
        condition.save(tag);
        return VehicleItem.create(new StoredVehicle(configuration, tag, Optional.ofNullable(owner)));
    }

    // ---- persistence, spawn and entity plumbing --------------------------------------------------

    @Override
    protected double getDefaultGravity() {
        // The physics owns vertical motion; vanilla gravity would double up on it in the air.
        return 0.0;
    }

    @Override
    protected Component getTypeName() {
        // The displayed name comes from the configuration once there is one.
        return configuration == null ? super.getTypeName() : VehicleNames.vehicle(configuration);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // An encoding that gives no result leaves the Configuration key out of the save.
        if (configuration != null) {
            VehicleConfiguration.CODEC.encodeStart(NbtOps.INSTANCE, configuration)
                    .result()
                    .ifPresent(nbt -> tag.put("Configuration", nbt));
        }
        CompoundTag conditionTag = new CompoundTag();
        condition.save(conditionTag);
        tag.put("Condition", conditionTag);
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
        tag.putBoolean("Locked", locked);
        // Only the gear is saved from the dynamics; everything else starts fresh on load.
        tag.putInt("Gear", dynamics.gear);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Configuration")) {
            // resultOrPartial logs the error and keeps whatever part could be read.
            VehicleConfiguration.CODEC.parse(NbtOps.INSTANCE, tag.get("Configuration"))
                    .resultOrPartial(error -> LOGGER.error("Could not read vehicle configuration: {}", error))
                    .ifPresent(config -> configuration = config);
        }
        // A missing Condition key gives an empty compound.
        condition.load(tag.getCompound("Condition"));
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        locked = tag.getBoolean("Locked");
        // Forces a resolve of the configuration that was just read. It runs now, as in
        // readSpawnData, so a rider put back in at load gets a seat and the first resolve's
        // initialise runs before the saved gear is restored.
        resolvedGeneration = -1;
        // Resolving here, before the gear is restored, lets initialise run first without
        // overwriting the saved gear.
        resolve();
        // The yaw comes from the entity rotation the base class has already read.
        dynamics.yaw = Math.toRadians(getYRot());
        dynamics.gear = tag.getInt("Gear");
        // pendingGear matches the saved gear so loading does not trigger a shift.
        dynamics.pendingGear = dynamics.gear;
    }

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buffer) {
        // The field order here must match readSpawnData exactly: configuration flag and value,
        // owner flag and value, lock, then condition.
        buffer.writeBoolean(configuration != null);
        if (configuration != null) {
            VehicleConfiguration.STREAM_CODEC.encode(buffer, configuration);
        }
        buffer.writeBoolean(owner != null);
        if (owner != null) {
            buffer.writeUUID(owner);
        }
        buffer.writeBoolean(locked);
        condition.write(buffer);
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buffer) {
        if (buffer.readBoolean()) {
            configuration = VehicleConfiguration.STREAM_CODEC.decode(buffer);
        }
        owner = buffer.readBoolean() ? buffer.readUUID() : null;
        locked = buffer.readBoolean();
        // The configuration is resolved before the condition is read, so the tank is sized before
        // its contents load.
        resolve();
        condition.read(buffer);
        dynamics.yaw = Math.toRadians(getYRot());
    }

    public void onConfigPayload(VehicleConfiguration config) {
        // The client side of setConfiguration's broadcast; on the client it resolves without
        // sending anything back.
        setConfiguration(config);
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        if (vehicle == null) {
            return super.getBoundingBoxForCulling();
        }
        // A square around the entity, independent of yaw, with half of the body length plus 0.5 on
        // each side: a 4.5 long body reaches 2.75. It extends 0.5 below the feet and 0.5 above the
        // roof.
        double reach = vehicle.body.size().length() * 0.5 + 0.5;
        return new AABB(
                getX() - reach, getY() - 0.5, getZ() - reach,
                getX() + reach, getY() + vehicle.body.size().height() + 0.5, getZ() + reach);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Renders within 96 blocks scaled by the view setting; the squared range is compared with
        // the squared distance passed in.
        double range = 96.0 * getViewScale();
        return distance < range * range;
    }

    // ---- animation -------------------------------------------------------------------------------

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    /**
     * A door animation opens and then closes in one trigger.
     */
    private static final RawAnimation DOOR_LEFT = RawAnimation.begin()
            .thenPlay("door_left_open").thenPlay("door_left_close");
    private static final RawAnimation DOOR_RIGHT = RawAnimation.begin()
            .thenPlay("door_right_open").thenPlay("door_right_close");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The engine loop plays only for bodies with an idle animation while the running flag is
        // set. Its speed is RPM over idle, clamped to 0.5..3.0: idle 800 and 2400 RPM give 3.0.
        controllers.add(new AnimationController<>(this, "engine", 5, state -> {
            if (vehicle == null || !vehicle.body.has("idle") || !hasFlag(FLAG_RUNNING)) {
                return PlayState.STOP;
            }
            state.setControllerSpeed(Mth.clamp(syncedRpm() / (float) vehicle.engine.rpm().idle(), 0.5f, 3.0f));
            return state.setAndContinue(IDLE);
        }));
        // This controller plays nothing by itself; only playDoor's triggers run its animations.
        controllers.add(new AnimationController<VehicleEntity>(this, "doors", 0, state -> PlayState.STOP)
                .triggerableAnim("door_left", DOOR_LEFT)
                .triggerableAnim("door_right", DOOR_RIGHT));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // The cache created once per entity at construction.
        return geoCache;
    }
}
