/*
 * Tests the refinery as the player uses it. Each test places the block at (0, 0, -4), opens its
 * menu with a simulated right-click, fills the three input slots through the menu, and advances
 * the whole server one tick at a time. Assertions read the LIT block state, the menu's progress
 * and tank values, the block entity's slots and the level's drops. cleanUp closes the menu,
 * removes the block and clears the drops, so the next test starts in the shared game with nothing
 * left over.
 */
package com.nortatra.mod.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortatra.mod.StartedGame;
import com.nortatra.mod.block.entity.RefineryBlockEntity;
import com.nortatra.mod.item.component.FuelContents;
import com.nortatra.mod.menu.RefineryMenu;
import com.nortatra.mod.registry.ModBlocks;
import com.nortatra.mod.registry.ModDataComponents;
import com.nortatra.mod.registry.ModItems;
import com.nortatra.mod.registry.ModMenus;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** B3: the refinery opened by the player, refining the data pack's recipes tick by tick in the started game. */
class RefineryTest {
    private static final ResourceLocation GASOLINE_95 = ResourceLocation.fromNamespaceAndPath("nortatra", "gasoline_95");
    private final Main game = StartedGame.GAME;
    private final ServerLevel level = game.server.overworld();
    private final BlockPos pos = new BlockPos(0, 0, -4);
    private RefineryMenu menu;
    private RefineryBlockEntity refinery;
    private ItemStackHandler slots;

    @BeforeEach
    void placeAndOpen() {
        level.setBlockAndUpdate(pos, ModBlocks.REFINERY.get().defaultBlockState());
        level.getBlockState(pos).useWithoutItem(level, game.player, new BlockHitResult(pos.getCenter(), Direction.SOUTH, pos, false));
        // Opening must have put a RefineryMenu on the player, and the block entity's item handler
        // is kept so slot counts can be read directly.
        menu = assertInstanceOf(RefineryMenu.class, game.player.containerMenu);
        refinery = (RefineryBlockEntity) level.getBlockEntity(pos);
        slots = refinery.items();
    }

    @AfterEach
    void cleanUp() {
        game.player.closeContainer();
        level.removeBlock(pos, false);
        level.drops().clear();
    }

    /**
     * Each step is a full server tick, so the refinery's server ticker runs once per step, along
     * with the rest of the world.
     */
    private void tick(int times) {
        for (int i = 0; i < times; i++) {
            game.server.tick();
        }
    }

    private boolean lit() {
        return level.getBlockState(pos).getValue(RefineryBlock.LIT);
    }

    /** The player puts these stacks into the menu's three input slots. */
    private void load(Item first, int firstCount, Item second, int secondCount, Item third, int thirdCount) {
        menu.getSlot(0).set(new ItemStack(first, firstCount));
        menu.getSlot(1).set(new ItemStack(second, secondCount));
        menu.getSlot(2).set(new ItemStack(third, thirdCount));
    }

    @Test
    void gasolineInputsRefineWhileLitUntilTheTankIsFull() {
        // The menu is rebuilt from the opening data as a client would build it. Only the block
        // position was written, and it must decode back to pos.
        assertEquals(pos, ModMenus.REFINERY.get().create(1, game.player.getInventory(), new RegistryFriendlyByteBuf(
                Unpooled.wrappedBuffer(game.player.openMenuData), RegistryAccess.EMPTY)).pos());
        // A recipe starts on the first tick: the block lights up and the menu reports a total of
        // 200 ticks.
        load(Items.COAL, 64, Items.COAL, 18, Items.KELP, 41);
        tick(1);
        assertTrue(lit());
        assertEquals(200, menu.total());
        // At 200 ticks the first batch is done: 1000 units of gasoline_95 are in the tank, and
        // kelp has gone from 41 to 40.
        tick(199);
        assertEquals(1000, menu.tankAmount());
        assertEquals(GASOLINE_95, refinery.tankFuel());
        assertEquals(40, slots.getStackInSlot(2).getCount());

        // Thirty-nine more batches plus five spare ticks bring the tank to capacity. Kelp ends at
        // 1 after forty batches of one each, and the refinery goes dark once it cannot add more.
        tick(39 * 200 + 5);
        assertEquals(RefineryBlockEntity.TANK_CAPACITY, menu.tankAmount());
        assertFalse(lit());
        assertEquals(2, slots.getStackInSlot(1).getCount());
        assertEquals(1, slots.getStackInSlot(2).getCount());
    }

    @Test
    void anEmptyJerrycanIsFilledFromTheTankWhichThenTakesAnotherFuel() {
        // Same inputs as a working gasoline batch, run for exactly one 200-tick batch, so the tank
        // holds gasoline.
        load(Items.COAL, 2, Items.KELP, 1, Items.IRON_INGOT, 1);
        tick(200);
        load(Items.COAL, 3, Items.CLAY_BALL, 1, Items.IRON_INGOT, 1);
        tick(10);
        assertFalse(lit(), "diesel waits while the tank holds gasoline");

        game.player.getInventory().setItem(0, new ItemStack(ModItems.JERRYCAN.get()));
        // Menu index 31 is hotbar slot 0: the refinery's four machine slots come first, then the
        // 27 main inventory slots. Shift-clicking moves the jerrycan into the can slot.
        menu.quickMoveStack(game.player, 4 + 27);
        assertTrue(game.player.getInventory().getItem(0).isEmpty());
        // Within two ticks the can takes all 1000 units of gasoline_95 and the tank is emptied
        // with no fuel set. One tick later the waiting diesel inputs start.
        tick(2);
        FuelContents contents = slots.getStackInSlot(RefineryBlockEntity.CAN_SLOT).get(ModDataComponents.FUEL_CONTENTS.get());
        assertEquals(new FuelContents(GASOLINE_95, 1000), contents);
        assertEquals(0, menu.tankAmount());
        assertNull(refinery.tankFuel());
        tick(1);
        assertTrue(lit());
    }

    @Test
    void wrongInputsDoNothingAndBreakingDropsThem() {
        // This differs from the working load only by one coal instead of two. No recipe starts,
        // the tank stays at 0 and no input is used.
        load(Items.COAL, 1, Items.KELP, 1, Items.IRON_INGOT, 1);
        tick(250);
        assertFalse(lit());
        assertEquals(0, menu.tankAmount());
        assertEquals(1, slots.getStackInSlot(0).getCount());

        level.drops().clear();
        // Removing the block drops the three inputs in slot order.
        level.removeBlock(pos, false);
        assertEquals(List.of(Items.COAL, Items.KELP, Items.IRON_INGOT),
                level.drops().stream().map(drop -> drop.stack().getItem()).toList());
    }
}
