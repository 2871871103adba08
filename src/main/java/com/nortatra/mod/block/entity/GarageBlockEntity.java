/*
 * Block entity that keeps parked vehicles as a list of StoredVehicle records and lets a player
 * store, retrieve, service, repaint and reconfigure them. Each operation looks up a record by list
 * index through get, replaces or removes it, and then calls changed. That marks the entity for
 * saving and sends a block update, so clients get the whole list through getUpdateTag. Part and
 * drivetrain changes both go through checkAndCharge, which checks the new configuration against
 * the fuel chosen by fuelFor before taking materials. Records round-trip through
 * StoredVehicle.CODEC in a "Vehicles" list tag.
 */
package com.nortatra.mod.block.entity;

import com.nortatra.mod.block.GarageBlock;
import com.nortatra.mod.config.ServerConfig;
import com.nortatra.mod.crafting.MaterialCost;
import com.nortatra.mod.data.DefinitionRegistry;
import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.entity.VehicleEntity;
import com.nortatra.mod.item.MaintenanceItem;
import com.nortatra.mod.item.VehicleItem;
import com.nortatra.mod.item.component.StoredVehicle;
import com.nortatra.mod.menu.GarageMenu;
import com.nortatra.mod.registry.ModBlockEntities;
import com.nortatra.mod.registry.ModDataComponents;
import com.nortatra.mod.registry.ModSounds;
import com.nortatra.mod.sim.ConditionState;
import com.nortatra.mod.vehicle.CompatibilityChecker;
import com.nortatra.mod.vehicle.ComponentSlot;
import com.nortatra.mod.vehicle.ResolvedVehicle;
import com.nortatra.mod.vehicle.VehicleConfiguration;
import com.nortatra.mod.vehicle.definition.Drivetrain;
import com.nortatra.mod.vehicle.definition.VehiclePart;
import com.nortatra.mod.vehicle.definition.VehiclePreset;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Storage for inactive vehicles, kept as a list of {@link StoredVehicle} records rather than
 * an item grid.
 */
public class GarageBlockEntity extends BlockEntity implements MenuProvider {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Vehicles within this radius of the block are considered when storing. */
    private static final double STORE_RANGE = 10.0;

    /**
     * Menu actions refer to vehicles by their position in this list, so removing one entry shifts
     * the index of every entry after it.
     */
    private final List<StoredVehicle> vehicles = new ArrayList<>();

    public GarageBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GARAGE.get(), pos, state);
    }

    /**
     * A read-only view of the live list: callers cannot edit it, but they do see later changes.
     */
    public List<StoredVehicle> vehicles() {
        return Collections.unmodifiableList(vehicles);
    }

    // -----------------------------------------------------------------------------------
    // Operations
    // -----------------------------------------------------------------------------------

    /** Store the nearest unoccupied vehicle the player may manage. */
    public void storeNearby(ServerPlayer player) {
        // Capacity comes from server config and falls back to 6. It is checked before any search,
        // so a full garage never removes a vehicle from the world.
        int capacity = ServerConfig.get(ServerConfig.GARAGE_CAPACITY, 6);
        if (vehicles.size() >= capacity) {
            player.displayClientMessage(Component.translatable("nortatra.garage.full"), true);
            return;
        }

        Vec3 center = Vec3.atCenterOf(worldPosition);
        // The search box is the block's 1×1×1 box grown by 10 on every side, a 21-block cube. A
        // vehicle is skipped if it carries passengers, has no configuration, or may not be managed
        // by this player.
        List<VehicleEntity> nearby = level.getEntitiesOfClass(VehicleEntity.class,
                new AABB(worldPosition).inflate(STORE_RANGE),
                vehicle -> !vehicle.isVehicle() && vehicle.configuration() != null && vehicle.canManage(player));
        // Squared distance to the block centre is enough to pick the nearest vehicle, and it
        // avoids square roots.
        Optional<VehicleEntity> nearest = nearby.stream()
                .min(Comparator.comparingDouble(v -> v.distanceToSqr(center)));
        if (nearest.isEmpty()) {
            player.displayClientMessage(Component.translatable("nortatra.garage.nothing_nearby"), true);
            return;
        }

        VehicleEntity vehicle = nearest.get();
        // The record comes from the vehicle's item form. If that item has no STORED_VEHICLE
        // component, nothing happens and the vehicle stays in the world. The record is added
        // before the entity is discarded.
        StoredVehicle stored = vehicle.toItem().get(ModDataComponents.STORED_VEHICLE.get());
        if (stored == null) {
            return;
        }
        vehicles.add(stored);
        vehicle.discard();
        level.playSound(null, worldPosition, SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS, 0.6F, 0.8F);
        changed();
    }

    /** Spawn the vehicle back out in front of the block, facing away from it. */
    public void retrieve(ServerPlayer player, int index) {
        // get returns null for an index outside the list, so a stale index from the menu is
        // ignored.
        StoredVehicle stored = get(index);
        if (stored == null) {
            return;
        }
        // If the configuration no longer resolves against the current definitions, the vehicle
        // stays stored.
        ResolvedVehicle resolved = ResolvedVehicle
                .resolve(stored.configuration(), VehicleData.get(false)).vehicle().orElse(null);
        if (resolved == null) {
            player.displayClientMessage(Component.translatable("nortatra.tooltip.unresolved"), true);
            return;
        }

        Direction facing = getBlockState().getValue(GarageBlock.FACING);
        // The exit point lies along the block's facing, half the body length plus 1.5 blocks out.
        // Example: a body 4 long gives a reach of 3.5, so a garage facing east spawns the vehicle
        // 3.5 blocks east of its bottom centre.
        double reach = resolved.body.size().length() * 0.5 + 1.5;
        Vec3 spawn = Vec3.atBottomCenterOf(worldPosition)
                .add(facing.getStepX() * reach, 0, facing.getStepZ() * reach);

        // Refuse if the exit spot is blocked.
        double radius = Math.min(resolved.body.size().width(), resolved.body.size().length()) * 0.5;
        // The check box is a square of half the smaller horizontal dimension, raised 0.1 so the
        // ground under the spawn point does not count, and as tall as the body. Example: width 2
        // and length 4 give radius 1, a 2×2 square.
        AABB footprint = new AABB(spawn.x - radius, spawn.y + 0.1, spawn.z - radius,
                spawn.x + radius, spawn.y + resolved.body.size().height(), spawn.z + radius);
        if (!level.noCollision(footprint)) {
            player.displayClientMessage(Component.translatable("nortatra.message.no_space"), true);
            return;
        }

        VehicleEntity entity = VehicleEntity.create(level, stored, spawn.x, spawn.y, spawn.z, facing.toYRot());
        ((ServerLevel) level).addFreshEntity(entity);
        // The record is removed only after the entity has been added, so it is never lost before
        // the vehicle exists.
        vehicles.remove(index);
        level.playSound(null, worldPosition, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 0.6F, 0.8F);
        changed();
    }

    /**
     * Services one vehicle using maintenance items from the player's inventory. Damageable
     * items lose 8 durability per use, others are consumed; creative players need no items.
     */
    public void service(ServerPlayer player, int index) {
        StoredVehicle stored = get(index);
        ResolvedVehicle resolved = stored == null ? null : resolve(stored.configuration());
        if (resolved == null) {
            return;
        }
        // The condition starts from the chassis fuel tank, then takes the saved condition if there
        // is one. The kinds below change it in place, and replace writes it back.
        ConditionState condition = condition(stored, resolved);
        List<Component> log = new ArrayList<>();
        Inventory inventory = player.getInventory();

        // Each kind is applied once, except repair kits, which repeat while they still help.
        for (MaintenanceItem.Kind kind : MaintenanceItem.Kind.values()) {
            boolean repeatable = kind == MaintenanceItem.Kind.REPAIR_KIT;
            do {
                int slot = findMaintenance(inventory, kind);
                // A missing item ends this kind in survival mode. Creative players carry on with
                // slot -1.
                if (slot < 0 && !player.getAbilities().instabuild) {
                    break;
                }
                // apply changes the condition and returns a note for the log, or null when this
                // kind has nothing to fix. Nothing is charged in the null case.
                Component note = kind.apply(condition);
                if (note == null) {
                    break; // nothing to fix for this kind
                }
                log.add(note);
                // Items are charged only in survival mode, and only once apply has done something.
                if (slot >= 0 && !player.getAbilities().instabuild) {
                    ItemStack stack = inventory.getItem(slot);
                    if (stack.isDamageableItem()) {
                        // Example: an item with 64 durability lasts 8 services before the stack
                        // shrinks.
                        stack.setDamageValue(stack.getDamageValue() + 8);
                        if (stack.getDamageValue() >= stack.getMaxDamage()) {
                            stack.shrink(1);
                        }
                    } else {
                        stack.shrink(1);
                    }
                }
            } while (repeatable);
        }

        // If no kind applied, the stored record stays the same and no sound is played.
        if (log.isEmpty()) {
            player.displayClientMessage(Component.translatable("nortatra.garage.service_nothing"), true);
            return;
        }
        replace(index, stored, condition);
        level.playSound(null, worldPosition, ModSounds.WRENCH.get(), SoundSource.BLOCKS, 0.8F, 1.0F);
        // The count in the message is the number of successful applications, so two repair kits
        // and one other kind give 3.
        player.displayClientMessage(
                Component.translatable("nortatra.garage.serviced", log.size()), true);
    }

    /** Paint in trade for one dye. */
    public void repaint(ServerPlayer player, int index, int color) {
        StoredVehicle stored = get(index);
        if (stored == null) {
            return;
        }
        // Any item tagged as a dye is accepted; the new colour comes from the color argument, not
        // from the dye.
        if (!player.getAbilities().instabuild) {
            int slot = findDye(player.getInventory());
            if (slot < 0) {
                player.displayClientMessage(Component.translatable("nortatra.garage.need_dye"), true);
                return;
            }
            player.getInventory().getItem(slot).shrink(1);
        }
        // Only the paint changes; the condition and owner are carried over.
        vehicles.set(index, new StoredVehicle(stored.configuration().withPaint(color),
                stored.condition(), stored.owner()));
        level.playSound(null, worldPosition, SoundEvents.DYE_USE, SoundSource.BLOCKS, 1.0F, 1.0F);
        changed();
    }

    /**
     * Swap one part in exchange for the new part's materials; half of the old part's
     * materials are returned.
     */
    public void swapPart(ServerPlayer player, int index, ComponentSlot slot, ResourceLocation id) {
        StoredVehicle stored = get(index);
        if (stored == null || slot == ComponentSlot.CHASSIS) {
            return; // the chassis cannot be swapped here
        }
        DefinitionRegistry registry = VehicleData.get(false);
        VehicleConfiguration before = stored.configuration();
        // Choosing the part already fitted returns early, so nothing is charged.
        if (before.part(slot).equals(id)) {
            return;
        }
        // Both parts are looked up under the slot's definition type. An unknown new id stops the
        // swap, while an unknown old part only means there is no refund.
        VehiclePart part = registry.get(slot.type(), id);
        VehiclePart previous = registry.get(slot.type(), before.part(slot));
        if (part == null) {
            return;
        }
        // The proposed configuration is built first so it can be checked. The record is replaced
        // only if checkAndCharge returns true.
        VehicleConfiguration after = before.withPart(slot, id);
        if (!checkAndCharge(player, after, stored, part.materials(),
                previous == null ? List.of() : previous.materials())) {
            return;
        }
        vehicles.set(index, new StoredVehicle(after, stored.condition(), stored.owner()));
        changed();
    }

    /** Change the drive layout; the conversion costs the new differential's materials. */
    public void changeDrivetrain(ServerPlayer player, int index, Drivetrain drivetrain) {
        StoredVehicle stored = get(index);
        if (stored == null || stored.configuration().drivetrain() == drivetrain) {
            return;
        }
        DefinitionRegistry registry = VehicleData.get(false);
        VehicleConfiguration after = stored.configuration().withDrivetrain(drivetrain);
        // The cost is the differential that the new configuration resolves to, and the old one
        // gives no refund. If that differential is not found, the change costs nothing beyond
        // passing the compatibility check.
        VehiclePart differential = registry.get(DefinitionType.DIFFERENTIAL, after.differential());
        List<SizedIngredient> cost = differential == null ? List.of() : differential.materials();
        if (!checkAndCharge(player, after, stored, cost, List.of())) {
            return;
        }
        vehicles.set(index, new StoredVehicle(after, stored.condition(), stored.owner()));
        changed();
    }

    /**
     * Verify compatibility, then pay {@code cost} at the configured material multiplier and
     * refund {@code refund} at half. Creative players neither pay nor get refunds.
     */
    private boolean checkAndCharge(ServerPlayer player, VehicleConfiguration after, StoredVehicle stored,
            List<SizedIngredient> cost, List<SizedIngredient> refund) {
        DefinitionRegistry registry = VehicleData.get(false);
        ResourceLocation fuel = fuelFor(stored, registry);
        // If the check fails, the first ERROR issue is shown in chat rather than the action bar,
        // and nothing is charged.
        List<CompatibilityChecker.Issue> issues = CompatibilityChecker.check(after, fuel, registry);
        if (!CompatibilityChecker.canBuild(issues)) {
            issues.stream().filter(i -> i.severity() == CompatibilityChecker.Severity.ERROR).findFirst()
                    .ifPresent(issue -> player.displayClientMessage(issue.message(), false));
            return false;
        }

        if (!player.getAbilities().instabuild) {
            double multiplier = ServerConfig.get(ServerConfig.MATERIAL_COST, 1.0);
            // A handler with zero slots is passed as the storage argument, so the player's
            // inventory is the only other source of materials.
            ItemStackHandler noStorage = new ItemStackHandler(0);
            List<SizedIngredient> fitting = MaterialCost.forPart(
                    new PartCost(cost), multiplier);
            // Everything is checked before anything is consumed, so a player who is short on
            // materials loses nothing.
            if (!MaterialCost.hasAll(fitting, noStorage, 0, player.getInventory())) {
                player.displayClientMessage(Component.translatable("nortatra.workbench.missing_materials"), true);
                return false;
            }
            MaterialCost.consume(fitting, noStorage, 0, player.getInventory());
            // The refund scales the old part's materials by 0.5. For each ingredient the first
            // matching item is returned at the scaled count and dropped at the player if the
            // inventory is full. An ingredient with no matching items returns nothing.
            for (SizedIngredient salvage : MaterialCost.forPart(new PartCost(refund), 0.5)) {
                ItemStack[] options = salvage.ingredient().getItems();
                if (options.length > 0) {
                    ItemStack back = options[0].copyWithCount(salvage.count());
                    if (!player.getInventory().add(back)) {
                        player.drop(back, false);
                    }
                }
            }
        }
        // The sound plays for creative players too, once the compatibility check has passed.
        level.playSound(null, worldPosition, ModSounds.WRENCH.get(), SoundSource.BLOCKS, 1.0F, 0.9F);
        return true;
    }

    /** Wraps a bare material list as a part so {@link MaterialCost} can scale it. */
    private record PartCost(List<SizedIngredient> materials) implements VehiclePart {
        @Override
        public double mass() {
            return 0;
        }
    }

    /** Which fuel to judge compatibility against — whatever is in the tank, else the preset's. */
    private ResourceLocation fuelFor(StoredVehicle stored, DefinitionRegistry registry) {
        ResolvedVehicle resolved = resolve(stored.configuration());
        if (resolved != null) {
            // A null dominant fuel, for example an empty tank, falls through to the preset's fuel.
            ResourceLocation fuel = condition(stored, resolved).tank.dominantFuel();
            if (fuel != null) {
                return fuel;
            }
        }
        // The fallback id is used when there is no preset, when the preset id does not resolve, or
        // when the preset has no fuel.
        return stored.configuration().preset()
                .map(id -> registry.get(DefinitionType.PRESET, id))
                .map(VehiclePreset::fuel)
                .orElse(ResourceLocation.fromNamespaceAndPath("nortatra", "gasoline_95"));
    }

    @Nullable
    private StoredVehicle get(int index) {
        return index < 0 || index >= vehicles.size() ? null : vehicles.get(index);
    }

    @Nullable
    private static ResolvedVehicle resolve(VehicleConfiguration configuration) {
        return ResolvedVehicle.resolve(configuration, VehicleData.get(false)).vehicle().orElse(null);
    }

    private static ConditionState condition(StoredVehicle stored, ResolvedVehicle resolved) {
        // A new ConditionState is built on each call, so changes to it reach the record only
        // through replace.
        ConditionState state = new ConditionState(resolved.chassis.fuelTank());
        if (!stored.condition().isEmpty()) {
            state.load(stored.condition());
        }
        return state;
    }

    private void replace(int index, StoredVehicle stored, ConditionState condition) {
        // A new tag is used so that the saved condition fully replaces the old one and keeps no
        // stale keys.
        CompoundTag nbt = new CompoundTag();
        condition.save(nbt);
        vehicles.set(index, new StoredVehicle(stored.configuration(), nbt, stored.owner()));
        changed();
    }

    private static int findMaintenance(Inventory inventory, MaintenanceItem.Kind kind) {
        // The scan starts at slot 0, which is the hotbar, so items there are used first.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.getItem() instanceof MaintenanceItem item && item.kind() == kind) {
                return i;
            }
        }
        return -1;
    }

    private static int findDye(Inventory inventory) {
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i).is(Tags.Items.DYES)) {
                return i;
            }
        }
        return -1;
    }

    // -----------------------------------------------------------------------------------
    // Sync + persistence
    // -----------------------------------------------------------------------------------

    private void changed() {
        // setChanged makes sure the chunk is saved, and syncToClients refreshes the open menus on
        // clients.
        setChanged();
        syncToClients();
    }

    public void syncToClients() {
        // sendBlockUpdated makes the server send getUpdatePacket to clients tracking this block;
        // on the client side it does nothing here.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    public void dropContents(Level level, BlockPos pos) {
        for (StoredVehicle stored : vehicles) {
            // Each record is dropped as a vehicle item at the block's corner coordinates.
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), VehicleItem.create(stored));
        }
        // Clearing the list means a second call, or a later save, cannot produce the same vehicles
        // again.
        vehicles.clear();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        for (StoredVehicle stored : vehicles) {
            // A record that fails to encode is skipped and not written.
            StoredVehicle.CODEC.encodeStart(NbtOps.INSTANCE, stored).result().ifPresent(list::add);
        }
        tag.put("Vehicles", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        vehicles.clear();
        // A missing "Vehicles" key gives an empty list. resultOrPartial logs each error, keeps any
        // partial result, and drops entries that give no result at all.
        for (Tag entry : tag.getList("Vehicles", Tag.TAG_COMPOUND)) {
            StoredVehicle.CODEC.parse(NbtOps.INSTANCE, entry)
                    .resultOrPartial(error -> LOGGER.error("Dropping unreadable stored vehicle: {}", error))
                    .ifPresent(vehicles::add);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag carries the full vehicle list, so clients show the same records the
        // server holds.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.nortatra.garage");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu is given the block position, not this object.
        return new GarageMenu(containerId, inventory, worldPosition);
    }
}
