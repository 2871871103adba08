/*
 * Menu for the garage block that holds no slots and only remembers the block position, which the
 * garage action packets are checked against. The client builds it by reading the position from the
 * open-menu buffer. The server builds it from a known position. Both sides then stay open only
 * while the garage block remains there.
 */
package com.nortatra.mod.menu;

import com.nortatra.mod.registry.ModBlocks;
import com.nortatra.mod.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

/**
 * Garage screen: no inventory slots, just the block position for the actions sent as
 * {@link com.nortatra.mod.network.GarageActionPayload}.
 */
public class GarageMenu extends AbstractContainerMenu {

    private final BlockPos pos;
    private final ContainerLevelAccess access;

    public GarageMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        // Client side: the position is the first and only value read from the open-menu buffer.
        this(containerId, inventory, buffer.readBlockPos());
    }

    public GarageMenu(int containerId, Inventory inventory, BlockPos pos) {
        super(ModMenus.GARAGE.get(), containerId);
        this.pos = pos;
        // Bound to the player's current level and this position so that stillValid can look up the
        // block there.
        this.access = ContainerLevelAccess.create(inventory.player.level(), pos);
    }

    public BlockPos pos() {
        return pos;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // With no slots there is nothing to shift-click, so the empty stack ends the transfer at
        // once.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Uses the vanilla check, which closes the menu once the block at pos is no longer the
        // garage or the player has moved out of reach.
        return stillValid(access, player, ModBlocks.GARAGE.get());
    }
}
