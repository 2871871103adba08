/*
 * Holds one tick's driver controls: pedals, steering, assist toggles and a one-step shift request.
 * sanitize forces the values into range, and write/read pack them into five bytes, with read
 * sanitizing whatever arrives. quantize applies the same rounding locally so the sender can use
 * the values the receiver will see.
 */
package com.nortatra.mod.sim;

import io.netty.buffer.ByteBuf;

/**
 * Normalized driver controls fed into the simulation.
 */
public final class DriverInput {

    public double throttle;   // 0..1
    public double brake;      // 0..1
    public double steer;      // -1..1
    public double clutchPedal; // 0..1
    public boolean handbrake;
    public boolean autoShift = true;
    public boolean autoClutch = true;
    public boolean tractionControl = true;
    /** +1 upshift, -1 downshift requested. */
    public int shift;

    /**
     * Copies every field, including the assist toggles that clear keeps.
     */
    public void copyFrom(DriverInput other) {
        throttle = other.throttle;
        brake = other.brake;
        steer = other.steer;
        clutchPedal = other.clutchPedal;
        handbrake = other.handbrake;
        autoShift = other.autoShift;
        autoClutch = other.autoClutch;
        tractionControl = other.tractionControl;
        shift = other.shift;
    }

    /**
     * Resets pedals, steering, handbrake and the shift request, but leaves autoShift, autoClutch
     * and tractionControl as they were.
     */
    public void clear() {
        throttle = 0;
        brake = 0;
        steer = 0;
        clutchPedal = 0;
        handbrake = false;
        shift = 0;
    }

    /**
     * NaN or infinite values become 0 before clamping, and shift collapses to -1, 0 or +1, so a
     * request of 3 becomes a single upshift.
     */
    public void sanitize() {
        throttle = SimMath.clamp(finite(throttle), 0.0, 1.0);
        brake = SimMath.clamp(finite(brake), 0.0, 1.0);
        steer = SimMath.clamp(finite(steer), -1.0, 1.0);
        clutchPedal = SimMath.clamp(finite(clutchPedal), 0.0, 1.0);
        shift = Integer.signum(shift);
    }

    private static double finite(double value) {
        return Double.isFinite(value) ? value : 0.0;
    }

    // 5-byte quantized serialization

    public void write(ByteBuf buf) {
        buf.writeByte((int) Math.round(SimMath.clamp(throttle, 0, 1) * 255));
        buf.writeByte((int) Math.round(SimMath.clamp(brake, 0, 1) * 255));
        // Steering uses a signed byte scaled by 127: -1 writes -127, and read's readByte restores
        // -127/127 = -1.
        buf.writeByte((int) Math.round(SimMath.clamp(steer, -1, 1) * 127));
        buf.writeByte((int) Math.round(SimMath.clamp(clutchPedal, 0, 1) * 255));
        // One bit per toggle; bits 16 and 32 carry the shift sign and are never both set.
        int flags = (handbrake ? 1 : 0) | (autoShift ? 2 : 0) | (autoClutch ? 4 : 0)
                | (tractionControl ? 8 : 0) | (shift > 0 ? 16 : 0) | (shift < 0 ? 32 : 0);
        buf.writeByte(flags);
    }

    public void read(ByteBuf buf) {
        throttle = buf.readUnsignedByte() / 255.0;
        brake = buf.readUnsignedByte() / 255.0;
        // A raw -128 gives about -1.008, which the sanitize call at the end clamps back to -1.
        steer = buf.readByte() / 127.0;
        clutchPedal = buf.readUnsignedByte() / 255.0;
        int flags = buf.readUnsignedByte();
        handbrake = (flags & 1) != 0;
        autoShift = (flags & 2) != 0;
        autoClutch = (flags & 4) != 0;
        tractionControl = (flags & 8) != 0;
        shift = (flags & 16) != 0 ? 1 : (flags & 32) != 0 ? -1 : 0;
        sanitize();
    }

    /** Quantize in place to match what would survive serialization. */
    public void quantize() {
        // Uses the same rounding as write, e.g. throttle 0.5 becomes 128/255 ≈ 0.502 and steer 0.3
        // becomes 38/127 ≈ 0.299; the boolean flags and shift are untouched.
        throttle = Math.round(SimMath.clamp(throttle, 0, 1) * 255) / 255.0;
        brake = Math.round(SimMath.clamp(brake, 0, 1) * 255) / 255.0;
        steer = Math.round(SimMath.clamp(steer, -1, 1) * 127) / 127.0;
        clutchPedal = Math.round(SimMath.clamp(clutchPedal, 0, 1) * 255) / 255.0;
    }
}
