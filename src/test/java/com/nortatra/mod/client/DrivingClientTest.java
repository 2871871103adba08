/*
 * Drives a spawned brisa from the client side of the shared started game. It checks that held keys
 * reach the server vehicle and that the client entity predicts and reconciles with the server's
 * state. Vehicles are spawned with the vehicle command, then found by comparing the entities near
 * the origin before and after. Internal prediction state is read by reflection. After each test,
 * held keys are released, the player dismounts, the vehicle is emptied and discarded, and one tick
 * passes so the client also drops it.
 */
package com.nortatra.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortatra.mod.StartedGame;
import com.nortatra.mod.entity.VehicleEntity;
import com.nortatra.mod.network.VehicleStatePayload;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** K2 and K7: the local driver's keys drive the server vehicle; the client entity predicts and reconciles. */
class DrivingClientTest {
    private final Main game = StartedGame.GAME;
    private VehicleEntity vehicle;

    @AfterEach
    void leave() {
        // releaseAll keeps a key held in one test from reaching the next.
        KeyMapping.releaseAll();
        game.player.stopRiding();
        if (vehicle != null) {
            vehicle.ejectPassengers();
            vehicle.discard();
        }
        game.tick();
    }

    private VehicleEntity spawn() {
        game.player.teleportTo(0.5, 0.0, 0.5);
        AABB around = new AABB(-16, -4, -16, 16, 8, 16);
        // The list taken before spawning lets the new vehicle be told apart from any already
        // standing in the box.
        List<VehicleEntity> before = game.server.overworld().getEntitiesOfClass(VehicleEntity.class, around);
        game.command("vehicle spawn nortatra:brisa");
        VehicleEntity spawned = game.server.overworld().getEntitiesOfClass(VehicleEntity.class, around,
                v -> !before.contains(v)).get(0);
        // Boarded before the client has seen it: the client learns the seats and riders together.
        return spawned;
    }

    @Test
    void heldKeysDriveTheVehicleAndThePredictionFollowsTheServer() throws ReflectiveOperationException {
        vehicle = spawn();
        assertTrue(game.player.startRiding(vehicle));
        // One tick lets the client receive the entity together with its seats and riders.
        game.tick();

        VehicleEntity client = (VehicleEntity) game.minecraft.level.getEntity(vehicle.getId());
        assertSame(client, game.minecraft.player.getVehicle());
        assertSame(game.minecraft.player, client.driver());
        // The state sent before the client had the entity was dropped: nothing primes it yet.
        assertFalse(client.isLocallyPredicted());

        KeyBindings.IGNITION.click();
        // The click is sent on this tick. After it, the client is primed by the first state and
        // the server is cranking or running.
        game.tick();
        assertTrue(client.isLocallyPredicted(), "primed by the first state");
        assertTrue(vehicle.condition().cranking || vehicle.condition().running, "ignition reached the server");

        Vec3 start = vehicle.position();
        game.minecraft.options.keyUp.setDown(true);
        // Eighty ticks with forward held give the engine time to start and the vehicle time to
        // move more than a block.
        for (int i = 0; i < 80; i++) {
            game.tick();
        }
        assertTrue(vehicle.condition().running);
        assertTrue(vehicle.position().distanceTo(start) > 1.0, "moved " + vehicle.position().distanceTo(start));

        List<VehicleStatePayload> states = PacketDistributor.received(game.player).stream()
                .filter(VehicleStatePayload.class::isInstance).map(VehicleStatePayload.class::cast).toList();
        // Each state carries the sequence of the last input frame the server ran. A value above 60
        // shows most of the 80 frames were applied.
        int lastSequence = states.get(states.size() - 1).sequence();
        assertTrue(lastSequence > 60, "the server ran the client's input frames up to " + lastSequence);
        // The client must have acknowledged exactly that last sequence.
        assertEquals(lastSequence, lastAcknowledged(client));
        assertTrue(client.position().distanceTo(vehicle.position()) < 0.5, "client follows the server");
    }

    @Test
    void aPassengerReachesTheHazardsButNotTheDriversControls() {
        vehicle = spawn();
        // The second server player boards first and takes the driver's seat, so the test player
        // lands in seat 1.
        ServerPlayer driver = new ServerPlayer(game.server.overworld(), "Driver");
        assertTrue(driver.startRiding(vehicle));
        assertTrue(game.player.startRiding(vehicle));
        game.tick();
        VehicleEntity client = (VehicleEntity) game.minecraft.level.getEntity(vehicle.getId());
        assertSame(client, game.minecraft.player.getVehicle());
        assertEquals(1, client.seatOf(game.minecraft.player), "the seat comes from the server");

        KeyBindings.IGNITION.click();
        KeyBindings.HAZARDS.click();
        // Two ticks give the clicks time to reach the server and its answer time to return.
        game.tick();
        game.tick();
        assertFalse(vehicle.condition().cranking || vehicle.condition().running, "ignition is the driver's");
        // The hazards light both indicators at once.
        assertTrue(vehicle.hasFlag(VehicleEntity.FLAG_INDICATOR_LEFT) && vehicle.hasFlag(VehicleEntity.FLAG_INDICATOR_RIGHT));
        assertFalse(client.isLocallyPredicted(), "only the driver predicts");
    }

    /** The client prediction's last acknowledged sequence (entity/ClientPrediction is package-private). */
    private static int lastAcknowledged(VehicleEntity vehicle) throws ReflectiveOperationException {
        // The field name "prediction" and the method name "lastAcknowledged" are looked up by
        // string, so renaming either makes this throw.
        Field field = VehicleEntity.class.getDeclaredField("prediction");
        field.setAccessible(true);
        Object prediction = field.get(vehicle);
        Method method = prediction.getClass().getDeclaredMethod("lastAcknowledged");
        method.setAccessible(true);
        return (int) method.invoke(prediction);
    }
}
