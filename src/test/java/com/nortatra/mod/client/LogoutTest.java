/*
 * Checks that disconnecting the client clears its vehicle definitions, its cached stats estimates
 * and the looping sounds of nearby vehicles. The test first proves the cache holds an estimate and
 * that a freshly spawned vehicle's loops are playing, then disconnects and checks that all three
 * are gone. Rejoining in the finally block gives later tests a connected client even when an
 * assertion fails, and the final check confirms definitions arrive again.
 */
package com.nortatra.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortatra.mod.StartedGame;
import com.nortatra.mod.client.sound.LoopingVehicleSound;
import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.entity.VehicleEntity;
import com.nortatra.mod.vehicle.VehicleStats;
import com.nortatra.mod.vehicle.definition.VehiclePreset;

import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** D2: leaving the server drops the client's definitions, cached estimates and vehicle sounds. */
class LogoutTest {
    private final Main game = StartedGame.GAME;

    @Test
    void loggingOutClearsDefinitionsStatsCacheAndSounds() {
        VehiclePreset preset = VehicleData.get(true).all(DefinitionType.PRESET).values().iterator().next();
        // The same instance is returned twice, which shows the estimate is cached rather than
        // recomputed.
        VehicleStats stats = VehicleStatsCache.get(preset.configuration(), preset.fuel()).orElseThrow();
        assertSame(stats, VehicleStatsCache.get(preset.configuration(), preset.fuel()).orElseThrow());

        AABB around = new AABB(-16, -4, -16, 16, 8, 16);
        List<VehicleEntity> before = game.server.overworld().getEntitiesOfClass(VehicleEntity.class, around);
        game.player.teleportTo(0.5, 0.0, 0.5);
        game.command("vehicle spawn nortatra:brisa");
        VehicleEntity vehicle = game.server.overworld().getEntitiesOfClass(VehicleEntity.class, around,
                v -> !before.contains(v)).get(0);
        try {
            // The sound manager scans for vehicles every 10 ticks.
            for (int i = 0; i < 12; i++) {
                game.tick();
            }
            List<LoopingVehicleSound> loops = game.minecraft.getSoundManager().active().stream()
                    .filter(LoopingVehicleSound.class::isInstance).map(LoopingVehicleSound.class::cast)
                    .filter(loop -> loop.vehicle().getId() == vehicle.getId()).toList();
            assertFalse(loops.isEmpty(), "the nearby vehicle's loops play");

            game.minecraft.disconnect();

            assertEquals(0, VehicleData.get(true).count(DefinitionType.PRESET));
            assertTrue(VehicleStatsCache.get(preset.configuration(), preset.fuel()).isEmpty(), "no cached estimate left");
            // The loop objects are held from before the disconnect, so this checks that those very
            // sounds were stopped.
            assertTrue(loops.stream().allMatch(LoopingVehicleSound::isStopped));
        } finally {
            // The vehicle is discarded after rejoining, and a tick lets the client drop it too.
            game.rejoin();
            vehicle.discard();
            game.tick();
        }
        assertTrue(VehicleData.get(true).count(DefinitionType.PRESET) > 0);
    }
}
