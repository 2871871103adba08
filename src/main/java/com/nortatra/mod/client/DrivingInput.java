package com.nortatra.mod.client;

import com.nortatra.mod.config.ClientConfig;
import com.nortatra.mod.entity.VehicleEntity;
import com.nortatra.mod.network.VehicleControlPayload;
import com.nortatra.mod.sim.DriverInput;
import com.nortatra.mod.sim.SimMath;
import com.nortatra.mod.sim.VehicleSimulator;
import com.nortatra.mod.vehicle.ResolvedVehicle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The driving input collector. It owns the eased steering/pedal state, read from the vanilla
 * movement keys, and sends vehicle controls to the server as they are pressed.
 */
public final class DrivingInput {
    private DrivingInput() {}

    /** User override for the tap-gearbox; null until first read from config. */
    private static Boolean autoShift;
    private static boolean hudHidden;

    public static boolean autoShift() {
        if (autoShift == null) {
            autoShift = ClientConfig.AUTO_SHIFT.get();
        }
        return autoShift;
    }

    /**
     * Needs both the config switch and the toggle key; either one hides it.
     */
    public static boolean hudVisible() {
        return !hudHidden && ClientConfig.HUD_ENABLED.get();
    }

    // Eased steering/pedals carried from tick to tick:
    private static final double STEER_RAMP = 3.2;   // steer units / s toward the held direction
    /**
     * At STEERING_SPEED 1 a tick moves steer by 3.2 × 0.05 = 0.16 toward lock, so full lock takes
     * 7 ticks. Re-centring moves 6 × 0.05 = 0.3, so it takes 4 ticks. Pedals move 0.35, reaching
     * full in 3 ticks.
     */
    private static final double STEER_RETURN = 6.0; // re-centres faster than it winds over
    private static final double PEDAL_RAMP = 7.0;   // pedal units / s up and down
    private static double steer;
    private static double throttle;
    private static double brake;

    /** True while the horn key is held, so it can be released on dismount or when a screen opens. */
    private static boolean hornHeld;

    /** Fills {@code out} from the held keys; called once per client tick with a vehicle mounted. */
    public static void collect(VehicleEntity vehicle, DriverInput out) {
        Minecraft minecraft = Minecraft.getInstance();
        Options options = minecraft.options;
        // Any open screen, chat included, sets every target to zero. Pedals and steering then ease
        // off instead of staying latched.
        boolean typing = minecraft.screen != null;

        // Holding left and right together gives 0 and re-centres.
        double targetSteer = typing ? 0 : (options.keyLeft.isDown() ? -1 : 0) + (options.keyRight.isDown() ? 1
                : 0);
        double targetThrottle = typing ? 0 : (options.keyUp.isDown() ? 1.0 : 0.0);
        double targetBrake = typing ? 0 : (options.keyDown.isDown() ? 1.0 : 0.0);

        double dt = VehicleSimulator.TICK_SECONDS; // one client tick
        double steerRate = ClientConfig.STEERING_SPEED.get();
        // Only a zero target uses the faster return rate. Swinging from one lock to the other uses
        // the ramp rate all the way.
        steer = targetSteer == 0 ? approach(steer, 0, STEER_RETURN * steerRate * dt) : approach(steer, targetSteer,
                STEER_RAMP * steerRate * dt);
        throttle = approach(throttle, targetThrottle, PEDAL_RAMP * dt);
        brake = approach(brake, targetBrake, PEDAL_RAMP * dt);

        out.steer = SimMath.clamp(steer, -1.0, 1.0);
        out.throttle = throttle;
        out.brake = brake;
        out.handbrake = !typing && KeyBindings.HANDBRAKE.isDown();
        // A self-shifting gearbox always auto-shifts, whatever the user toggle says.
        out.autoShift = autoShift() || isAutomatic(vehicle);
        out.autoClutch = ClientConfig.AUTO_CLUTCH.get();
        out.tractionControl = ClientConfig.TRACTION_CONTROL.get();
        // The clutch pedal is only read when the auto clutch is off.
        out.clutchPedal = typing || out.autoClutch || !KeyBindings.CLUTCH.isDown() ? 0 : 1;
        out.shift = 0;
        if (!typing) {
            // At most one shift per tick, with up taking priority. A down press in the same tick
            // stays queued and is applied next tick.
            if (KeyBindings.consumeClick(KeyBindings.SHIFT_UP)) {
                out.shift = 1;
            } else if (KeyBindings.consumeClick(KeyBindings.SHIFT_DOWN)) {
                out.shift = -1;
            }
        }
    }

    /** Whether the gearbox shifts itself; assumed so while the vehicle is unresolved. */
    private static boolean isAutomatic(VehicleEntity vehicle) {
        ResolvedVehicle resolved = vehicle.vehicle();
        return resolved == null || resolved.transmission.type().shiftsAutomatically();
    }

    /** Polls the vehicle-scoped mappings and forwards them as verbs. Called once per client tick. */
    public static void tickControls(VehicleEntity vehicle, boolean driver) {
        // The horn is released so it does not keep sounding behind a menu.
        if (Minecraft.getInstance().screen != null) {
            releaseHorn(vehicle);
            return; // no controls while a screen is open
        }
        // Client-side toggle, no server round trip needed.
        if (KeyBindings.consumeClick(KeyBindings.TOGGLE_HUD)) {
            hudHidden = !hudHidden;
        }
        if (KeyBindings.consumeClick(KeyBindings.HAZARDS)) {
            send(vehicle, VehicleControlPayload.Control.HAZARDS);
        }
        // The horn is the one held control: send the change only when it flips.
        boolean horn = KeyBindings.HORN.isDown();
        if (horn != hornHeld) {
            hornHeld = horn;
            send(vehicle, horn ? VehicleControlPayload.Control.HORN_ON : VehicleControlPayload.Control.HORN_OFF);
        }
        if (!driver) {
            return;
        }
        if (KeyBindings.consumeClick(KeyBindings.IGNITION)) {
            send(vehicle, VehicleControlPayload.Control.IGNITION);
        }
        if (KeyBindings.consumeClick(KeyBindings.LIGHTS)) {
            send(vehicle, VehicleControlPayload.Control.LIGHTS);
        }
        if (KeyBindings.consumeClick(KeyBindings.HIGH_BEAM)) {
            send(vehicle, VehicleControlPayload.Control.HIGH_BEAM);
        }
        if (KeyBindings.consumeClick(KeyBindings.INDICATOR_LEFT)) {
            send(vehicle, VehicleControlPayload.Control.INDICATOR_LEFT);
        }
        if (KeyBindings.consumeClick(KeyBindings.INDICATOR_RIGHT)) {
            send(vehicle, VehicleControlPayload.Control.INDICATOR_RIGHT);
        }
        if (KeyBindings.consumeClick(KeyBindings.DIFF_LOCK)) {
            send(vehicle, VehicleControlPayload.Control.DIFF_LOCK);
        }
        if (KeyBindings.consumeClick(KeyBindings.TOGGLE_AUTO_SHIFT)) {
            // Session-only; this flips the cached value, not the config entry.
            autoShift = !autoShift();
            Minecraft.getInstance().gui.setOverlayMessage(Component.translatable(autoShift
                    ? "nortatra.message.auto_shift_on" : "nortatra.message.auto_shift_off"), false);
        }
    }

    /** Forgets latched state; called when the ridden vehicle changes. */
    public static void reset(VehicleEntity vehicle) {
        // Zeroed so a newly mounted vehicle does not inherit throttle or steering from the last
        // one.
        steer = throttle = brake = 0;
        releaseHorn(vehicle);
    }

    private static void releaseHorn(VehicleEntity vehicle) {
        if (hornHeld) {
            hornHeld = false;
            // With no previous vehicle, the flag is cleared without sending anything.
            if (vehicle != null) {
                send(vehicle, VehicleControlPayload.Control.HORN_OFF);
            }
        }
    }

    private static void send(VehicleEntity vehicle, VehicleControlPayload.Control control) {
        PacketDistributor.sendToServer(new VehicleControlPayload(vehicle.getId(), control));
    }

    /**
     * Moves value toward target by at most step and never passes it, e.g. approach(0.9, 1, 0.16) =
     * 1.0.
     */
    private static double approach(double value, double target, double step) {
        if (value < target) {
            return Math.min(target, value + step);
        }
        return Math.max(target, value - step);
    }
}
