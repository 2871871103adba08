package com.nortatra.mod.client.sound;

import com.nortatra.mod.entity.VehicleEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

/**
 * Tracks which vehicles are close enough to hear and keeps their sounds alive.
 * Scans the client entity list at a modest cadence rather than on every tick.
 */
public final class VehicleSoundManager {

    /** Radius within which vehicles get their sounds started. */
    private static final double START_RANGE = 64.0;
    /** Ticks between entity scans. */
    private static final int SCAN_INTERVAL = 10;

    /**
     * Keyed by entity id, so each vehicle gets at most one VehicleSounds.
     */
    private static final Map<Integer, VehicleSounds> ACTIVE = new HashMap<>();
    private static int scanTimer;

    private VehicleSoundManager() {
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Without a world or player, nothing should keep playing.
        if (level == null || mc.player == null) {
            stopAll();
            return;
        }

        // Removing through the iterator allows pruning during the walk. Expired entries are
        // stopped first so their loops don't outlive them.
        var iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            VehicleSounds sounds = iterator.next().getValue();
            if (sounds.expired()) {
                sounds.stop();
                iterator.remove();
            } else {
                sounds.tick();
            }
        }

        // stopAll resets the timer to 0, so the first tick afterwards scans immediately.
        if (--scanTimer > 0) return;
        scanTimer = SCAN_INTERVAL;

        // Compares squared distances to avoid a square root (64² = 4096).
        double range = START_RANGE * START_RANGE;
        for (Entity entity : level.entitiesForRendering()) {
            if (entity instanceof VehicleEntity vehicle
                    && !ACTIVE.containsKey(vehicle.getId())
                    && mc.player.distanceToSqr(vehicle) < range
                    && vehicle.vehicle() != null) {
                ACTIVE.put(vehicle.getId(), new VehicleSounds(vehicle));
            }
        }
    }

    /** Stop and discard every active sound, e.g. when leaving the world. */
    public static void stopAll() {
        ACTIVE.values().forEach(VehicleSounds::stop);
        ACTIVE.clear();
        scanTimer = 0;
    }
}
