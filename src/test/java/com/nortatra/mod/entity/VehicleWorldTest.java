/*
 * Tests a vehicle against the world: driving through a living thing into a wall, a heavy crash
 * with a passenger, a drop onto the ground, and the headlight beam blocks. Before each test one
 * Brisa is spawned and the player boards it. control and drive send the payloads a client would
 * send, each followed by one server tick, and each input carries a higher sequence number. wall
 * records its blocks in placed so cleanUp can remove them; cleanUp also discards vehicles and
 * walkers, runs 20 ticks and puts the player back at the origin.
 */
package com.nortatra.mod.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortatra.mod.StartedGame;
import com.nortatra.mod.block.HeadlightBeamBlock;
import com.nortatra.mod.item.component.StoredVehicle;
import com.nortatra.mod.network.VehicleControlPayload;
import com.nortatra.mod.network.VehicleControlPayload.Control;
import com.nortatra.mod.network.VehicleInputPayload;
import com.nortatra.mod.registry.ModBlocks;
import com.nortatra.mod.registry.ModDamageTypes;
import com.nortatra.mod.sim.DriverInput;
import com.nortatra.mod.sim.VehicleComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** V5 and V9: collisions with walls, the ground and living things, and the headlight beams. */
class VehicleWorldTest {
    /** A plain living thing to stand in the way. */
    static final class Walker extends LivingEntity {
        /**
         * A test-only entity type, 0.6 wide and 1.8 tall, that walker() spawns.
         */
        static final EntityType<Walker> TYPE = EntityType.Builder.of(Walker::new, MobCategory.CREATURE)
                .sized(0.6F, 1.8F).build("nortatra:test_walker");

        Walker(EntityType<Walker> type, Level level) {
            super(type, level);
        }
    }

    private static final AABB AREA = new AABB(-64, -64, -64, 128, 64, 64);
    private final Main game = StartedGame.GAME;
    private final ServerLevel level = game.server.overworld();
    private final List<BlockPos> placed = new ArrayList<>();
    private VehicleEntity vehicle;
    /**
     * Each test instance starts at 0, and drive raises it before every input payload.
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
        level.getEntitiesOfClass(Walker.class, AREA).forEach(Walker::discard);
        placed.forEach(pos -> level.removeBlock(pos, false));
        ticks(20);
        game.player.teleportTo(0.5, 0.0, 0.5);
    }

    private void wall(int z) {
        // The wall is seven blocks wide (x -3 to 3) and three high, all at one z, so it blocks the
        // car's lane at x 0.
        for (int x = -3; x <= 3; x++) {
            for (int y = 0; y < 3; y++) {
                BlockPos pos = new BlockPos(x, y, z);
                level.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
                placed.add(pos);
            }
        }
    }

    private Walker walker(double z) {
        Walker walker = new Walker(Walker.TYPE, level);
        walker.setPos(0.5, 0.0, z);
        level.addFreshEntity(walker);
        return walker;
    }

    private void control(Control control) {
        // Each control payload is followed by one tick, which gives the server a chance to act on
        // it before the next step.
        PacketDistributor.sendToServer(new VehicleControlPayload(vehicle.getId(), control));
        game.server.tick();
    }

    private void drive(int ticks, double throttle) {
        for (int i = 0; i < ticks; i++) {
            DriverInput input = new DriverInput();
            input.throttle = throttle;
            PacketDistributor.sendToServer(new VehicleInputPayload(vehicle.getId(), ++sequence, input));
            game.server.tick();
        }
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            game.server.tick();
        }
    }

    private void startEngine() {
        control(Control.IGNITION);
        // Twenty idle ticks after the ignition toggle give the engine time to report running.
        drive(20, 0.0);
        assertTrue(vehicle.condition().running);
    }

    /** The z of each beam cell on the car's lane (x 0, y 0) ahead of the start. */
    private List<Integer> beamCells() {
        // Scans the blocks at x 0 and y 0, from z 0 to z 30, and returns the z of each beam block
        // found.
        return IntStream.rangeClosed(0, 30).filter(z -> level.getBlockState(new BlockPos(0, 0, z))
                .is(ModBlocks.HEADLIGHT_BEAM.get())).boxed().toList();
    }

    private boolean bright(int z) {
        return level.getBlockState(new BlockPos(0, 0, z)).getValue(HeadlightBeamBlock.BRIGHT);
    }

    @Test
    void drivingThroughAWalkerIntoAWallHurtsItAndDamagesTheFront() {
        // The wall is at z 14 and the walker at z 8.5, so the car meets the walker first.
        wall(14);
        Walker walker = walker(8.5);
        float driverHealth = game.player.getHealth();
        startEngine();
        drive(100, 1.0);
        assertTrue(walker.getHealth() < walker.getMaxHealth());
        assertTrue(walker.getLastDamageSource().is(ModDamageTypes.VEHICLE));
        // The damage is blamed on the driving player, while the vehicle is the direct entity.
        assertEquals(game.player, walker.getLastDamageSource().getEntity(), "blamed on the driver");
        assertEquals(vehicle, walker.getLastDamageSource().getDirectEntity());
        // 14 - 1.9 = 12.1, so the car must stop more than 1.9 blocks short of the wall.
        assertTrue(vehicle.getZ() < 14.0 - 1.9, "stopped before the wall at " + vehicle.getZ());
        assertTrue(vehicle.condition().health(VehicleComponent.RADIATOR) < 1.0);
        assertEquals(1.0, vehicle.condition().health(VehicleComponent.EXHAUST), "a front impact spares the exhaust");
        assertTrue(level.sounds().stream().anyMatch(s -> s.sound().getLocation().getPath().startsWith("vehicle.crash")));
        // The driver's health must not change, since this crash stays below the heavy level.
        assertEquals(driverHealth, game.player.getHealth(), "no crash damage below heavy crashes: " + game.player.getLastDamageSource());
    }

    @Test
    void aHeavyCrashHurtsPassengersAndAHardLandingTheSuspension() {
        game.player.stopRiding();
        wall(5);
        Walker passenger = walker(0.5);
        passenger.startRiding(vehicle);
        // With the player off, the walker is the only passenger, and the car is sent at 20 toward
        // a wall at z 5.
        vehicle.dynamics().velocityZ = 20.0;
        ticks(10);
        // Expected loss is (20 - 14) * 0.8 = 4.8 health, within 1.0.
        assertEquals(passenger.getMaxHealth() - (20.0F - 14.0F) * 0.8F, passenger.getHealth(), 1.0F);
        assertTrue(passenger.getLastDamageSource().is(ModDamageTypes.CRASH));

        // A second car dropped from y 8 at x 20.5, clear of the wall, must land at y 0 with worn
        // suspension and an intact radiator.
        VehicleEntity dropped = VehicleEntity.create(level, StoredVehicle.fresh(vehicle.configuration()), 20.5, 8.0, 0.5, 0.0F);
        level.addFreshEntity(dropped);
        ticks(30);
        assertEquals(0.0, dropped.getY(), 1e-6);
        assertTrue(dropped.condition().health(VehicleComponent.SUSPENSION) < 1.0);
        assertEquals(1.0, dropped.condition().health(VehicleComponent.RADIATOR));
    }

    @Test
    void headlightsLightCellsAheadThatFadeWhenSwitchedOff() {
        startEngine();
        control(Control.LIGHTS);
        drive(8, 0.0);
        // Low beams light cells at z 6 and 11, and neither is bright.
        assertEquals(List.of(6, 11), beamCells());
        assertFalse(bright(6) || bright(11));
        control(Control.LIGHTS);
        ticks(20);
        // Twenty ticks after switching off, no beam blocks remain on the lane.
        assertEquals(List.of(), beamCells());
    }

    @Test
    void highBeamsReachFurtherButStopAtAWall() {
        // The wall at z 9 cuts the high beams short of their full reach.
        wall(9);
        startEngine();
        control(Control.LIGHTS);
        control(Control.HIGH_BEAM);
        drive(8, 0.0);
        assertEquals(List.of(7, 8), beamCells(), "the second beam lights the cell in front of the wall");
        assertTrue(bright(7) && bright(8));
        // The beams must not replace the wall's stone.
        assertTrue(level.getBlockState(new BlockPos(0, 0, 9)).is(Blocks.STONE));
    }
}
