/*
 * Checks the refinery screen against the menu the server opens when the player uses the block.
 * Each test places and opens the block first, then closes the menu and removes the block
 * afterwards. Stacks go into the menu only through screen clicks on slot centres. The screen is
 * drawn into a recording GuiGraphics, and fills are picked out by colour to measure the progress
 * bar and tank gauge. Server ticks move refining forward, and the next frame must show the
 * server's progress, tank amount and slot contents.
 */
package com.nortatra.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.nortatra.mod.StartedGame;
import com.nortatra.mod.block.entity.RefineryBlockEntity;
import com.nortatra.mod.client.screen.Palette;
import com.nortatra.mod.client.screen.RefineryScreen;
import com.nortatra.mod.menu.RefineryMenu;
import com.nortatra.mod.registry.ModBlocks;
import com.nortatra.mod.registry.ModItems;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** K6 (refinery) over B3: the screen opened from the block draws the slots, progress and tank the server's menu sends. */
class RefineryScreenTest {
    /**
     * Colour of the progress-bar fill; progressWidth picks the bar out of the recorded fills by
     * this value alone, taking the first fill of this colour.
     */
    private static final int BAR = 0xFFFFB300;
    /**
     * Colour of the tank gauge; tankHeight adds up every fill of this colour, so a gauge drawn in
     * several strips still sums to its whole height, 52 px when full.
     */
    private static final int FUEL = 0xFFC9A227;
    private final Main game = StartedGame.GAME;
    private final ServerLevel level = game.server.overworld();
    private final BlockPos pos = new BlockPos(0, 0, -4);
    private RefineryMenu serverMenu;
    private RefineryScreen screen;

    @BeforeEach
    void placeAndOpen() {
        level.setBlockAndUpdate(pos, ModBlocks.REFINERY.get().defaultBlockState());
        // Using the freshly placed block opens the refinery menu for the player, and the menu is
        // read off the player straight after, before any tick.
        level.getBlockState(pos).useWithoutItem(level, game.player, new BlockHitResult(pos.getCenter(), Direction.SOUTH, pos, false));
        serverMenu = (RefineryMenu) game.player.containerMenu;
        // One tick lets the client take up the opened menu and show its screen, which the
        // assertion then checks.
        game.tick();
        screen = assertInstanceOf(RefineryScreen.class, game.minecraft.screen);
    }

    @AfterEach
    void cleanUp() {
        // The menu is closed and a tick run before the block is removed; the level's drop list is
        // then cleared so nothing from this test carries into the next.
        game.player.closeContainer();
        game.tick();
        level.removeBlock(pos, false);
        level.drops().clear();
    }

    private void tick(int times) {
        for (int i = 0; i < times; i++) {
            game.tick();
        }
    }

    /** The screen drawn with the mouse over the tank gauge. */
    private GuiGraphics draw() {
        GuiGraphics graphics = new GuiGraphics();
        // Because the mouse sits over the gauge, every frame drawn here also records the gauge's
        // tooltip.
        screen.render(graphics, screen.getGuiLeft() + 155, screen.getGuiTop() + 40, 0);
        return graphics;
    }

    /** Clicks the middle of the menu slot, as a player would: the hotbar stack is taken up, then put into an input. */
    private void clickSlot(int index) {
        Slot slot = screen.getMenu().getSlot(index);
        // Slot positions are relative to the window, so the window's corner is added, and +8
        // reaches the middle of a 16 px slot; the click must be handled or the test fails here.
        assertTrue(screen.mouseClicked(screen.getGuiLeft() + slot.x + 8, screen.getGuiTop() + slot.y + 8, 0));
    }

    private int progressWidth(GuiGraphics graphics) {
        // orElseThrow means the screen has to emit the bar fill even at zero width, which the idle
        // frame's check of 0 relies on.
        GuiGraphics.Filled bar = graphics.fills().stream().filter(fill -> fill.colour() == BAR).findFirst().orElseThrow();
        return bar.x2() - bar.x1();
    }

    private int tankHeight(GuiGraphics graphics) {
        return graphics.fills().stream().filter(fill -> fill.colour() == FUEL).mapToInt(fill -> fill.y2() - fill.y1()).sum();
    }

    @Test
    void progressBarTankGaugeAndSlotsFollowTheServerMenuWhileItRefines() {
        GuiGraphics idle = draw();
        // Exactly one window fill guards against the background being drawn twice in one frame.
        assertEquals(1, idle.fills().stream().filter(fill -> fill.colour() == Palette.WINDOW).count(), "one window a frame");
        assertEquals(0, progressWidth(idle));
        assertEquals(0, tankHeight(idle));
        assertEquals(List.of("0 / 40000 mB"), idle.tooltips());

        // Menu indices 0 to 2 are the inputs and 31 onward the hotbar, so the loop below picks up
        // hotbar slot n through index 31 + n and puts it into input n.
        game.player.getInventory().setItem(0, new ItemStack(Items.COAL, 64));
        game.player.getInventory().setItem(1, new ItemStack(Items.COAL, 18));
        game.player.getInventory().setItem(2, new ItemStack(Items.KELP, 41));
        game.tick();
        for (int input = 0; input < 3; input++) {
            clickSlot(31 + input);
            clickSlot(input);
        }
        // All three stacks (64 coal, 18 coal, 41 kelp) must have gone in, with nothing left on the
        // cursor.
        assertTrue(game.player.getInventory().isEmpty() && serverMenu.getCarried().isEmpty());
        // Fifty ticks into a 200-tick run is a quarter, and a quarter of the 60 px bar gives the
        // 15 px checked below.
        tick(50);
        assertEquals(50, serverMenu.progress());
        GuiGraphics working = draw();
        assertEquals(15, progressWidth(working), "a quarter of the 60 px bar");
        assertTrue(working.items().stream().anyMatch(stack -> stack.is(Items.KELP) && stack.getCount() == 41), working.items().toString());

        // Forty more full runs must fill the tank to its 40000 mB and leave 1 of the 41 kelp, one
        // kelp per run.
        tick(40 * 200);
        assertEquals(RefineryBlockEntity.TANK_CAPACITY, serverMenu.tankAmount());
        GuiGraphics full = draw();
        assertEquals(52, tankHeight(full), "the whole gauge");
        assertEquals(List.of("40000 / 40000 mB"), full.tooltips());
        assertTrue(full.items().stream().anyMatch(stack -> stack.is(Items.KELP) && stack.getCount() == 1), full.items().toString());
    }

    @Test
    void shiftClicksMoveStacksInAndOutThroughTheMenusQuickMove() {
        Inventory inventory = game.player.getInventory();
        inventory.setItem(0, new ItemStack(Items.COAL, 20));
        inventory.setItem(1, new ItemStack(ModItems.JERRYCAN.get()));
        inventory.setItem(2, new ItemStack(ModItems.JERRYCAN.get()));
        game.tick();
        // With shift held each hotbar click is a quick move, not a pick-up; the finally block
        // releases it and empties the inventory so later tests do not inherit either.
        InputConstants.setKeyDown(InputConstants.KEY_LSHIFT, true);
        try {
            for (int hotbar = 0; hotbar < 3; hotbar++) {
                clickSlot(31 + hotbar);
            }
            assertEquals(20, serverMenu.getSlot(0).getItem().getCount(), "the coal into the first input");
            assertTrue(serverMenu.getSlot(3).getItem().is(ModItems.JERRYCAN.get()), "a jerrycan into the can slot");
            assertTrue(inventory.getItem(2).is(ModItems.JERRYCAN.get()), "the second jerrycan has no slot to go to");
            assertTrue(inventory.getItem(0).isEmpty() && inventory.getItem(1).isEmpty());

            // Still with shift down, clicking the filled input sends the 20 coal back out, to
            // inventory index 8, the last hotbar slot.
            clickSlot(0);
            assertTrue(serverMenu.getSlot(0).getItem().isEmpty());
            assertTrue(inventory.getItem(8).is(Items.COAL) && inventory.getItem(8).getCount() == 20, "back out, from the hotbar end");
        } finally {
            InputConstants.setKeyDown(InputConstants.KEY_LSHIFT, false);
            inventory.clearContent();
        }
    }
}
