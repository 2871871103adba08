/*
 * Tests the automotive workbench in the shared started game. Before each test a workbench is
 * placed and opened by the player. After each test the menu is closed, the inventory emptied, both
 * multipliers reset to 1 and the block removed. Build requests take the path a client uses: send
 * reads the menu position from the open-menu extra data and posts a WorkbenchBuildPayload. The
 * server's answer is read from the player's last chat messages, the menu's slots and total, and
 * the items left after server ticks. The last test checks the ore and steel block registrations
 * and their loot-table files, apart from the menu.
 */
package com.nortatra.mod.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortatra.mod.StartedGame;
import com.nortatra.mod.config.ServerConfig;
import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.menu.WorkbenchMenu;
import com.nortatra.mod.network.WorkbenchBuildPayload;
import com.nortatra.mod.registry.ModBlocks;
import com.nortatra.mod.registry.ModDataComponents;
import com.nortatra.mod.registry.ModItems;
import com.nortatra.mod.registry.ModMenus;
import com.nortatra.mod.sim.ConditionState;
import com.nortatra.mod.vehicle.definition.VehiclePreset;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** B1: the automotive workbench opened, building, refusing and broken in the started game; B4: ores and steel block. */
class WorkbenchTest {
    private static final ResourceLocation BRISA = id("brisa");
    private final Main game = StartedGame.GAME;
    private final ServerLevel level = game.server.overworld();
    /**
     * Three blocks west of the player's spot at (0.5, 0, 0.5). This keeps the player close enough
     * to use it, and the stranger check moves the player to (-3.5, 0, 9.5), which is 9.5 blocks
     * off.
     */
    private final BlockPos pos = new BlockPos(-3, 0, 0);
    /**
     * Field initialisers run for each test instance, so the brisa definitions must already be
     * loaded when the class is instantiated.
     */
    private final VehiclePreset preset = VehicleData.get(false).get(DefinitionType.PRESET, BRISA);

    @BeforeEach
    void placeAndOpen() {
        game.player.setPos(0.5, 0.0, 0.5);
        // The state is worked out as if the player clicked the top face of the block below, so any
        // property set at placement comes from the player standing at the origin.
        level.setBlockAndUpdate(pos, ModBlocks.AUTOMOTIVE_WORKBENCH.get().getStateForPlacement(new BlockPlaceContext(game.player,
                InteractionHand.MAIN_HAND, ItemStack.EMPTY, new BlockHitResult(pos.below().getCenter(), Direction.UP, pos.below(), false))));
        // Using the block with an empty hand opens its menu for the player; menu() relies on this
        // having happened.
        level.getBlockState(pos).useWithoutItem(level, game.player, new BlockHitResult(pos.getCenter(), Direction.EAST, pos, false));
    }

    @AfterEach
    void cleanUp() {
        game.player.closeContainer();
        game.player.getInventory().clearContent();
        // The game is shared across tests, so costAndTimeMultipliersRoundUp would otherwise leave
        // its halved multipliers for the next test.
        ServerConfig.MATERIAL_COST.set(1.0);
        ServerConfig.BUILD_TIME.set(1.0);
        level.removeBlock(pos, false);
    }

    /** The brisa's parts' materials (one differential: it drives the front axle only), multiplier 1. */
    private void giveBrisaMaterials() {
        // Each space-separated "name=count" entry becomes one stack in the nortatra namespace. For
        // example, "body_panel=12" adds 12 nortatra:body_panel.
        for (String entry : ("chassis_frame=1 body_panel=12 windshield=2 seat=4 headlight_unit=2 fuel_tank=1 engine_block=1"
                + " crankshaft=1 cylinder_head=1 piston=4 spark_plug=4 fuel_injector=4 gearbox_housing=1 gear_set=5 clutch_plate=1"
                + " steel_ingot=6 spring_coil=4 shock_absorber=4 brake_disc=2 brake_caliper=2 brake_pads=4 wheel_rim=4 tire_set=1"
                + " steering_rack=1 battery=1 ecu=1 copper_wire=8 exhaust_pipe=2").split(" ")) {
            String[] item = entry.split("=");
            game.player.getInventory().add(new ItemStack(BuiltInRegistries.ITEM.get(id(item[0])), Integer.parseInt(item[1])));
        }
        // Added outside the loop because id() always uses the nortatra namespace and iron is a
        // vanilla item.
        game.player.getInventory().add(new ItemStack(Items.IRON_INGOT, 4));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("nortatra", path);
    }

    /** As the client sends it: for the position its menu read from the extra data, the brisa painted ff8800. */
    private void send(Optional<ResourceLocation> presetId, ResourceLocation fuel) {
        // A menu is decoded from the bytes the server wrote as open-menu extra data, only to read
        // its position back. The request then names the block the client was actually told about.
        BlockPos menuPos = ModMenus.WORKBENCH.get().create(1, game.player.getInventory(), new RegistryFriendlyByteBuf(
                Unpooled.wrappedBuffer(game.player.openMenuData), RegistryAccess.EMPTY)).pos();
        // The preset id and fuel vary per call so refusals can be driven, while the configuration
        // is always the brisa's painted 0xFF8800.
        PacketDistributor.sendToServer(new WorkbenchBuildPayload(menuPos, presetId, preset.configurationFor(BRISA).withPaint(0xFF8800), fuel));
    }

    private void sendBrisa() {
        send(Optional.of(BRISA), preset.fuel());
    }

    private String message(int fromLast) {
        // fromLast counts back from the newest message: 0 is the last one received and 1 the one
        // before it.
        return game.player.messages.get(game.player.messages.size() - 1 - fromLast).getString();
    }

    private WorkbenchMenu menu() {
        // assertInstanceOf both checks and casts, so a test fails at once if the open container is
        // not a workbench.
        return assertInstanceOf(WorkbenchMenu.class, game.player.containerMenu);
    }

    @Test
    void buildsThePresetFromSlotsAndInventoryThenDropsWhenBroken() {
        WorkbenchMenu menu = menu();
        giveBrisaMaterials();
        // Shift-click the first 18 stacks in: hotbar 0-8 are menu slots 46-54, inventory 9-17 are 19-27.
        for (int inventorySlot = 0; inventorySlot < 18; inventorySlot++) {
            // For example, hotbar slot 3 maps to menu slot 49, and inventory slot 9 maps to 10 + 9
            // = 19.
            menu.quickMoveStack(game.player, inventorySlot < 9 ? 46 + inventorySlot : 10 + inventorySlot);
        }
        assertTrue(menu.getItems().subList(0, 18).stream().noneMatch(ItemStack::isEmpty));
        sendBrisa();
        assertEquals("Build started", message(0));
        // Slots and inventory together hold exactly the brisa's materials, so every menu slot,
        // output included, is empty once they are taken.
        assertTrue(menu.getItems().stream().allMatch(ItemStack::isEmpty), "materials taken from slots and inventory");
        // 600 ticks is the brisa's build time at multiplier 1.
        assertEquals(600, menu.total());
        sendBrisa();
        assertEquals("The workbench is busy with another build", message(0));
        // 600 ticks of progress; the finished vehicle is delivered on the tick after.
        for (int tick = 1; tick <= 601; tick++) {
            game.server.tick();
            // Before tick 600 the output slot must stay empty. Only ticks 600 and 601 are allowed
            // to have it filled.
            assertTrue(tick >= 600 || menu.getSlot(18).getItem().isEmpty(), "early output at tick " + tick);
        }
        ItemStack built = menu.getSlot(18).getItem().copy();
        var stored = built.get(ModDataComponents.STORED_VEHICLE.get());
        assertEquals(preset.configurationFor(BRISA).withPaint(0xFF8800), stored.configuration());
        // A fresh ConditionState is loaded from the stored tag only to read the tank. The build
        // delivers the preset's fuel at 12.0.
        ConditionState condition = new ConditionState(45.0);
        condition.load(stored.condition());
        assertEquals(Map.of(preset.fuel(), 12.0), condition.tank.contents());
        sendBrisa();
        assertEquals("Empty the output slot first", message(0));
        // Shift-clicking the result puts it in the inventory, filled from the hotbar end.
        menu.quickMoveStack(game.player, 18);
        // Slot 8 is the last hotbar slot, where a shift-click from the menu lands first.
        assertTrue(menu.getSlot(18).getItem().isEmpty() && ItemStack.matches(built, game.player.getInventory().getItem(8)));
        menu.getSlot(3).set(new ItemStack(Items.IRON_INGOT, 5));
        // Drops are counted first so only the stacks produced by this destroy are searched.
        int before = level.drops().size();
        level.destroyBlock(pos, true);
        assertTrue(level.drops().subList(before, level.drops().size()).stream()
                .anyMatch(drop -> drop.stack().is(Items.IRON_INGOT) && drop.stack().getCount() == 5));
    }

    @Test
    void refusalsTakeNothingAndStrangersAreIgnored() {
        WorkbenchMenu menu = menu();
        // Twelve body panels fit the brisa's panel count but nothing else is supplied, so the
        // request is refused and the panels stay.
        menu.getSlot(0).set(new ItemStack(ModItems.BODY_PANEL.get(), 12));
        sendBrisa();
        assertEquals("Missing materials", message(0));
        assertEquals(12, menu.getSlot(0).getItem().getCount());

        // Without the preset the request's own fuel counts: diesel in a petrol engine.
        send(Optional.empty(), id("diesel"));
        // An empty preset id makes the fuel check and the fit check both report, the fuel message
        // first.
        assertEquals("The engine cannot run on this fuel", message(1));
        assertEquals("These parts do not fit together", message(0));
        send(Optional.of(id("nope")), preset.fuel());
        assertEquals("Unknown vehicle or parts", message(0));

        // Both requests below must add no message and start no build. The first comes from too far
        // away, the second after the menu is closed.
        int messages = game.player.messages.size();
        game.player.setPos(-3.5, 0.0, 9.5);
        sendBrisa();
        game.player.setPos(0.5, 0.0, 0.5);
        game.player.closeContainer();
        sendBrisa();
        assertEquals(messages, game.player.messages.size());
        assertEquals(0, menu.total());
    }

    @Test
    void costAndTimeMultipliersRoundUp() {
        ServerConfig.MATERIAL_COST.set(0.5);
        ServerConfig.BUILD_TIME.set(0.5);
        giveBrisaMaterials();
        sendBrisa();
        // Halved and rounded up: 12 body panels cost 6, 5 gear sets 3, the one chassis frame still 1.
        var inventory = game.player.getInventory();
        // Cost rounds up per item. Body panels cost ceil(12 × 0.5) = 6, leaving 6. Gear sets cost
        // ceil(5 × 0.5) = 3, leaving 2. The chassis frame costs ceil(0.5) = 1, leaving 0. Time is
        // 600 × 0.5 = 300.
        assertEquals(List.of(6, 2, 0, 300), List.of(inventory.countItem(ModItems.BODY_PANEL.get()),
                inventory.countItem(ModItems.GEAR_SET.get()), inventory.countItem(ModItems.CHASSIS_FRAME.get()), menu().total()));
    }

    @Test
    void oresAndSteelBlockAreBlocksWithBlockItemsAndLootTables() throws Exception {
        for (var block : List.of(ModBlocks.BAUXITE_ORE.get(), ModBlocks.DEEPSLATE_BAUXITE_ORE.get(), ModBlocks.STEEL_BLOCK.get())) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            // The item registered under the block's id must be a BlockItem for that same block.
            assertEquals(block, assertInstanceOf(BlockItem.class, BuiltInRegistries.ITEM.get(id)).getBlock());
            // A missing loot-table file makes getResourceAsStream return null, so the test fails
            // with an exception.
            String table = new String(getClass().getResourceAsStream("/data/nortatra/loot_table/blocks/" + id.getPath() + ".json")
                    .readAllBytes());
            // Only the steel block drops itself; both ores drop raw aluminium.
            String drop = block == ModBlocks.STEEL_BLOCK.get() ? "\"nortatra:steel_block\"" : "\"nortatra:raw_aluminium\"";
            assertTrue(table.contains(drop), table);
        }
    }
}
