/*
 * Owns every sound of one vehicle: eased loops for each engine layer, an optional turbo, skid,
 * gravel rolling and horn, plus one-shots fired on flag edges and gear changes. The loops are
 * created on the first tick that finds a resolved definition. After that, each loop calls back
 * into an update method here on every tick, turning synced telemetry into a target volume and
 * pitch. Most gains scale with the configured engine volume and with proximity(), which jumps to a
 * fixed cab gain when the local player rides this vehicle. stop() finishes all loops.
 */
package com.nortatra.mod.client.sound;

import com.nortatra.mod.config.ClientConfig;
import com.nortatra.mod.entity.VehicleEntity;
import com.nortatra.mod.registry.ModSounds;
import com.nortatra.mod.sim.Telemetry;
import com.nortatra.mod.vehicle.ResolvedVehicle;
import com.nortatra.mod.vehicle.definition.VehicleClass;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.EntityBoundSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Drives the engine loop, skid, gravel, horn, blow-off and turbo sounds for a
 * single vehicle as simulation telemetry changes.
 *
 * <h2>Engine synthesis</h2>
 * Every layer tracks the RPM continuously, each with its own weight, so the
 * result is a smooth crossfade instead of a staircase. Engine load additionally
 * steers the blend between layers that declare a load bucket.
 */
public final class VehicleSounds {

    /** Maximum audible distance the listener-facing gain fades to zero over. */
    private static final double AUDIBLE_RANGE = 72.0;
    /** Cab gain, so engine noise can dominate when seated inside. */
    private static final float INSIDE_ENGINE = 1.35F;

    private final VehicleEntity vehicle;

    /**
     * One loop per profile layer; all play at once and are blended by their weights.
     */
    private final List<LoopingVehicleSound> engineLayers = new ArrayList<>();
    /**
     * Stays null when the profile declares no turbo sound.
     */
    private LoopingVehicleSound turbo;
    private LoopingVehicleSound skid;
    private LoopingVehicleSound rolling;
    private LoopingVehicleSound horn;

    /**
     * Mask of the one-shot flags seen on the last tick, used to detect rising edges.
     */
    private int previousFlags;
    /**
     * Seeded from the current gear so that no shift sound fires on the first tick.
     */
    private int previousGear;
    private boolean started;

    public VehicleSounds(VehicleEntity vehicle) {
        this.vehicle = vehicle;
        this.previousGear = vehicle.syncedGear();
    }

    public boolean expired() {
        // Expires beyond 1.4 × 72 = 100.8 blocks, well past the manager's 64-block start range. A
        // vehicle near that border is therefore not dropped and re-added over and over.
        return !vehicle.isAlive() || distanceToListener() > AUDIBLE_RANGE * 1.4;
    }

    public void tick() {
        ResolvedVehicle resolved = vehicle.vehicle();
        if (resolved == null) return;

        // Loops start only once, and only after a resolved vehicle exists.
        if (!started) {
            started = true;
            startLoops(resolved);
        }

        fireOneShots(resolved);
    }

    private void startLoops(ResolvedVehicle resolved) {
        SoundManager manager = Minecraft.getInstance().getSoundManager();
        // The profile is read once here. After a resource reload these loops are stopped and a new
        // VehicleSounds picks up the new profile.
        SoundProfile profile = SoundProfiles.get(resolved.engine.sound());

        for (SoundProfile.Layer layer : profile.layers()) {
            // Each updater captures its own layer, so every layer derives its own pitch and weight
            // from the same telemetry.
            LoopingVehicleSound loop = new LoopingVehicleSound(layer.sound(), vehicle,
                    sound -> updateEngineLayer(sound, profile, layer));
            engineLayers.add(loop);
            manager.play(loop);
        }

        profile.turbo().ifPresent(sound -> {
            turbo = new LoopingVehicleSound(sound, vehicle, this::updateTurbo);
            manager.play(turbo);
        });

        // Skid, rolling and horn loops always play, staying silent until their updates set a
        // target above zero.
        skid = new LoopingVehicleSound(ModSounds.SKID.get().getLocation(), vehicle, this::updateSkid);
        manager.play(skid);
        rolling = new LoopingVehicleSound(ModSounds.GRAVEL_ROLL.get().getLocation(), vehicle, this::updateRolling);
        manager.play(rolling);
        horn = new LoopingVehicleSound(hornSound(resolved).getLocation(), vehicle, this::updateHorn);
        manager.play(horn);
    }

    // -- Continuous updates ------------------------------------------------

    private void updateEngineLayer(LoopingVehicleSound loop, SoundProfile profile, SoundProfile.Layer layer) {
        ResolvedVehicle resolved = vehicle.vehicle();
        // Flags 1 and 2: engine running or starting.
        if (resolved == null || !(vehicle.hasFlag(VehicleEntity.FLAG_RUNNING) || vehicle.hasFlag(VehicleEntity.FLAG_CRANKING))) {
            // With the engine neither running nor cranking, the layer fades out at its last target
            // pitch instead of sliding in pitch.
            loop.target(0, loop.targetPitch);
            return;
        }

        // RPM is floored at 1 so the pitch ratio, and the logarithm in weight(), stay positive and
        // finite.
        double rpm = Math.max(1, vehicle.syncedRpm());
        double load = Mth.clamp(vehicle.syncedLoad(), 0, 1);
        double pitch = layer.pitchFor(rpm);

        // Example: a layer recorded at 3000 rpm with the engine at 1500 gives pitch 0.5. That is
        // below the default pitch_min of 0.55, so the layer fades out with its pitch held at 0.55.
        if (pitch < profile.pitchMin() || pitch > profile.pitchMax()) {
            // Too far from the recorded RPM: fade the layer out.
            loop.target(0, (float) Mth.clamp(pitch, profile.pitchMin(), profile.pitchMax()));
            return;
        }

        // Example: a layer at 3000 rpm with width 1 and the engine at 4243 rpm is half an octave
        // off. Speed is 0.5, so the weight is 0.25 × gain when no load is declared.
        double weight = layer.weight(rpm, load);
        double gain = weight * profile.volume() * resolved.exhaust.volume() * masterVolume() * proximity();
        // Capped at 1.6 so the stacked factors, including the 1.35 cab gain, cannot run away.
        loop.target((float) Mth.clamp(gain, 0, 1.6), (float) pitch);
    }

    private void updateTurbo(LoopingVehicleSound loop) {
        ResolvedVehicle resolved = vehicle.vehicle();
        if (resolved == null) {
            loop.target(0, 1.0F);
            return;
        }
        double boost = vehicle.syncedBoost();
        // Floored at 0.05 so an aspiration with zero max boost cannot divide by zero.
        double maxBoost = Math.max(0.05, resolved.engine.aspiration().maxBoost());
        double fraction = Mth.clamp(boost / maxBoost, 0, 1);
        // Turbo whine tracks boost pressure and rises with RPM; louder spooled up.
        double rpmFactor = Mth.clamp(vehicle.syncedRpm() / resolved.engine.rpm().redline(), 0, 1.2);
        // Pitch is 0.75 at standstill and 1.65 at redline. It tops out at 1.83, where rpmFactor is
        // capped at 1.2 × redline.
        loop.target((float) (fraction * 0.55 * masterVolume() * proximity()),
                (float) (0.75 + rpmFactor * 0.9));
    }

    private void updateSkid(LoopingVehicleSound loop) {
        boolean skidding = vehicle.hasFlag(VehicleEntity.FLAG_SKIDDING);
        double speed = Math.abs(vehicle.syncedSpeed());
        // Example: while skidding, speed 6 gives gain 0.5. Anything below 3 is lifted to the 0.25
        // floor, and 12 or more plays at full.
        double gain = skidding ? Mth.clamp(speed / 12.0, 0.25, 1.0) : 0.0;
        // Skid rises in pitch a touch with speed; it's quieter from inside.
        loop.target((float) (gain * 0.7 * masterVolume() * proximity() * (isInside() ? 0.6 : 1.0)),
                0.9F + (float) Math.min(0.5, speed / 40.0));
    }

    private void updateRolling(LoopingVehicleSound loop) {
        // Tied to speed and ground contact, so it only plays while actually rolling.
        double speed = Math.abs(vehicle.syncedSpeed());
        boolean grounded = vehicle.onGround();
        // Zero below speed 1.5; the gain reaches its 0.55 cap at 1.5 + 0.55 × 18 = 11.4.
        double gain = grounded ? Mth.clamp((speed - 1.5) / 18.0, 0.0, 0.55) : 0.0;
        loop.target((float) (gain * masterVolume() * proximity() * (isInside() ? 0.7 : 1.0)),
                0.8F + (float) Math.min(0.6, speed / 30.0));
    }

    private void updateHorn(LoopingVehicleSound loop) {
        boolean active = vehicle.hasFlag(VehicleEntity.FLAG_HORN);
        // The horn skips the engine volume setting; inside the cab it plays at 0.9 × 1.35 = 1.215.
        loop.target(active ? (float) (0.9 * proximity()) : 0.0F, 1.0F);
    }

    // -- One-shots and edge events ----------------------------------------

    private void fireOneShots(ResolvedVehicle resolved) {
        // Only the four one-shot flags are gathered, so changes in any other flag never trigger
        // sounds here.
        int flags = currentFlags();

        if (rising(flags, VehicleEntity.FLAG_BLOW_OFF)) {
            play(ModSounds.BLOW_OFF.get(), 0.7F, 1.0F);
        }
        if (rising(flags, VehicleEntity.FLAG_BACKFIRE)) {
            play(ModSounds.BACKFIRE.get(), (float) (0.8F * resolved.exhaust.volume()),
                    0.9F + vehicle.getRandom().nextFloat() * 0.25F);
        }
        if (rising(flags, VehicleEntity.FLAG_INDICATOR_LEFT) || rising(flags, VehicleEntity.FLAG_INDICATOR_RIGHT)) {
            // Indicator clicks are only played from inside.
            if (isInside()) play(ModSounds.INDICATOR.get(), 0.35F, 1.0F);
        }
        // Stored only after all edge checks, so each edge is seen exactly once.
        previousFlags = flags;

        int gear = vehicle.syncedGear();
        if (gear != previousGear) {
            Telemetry telemetry = vehicle.telemetry();
            // Only a locally predicted vehicle can play the grind; any other vehicle always plays
            // the plain shift sound.
            boolean grinding = vehicle.isLocallyPredicted() && telemetry.grind;
            play(grinding ? ModSounds.GRIND.get() : ModSounds.SHIFT.get(), grinding ? 0.8F : 0.45F, 1.0F);
            previousGear = gear;
        }
    }

    private int currentFlags() {
        int flags = 0;
        for (int flag : new int[] {
                VehicleEntity.FLAG_BLOW_OFF, VehicleEntity.FLAG_BACKFIRE,
                VehicleEntity.FLAG_INDICATOR_LEFT, VehicleEntity.FLAG_INDICATOR_RIGHT
        }) {
            // The mask stores the flag constants themselves, so each must be a distinct bit.
            flags |= vehicle.hasFlag(flag) ? flag : 0;
        }
        return flags;
    }

    private boolean rising(int flags, int flag) {
        // True only on the tick a flag turns on, so a flag held across ticks fires once.
        return (flags & flag) != 0 && (previousFlags & flag) == 0;
    }

    private void play(SoundEvent sound, float volume, float pitch) {
        // Bound to the vehicle entity so the sound follows it. Volume scales by the engine volume
        // setting but not by proximity().
        Minecraft.getInstance().getSoundManager().play(new EntityBoundSoundInstance(sound, SoundSource.NEUTRAL,
                (float) (volume * masterVolume()), pitch, vehicle, vehicle.getRandom().nextLong()));
    }

    private static SoundEvent hornSound(ResolvedVehicle resolved) {
        VehicleClass vehicleClass = resolved.chassis.vehicleClass();
        if (vehicleClass.isSingleTrack()) return ModSounds.HORN_MOTO.get();
        // A dry mass above 2600 picks the truck horn; exactly 2600 still gets the car horn.
        return resolved.dryMass > 2600 ? ModSounds.HORN_TRUCK.get() : ModSounds.HORN_CAR.get();
    }

    // -- Gain helpers ------------------------------------------------------

    private double masterVolume() {
        return ClientConfig.ENGINE_VOLUME.get();
    }

    private boolean isInside() {
        Player player = Minecraft.getInstance().player;
        // Inside means the local player is riding this exact vehicle entity.
        return player != null && player.getVehicle() == vehicle;
    }

    private double proximity() {
        // In the cab, a fixed gain replaces the distance fade.
        if (isInside()) return INSIDE_ENGINE;
        double distance = distanceToListener();
        // Example: at 36 blocks the factor is 0.5; at 72 or more it is 0.
        return Mth.clamp(1.0 - distance / AUDIBLE_RANGE, 0.0, 1.0);
    }

    private double distanceToListener() {
        Player player = Minecraft.getInstance().player;
        // Without a player the distance is Double.MAX_VALUE, which makes expired() return true.
        return player == null ? Double.MAX_VALUE : Math.sqrt(player.distanceToSqr(vehicle));
    }

    public void stop() {
        // The started flag stays true, so this object never recreates the loops it finishes here.
        engineLayers.forEach(LoopingVehicleSound::finish);
        engineLayers.clear();
        for (LoopingVehicleSound loop : new LoopingVehicleSound[] { turbo, skid, rolling, horn }) {
            if (loop != null) loop.finish();
        }
        turbo = null;
        skid = null;
        rolling = null;
        horn = null;
    }
}
