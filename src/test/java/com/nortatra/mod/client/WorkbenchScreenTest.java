/*
 * Checks the automotive workbench screen opened by using the block. One test reads the presets tab
 * against stats from the vehicle estimator. Another walks the custom build's steps with clicks and
 * key presses. Two more drive the Build button from refused, through started, to counting up.
 * Frames are drawn into a recording GuiGraphics and read back by text, position, tooltip and
 * colour. The window's top-left corner is cached after opening, and every click and lookup is an
 * offset from it. Teardown closes the menu, empties the inventory, ends creative building, clears
 * the action bar and removes the block.
 */
package com.nortatra.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortatra.mod.StartedGame;
import com.nortatra.mod.client.screen.Palette;
import com.nortatra.mod.client.screen.WorkbenchScreen;
import com.nortatra.mod.config.ServerConfig;
import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.registry.ModBlocks;
import com.nortatra.mod.registry.ModItems;
import com.nortatra.mod.vehicle.ResolvedVehicle;
import com.nortatra.mod.vehicle.VehicleEstimator;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** K6: the workbench screen opened from the block: presets with their stats, the 13-step custom build, the gated Build button. */
class WorkbenchScreenTest {
    private static final ResourceLocation BRISA = ResourceLocation.fromNamespaceAndPath("nortatra", "brisa");
    private final Main game = StartedGame.GAME;
    private final ServerLevel level = game.server.overworld();
    private final BlockPos pos = new BlockPos(-3, 0, 3);
    private WorkbenchScreen screen;
    private int left;
    private int top;

    @BeforeEach
    void placeAndOpen() {
        // The player is put at a fixed spot before using the block, so each test opens the bench
        // from the same place.
        game.player.setPos(0.5, 0.0, 0.5);
        level.setBlockAndUpdate(pos, ModBlocks.AUTOMOTIVE_WORKBENCH.get().defaultBlockState());
        level.getBlockState(pos).useWithoutItem(level, game.player, new BlockHitResult(pos.getCenter(), Direction.EAST, pos, false));
        game.tick();
        // The screen must be open after one tick; left and top are read from it once and reused by
        // every offset below.
        screen = assertInstanceOf(WorkbenchScreen.class, game.minecraft.screen);
        left = screen.getGuiLeft();
        top = screen.getGuiTop();
    }

    @AfterEach
    void closeAndCleanUp() {
        game.minecraft.player.closeContainer();
        game.player.getInventory().clearContent();
        game.player.getAbilities().instabuild = false;
        game.minecraft.gui.setOverlayMessage(null, false);
        level.removeBlock(pos, false);
        game.tick();
    }

    /** One frame with the mouse at the point; what was drawn. */
    private GuiGraphics frame(int x, int y) {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, x, y, 1.0F);
        return graphics;
    }

    /** The rows' names in the list (drawn 6 px inside its left edge). */
    private List<String> rows() {
        // Only strings at the row column and between the list's top and bottom bounds count, so
        // titles and buttons drawn elsewhere are left out.
        return frame(0, 0).strings().stream().filter(s -> s.x() == left + 14 && s.y() > top + 34 && s.y() < top + 126)
                .map(GuiGraphics.Drawn::text).toList();
    }

    private void click(int x, int y) {
        // Press and release are both sent, as a real click gives both.
        screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
    }

    @Test
    void presetsTabListsTheBrisaWithItsEstimatedStats() {
        var preset = VehicleData.get(false).get(DefinitionType.PRESET, BRISA);
        // The expected stats come from resolving the preset's configuration and estimating it with
        // the server's sim settings, then formatting with the root locale.
        var brisa = ResolvedVehicle.resolve(preset.configurationFor(BRISA), VehicleData.get(false)).vehicle().orElseThrow();
        var stats = VehicleEstimator.estimate(brisa, preset.fuel(),
                f -> VehicleData.get(false).get(DefinitionType.FUEL, f), ServerConfig.simSettings());
        GuiGraphics frame = frame(0, 0);
        assertEquals(1, frame.fills().stream().filter(fill -> fill.colour() == Palette.WINDOW).count(), "one window a frame");
        List<String> texts = frame.texts();
        assertTrue(texts.containsAll(List.of("Automotive Workbench", "Brisa", "Hatchback", "Power",
                String.format(Locale.ROOT, "%.0f hp", stats.powerHp()), String.format(Locale.ROOT, "%.1f s", stats.zeroToHundred()),
                String.format(Locale.ROOT, "%.0f km/h", stats.topSpeedKmh()))), texts.toString());
    }

    @Test
    void customTabWalksThirteenStepsOfferingOnlyWhatFits() {
        // The tab at the window's top right switches to the custom build.
        click(left + 310, top + 8);
        assertTrue(frame(0, 0).texts().contains("Step 1 of 13: Chassis"));
        // The parts after the chassis wait for it.
        click(left + 70, top + 135);
        assertTrue(frame(0, 0).texts().containsAll(List.of("Step 2 of 13: Engine", "Pick a chassis first")));
        click(left + 20, top + 135);
        assertEquals("Brisa", rows().get(0));
        // The first row, the brisa, is picked as the chassis.
        click(left + 20, top + 41);
        // Next clicked once, then pressed with Enter while it holds the focus.
        click(left + 70, top + 135);
        List<String> titles = List.of("Engine", "Fuel", "Transmission", "Drivetrain", "Differential", "Suspension", "Brakes",
                "Wheels", "Tires", "Steering", "Electronics", "Exhaust");
        // Each pass checks step n's title and the tick mark, then one key press moves on; after
        // step 13 it leaves the review page.
        for (int step = 2; step <= 13; step++) {
            List<String> texts = frame(0, 0).texts();
            assertTrue(texts.containsAll(List.of("Step " + step + " of 13: " + titles.get(step - 2), "✓")), texts.toString());
            if (step == 3) {
                // A petrol four-stroke: every fuel but the diesels.
                assertEquals(List.of("E85", "Gasoline 95", "Gasoline 98", "Race Fuel", "Two-Stroke Mix"), rows());
            } else if (step == 5) {
                assertEquals(List.of("Front-wheel drive"), rows(), "the brisa chassis offers fwd only");
            }
            screen.keyPressed(257, 0, 0);
        }
        List<String> review = frame(0, 0).texts();
        // The review shows the picks, E85 being the first fuel row, and cuts long names to fit, as
        // with "Front-wheel d...".
        assertTrue(review.containsAll(List.of("Review", "Chassis", "Brisa", "E85", "Front-wheel d...", "Exhaust", "Stock Exhaust")),
                review.toString());
        // Back from the review returns to the last step.
        click(left + 20, top + 135);
        assertTrue(frame(0, 0).texts().contains("Step 13 of 13: Exhaust"));
    }

    /** The brisa's parts' materials but the 12 body panels. */
    private void giveAllButBodyPanels() {
        for (String entry : ("chassis_frame=1 windshield=2 seat=4 headlight_unit=2 fuel_tank=1 engine_block=1"
                + " crankshaft=1 cylinder_head=1 piston=4 spark_plug=4 fuel_injector=4 gearbox_housing=1 gear_set=5 clutch_plate=1"
                + " steel_ingot=6 spring_coil=4 shock_absorber=4 brake_disc=2 brake_caliper=2 brake_pads=4 wheel_rim=4 tire_set=1"
                + " steering_rack=1 battery=1 ecu=1 copper_wire=8 exhaust_pipe=2").split(" ")) {
            // Each entry is name=count; the name is looked up under the nortatra namespace.
            String[] item = entry.split("=");
            game.player.getInventory().add(new ItemStack(BuiltInRegistries.ITEM.get(
                    ResourceLocation.fromNamespaceAndPath("nortatra", item[0])), Integer.parseInt(item[1])));
        }
        // Four iron ingots go in alongside the mod's parts.
        game.player.getInventory().add(new ItemStack(Items.IRON_INGOT, 4));
    }

    /** Frames enough for the screen's material count (every fifth frame) and the button after it. */
    private GuiGraphics settle(int x, int y) {
        // One tick, then seven frames, so the count made every fifth frame and the button updated
        // after it are both current in the last frame.
        game.tick();
        for (int i = 0; i < 6; i++) {
            frame(x, y);
        }
        return frame(x, y);
    }

    @Test
    void buildIsRefusedWithWhatIsMissingThenSentAndFollowedWhenEverythingIsAtHand() {
        int buildX = left + 280;
        int buildY = top + 135;
        giveAllButBodyPanels();
        // Five body panels in the bench's first slot count with the inventory.
        game.player.containerMenu.getSlot(0).set(new ItemStack(ModItems.BODY_PANEL.get(), 5));
        GuiGraphics graphics = settle(buildX, buildY);
        assertTrue(graphics.texts().contains("1 materials missing"), graphics.texts().toString());
        assertEquals(List.of("Short of 7 Body Panel"), graphics.tooltips());
        // The message count is kept to prove the disabled button sends nothing to the server.
        int messages = game.player.messages.size();
        click(buildX, buildY);
        assertEquals(messages, game.player.messages.size(), "a disabled Build sends nothing");
        // Hovering the material row shows its name and how many of the 12 are at hand.
        assertEquals(List.of("Body Panel", "You have 5 of 12"), frame(left + 180, top + 162).tooltips());

        game.player.getInventory().add(new ItemStack(ModItems.BODY_PANEL.get(), 7));
        graphics = settle(buildX, buildY);
        assertTrue(graphics.texts().contains("All materials at hand") && graphics.tooltips().isEmpty(),
                graphics.tooltips().toString());
        click(buildX, buildY);
        assertEquals("Build started", game.minecraft.gui.getOverlayMessage().getString(), "the answer on the action bar");
        // The bench's progress comes back through the menu's data: 60 of 600 ticks.
        for (int i = 0; i < 59; i++) {
            game.tick();
        }
        settle(0, 0);
        assertTrue(screen.renderables.stream().anyMatch(widget -> widget instanceof Button button
                && button.getMessage().getString().equals("Building… 10%") && !button.active), "the Build button counts up");
    }

    @Test
    void creativePlayersBuildWithoutMaterials() {
        // With creative building on, the same button starts a build with an empty inventory.
        game.player.getAbilities().instabuild = true;
        settle(0, 0);
        click(left + 280, top + 135);
        assertEquals("Build started", game.minecraft.gui.getOverlayMessage().getString(), "the answer on the action bar");
    }
}
