/*
 * Menu for the automotive workbench: an 18-slot material grid, an output slot that players can
 * only take from, and the player inventory, laid out at the pixel positions given by the public
 * constants. The server side wraps the block entity's handler and data, while the client builds a
 * local 19-slot handler and 2-value data that syncing fills. The handler is also exposed through
 * items() so callers can read the materials directly. Shift-click only ever fills material slots.
 */
package com.nortatra.mod.menu;

import com.nortatra.mod.block.entity.WorkbenchBlockEntity;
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
 * An 18-slot material buffer, an output slot that accepts no placed items, and the
 * player inventory, plus two synced values: progress and total.
 */
public class WorkbenchMenu extends MachineMenu {

    /**
     * Material slots wrap after 9 columns, each slot 18 pixels apart.
     */
    public static final int MATERIAL_COLUMNS = 9;
    public static final int MATERIALS_X = 176;
    public static final int MATERIALS_Y = 198;
    public static final int OUTPUT_X = 348;
    public static final int OUTPUT_Y = 198;
    public static final int INVENTORY_X = 8;
    public static final int INVENTORY_Y = 158;

    private final BlockPos pos;
    private final IItemHandler items;
    private final ContainerData data;
    private final ContainerLevelAccess access;

    public WorkbenchMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        // 19 is the 18 material slots plus the output slot, and must match the server's handler
        // size.
        this(containerId, inventory, buffer.readBlockPos(), new ItemStackHandler(19), new SimpleContainerData(2));
    }

    public WorkbenchMenu(int containerId, Inventory inventory, WorkbenchBlockEntity workbench, ContainerData data) {
        this(containerId, inventory, workbench.getBlockPos(), workbench.items(), data);
    }

    private WorkbenchMenu(int containerId, Inventory inventory, BlockPos pos, IItemHandler items, ContainerData data) {
        super(ModMenus.WORKBENCH.get(), containerId);
        this.pos = pos;
        this.items = items;
        this.data = data;
        this.access = ContainerLevelAccess.create(inventory.player.level(), pos);

        // Slot s sits at column s % 9 and row s / 9, e.g. slot 10 lands at x = 176 + 18 = 194, y =
        // 198 + 18 = 216.
        for (int slot = 0; slot < WorkbenchBlockEntity.MATERIAL_SLOTS; slot++) {
            addSlot(new SlotItemHandler(items, slot,
                    MATERIALS_X + slot % MATERIAL_COLUMNS * 18, MATERIALS_Y + slot / MATERIAL_COLUMNS * 18));
        }
        // mayPlace returning false blocks players from inserting through this slot. Taking items
        // out still works, and the block entity can still fill the handler directly.
        addSlot(new SlotItemHandler(items, WorkbenchBlockEntity.OUTPUT_SLOT, OUTPUT_X, OUTPUT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        // The player inventory is added after all 19 workbench slots, so it starts at menu index
        // 19.
        addPlayerInventory(inventory, INVENTORY_X, INVENTORY_Y);
        addDataSlots(data);
    }

    public BlockPos pos() {
        return pos;
    }

    public IItemHandler items() {
        // Returns the same handler the slots wrap: on the server the block entity's, on the client
        // the synced local copy.
        return items;
    }

    public int progress() {
        return data.get(0);
    }

    public int total() {
        return data.get(1);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Targets only material slots 0 up to MATERIAL_SLOTS, so shift-click never puts items into
        // the output. 19 marks where the player inventory begins.
        return quickMove(index, 19, 0, WorkbenchBlockEntity.MATERIAL_SLOTS);
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu when the workbench block is gone or the player is out of reach.
        return stillValid(access, player, ModBlocks.AUTOMOTIVE_WORKBENCH.get());
    }
}
