/*
 * Drives a Brisa through the network payloads a driver's client sends and checks what the server
 * sends back. Before each test, all vehicles in AREA are discarded, a fresh Brisa is spawned, and
 * the game's player boards it first. After each test, riding stops, vehicles and added players are
 * removed, and the player returns to (0.5, 0, 0.5). drive sends one VehicleInputPayload per tick
 * with a rising sequence number. press sends one control and ticks once. received keeps only
 * payloads a player got after a snapshot.
 */
package com.nortatra.mod.entity;

import static com.nortatra.mod.entity.VehicleEntity.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortatra.mod.StartedGame;
import com.nortatra.mod.item.component.StoredVehicle;
import com.nortatra.mod.network.VehicleConditionPayload;
import com.nortatra.mod.network.VehicleControlPayload;
import com.nortatra.mod.network.VehicleControlPayload.Control;
import com.nortatra.mod.network.VehicleInputPayload;
import com.nortatra.mod.network.VehicleStatePayload;
import com.nortatra.mod.registry.ModSounds;
import com.nortatra.mod.sim.DriverInput;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** V3 and V4: driving by the payloads the driver's client sends, and the vehicle's controls. */
class VehicleDrivingTest {
    /**
     * Reaches x 128, so the vehicle teleported to x 100.5 in one test is still discarded in
     * cleanup.
     */
    private static final AABB AREA = new AABB(-64, -64, -64, 128, 64, 64);
    private final Main game = StartedGame.GAME;
    private final ServerLevel level = game.server.overworld();
    private final List<ServerPlayer> joined = new ArrayList<>();
    private VehicleEntity vehicle;
    /**
     * JUnit's default of one instance per test method starts this at 0 for each test.
     */
    private int sequence;

    @BeforeEach
    void spawnAndBoard() {
        level.getEntitiesOfClass(VehicleEntity.class, AREA).forEach(VehicleEntity::discard);
        vehicle = StartedGame.spawnBrisa();
        game.player.startRiding(vehicle);
    }

    @AfterEach
    void cleanUp() {
        game.player.stopRiding();
        level.getEntitiesOfClass(VehicleEntity.class, AREA).forEach(VehicleEntity::discard);
        joined.forEach(game.server::removePlayer);
        game.server.tick();
        game.player.teleportTo(0.5, 0.0, 0.5);
    }

    private ServerPlayer board(String name) {
        ServerPlayer player = new ServerPlayer(level, name);
        game.server.addPlayer(player);
        joined.add(player);
        // Boarding order decides roles: whoever is already aboard stays driver. The passenger test
        // relies on this by boarding Driver before the game's player.
        player.startRiding(vehicle);
        return player;
    }

    /** What DrivingInput sends each tick: this client's input with the next sequence. */
    private void drive(int ticks, double throttle) {
        for (int i = 0; i < ticks; i++) {
            DriverInput input = new DriverInput();
            input.throttle = throttle;
            // Pre-increment makes the first frame sequence 1 and each later frame one higher;
            // stale frames are judged against this order.
            PacketDistributor.sendToServer(new VehicleInputPayload(vehicle.getId(), ++sequence, input));
            game.server.tick();
        }
    }

    /** A control key pressed on this client (the game's player), then whether the flag is set after a tick. */
    private void press(Control control, int flag, boolean set) {
        PacketDistributor.sendToServer(new VehicleControlPayload(vehicle.getId(), control));
        game.server.tick();
        // The flag is checked after exactly one tick, so a control that takes effect later would
        // fail here.
        assertEquals(set, vehicle.hasFlag(flag), control + " leaves flag " + flag);
    }

    private <T> List<T> received(ServerPlayer player, Class<T> type, List<CustomPacketPayload> before) {
        return PacketDistributor.received(player).stream().filter(p -> type.isInstance(p) && !before.contains(p))
                .map(type::cast).toList();
    }

    @Test
    void driverFramesStartAndMoveTheCarWhileStateAndConditionReachTheClients() {
        ServerPlayer passenger = board("Passenger");
        // Ignition sets cranking at once. The 20 idle frames that follow let the engine reach
        // running, as the controls test confirms, before throttle is applied.
        press(Control.IGNITION, FLAG_CRANKING, true);
        drive(20, 0.0);
        double fuel = vehicle.condition().tank.total();
        // These snapshots make received return only the payloads from the 40 throttle frames.
        List<CustomPacketPayload> driverBefore = PacketDistributor.received(game.player);
        List<CustomPacketPayload> passengerBefore = PacketDistributor.received(passenger);

        drive(40, 1.0);
        // The spawn z is 0.5, so passing 4.0 means the car moved more than 3.5 blocks forward, and
        // the tank total must have dropped.
        assertTrue(vehicle.getZ() > 4.0 && vehicle.condition().tank.total() < fuel, "drove forward burning fuel");
        List<VehicleStatePayload> states = received(game.player, VehicleStatePayload.class, driverBefore);
        // The driver gets one state payload per tick. The last one echoes the latest input
        // sequence and the server's z exactly.
        assertEquals(40, states.size());
        assertEquals(sequence, states.get(39).sequence());
        assertEquals(vehicle.getZ(), states.get(39).z(), 1e-9);
        assertEquals(VehicleStatePayload.RUNNING | VehicleStatePayload.FUEL, states.get(39).flags());
        // Only the driver receives state. The passenger instead gets condition payloads, eight
        // over these 40 ticks.
        assertEquals(List.of(), received(passenger, VehicleStatePayload.class, passengerBefore));
        assertEquals(8, received(passenger, VehicleConditionPayload.class, passengerBefore).size());
    }

    @Test
    void staleAndMissingFramesDoNotDriveAndAHungClientIsBrakedToAStop() {
        press(Control.IGNITION, FLAG_CRANKING, true);
        drive(60, 1.0);
        List<CustomPacketPayload> before = PacketDistributor.received(game.player);
        // A sequence five behind the last one is stale: it neither drives nor counts as a fresh
        // frame.
        PacketDistributor.sendToServer(new VehicleInputPayload(vehicle.getId(), sequence - 5, new DriverInput()));
        // Ten ticks without a fresh frame are not yet enough to set braking. The tenth state
        // payload still carries the last accepted sequence.
        ticks(10);
        assertFalse(vehicle.hasFlag(FLAG_BRAKING), "brakes before the client counts as hung");
        assertEquals(sequence, received(game.player, VehicleStatePayload.class, before).get(9).sequence());
        // The eleventh tick without a fresh frame sets braking, and sixty more ticks must bring
        // the speed under 0.05.
        game.server.tick();
        assertTrue(vehicle.hasFlag(FLAG_BRAKING));
        ticks(60);
        assertTrue(vehicle.dynamics().speed() < 0.05, "still rolling at " + vehicle.dynamics().speed());
    }

    @Test
    void unattendedVehiclesHoldTheHandbrakeAndOnlySimulateNearAPlayer() {
        press(Control.IGNITION, FLAG_CRANKING, true);
        drive(60, 1.0);
        // The running car is left without a driver and must still be rolling faster than 5 m/s
        // after 20 ticks, unlike the parked car below.
        game.player.stopRiding();
        game.player.teleportTo(0.5, 0.0, 0.5);
        ticks(20);
        assertTrue(vehicle.dynamics().speed() > 5.0, "a running car rolls on: " + vehicle.dynamics().speed());
        // A parked car (engine off, in neutral) pushed to 4 m/s holds the handbrake.
        VehicleEntity parked = VehicleEntity.create(level, StoredVehicle.fresh(vehicle.configuration()), 20.5, 0.0, 0.5, 0.0F);
        level.addFreshEntity(parked);
        parked.dynamics().velocityZ = 4.0;
        ticks(40);
        // Within 40 ticks the parked car must come to rest, within 0.05 of zero speed.
        assertEquals(0.0, parked.dynamics().speed(), 0.05);
        // The player is at (0.5, 0, 0.5). At x 100.5 one tick leaves z at exactly 0.5, while at x
        // 90.5 the car moves, so the limit must fall between those distances.
        vehicle.teleportTo(100.5, 0.0, 0.5);
        game.server.tick();
        assertEquals(0.5, vehicle.getZ(), "not simulated beyond simulation_distance");
        vehicle.teleportTo(90.5, 0.0, 0.5);
        game.server.tick();
        assertTrue(vehicle.getZ() > 0.6, "rolls on within simulation_distance");
    }

    @Test
    void controlsSetTheirFlagsAndPlayTheirSounds() {
        press(Control.IGNITION, FLAG_CRANKING, true);
        assertEquals(ModSounds.STARTER.get(), lastSound());
        drive(20, 0.0);
        assertTrue(vehicle.hasFlag(FLAG_RUNNING) && !vehicle.hasFlag(FLAG_CRANKING));
        // Pressing ignition while running stops the engine.
        press(Control.IGNITION, FLAG_RUNNING, false);
        assertEquals(ModSounds.ENGINE_STOP.get(), lastSound());
        // High beam stays off while the lights are off. Once the lights are on it switches on, and
        // switching the lights off clears it again.
        press(Control.HIGH_BEAM, FLAG_HIGH_BEAM, false);
        press(Control.LIGHTS, FLAG_LIGHTS, true);
        assertEquals(ModSounds.LIGHT_SWITCH.get(), lastSound());
        press(Control.HIGH_BEAM, FLAG_HIGH_BEAM, true);
        press(Control.LIGHTS, FLAG_HIGH_BEAM, false);
        press(Control.INDICATOR_LEFT, FLAG_INDICATOR_LEFT, true);
        // Right cancels left, and pressed again it switches itself off, so both are off before
        // hazards set both.
        press(Control.INDICATOR_RIGHT, FLAG_INDICATOR_LEFT, false);
        press(Control.INDICATOR_RIGHT, FLAG_INDICATOR_RIGHT, false);
        press(Control.HAZARDS, FLAG_INDICATOR_LEFT, true);
        assertTrue(vehicle.hasFlag(FLAG_INDICATOR_RIGHT));
        press(Control.HORN_ON, FLAG_HORN, true);
        press(Control.HORN_OFF, FLAG_HORN, false);
        int messages = game.player.messages.size();
        press(Control.DIFF_LOCK, FLAG_DIFF_LOCK, false);
        assertEquals(messages, game.player.messages.size(), "the shipped differential is open: no lock, no message");
    }

    @Test
    void passengersMayOnlyUseTheHazardsAndCannotDrive() {
        game.player.stopRiding();
        board("Driver");
        // The game's player boards second, as a passenger.
        game.player.startRiding(vehicle);
        // From the passenger seat, lights and ignition are ignored while hazards work.
        press(Control.LIGHTS, FLAG_LIGHTS, false);
        press(Control.IGNITION, FLAG_CRANKING, false);
        press(Control.HAZARDS, FLAG_INDICATOR_LEFT, true);
        // Running is forced on, so the unchanged z shows the frames were rejected rather than that
        // the engine was off.
        vehicle.condition().running = true;
        drive(20, 1.0);
        assertEquals(0.5, vehicle.getZ(), 1e-9, "a passenger's frames do not drive");

        // Hazards are already on. A press from a player no longer aboard must be ignored, leaving
        // the flag set rather than toggling it off.
        game.player.stopRiding();
        press(Control.HAZARDS, FLAG_INDICATOR_LEFT, true);
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            game.server.tick();
        }
    }

    private SoundEvent lastSound() {
        // Returns the newest sound the level recorded and throws if there is none.
        return level.sounds().get(level.sounds().size() - 1).sound();
    }
}
