/*
 * Reacts to client game-bus events for the local player's vehicle. Each client tick it advances
 * vehicle sounds, notices when the ridden vehicle changes, forwards key controls and spawns
 * particles. On logout it drops all cached client vehicle state. While the player rides, it also
 * adjusts the camera's roll and third-person distance. The tick and logout handlers share the
 * ridden field, which is how a change of vehicle is noticed and its latched input released.
 */
package com.nortatra.mod.client;

import com.nortatra.mod.client.particle.VehicleParticles;
import com.nortatra.mod.client.sound.VehicleSoundManager;
import com.nortatra.mod.config.ClientConfig;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.entity.VehicleEntity;
import com.nortatra.mod.vehicle.ResolvedVehicle;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CalculateDetachedCameraDistanceEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client game-bus events. Client-side only.
 */
@EventBusSubscriber(modid = "nortatra", value = Dist.CLIENT)
public final class ClientEvents {
    private ClientEvents() {}

    /** Vehicle the local player was riding last tick, to release key and control state on dismount. */
    private static VehicleEntity ridden;

    @SubscribeEvent
    static void clientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        VehicleSoundManager.tick();
        Player player = minecraft.player;
        // Null both when there is no player and when the player rides something other than a
        // vehicle, so stepping from a vehicle onto another mount counts as a dismount.
        VehicleEntity current = player != null && player.getVehicle() instanceof VehicleEntity vehicle ? vehicle : null;
        if (current != ridden) {
            // Reset receives the previous vehicle, so a held horn is switched off on the vehicle
            // being left before the field moves on.
            DrivingInput.reset(ridden);
            ridden = current;
        }
        if (current != null) {
            // Passengers still get the shared controls; only the driver flag unlocks ignition,
            // lights and the other driver-only keys.
            DrivingInput.tickControls(current, current.driver() == player);
        }
        if (!minecraft.isPaused() && ClientConfig.PARTICLES.get()) {
            VehicleParticles.tick(minecraft.level);
        }
    }

    @SubscribeEvent
    static void loggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        VehicleSoundManager.stopAll();
        VehicleStatsCache.clear();
        VehicleData.clearClient();
        ridden = null;
    }

    @SubscribeEvent
    static void cameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (!ClientConfig.CAMERA_LEAN.get()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || !(minecraft.player.getVehicle() instanceof VehicleEntity vehicle)) {
            return;
        }
        ResolvedVehicle resolved = vehicle.vehicle();
        if (resolved == null || !resolved.singleTrack) {
            return;
        }
        // Lean the camera with a single-track vehicle's body roll.
        float partialTick = (float) event.getPartialTick();
        // Interpolates between last tick's and this tick's roll so the lean moves smoothly between
        // ticks; the roll is in radians and is added to whatever roll the camera already has.
        float roll = Mth.lerp(partialTick, vehicle.visual.bodyRollO, vehicle.visual.bodyRoll);
        event.setRoll(event.getRoll() + (float) Math.toDegrees(roll));
    }

    @SubscribeEvent
    static void cameraDistance(CalculateDetachedCameraDistanceEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || !(minecraft.player.getVehicle() instanceof VehicleEntity vehicle)) {
            return;
        }
        ResolvedVehicle resolved = vehicle.vehicle();
        if (resolved == null) {
            return;
        }
        // Body distance times the configured multiplier, e.g. 5 × 1.5 = 7.5; the max below only
        // ever pushes the camera out, so if the event already asks for 8 it stays 8.
        double preferred = resolved.body.cameraDistance() * ClientConfig.CAMERA_DISTANCE.get();
        event.setDistance((float) Math.max(event.getDistance(), preferred));
    }
}
