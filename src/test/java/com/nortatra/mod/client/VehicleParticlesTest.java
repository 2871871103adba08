/*
 * Checks the particles a vehicle sets off by reading the particle engine's record of what was
 * spawned. Each test starts with the player riding a freshly spawned vehicle after twenty ticks.
 * Exhaust smoke is checked by where puffs appear and by the config switch. Skid particles come
 * from pushing the vehicle sideways over ground rebuilt as stone or gravel. Teardown puts back the
 * config, the stone ground and the player's position, and clears the record.
 */
package com.nortatra.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortatra.mod.StartedGame;
import com.nortatra.mod.config.ClientConfig;
import com.nortatra.mod.entity.VehicleEntity;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Main;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** K4: exhaust smoke from a running vehicle, tyre smoke or thrown-up ground from a skidding one. */
class VehicleParticlesTest {
    private final Main game = StartedGame.GAME;
    private final ParticleEngine particles = game.minecraft.particleEngine;
    private VehicleEntity vehicle;

    @BeforeEach
    void spawn() {
        vehicle = StartedGame.spawnBrisa();
        game.tick();
        game.player.startRiding(vehicle);
        ticks(20);
    }

    @AfterEach
    void leave() {
        KeyMapping.releaseAll();
        ClientConfig.PARTICLES.set(true);
        game.player.stopRiding();
        vehicle.discard();
        // The skid test lays gravel, so the ground is reset to stone here or the next test would
        // start on gravel.
        ground(Blocks.STONE);
        ticks(2);
        game.player.teleportTo(0.5, 0.0, 0.5);
        particles.clear();
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            game.tick();
        }
    }

    @Test
    void aRunningEngineSmokesAtTheExhaust() {
        // Before ignition nothing at all may have been spawned, so the twenty settling ticks in
        // setup must stay silent too.
        assertEquals(List.of(), particles.spawned(), "a cold parked car puts out nothing");
        KeyBindings.IGNITION.click();
        // At idle a puff leaves on about one tick in ten.
        ticks(100);
        List<ParticleEngine.Spawned> smoke = particles.spawned(ParticleTypes.CAMPFIRE_COSY_SMOKE);
        assertFalse(smoke.isEmpty(), "puffs: " + particles.spawned());
        for (ParticleEngine.Spawned puff : smoke) {
            // Puffs must appear between 1 and 3.5 blocks from the vehicle's centre, away from the
            // middle of the car.
            double distance = Math.sqrt(vehicle.distanceToSqr(puff.x(), puff.y(), puff.z()));
            assertTrue(distance > 1.0 && distance < 3.5, "puff at the tail pipe, " + distance + " from the centre");
        }
        // The record is cleared after switching particles off, so any spawn in the next twenty
        // ticks fails the check.
        ClientConfig.PARTICLES.set(false);
        particles.clear();
        ticks(20);
        assertEquals(List.of(), particles.spawned(), "particles switched off in the config");
    }

    @Test
    void aSkidSmokesOnStoneAndThrowsUpGravelOnGravel() {
        game.player.stopRiding();
        slide();
        assertFalse(particles.spawned(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE).isEmpty(), "tyre smoke: " + particles.spawned());
        // On stone the skid gives tyre smoke and no block particles; on gravel every block
        // particle must carry the gravel state.
        assertTrue(particles.spawned(ParticleTypes.BLOCK).isEmpty());

        particles.clear();
        ground(Blocks.GRAVEL);
        slide();
        List<ParticleEngine.Spawned> thrown = particles.spawned(ParticleTypes.BLOCK);
        assertFalse(thrown.isEmpty(), "gravel: " + particles.spawned());
        assertTrue(thrown.stream().allMatch(p -> ((BlockParticleOption) p.options()).getState().is(Blocks.GRAVEL)));
    }

    /** The ground the car slides over. */
    private void ground(Block block) {
        // A 13 by 9 patch under the vehicle, reaching x = 8 on the +x side the shove pushes
        // toward; flag 3 updates neighbours and sends the change to the client.
        for (int x = -4; x <= 8; x++) {
            for (int z = -4; z <= 4; z++) {
                game.server.overworld().setBlock(new BlockPos(x, -1, z), block.defaultBlockState(), 3);
            }
        }
    }

    /** The car is shoved sideways: its tyres slide across the ground for a few ticks. */
    private void slide() {
        for (int i = 0; i < 6; i++) {
            // The sideways speed is set again before every tick, six times in all, so the slide
            // lasts those six ticks.
            vehicle.dynamics().velocityX = 8.0;
            ticks(1);
        }
    }
}
