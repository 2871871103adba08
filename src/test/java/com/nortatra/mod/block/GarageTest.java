/*
 * Tests the garage through its menu. Each test places a south-facing garage at (0, 0, 4), opens it
 * with a simulated right-click, and sends GarageActionPayloads through PacketDistributor, so the
 * server handlers run as they would for a client. Assertions read the block entity's stored
 * vehicles, the player's last chat message and the level's drops. All tests share the one started
 * game, so cleanUp undoes everything a test may change: the open menu, vehicles, the block, drops,
 * inventory, the creative flag, the permission level, the capacity and the loaded definitions.
 */
package com.nortatra.mod.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortatra.mod.StartedGame;
import com.nortatra.mod.block.entity.GarageBlockEntity;
import com.nortatra.mod.config.ServerConfig;
import com.nortatra.mod.data.DefinitionReloadListener;
import com.nortatra.mod.entity.VehicleEntity;
import com.nortatra.mod.menu.GarageMenu;
import com.nortatra.mod.network.GarageActionPayload;
import com.nortatra.mod.network.GarageActionPayload.Action;
import com.nortatra.mod.registry.ModBlocks;
import com.nortatra.mod.registry.ModDataComponents;
import com.nortatra.mod.registry.ModItems;
import com.nortatra.mod.sim.VehicleComponent;
import com.nortatra.mod.vehicle.ComponentSlot;
import com.nortatra.mod.vehicle.definition.Drivetrain;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClassPathResourceManager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** B2: the garage opened by the player and driven by GarageActionPayloads sent as the client sends them. */
class GarageTest {
    /**
     * Static because the game is started once in StartedGame and shared by every test class.
     */
    private static final Main game = StartedGame.GAME;
    private final ServerLevel level = game.server.overworld();
    private final Inventory inventory = game.player.getInventory();
    private final BlockPos pos = new BlockPos(0, 0, 4);
    private GarageBlockEntity garage;

    @BeforeEach
    void placeAndOpen() {
        level.setBlockAndUpdate(pos, ModBlocks.GARAGE.get().defaultBlockState().setValue(GarageBlock.FACING, Direction.SOUTH));
        // This is the block's own right-click path, so the player gets a GarageMenu opened on the
        // server for this position.
        level.getBlockState(pos).useWithoutItem(level, game.player, new BlockHitResult(pos.getCenter(), Direction.NORTH, pos, false));
        garage = (GarageBlockEntity) level.getBlockEntity(pos);
    }

    @AfterEach
    void cleanUp() {
        game.player.closeContainer();
        // Any vehicle inside the 128-block box around the origin is discarded, including ones that
        // a test moved away from the garage.
        vehicles().forEach(VehicleEntity::discard);
        level.removeBlock(pos, false);
        level.drops().clear();
        inventory.clearContent();
        game.player.getAbilities().instabuild = false;
        // Restores the permission level, because the ownership test lowers it to 0.
        game.player.permissionLevel = 4;
        // Restores a capacity of 6, because the ownership test lowers it to 1 to fill the garage.
        ServerConfig.GARAGE_CAPACITY.set(6);
        // Reloads the definitions from the shipped classpath pack only, which drops the extra test
        // pack that the swap test adds.
        new DefinitionReloadListener(RegistryAccess.EMPTY).reload(new ClassPathResourceManager());
    }

    private List<VehicleEntity> vehicles() {
        return level.getEntitiesOfClass(VehicleEntity.class, new AABB(-64, -64, -64, 64, 64, 64));
    }

    private VehicleEntity spawn(double x, double z) {
        game.command("vehicle spawn nortatra:brisa");
        // The new vehicle is taken as the last one the search returns, then moved to (x, 0, z) on
        // the ground.
        VehicleEntity vehicle = vehicles().get(vehicles().size() - 1);
        vehicle.setPos(x, 0, z);
        return vehicle;
    }

    private void send(Action action, String argument) {
        // Uses vehicle index 0 and an empty part slot; only the action and its argument change
        // between calls.
        PacketDistributor.sendToServer(new GarageActionPayload(pos, action, 0, "", argument));
    }

    private void said(String message) {
        // Checks only the most recent chat message the player received.
        assertEquals(message, game.player.messages.get(game.player.messages.size() - 1).getString());
    }

    @Test
    void storeTakesTheVehicleInAndRetrieveSetsItOutInFront() {
        assertEquals(pos, ((GarageMenu) game.player.containerMenu).pos());
        VehicleEntity vehicle = spawn(3.5, 2.5);
        send(Action.STORE, "");
        assertEquals(vehicle.configuration(), garage.vehicles().get(0).configuration());

        // FACING is SOUTH, so stone three blocks south of the garage blocks the exit. The first
        // retrieve must fail with a message and leave the vehicle stored. The stone is removed
        // before the second retrieve, which succeeds.
        level.setBlockAndUpdate(pos.offset(0, 0, 3), Blocks.STONE.defaultBlockState());
        send(Action.RETRIEVE, "");
        level.removeBlock(pos.offset(0, 0, 3), false);
        said("Not enough room for the vehicle here");
        assertEquals(List.of(), vehicles());
        send(Action.RETRIEVE, "");
        assertEquals(List.of(), garage.vehicles());
        VehicleEntity back = vehicles().get(0);
        // The vehicle comes out south of the door and centred on the garage's x, at 0.5.
        assertTrue(back.getZ() > pos.getZ() + 1.5 && back.getX() == pos.getX() + 0.5, "south of the door: " + back.position());
    }

    @Test
    void storeTakesOnlyTheNearestOwnedEmptyVehicleWhileThereIsRoom() {
        // Distances from the garage at (0, 4): the ridden vehicle is about 2.1, the one with
        // another owner about 2.5, "mine" 6.5 and "far" 9.5. The store must skip the first two and
        // take mine, the nearest remaining vehicle.
        new ServerPlayer(level, "Rider").startRiding(spawn(1.5, 5.5));
        spawn(2.5, 4.5).setOwner(UUID.randomUUID());
        VehicleEntity far = spawn(9.5, 4.5);
        VehicleEntity mine = spawn(6.5, 4.5);
        game.player.permissionLevel = 0;
        send(Action.STORE, "");
        assertTrue(mine.isRemoved());
        // One vehicle is stored, so a capacity of 1 makes the garage full. "Far" is still
        // eligible, so the message can only come from the capacity check.
        ServerConfig.GARAGE_CAPACITY.set(1);
        send(Action.STORE, "");
        said("The garage is full");
        ServerConfig.GARAGE_CAPACITY.set(6);
        // With "far" gone, only the ridden vehicle and the one owned by someone else are left, and
        // neither qualifies.
        far.discard();
        send(Action.STORE, "");
        said("No vehicle of yours is near the garage");
    }

    @Test
    void serviceAndPaintTakeTheirItemsAndBreakingDropsTheVehicles() {
        // Engine health is 0.3. One service uses the repair kit and brings it to 0.7, and the
        // engine oil stays in the inventory.
        spawn(3.5, 2.5).condition().setHealth(VehicleComponent.ENGINE, 0.3);
        send(Action.STORE, "");
        inventory.add(new ItemStack(ModItems.REPAIR_KIT.get()));
        inventory.add(new ItemStack(ModItems.ENGINE_OIL.get()));
        send(Action.SERVICE, "");
        said("Serviced: 1 jobs done");
        assertEquals(0, inventory.countItem(ModItems.REPAIR_KIT.get()));
        assertEquals(1, inventory.countItem(ModItems.ENGINE_OIL.get()));
        assertEquals(0.7, garage.vehicles().get(0).condition().getCompound("Health").getDouble("engine"), 1e-9);
        // With no repair kit left, the second service does nothing, and the message covers both of
        // its failure cases.
        send(Action.SERVICE, "");
        said("Nothing to service, or no maintenance items at hand");

        send(Action.PAINT, "00ff00");
        said("You need a dye to repaint");
        inventory.add(new ItemStack(Items.RED_DYE, 2));
        // An invalid hex colour is sent with two dyes at hand. Only one dye has gone after the
        // valid paint that follows, so the bad request used none.
        send(Action.PAINT, "not hex");
        send(Action.PAINT, "00ff00");
        assertEquals(0x00FF00, garage.vehicles().get(0).configuration().paint());
        assertEquals(1, inventory.countItem(Items.RED_DYE));

        // The stored vehicles are copied first. Breaking the garage must drop one item per
        // vehicle, in the same order, each carrying a STORED_VEHICLE component equal to the stored
        // entry.
        var stored = List.copyOf(garage.vehicles());
        level.drops().clear();
        level.removeBlock(pos, false);
        assertEquals(stored,
                level.drops().stream().map(drop -> drop.stack().get(ModDataComponents.STORED_VEHICLE.get())).toList());
    }

    @Test
    void swapAndDrivetrainChargeTheNewPartOnlyWhereTheChassisAllowsIt() {
        // A second exhaust and a chassis allowing rwd, in a pack beside the shipped one, read by the mod's listener.
        URLClassLoader extra = new URLClassLoader(new URL[] {getClass().getResource("/extra_pack/")}, getClass().getClassLoader());
        // The extra classloader adds the test pack under "data" next to the shipped one, so both
        // packs' definitions are loaded.
        new DefinitionReloadListener(RegistryAccess.EMPTY).reload(new ClassPathResourceManager("data", extra));
        spawn(3.5, 2.5);
        send(Action.STORE, "");
        // Two steel ingots are not enough for the sport exhaust. After two more are added, making
        // four, the swap succeeds and leaves one ingot, and the inventory also gains one exhaust
        // pipe.
        inventory.add(new ItemStack(ModItems.STEEL_INGOT.get(), 2));
        PacketDistributor.sendToServer(new GarageActionPayload(pos, Action.SWAP_PART, 0, "exhaust", "nortatratest:sport"));
        said("You lack the materials for that part");
        inventory.add(new ItemStack(ModItems.STEEL_INGOT.get(), 2));
        PacketDistributor.sendToServer(new GarageActionPayload(pos, Action.SWAP_PART, 0, "exhaust", "nortatratest:sport"));
        assertEquals(ResourceLocation.parse("nortatratest:sport"),
                garage.vehicles().get(0).configuration().part(ComponentSlot.EXHAUST));
        assertEquals(1, inventory.countItem(ModItems.STEEL_INGOT.get()));
        assertEquals(1, inventory.countItem(ModItems.EXHAUST_PIPE.get()));

        // The default chassis refuses rear-wheel drive, and the stored vehicle stays front-wheel
        // drive.
        send(Action.DRIVETRAIN, "rwd");
        said("Rear-wheel drive is not available on this chassis");
        assertEquals(Drivetrain.FWD, garage.vehicles().get(0).configuration().drivetrain());
        VehicleEntity rwdCapable = spawn(3.5, 2.5);
        ResourceLocation chassis = ResourceLocation.parse("nortatratest:brisa_rwd");
        // This vehicle gets the test pack's rwd-capable chassis before it is stored, so it becomes
        // index 1 in the garage.
        rwdCapable.setConfiguration(rwdCapable.configuration().withPart(ComponentSlot.CHASSIS, chassis));
        send(Action.STORE, "");
        game.player.getAbilities().instabuild = true;
        // The request is sent with instabuild set and targets vehicle index 1, the one on the
        // rwd-capable chassis.
        PacketDistributor.sendToServer(new GarageActionPayload(pos, Action.DRIVETRAIN, 1, "", "rwd"));
        assertEquals(Drivetrain.RWD, garage.vehicles().get(1).configuration().drivetrain());
    }
}
