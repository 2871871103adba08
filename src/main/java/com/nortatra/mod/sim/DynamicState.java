/*
 * Holds a vehicle's motion and drivetrain state: planar velocity and heading, pitch/roll/wheelie
 * angles with their rates, wheel and engine angular speeds, applied pedal and steer values,
 * gear-change timers, assist multipliers and per-tick slip readings. copyFrom copies every field
 * for snapshots. write and read send the same fields in one fixed order, yaw as a double, gears as
 * bytes, flags as booleans and the rest narrowed to float.
 */
package com.nortatra.mod.sim;

import io.netty.buffer.ByteBuf;

/**
 * Mutable physical state of a running vehicle: the motion the engine integrates.
 *
 * <p>Angle convention: {@code yaw} is the heading in radians, measured so that a world-space
 * forward vector is {@code (-sin(yaw), cos(yaw))} (x = east, z = south, Minecraft's frame).
 */
public final class DynamicState {

    // rigid body (horizontal plane)
    public double velocityX;
    public double velocityZ;
    public double yaw;
    /**
     * Each angle has a matching rate, and stop zeroes all four rates.
     */
    public double yawRate;
    // angular (tilt/roll/wheelie)
    public double pitch;
    public double pitchRate;
    public double roll;
    public double rollRate;
    public double wheelie; // wheelie angle
    public double wheelieRate;

    // drivetrain
    public double omegaFront; // front wheel angular velocity
    public double omegaRear;
    public double omegaEngine;
    public double throttle;
    public double brake;
    public double steerAngle;
    public double clutch;
    public boolean clutchLocked;
    /**
     * gear and pendingGear travel as single signed bytes, so values from -128 to 127 survive the
     * network, negative gears included.
     */
    public int gear;
    public int pendingGear;
    public double shiftTimer;
    public double shiftCooldown;
    public double cvtRatio;
    public double boost; // turbo/supercharger boost
    /**
     * tractionCut and the ABS multipliers start at 1, meaning no reduction; every other numeric
     * field starts at zero.
     */
    public double tractionCut = 1.0; // 1 = full power, < 1 traction control cutting
    public double absFront = 1, absRear = 1; // brake multipliers
    public boolean limiter;

    // per-tick diagnostics
    public double slipFront;
    /**
     * Though only diagnostics, the slip values are still copied and sent over the network.
     */
    public double slipRear;

    // misc timers
    public double crankTimer;
    public double reverseTimer;

    public DynamicState() {
    }

    /**
     * Copies every field, so this can snapshot or restore a whole state; a new field must be added
     * here as well as to write and read.
     */
    public void copyFrom(DynamicState o) {
        velocityX = o.velocityX;
        velocityZ = o.velocityZ;
        yaw = o.yaw;
        yawRate = o.yawRate;
        pitch = o.pitch;
        pitchRate = o.pitchRate;
        roll = o.roll;
        rollRate = o.rollRate;
        wheelie = o.wheelie;
        wheelieRate = o.wheelieRate;
        omegaFront = o.omegaFront;
        omegaRear = o.omegaRear;
        omegaEngine = o.omegaEngine;
        throttle = o.throttle;
        brake = o.brake;
        steerAngle = o.steerAngle;
        clutch = o.clutch;
        clutchLocked = o.clutchLocked;
        gear = o.gear;
        pendingGear = o.pendingGear;
        shiftTimer = o.shiftTimer;
        shiftCooldown = o.shiftCooldown;
        cvtRatio = o.cvtRatio;
        boost = o.boost;
        tractionCut = o.tractionCut;
        absFront = o.absFront;
        absRear = o.absRear;
        limiter = o.limiter;
        slipFront = o.slipFront;
        slipRear = o.slipRear;
        crankTimer = o.crankTimer;
        reverseTimer = o.reverseTimer;
    }

    /**
     * Magnitude of the horizontal velocity, sideways motion included.
     */
    public double speed() {
        return Math.sqrt(velocityX * velocityX + velocityZ * velocityZ);
    }

    /**
     * Projects velocity onto the forward vector (-sin yaw, cos yaw). At yaw 0 this is velocityZ,
     * at yaw π/2 it is -velocityX, and a negative result means moving backward.
     */
    public double forwardSpeed() {
        return -Math.sin(yaw) * velocityX + Math.cos(yaw) * velocityZ;
    }

    /**
     * Converts the engine's angular velocity through SimMath.radToRpm.
     */
    public double rpm() {
        return SimMath.radToRpm(omegaEngine);
    }

    /**
     * Halts all motion and wheel spin but keeps engine speed, orientation angles, gear, pedal
     * values and timers.
     */
    public void stop() {
        velocityX = velocityZ = 0;
        yawRate = rollRate = pitchRate = wheelieRate = 0;
        omegaFront = omegaRear = 0;
    }

    // network

    public void write(ByteBuf buf) {
        // Order must match read exactly; a field added or moved on one side misaligns every later
        // value.
        buf.writeFloat((float) velocityX);
        buf.writeFloat((float) velocityZ);
        // yaw alone goes as a double, keeping full heading precision; the other angles go as
        // floats.
        buf.writeDouble(yaw);
        buf.writeFloat((float) yawRate);
        buf.writeFloat((float) pitch);
        buf.writeFloat((float) pitchRate);
        buf.writeFloat((float) roll);
        buf.writeFloat((float) rollRate);
        buf.writeFloat((float) wheelie);
        buf.writeFloat((float) wheelieRate);
        buf.writeFloat((float) omegaFront);
        buf.writeFloat((float) omegaRear);
        buf.writeFloat((float) omegaEngine);
        buf.writeFloat((float) throttle);
        buf.writeFloat((float) brake);
        buf.writeFloat((float) steerAngle);
        buf.writeFloat((float) clutch);
        buf.writeBoolean(clutchLocked);
        // writeByte keeps only the low 8 bits of gear.
        buf.writeByte(gear);
        buf.writeByte(pendingGear);
        buf.writeFloat((float) shiftTimer);
        buf.writeFloat((float) shiftCooldown);
        buf.writeFloat((float) cvtRatio);
        buf.writeFloat((float) boost);
        buf.writeFloat((float) tractionCut);
        buf.writeFloat((float) absFront);
        buf.writeFloat((float) absRear);
        buf.writeBoolean(limiter);
        buf.writeFloat((float) slipFront);
        buf.writeFloat((float) slipRear);
        buf.writeFloat((float) crankTimer);
        buf.writeFloat((float) reverseTimer);
    }

    /**
     * Mirrors write field by field; every value except yaw comes back at float precision.
     */
    public void read(ByteBuf buf) {
        velocityX = buf.readFloat();
        velocityZ = buf.readFloat();
        yaw = buf.readDouble();
        yawRate = buf.readFloat();
        pitch = buf.readFloat();
        pitchRate = buf.readFloat();
        roll = buf.readFloat();
        rollRate = buf.readFloat();
        wheelie = buf.readFloat();
        wheelieRate = buf.readFloat();
        omegaFront = buf.readFloat();
        omegaRear = buf.readFloat();
        omegaEngine = buf.readFloat();
        throttle = buf.readFloat();
        brake = buf.readFloat();
        steerAngle = buf.readFloat();
        clutch = buf.readFloat();
        clutchLocked = buf.readBoolean();
        // readByte is signed, so reverse gears such as -1 come back negative.
        gear = buf.readByte();
        pendingGear = buf.readByte();
        shiftTimer = buf.readFloat();
        shiftCooldown = buf.readFloat();
        cvtRatio = buf.readFloat();
        boost = buf.readFloat();
        tractionCut = buf.readFloat();
        absFront = buf.readFloat();
        absRear = buf.readFloat();
        limiter = buf.readBoolean();
        slipFront = buf.readFloat();
        slipRear = buf.readFloat();
        crankTimer = buf.readFloat();
        reverseTimer = buf.readFloat();
    }
}
