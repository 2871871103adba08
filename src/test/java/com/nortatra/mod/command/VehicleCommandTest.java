/*
 * Exercises the /vehicle command as the started game's player types it. Each step checks two
 * things: the integer that game.command returns (1 on success, 0 on failure) and the last chat
 * line the player received. Each test first discards every VehicleEntity in the search cube, so
 * vehicles().get(0) is the one the command just spawned, and it discards again at the end. The
 * damage, fuel and repair subcommands name no vehicle and act on the one near the player.
 */
package com.nortatra.mod.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.nortatra.mod.StartedGame;
import com.nortatra.mod.entity.VehicleEntity;
import com.nortatra.mod.sim.VehicleComponent;

import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** C1: /vehicle typed by the started game's operator, with its failure paths. */
class VehicleCommandTest {
    private final Main game = StartedGame.GAME;

    private List<VehicleEntity> vehicles() {
        // Searches only the cube from -64 to 64 on each axis, so vehicles outside it are neither
        // found nor discarded.
        return game.server.overworld().getEntitiesOfClass(VehicleEntity.class, new AABB(-64, -64, -64, 64, 64, 64));
    }

    private String lastMessage() {
        // Reads the newest entry and throws if the player has no messages yet.
        return game.player.messages.get(game.player.messages.size() - 1).getString();
    }

    @Test
    void spawnDamageAndFuelTheNearbyVehicle() {
        vehicles().forEach(VehicleEntity::discard);
        // The colour is given as hex without a prefix: ff8800 parses to 0xFF8800, which paint()
        // returns.
        assertEquals(1, game.command("vehicle spawn nortatra:brisa ff8800"));
        assertEquals("Spawned Brisa", lastMessage());
        VehicleEntity vehicle = vehicles().get(0);
        assertEquals(game.player.getUUID(), vehicle.owner());
        assertEquals(0xFF8800, vehicle.configuration().paint());

        // After damage engine 0.5 the engine health reads 0.5, and the message shows it as 50%.
        assertEquals(1, game.command("vehicle damage engine 0.5"));
        assertEquals(0.5, vehicle.condition().health(VehicleComponent.ENGINE), 1e-9);
        assertEquals("Engine is now at 50% health", lastMessage());
        assertEquals(1, game.command("vehicle fuel 20 nortatra:diesel"));
        assertEquals("The tank now holds 20.0 L of Diesel", lastMessage());
        assertEquals(ResourceLocation.fromNamespaceAndPath("nortatra", "diesel"), vehicle.condition().tank.dominantFuel());
        assertEquals(20.0, vehicle.condition().tank.total(), 1e-9);
        // Repair with no arguments brings the engine back to full health, 1.0.
        assertEquals(1, game.command("vehicle repair"));
        assertEquals(1.0, vehicle.condition().health(VehicleComponent.ENGINE), 1e-9);
        vehicle.discard();
    }

    @Test
    void failuresSpawnNothingAndSaySo() {
        vehicles().forEach(VehicleEntity::discard);
        assertEquals(0, game.command("vehicle info"));
        assertEquals("No vehicle found: ride one or look at one within 12 blocks", lastMessage());
        assertEquals(0, game.command("vehicle spawn nortatra:nope"));
        assertEquals("Unknown vehicle preset", lastMessage());
        assertEquals(0, game.command("vehicle spawn nortatra:brisa zz"));
        assertEquals("Invalid color zz: give a hex color such as ff8800", lastMessage());
        // Run from a source with permission level 0, the spawn is refused with result 0 even
        // though preset and colour are valid. The empty list below confirms that none of the three
        // refused spawns left a vehicle.
        assertEquals(0, game.server.performCommand(
                CommandSourceStack.forEntity(game.player, 0, game.server), "vehicle spawn nortatra:brisa"));
        assertEquals(List.of(), vehicles());

        // This spawn succeeds so the damage and fuel failures below have a vehicle to act on.
        // Their failures come from the unknown component and fuel names.
        game.command("vehicle spawn nortatra:brisa");
        assertEquals(0, game.command("vehicle damage wings 0.5"));
        assertEquals("Unknown component: wings", lastMessage());
        assertEquals(0, game.command("vehicle fuel 5 nortatra:milk"));
        assertEquals("Unknown fuel: name a loaded fuel", lastMessage());
        vehicles().forEach(VehicleEntity::discard);
    }
}
