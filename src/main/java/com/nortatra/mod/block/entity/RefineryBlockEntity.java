/*
 * Runs a fuel refinery: each server tick matches a refining recipe against input slots 0–2 and
 * counts progress. On completion it consumes the inputs and adds the recipe's fuel to one internal
 * tank. It then pours up to 500 mL per tick from that tank into a jerrycan in slot 3. The tank
 * fuel id and amount are shared by the recipe check, the can filling, saving and the client sync
 * tag, and the tank is reset to no fuel once drained. Progress, total and tank amount reach the
 * menu through the ContainerData.
 */
package com.nortatra.mod.block.entity;

import com.nortatra.mod.block.RefineryBlock;
import com.nortatra.mod.crafting.RefiningRecipe;
import com.nortatra.mod.item.JerrycanItem;
import com.nortatra.mod.item.component.FuelContents;
import com.nortatra.mod.menu.RefineryMenu;
import com.nortatra.mod.registry.ModBlockEntities;
import com.nortatra.mod.registry.ModDataComponents;
import com.nortatra.mod.registry.ModRecipes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Holds three input slots, one jerrycan slot, and a single fuel tank. A
 * recipe may only run once the tank is empty or already holds the same fuel.
 */
public class RefineryBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Input slots are indices 0 to 2, so the count of 3 is also the index of the next slot, which
     * is why CAN_SLOT shares the value.
     */
    public static final int INPUT_SLOTS = 3;
    public static final int CAN_SLOT = 3;

    /** The tank capacity in millilitres. */
    public static final int TANK_CAPACITY = 40_000;
    private static final int FILL_RATE = 500;

    /**
     * Four slots in total: the three inputs plus the can slot.
     */
    private final ItemStackHandler items = new ItemStackHandler(4) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // The can slot accepts only jerrycans and every other slot rejects them, so a can
            // never ends up consumed as a recipe input.
            return slot == CAN_SLOT ? stack.getItem() instanceof JerrycanItem
                    : !(stack.getItem() instanceof JerrycanItem);
        }
    };

    /**
     * Null means the tank holds no fuel type; fillCan sets it back to null whenever the amount
     * drains to zero.
     */
    @Nullable
    private ResourceLocation tankFuel;
    private int tankAmount;

    private int progress;
    private int total;

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> progress;
                case 1 -> total;
                // Index 0 is progress and 1 is total; any other index falls through to the tank
                // amount.
                default -> tankAmount;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> progress = value;
                case 1 -> total = value;
                default -> tankAmount = value;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    };

    public RefineryBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.REFINERY.get(), pos, state);
    }

    public ItemStackHandler items() {
        return items;
    }

    @Nullable
    public ResourceLocation tankFuel() {
        return tankFuel;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, RefineryBlockEntity refinery) {
        // Processing runs before filling, so fuel produced on this tick can already flow into the
        // can on the same tick.
        boolean working = refinery.process(level);
        refinery.fillCan();

        // The block state is written only when LIT actually changes, so idle or steady ticks cause
        // no block update.
        if (state.getValue(RefineryBlock.LIT) != working) {
            level.setBlock(pos, state.setValue(RefineryBlock.LIT, working), Block.UPDATE_ALL);
        }
    }

    /** Advances the running recipe; returns whether the refinery is producing. */
    private boolean process(Level level) {
        List<ItemStack> stacks = new ArrayList<>(INPUT_SLOTS);
        for (int i = 0; i < INPUT_SLOTS; i++) {
            stacks.add(items.getStackInSlot(i));
        }

        Optional<RecipeHolder<RefiningRecipe>> match = level.getRecipeManager()
                .getRecipeFor(ModRecipes.REFINING.get(), new RefiningRecipe.Input(stacks), level);
        if (match.isEmpty()) {
            progress = 0;
            total = 0;
            return false;
        }

        RefiningRecipe recipe = match.get().value();
        // The recipe may run only if the tank has no fuel type, holds the same fuel, or is empty,
        // and its output must also fit. For example, 39,800 mL plus a 500 mL recipe gives 40,300,
        // which exceeds the 40,000 capacity and stalls it.
        boolean fits = (tankFuel == null || tankFuel.equals(recipe.fuel()) || tankAmount == 0)
                && tankAmount + recipe.amount() <= TANK_CAPACITY;
        if (!fits) {
            // A blocked recipe loses its accumulated progress but keeps total, so the menu still
            // shows the recipe length.
            progress = 0;
            return false;
        }

        total = recipe.time();
        progress++;
        // With a recipe time of 100, progress reaches 100 on the hundredth working tick, and that
        // tick produces the output.
        if (progress >= total) {
            List<ItemStack> mutable = new ArrayList<>(INPUT_SLOTS);
            for (int i = 0; i < INPUT_SLOTS; i++) {
                // The stacks are copied so the recipe consumes from the copies, and the results
                // are written back through setStackInSlot, which fires onContentsChanged.
                mutable.add(items.getStackInSlot(i).copy());
            }
            recipe.consume(mutable);
            for (int i = 0; i < INPUT_SLOTS; i++) {
                items.setStackInSlot(i, mutable.get(i));
            }

            tankFuel = recipe.fuel();
            tankAmount += recipe.amount();
            progress = 0;
            setChanged();
            // Sends the block update so clients receive the new tank contents through
            // getUpdateTag.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
        return true;
    }

    private void fillCan() {
        ItemStack can = items.getStackInSlot(CAN_SLOT);
        if (tankAmount <= 0 || tankFuel == null || !(can.getItem() instanceof JerrycanItem)) {
            return;
        }

        // A can with no fuel component counts as empty. A can holding a different fuel is left
        // untouched.
        FuelContents existing = can.get(ModDataComponents.FUEL_CONTENTS.get());
        if (existing != null && !existing.fuel().equals(tankFuel)) {
            return;
        }

        int held = existing == null ? 0 : existing.millilitres();
        // The transfer is the smallest of the fill rate, the tank amount and the can's free room.
        // For example, with 300 mL in the tank and 200 mL of room in the can, 200 moves and 100
        // stays in the tank.
        int moved = Math.min(Math.min(FILL_RATE, tankAmount), JerrycanItem.CAPACITY_ML - held);
        if (moved <= 0) {
            return;
        }

        // The can is copied and replaced rather than edited in place, so the handler sees a slot
        // change.
        ItemStack filled = can.copy();
        JerrycanItem.setContents(filled, new FuelContents(tankFuel, held + moved));
        items.setStackInSlot(CAN_SLOT, filled);
        tankAmount -= moved;
        if (tankAmount <= 0) {
            tankAmount = 0;
            tankFuel = null;
        }
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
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
        if (tankFuel != null) {
            tag.putString("TankFuel", tankFuel.toString());
        }
        tag.putInt("TankAmount", tankAmount);
        tag.putInt("Progress", progress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items.deserializeNBT(registries, tag.getCompound("Items"));
        // tryParse returns null for a malformed id, which leaves the tank without a fuel type.
        // Total is not stored; the next tick recomputes it from the matched recipe.
        tankFuel = tag.contains("TankFuel") ? ResourceLocation.tryParse(tag.getString("TankFuel")) : null;
        tankAmount = tag.getInt("TankAmount");
        progress = tag.getInt("Progress");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        if (tankFuel != null) {
            tag.putString("TankFuel", tankFuel.toString());
        }
        tag.putInt("TankAmount", tankAmount);
        return tag;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // Mirrors getUpdateTag: the client replaces its tank fields from the synced tag.
        tankFuel = tag.contains("TankFuel") ? ResourceLocation.tryParse(tag.getString("TankFuel")) : null;
        tankAmount = tag.getInt("TankAmount");
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.nortatra.refinery");
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new RefineryMenu(containerId, inventory, this, data);
    }
}
