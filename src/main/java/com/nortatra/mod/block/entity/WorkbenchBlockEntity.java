/*
 * Builds vehicles at a workbench. tryBuild validates a requested configuration, or a preset's,
 * against the definition registry, takes material costs from slots 0–17 and the player's
 * inventory, and stores the job with its fuel and a tick total. serverTick counts progress up to
 * that total with a periodic sound. Once the output slot 18 is empty, it places a vehicle item
 * with a freshly filled tank there and clears the job. The job fields are persisted only while a
 * job exists, and progress and total reach the menu through the ContainerData.
 */
package com.nortatra.mod.block.entity;

import com.nortatra.mod.config.ServerConfig;
import com.nortatra.mod.crafting.MaterialCost;
import com.nortatra.mod.data.DefinitionRegistry;
import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.item.VehicleItem;
import com.nortatra.mod.item.component.StoredVehicle;
import com.nortatra.mod.menu.WorkbenchMenu;
import com.nortatra.mod.registry.ModBlockEntities;
import com.nortatra.mod.registry.ModSounds;
import com.nortatra.mod.sim.ConditionState;
import com.nortatra.mod.vehicle.CompatibilityChecker;
import com.nortatra.mod.vehicle.ResolvedVehicle;
import com.nortatra.mod.vehicle.VehicleConfiguration;
import com.nortatra.mod.vehicle.definition.VehiclePreset;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Holds the material slots and output slot, and runs the build. The build is a
 * server-side job: {@link #tryBuild} snapshots the configuration and fuel, then
 * {@link #serverTick} advances progress and finally emits a configured vehicle
 * item into the output slot.
 */
public class WorkbenchBlockEntity extends BlockEntity implements MenuProvider {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final int MATERIAL_SLOTS = 18;
    public static final int OUTPUT_SLOT = 18;

    /** Fuel loaded into every freshly built tank. */
    private static final double DELIVERY_FUEL = 12.0;

    /**
     * Eighteen material slots (0–17) plus the output slot at index 18.
     */
    private final ItemStackHandler items = new ItemStackHandler(MATERIAL_SLOTS + 1) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Insertion into the output slot is refused, so only deliver fills it.
            return slot != OUTPUT_SLOT;
        }
    };

    /**
     * A non-null value marks a build in progress; tryBuild refuses new jobs until serverTick
     * clears it.
     */
    @Nullable
    private VehicleConfiguration jobConfiguration;
    private ResourceLocation jobFuel;
    private int progress;
    private int total;

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            // Index 0 is progress and every other index reads total.
            return index == 0 ? progress : total;
        }

        @Override
        public void set(int index, int value) {
            if (index == 0) {
                progress = value;
            } else {
                total = value;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    };

    public WorkbenchBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WORKBENCH.get(), pos, state);
    }

    public ItemStackHandler items() {
        return items;
    }

    public enum BuildResult {
        STARTED,
        BUSY,
        OUTPUT_FULL,
        INCOMPATIBLE,
        MISSING_MATERIALS,
        UNKNOWN
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, WorkbenchBlockEntity workbench) {
        // Without a job the workbench does nothing, even if progress or total hold values.
        if (workbench.jobConfiguration == null) {
            return;
        }

        if (workbench.progress < workbench.total) {
            workbench.progress++;
            // Plays the sound at progress 1, 31, 61 and so on, which is once every 30 ticks while
            // building.
            if (workbench.progress % 30 == 1) {
                level.playSound(null, pos, ModSounds.WORKBENCH.get(), SoundSource.BLOCKS, 0.5F,
                        0.9F + level.random.nextFloat() * 0.2F);
            }
            return;
        }

        // Finished but the output slot is occupied — wait.
        if (!workbench.items.getStackInSlot(OUTPUT_SLOT).isEmpty()) {
            return;
        }

        workbench.items.setStackInSlot(OUTPUT_SLOT, workbench.deliver());
        workbench.jobConfiguration = null;
        workbench.progress = 0;
        workbench.total = 0;
        workbench.setChanged();
    }

    private ItemStack deliver() {
        CompoundTag condition = new CompoundTag();
        // If the configuration no longer resolves, the condition tag stays empty and the item is
        // created without saved condition.
        ResolvedVehicle.resolve(jobConfiguration, VehicleData.get(false)).vehicle()
                .ifPresent(vehicle -> {
                    ConditionState state = new ConditionState(vehicle.chassis.fuelTank());
                    // The tank gets 12 units or the chassis tank size, whichever is smaller; a
                    // chassis with an 8-unit tank starts full at 8.
                    state.tank.add(jobFuel, Math.min(DELIVERY_FUEL, vehicle.chassis.fuelTank()));
                    state.engineTemp = ConditionState.AMBIENT_DEFAULT;
                    state.save(condition);
                });
        return VehicleItem.create(new StoredVehicle(jobConfiguration, condition, Optional.empty()));
    }

    public BuildResult tryBuild(ServerPlayer player, VehicleConfiguration requested, ResourceLocation requestedFuel,
            Optional<ResourceLocation> presetId) {
        // The checks run before any materials are taken, so a rejected build consumes nothing.
        if (jobConfiguration != null) {
            return BuildResult.BUSY;
        }
        if (!items.getStackInSlot(OUTPUT_SLOT).isEmpty()) {
            return BuildResult.OUTPUT_FULL;
        }

        DefinitionRegistry registry = VehicleData.get(false);

        VehicleConfiguration configuration = requested;
        ResourceLocation fuel = requestedFuel;
        List<SizedIngredient> extras = List.of();
        int baseTime = -1;

        if (presetId.isPresent()) {
            VehiclePreset preset = registry.get(DefinitionType.PRESET, presetId.get());
            if (preset == null) {
                return BuildResult.UNKNOWN;
            }
            // A preset fixes the configuration and fuel; only the requested paint is kept.
            configuration = preset.configurationFor(presetId.get()).withPaint(requested.paint());
            fuel = preset.fuel();
            extras = preset.extraMaterials();
            baseTime = preset.buildTime();
        }

        List<CompatibilityChecker.Issue> issues = CompatibilityChecker.check(configuration, fuel, registry);
        if (!CompatibilityChecker.canBuild(issues)) {
            // Only the first error-severity issue is shown to the player.
            issues.stream()
                    .filter(i -> i.severity() == CompatibilityChecker.Severity.ERROR)
                    .findFirst()
                    .ifPresent(i -> player.displayClientMessage(i.message(), false));
            return BuildResult.INCOMPATIBLE;
        }

        // The compatibility check has just passed, and that check is what allows the resolve to be
        // assumed to succeed here.
        ResolvedVehicle vehicle = ResolvedVehicle.resolve(configuration, registry).vehicle().orElseThrow();

        if (baseTime < 0) {
            // Without a preset time, duration scales with dry mass: 1,500 dry mass gives 400 + 600
            // = 1,000 ticks.
            baseTime = (int) Math.round(400 + vehicle.dryMass * 0.4);
        }

        boolean creative = player.getAbilities().instabuild;
        if (!creative) {
            List<SizedIngredient> cost = MaterialCost.forVehicle(vehicle, extras,
                    ServerConfig.get(ServerConfig.MATERIAL_COST, 1.0D));
            // Materials are checked in full before any are consumed, and both the workbench slots
            // and the player inventory count toward the cost.
            if (!MaterialCost.hasAll(cost, items, MATERIAL_SLOTS, player.getInventory())) {
                return BuildResult.MISSING_MATERIALS;
            }
            MaterialCost.consume(cost, items, MATERIAL_SLOTS, player.getInventory());
        }

        jobConfiguration = configuration;
        jobFuel = fuel;
        progress = 0;
        // Creative players get a fixed 20 ticks. Otherwise the base time is scaled by the config
        // multiplier and never drops below 20: 1,000 ticks at 0.5 gives 500, while 1,000 at 0.01
        // gives 10, which is raised to 20.
        total = creative ? 20
                : Math.max(20, (int) Math.round(baseTime * ServerConfig.get(ServerConfig.BUILD_TIME, 1.0D)));
        setChanged();
        return BuildResult.STARTED;
    }

    public void dropContents(Level level, BlockPos pos) {
        for (int i = 0; i < items.getSlots(); i++) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), items.getStackInSlot(i));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Items", items.serializeNBT(registries));
        // Job fields are written only while a build runs. If encoding the configuration yields no
        // result, "Job" is omitted and the reload sees no job.
        if (jobConfiguration != null) {
            VehicleConfiguration.CODEC.encodeStart(NbtOps.INSTANCE, jobConfiguration)
                    .result().ifPresent(nbt -> tag.put("Job", nbt));
            tag.putString("JobFuel", jobFuel.toString());
            tag.putInt("Progress", progress);
            tag.putInt("Total", total);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items.deserializeNBT(registries, tag.getCompound("Items"));

        // Cleared first so that a tag without "Job" leaves the workbench idle instead of keeping a
        // previous job.
        jobConfiguration = null;
        if (tag.contains("Job")) {
            // A parse error is logged, and the job is set only when a value is returned.
            VehicleConfiguration.CODEC.parse(NbtOps.INSTANCE, tag.get("Job"))
                    .resultOrPartial(error -> LOGGER.error("Dropping unreadable workbench job: {}", error))
                    .ifPresent(config -> jobConfiguration = config);
            jobFuel = ResourceLocation.tryParse(tag.getString("JobFuel"));
            progress = tag.getInt("Progress");
            total = tag.getInt("Total");
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.nortatra.automotive_workbench");
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new WorkbenchMenu(containerId, inventory, this, data);
    }
}
