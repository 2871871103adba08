/*
 * Registers the vehicle and block sound events of the "nortatra" namespace through one helper. The
 * helper uses each dotted path as both the registry name and the event's own location, so the two
 * can never differ. Every entry is a deferred holder, and the SoundEvent itself is created only
 * when the register fires.
 */
package com.nortatra.mod.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the mod's sound events.
 *
 * <p>Each sound is a variable-range event ({@link SoundEvent#createVariableRangeEvent}).</p>
 */
public final class ModSounds {
    /**
     * Nothing here is playable until this register has been attached to the mod event bus and has
     * fired.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "nortatra");

    // --- Horn variants ---
    public static final DeferredHolder<SoundEvent, SoundEvent> HORN_CAR = register("vehicle.horn.car");
    /**
     * Each path becomes an id such as nortatra:vehicle.horn.truck, and the mod's sounds.json needs
     * a key with the same path for the event to play any audio.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HORN_TRUCK = register("vehicle.horn.truck");
    public static final DeferredHolder<SoundEvent, SoundEvent> HORN_MOTO = register("vehicle.horn.moto");

    // --- Engine ---
    public static final DeferredHolder<SoundEvent, SoundEvent> STARTER = register("vehicle.starter");
    public static final DeferredHolder<SoundEvent, SoundEvent> STARTER_MOTO = register("vehicle.starter_moto");
    public static final DeferredHolder<SoundEvent, SoundEvent> ENGINE_STOP = register("vehicle.engine_stop");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHIFT = register("vehicle.shift");
    public static final DeferredHolder<SoundEvent, SoundEvent> GRIND = register("vehicle.grind");

    // --- Engine effects ---
    public static final DeferredHolder<SoundEvent, SoundEvent> BLOW_OFF = register("vehicle.blow_off");
    public static final DeferredHolder<SoundEvent, SoundEvent> BACKFIRE = register("vehicle.backfire");
    public static final DeferredHolder<SoundEvent, SoundEvent> TURBO_WHISTLE = register("vehicle.turbo_whistle");

    // --- Traction + damage ---
    public static final DeferredHolder<SoundEvent, SoundEvent> SKID = register("vehicle.skid");
    public static final DeferredHolder<SoundEvent, SoundEvent> GRAVEL_ROLL = register("vehicle.gravel_roll");
    public static final DeferredHolder<SoundEvent, SoundEvent> CRASH_LIGHT = register("vehicle.crash_light");
    public static final DeferredHolder<SoundEvent, SoundEvent> CRASH_HEAVY = register("vehicle.crash_heavy");

    // --- Interior ---
    public static final DeferredHolder<SoundEvent, SoundEvent> INDICATOR = register("vehicle.indicator");
    public static final DeferredHolder<SoundEvent, SoundEvent> DOOR_OPEN = register("vehicle.door_open");
    public static final DeferredHolder<SoundEvent, SoundEvent> DOOR_CLOSE = register("vehicle.door_close");
    public static final DeferredHolder<SoundEvent, SoundEvent> REFUEL = register("vehicle.refuel");
    public static final DeferredHolder<SoundEvent, SoundEvent> WRENCH = register("vehicle.wrench");
    public static final DeferredHolder<SoundEvent, SoundEvent> LIGHT_SWITCH = register("vehicle.light_switch");

    // --- Blocks ---
    public static final DeferredHolder<SoundEvent, SoundEvent> WORKBENCH = register("block.workbench.working");

    /**
     * The path is used twice: as the name in SOUNDS and as the SoundEvent location. A duplicate
     * path fails at registration.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String path) {
        // With a variable-range event, the audible distance grows with the volume passed at
        // playback instead of staying fixed. The supplier delays creation until registration.
        return SOUNDS.register(path, () -> SoundEvent
                .createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("nortatra", path)));
    }

    private ModSounds() {
    }
}
