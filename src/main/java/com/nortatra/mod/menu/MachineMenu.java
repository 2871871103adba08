package com.nortatra.mod.menu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Shared layout and shift-click handling of the machine menus. A machine menu adds its own slots
 * first, then the player inventory with {@link #addPlayerInventory}, so the machine slots are menu
 * indices {@code 0..machineSlots-1} and the player's 36 slots follow them.
 */
public abstract class MachineMenu extends AbstractContainerMenu {

    /** Slots in the player's main inventory and hotbar. */
    private static final int PLAYER_SLOTS = 36;

    protected MachineMenu(MenuType<?> type, int containerId) {
        super(type, containerId);
    }

    /**
     * Adds the 27 main inventory slots in three rows of nine, 18 px apart starting at
     * {@code (x, y)}, then the hotbar 58 px below the first row. Inventory slots 9–35 come first,
     * then hotbar slots 0–8, as in the vanilla screens the textures follow.
     */
    protected void addPlayerInventory(Inventory inventory, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, 9 + row * 9 + column, x + column * 18, y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, x + column * 18, y + 58));
        }
    }

    /**
     * Shift-click for a menu with {@code machineSlots} machine slots ahead of the player inventory.
     * A stack in a machine slot goes to the player inventory, filling from the hotbar end; a stack
     * in the player inventory goes to the machine slots {@code from} to {@code toExclusive}, where
     * the slot's own rules still decide what it accepts.
     *
     * @return a copy of the stack as it was before the move, or {@link ItemStack#EMPTY} when
     *         nothing moved, which ends the shift-click loop
     */
    protected ItemStack quickMove(int index, int machineSlots, int from, int toExclusive) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index < machineSlots) {
            if (!moveItemStackTo(stack, machineSlots, machineSlots + PLAYER_SLOTS, true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, from, toExclusive, false)) {
            return ItemStack.EMPTY;
        }

        // The stack was changed in place, so the slot is told: emptied slots are cleared, and a
        // machine slot passes the change on to its block entity.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return stack.getCount() == original.getCount() ? ItemStack.EMPTY : original;
    }
}
