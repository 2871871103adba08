/*
 * Plays one looping sound that follows a vehicle and glides its volume and pitch toward targets
 * instead of setting them outright. Each tick it moves to the vehicle, lets the updater supplied
 * at construction set new targets through target(), then eases toward them. It starts silent and
 * stops itself once the vehicle is no longer alive.
 */
package com.nortatra.mod.client.sound;

import com.nortatra.mod.entity.VehicleEntity;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * A loop glued to a vehicle that can fade and pitch in real time rather than
 * being restarted with a new volume.
 */
public class LoopingVehicleSound extends AbstractTickableSoundInstance {

    /**
     * Share of the remaining gap closed per tick: easing from 0 toward 1, the volume reads 0.35,
     * then 0.5775, then about 0.725.
     */
    private static final float EASE = 0.35F;

    private final VehicleEntity vehicle;
    private final Consumer<LoopingVehicleSound> updater;

    float targetVolume;
    float targetPitch = 1.0F;

    public LoopingVehicleSound(ResourceLocation sound, VehicleEntity vehicle,
                               Consumer<LoopingVehicleSound> updater) {
        super(SoundEvent.createVariableRangeEvent(sound), SoundSource.NEUTRAL,
                RandomSource.create(vehicle.getId()));
        this.vehicle = vehicle;
        this.updater = updater;
        this.looping = true;
        this.delay = 0;
        this.volume = 0.0F;
        this.attenuation = SoundInstance.Attenuation.LINEAR;
        updatePosition();
    }

    public VehicleEntity vehicle() {
        return vehicle;
    }

    @Override
    public boolean canStartSilent() {
        return true;
    }

    /** Set the target the volume and pitch glide toward each tick. */
    public void target(float volume, float pitch) {
        this.targetVolume = volume;
        this.targetPitch = pitch;
    }

    @Override
    public void tick() {
        if (!vehicle.isAlive() || Minecraft.getInstance().isPaused()) {
            if (!vehicle.isAlive()) stop();
            return;
        }
        updatePosition();
        // Targets are set before easing, so this same tick already moves toward them.
        updater.accept(this);
        volume = Mth.lerp(EASE, volume, targetVolume);
        pitch = Mth.lerp(EASE, pitch, targetPitch);
        // Lerp never quite reaches zero, so a fading loop snaps to silence once it is tiny and its
        // target is zero or below.
        if (volume < 0.0012F && targetVolume <= 0.0F) {
            volume = 0.0F;
        }
    }

    private void updatePosition() {
        this.x = vehicle.getX();
        this.y = vehicle.getY() + 0.5;
        this.z = vehicle.getZ();
    }

    public void finish() {
        stop();
    }
}
