/*
 * Menu for the refinery that exposes the block's input and jerrycan slots next to the player
 * inventory and syncs three integers to the client. The server builds it around the block entity's
 * own item handler and data. The client builds a local 4-slot handler and 3-value data that
 * vanilla slot and data syncing then fill. Shift-click sends jerrycans to the can slot and
 * everything else to the input slots.
 */
package com.nortatra.mod.menu;

import com.nortatra.mod.block.entity.RefineryBlockEntity;
import com.nortatra.mod.item.JerrycanItem;
import com.nortatra.mod.registry.ModBlocks;
import com.nortatra.mod.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Three input slots, one jerrycan slot and three synced values: progress, total and
 * tank amount.
 */
public class RefineryMenu extends MachineMenu {

    private final BlockPos pos;
    private final ContainerData data;
    private final ContainerLevelAccess access;

    public RefineryMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        // The 4 and 3 sizes must match the server's handler and data, otherwise slot and data
        // indices go out of line.
        this(containerId, inventory, buffer.readBlockPos(), new ItemStackHandler(4), new SimpleContainerData(3));
    }

    public RefineryMenu(int containerId, Inventory inventory, RefineryBlockEntity refinery, ContainerData data) {
        // Server side: the slots edit the block entity's real handler, so moves change the
        // refinery's inventory directly.
        this(containerId, inventory, refinery.getBlockPos(), refinery.items(), data);
    }

    private RefineryMenu(int containerId, Inventory inventory, BlockPos pos, IItemHandler items, ContainerData data) {
        super(ModMenus.REFINERY.get(), containerId);
        this.pos = pos;
        this.data = data;
        this.access = ContainerLevelAccess.create(inventory.player.level(), pos);

        // Inputs stack in one column, with row n at y = 17 + 18n, e.g. row 2 at y = 53.
        for (int row = 0; row < RefineryBlockEntity.INPUT_SLOTS; row++) {
            addSlot(new SlotItemHandler(items, row, 26, 17 + row * 18));
        }
        // Machine slots are added before the player inventory, so they take the lowest menu
        // indices, which the 4 passed to quickMove relies on.
        addSlot(new SlotItemHandler(items, RefineryBlockEntity.CAN_SLOT, 134, 35));
        addPlayerInventory(inventory, 8, 84);
        addDataSlots(data);
    }

    public BlockPos pos() {
        return pos;
    }

    public int progress() {
        // Index 0 is progress, 1 is total and 2 is tank amount. This order must agree with the
        // ContainerData the server supplies.
        return data.get(0);
    }

    public int total() {
        return data.get(1);
    }

    public int tankAmount() {
        return data.get(2);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack stack = slots.get(index).getItem();
        // A jerrycan is sent to the range from CAN_SLOT up to 4, and any other item to inputs 0 up
        // to INPUT_SLOTS. The 4 is the handler size built on the client.
        boolean jerrycan = stack.getItem() instanceof JerrycanItem;
        int from = jerrycan ? RefineryBlockEntity.CAN_SLOT : 0;
        int to = jerrycan ? 4 : RefineryBlockEntity.INPUT_SLOTS;
        return quickMove(index, 4, from, to);
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu when the refinery block is gone or the player is out of reach.
        return stillValid(access, player, ModBlocks.REFINERY.get());
    }
}
