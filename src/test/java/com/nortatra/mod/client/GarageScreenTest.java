/*
 * Tests the garage screen opened from a garage block. Before each test the block is placed facing
 * south, used from its north face, and the client screen is awaited for one tick. Actions are
 * performed as a player would: render a frame so widgets and texts exist, click the centre of the
 * matching widget or a drawn row or swatch, then tick so the request reaches the server. Results
 * are checked on the block entity's stored vehicles and the entities in the world. Cleanup
 * discards vehicles and reloads the class-path definitions and resyncs them, since one test loads
 * an extra data pack.
 */
package com.nortatra.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortatra.mod.StartedGame;
import com.nortatra.mod.block.GarageBlock;
import com.nortatra.mod.block.entity.GarageBlockEntity;
import com.nortatra.mod.client.screen.GarageScreen;
import com.nortatra.mod.client.screen.Palette;
import com.nortatra.mod.data.DefinitionReloadListener;
import com.nortatra.mod.entity.VehicleEntity;
import com.nortatra.mod.menu.GarageMenu;
import com.nortatra.mod.registry.ModBlocks;
import com.nortatra.mod.registry.ModItems;
import com.nortatra.mod.sim.VehicleComponent;
import com.nortatra.mod.vehicle.ComponentSlot;
import com.nortatra.mod.vehicle.VehicleNames;
import com.nortatra.mod.vehicle.definition.Drivetrain;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ClassPathResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** K6 (garage) over B2: the screen opened from the block lists the stored vehicles and its widgets send each action. */
class GarageScreenTest {
    private final Main game = StartedGame.GAME;
    private final ServerLevel level = game.server.overworld();
    private final BlockPos pos = new BlockPos(0, 0, 4);
    private GarageBlockEntity garage;
    private GarageScreen screen;

    @BeforeEach
    void placeAndOpen() {
        level.setBlockAndUpdate(pos, ModBlocks.GARAGE.get().defaultBlockState().setValue(GarageBlock.FACING, Direction.SOUTH));
        // Using the block opens the server menu; the client screen only exists after the tick
        // below.
        level.getBlockState(pos).useWithoutItem(level, game.player, new BlockHitResult(pos.getCenter(), Direction.NORTH, pos, false));
        garage = (GarageBlockEntity) level.getBlockEntity(pos);
        game.tick();
        screen = assertInstanceOf(GarageScreen.class, game.minecraft.screen);
    }

    @AfterEach
    void cleanUp() {
        game.player.closeContainer();
        game.tick();
        // The box reaches 64 blocks each way, wide enough to catch every vehicle a test spawned
        // near the origin.
        level.getEntitiesOfClass(VehicleEntity.class, new AABB(-64, -64, -64, 64, 64, 64)).forEach(VehicleEntity::discard);
        level.removeBlock(pos, false);
        level.drops().clear();
        game.player.getInventory().clearContent();
        game.player.getAbilities().instabuild = false;
        // Reloading from the plain class path and resyncing undoes the extra pack loaded by the
        // service test.
        new DefinitionReloadListener(RegistryAccess.EMPTY).reload(new ClassPathResourceManager());
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(List.of(game.player), game.player));
        game.tick();
    }

    private VehicleEntity spawn() {
        return spawn("vehicle spawn nortatra:brisa");
    }

    private VehicleEntity spawn(String command) {
        game.command(command);
        List<VehicleEntity> vehicles = level.getEntitiesOfClass(VehicleEntity.class, new AABB(-64, -64, -64, 64, 64, 64));
        // The last vehicle in the returned list is taken as the one just spawned.
        VehicleEntity vehicle = vehicles.get(vehicles.size() - 1);
        // Places the vehicle about three blocks from the garage at (0, 0, 4).
        vehicle.setPos(3.5, 0, 2.5);
        return vehicle;
    }

    private List<String> render() {
        GuiGraphics graphics = new GuiGraphics();
        // Rendering with the mouse at (0, 0) only collects what is drawn; the returned texts are
        // checked by the callers.
        screen.render(graphics, 0, 0, 0);
        return graphics.texts();
    }

    /** Clicks the middle of the button showing the text, as a player would. */
    private void click(String text) {
        // A render comes first so the screen's widgets reflect the latest synced state before one
        // is looked up.
        render();
        AbstractWidget button = screen.children().stream().map(AbstractWidget.class::cast)
                .filter(widget -> widget.getMessage().getString().startsWith(text)).findFirst().orElseThrow();
        // For example, a button at x = 100 and width 60 is clicked at x = 130.0.
        assertTrue(screen.mouseClicked(button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0, 0));
        game.tick();
    }

    @Test
    void theScreenListsWhatStoreTakesInAndRetrieveSetsOutAndEscapeClosesTheMenu() {
        assertEquals(pos, ((GarageMenu) game.minecraft.player.containerMenu).pos());
        assertTrue(render().contains("No vehicle stored"));
        GuiGraphics frame = new GuiGraphics();
        screen.render(frame, 0, 0, 0);
        // Exactly one fill in the window colour per frame.
        assertEquals(1, frame.fills().stream().filter(fill -> fill.colour() == Palette.WINDOW).count(), "one window a frame");
        VehicleEntity vehicle = spawn();
        game.tick();
        click("Store");
        assertTrue(vehicle.isRemoved());
        String name = VehicleNames.vehicle(garage.vehicles().get(0).configuration()).getString();
        List<String> texts = render();
        // The stored row shows the vehicle's name and its condition and fuel line for a fresh
        // brisa.
        assertTrue(texts.contains(name) && texts.contains("100% \u00b7 45.0 L"), texts.toString());

        click("Retrieve");
        assertEquals(List.of(), garage.vehicles());
        // Retrieving sets the vehicle out within four blocks of the garage.
        assertEquals(1, level.getEntitiesOfClass(VehicleEntity.class, new AABB(pos).inflate(4)).size());
        assertTrue(render().contains("No vehicle stored"));

        // Key code 256 is Escape. Closing the screen must also close the menu on the server.
        assertTrue(screen.keyPressed(256, 0, 0));
        assertNull(game.minecraft.screen);
        assertNull(game.player.containerMenu, "closing the screen closes the server's menu");
    }

    @Test
    void aClickedRowIsTheVehicleRetrieved() {
        spawn("vehicle spawn nortatra:brisa 112233");
        click("Store");
        spawn("vehicle spawn nortatra:brisa ff8800");
        click("Store");
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0);
        // Both stored vehicles are brisas. Their name is drawn once per row plus once in the
        // selected vehicle's details, so three strings are expected.
        List<GuiGraphics.Drawn> rows = graphics.strings().stream().filter(drawn -> drawn.text().equals("Brisa")).toList();
        assertEquals(3, rows.size(), "two rows and the selected one's details");
        // Clicking the second row selects the 0xFF8800 vehicle, so retrieving it leaves only the
        // 0x112233 one stored.
        assertTrue(screen.mouseClicked(rows.get(1).x(), rows.get(1).y(), 0));
        click("Retrieve");
        assertEquals(List.of(0x112233), garage.vehicles().stream().map(stored -> stored.configuration().paint()).toList());
        List<VehicleEntity> out = level.getEntitiesOfClass(VehicleEntity.class, new AABB(pos).inflate(4));
        assertEquals(List.of(0xFF8800), out.stream().map(vehicle -> vehicle.configuration().paint()).toList());
    }

    @Test
    void serviceAPaintSwatchAPartSwapAndTheDrivetrainButtonChangeTheSelectedVehicle() {
        // The extra pack's folder is added in front of the test class loader so its data loads
        // alongside the built-in definitions.
        URLClassLoader extra = new URLClassLoader(new URL[] {getClass().getResource("/extra_pack/")}, getClass().getClassLoader());
        new DefinitionReloadListener(RegistryAccess.EMPTY).reload(new ClassPathResourceManager("data", extra));
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(List.of(game.player), game.player));
        VehicleEntity vehicle = spawn();
        // The chassis from the extra pack is swapped in before storing so the drivetrain button
        // has something to change.
        vehicle.setConfiguration(vehicle.configuration().withPart(ComponentSlot.CHASSIS, ResourceLocation.parse("nortatratest:brisa_rwd")));
        vehicle.condition().setHealth(VehicleComponent.ENGINE, 0.3);
        game.tick();
        click("Store");
        game.player.getInventory().add(new ItemStack(ModItems.REPAIR_KIT.get()));
        click("Service");
        // Engine health starts at 0.3 and the repair kit brings it to 0.7.
        assertEquals(0.7, garage.vehicles().get(0).condition().getCompound("Health").getDouble("engine"), 1e-9);

        game.player.getInventory().add(new ItemStack(Items.RED_DYE));
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0);
        // The swatch is found by its drawn fill colour. The click lands 6 pixels inside its
        // top-left corner.
        GuiGraphics.Filled green = graphics.fills().stream().filter(fill -> fill.colour() == 0xFF1F7A44).findFirst().orElseThrow();
        assertTrue(screen.mouseClicked(green.x1() + 6, green.y1() + 6, 0));
        // The stored paint is the swatch colour without its alpha byte.
        assertEquals(0x1F7A44, garage.vehicles().get(0).configuration().paint());

        // Instabuild is set before the part swap.
        game.player.getAbilities().instabuild = true;
        // Three presses of Tab move the swap to the exhaust slot.
        for (int i = 0; i < 3; i++) {
            assertTrue(screen.keyPressed(258, 0, 0), "Tab moves the swap to the next slot");
        }
        click("Swap Exhaust");
        assertEquals(ResourceLocation.parse("nortatratest:sport"), garage.vehicles().get(0).configuration().part(ComponentSlot.EXHAUST));
        click("Drivetrain");
        assertEquals(Drivetrain.RWD, garage.vehicles().get(0).configuration().drivetrain());
    }
}
