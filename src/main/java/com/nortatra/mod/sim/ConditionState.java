/*
 * Holds a vehicle's long-lived condition: ignition flags, the fuel tank, temperatures, consumable
 * levels, odometer, a bitmask of driver controls and a per-component health map. Health values are
 * kept in 0..1 by setHealth, load and read. damage only lowers health, and repairAll restores it.
 * save/load write an NBT tag and write/read carry a packet; each pair must list fields in the same
 * order, and the two formats cover different fields.
 */
package com.nortatra.mod.sim;

import io.netty.buffer.ByteBuf;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Persistent, network-synced vehicle conditions: tank, temperatures, wear, and odometer.
 */
public final class ConditionState {

    // control flag bits
    public static final int LIGHTS = 1;
    /**
     * Each control is one distinct bit of controls, so several can be on together, and has and set
     * accept any of these masks.
     */
    public static final int HIGH_BEAM = 1 << 1;
    public static final int INDICATOR_LEFT = 1 << 2;
    public static final int INDICATOR_RIGHT = 1 << 3;
    public static final int HAZARDS = 1 << 4;
    public static final int DIFF_LOCK = 1 << 5;
    public static final int HORN = 1 << 6;

    public static final double AMBIENT_DEFAULT = 18.0;

    /** Ignition state. */
    public boolean running;
    /**
     * cranking is carried over the network by write/read but is not part of save/load.
     */
    public boolean cranking;

    /**
     * Final, so load and read refill this same tank instead of replacing it.
     */
    public final FuelTank tank;

    // thermal model
    public double engineTemp = AMBIENT_DEFAULT;
    public double brakeTempFront = AMBIENT_DEFAULT;
    public double brakeTempRear = AMBIENT_DEFAULT;
    public double tireTempFront = AMBIENT_DEFAULT;
    public double tireTempRear = AMBIENT_DEFAULT;
    public double clutchTemp = AMBIENT_DEFAULT;
    public double turboTemp = AMBIENT_DEFAULT;

    // mechanical health 0..1
    public double oilLevel = 1, oilQuality = 1;
    public double coolantLevel = 1;
    public double brakePadFront = 1, brakePadRear = 1;
    public double treadFront = 1, treadRear = 1;
    public double clutchLife = 1;
    public double battery = 1;

    /**
     * odometer goes onto the wire as a full double, unlike the float-narrowed values around it.
     */
    public double odometer;
    public double engineHours;
    /**
     * Bitmask of the control constants above; save strips HORN before storing it.
     */
    public int controls;

    // derived HUD number, synced for clients
    public double fuelFlow;

    /**
     * Every VehicleComponent gets a key in the constructor, load and read refill every key, and
     * nothing removes keys, so health(c) always finds a value to unbox.
     */
    private final EnumMap<VehicleComponent, Double> health = new EnumMap<>(VehicleComponent.class);

    public ConditionState(double tankCapacity) {
        this.tank = new FuelTank(tankCapacity);
        for (VehicleComponent c : VehicleComponent.values())
            health.put(c, 1.0);
    }

    public double health(VehicleComponent c) {
        return health.get(c);
    }

    /**
     * Out-of-range values are clamped, e.g. 1.4 stores 1.0 and -0.2 stores 0.0.
     */
    public void setHealth(VehicleComponent c, double value) {
        health.put(c, SimMath.clamp(value, 0.0, 1.0));
    }

    /**
     * Zero or negative amounts are ignored, so damage never raises health; overshoot hits the
     * clamp in setHealth, so 0.1 minus 0.3 becomes 0.0.
     */
    public void damage(VehicleComponent c, double amount) {
        if (amount > 0)
            setHealth(c, health(c) - amount);
    }

    /**
     * Read-only view over the live map: later damage or repairs show through it, but callers
     * cannot put into it.
     */
    public Map<VehicleComponent, Double> healthView() {
        return Collections.unmodifiableMap(health);
    }

    /** Weighted overall integrity: chassis counts triple, other components single. */
    public double overallHealth() {
        // CHASSIS counts three times and every other component once, so the divisor is the
        // component count plus 2 and a fully healthy vehicle scores 1.0. With five components,
        // chassis at 0.5 and the rest at 1.0: (4 + 1.5) / 7 ≈ 0.786.
        double sum = 0;
        for (Map.Entry<VehicleComponent, Double> e : health.entrySet())
            sum += e.getValue() * (e.getKey() == VehicleComponent.CHASSIS ? 3 : 1);
        return sum / (VehicleComponent.values().length + 2);
    }

    /**
     * Only chassis health decides this; other components at zero do not make the vehicle wrecked.
     */
    public boolean isWrecked() {
        return health(VehicleComponent.CHASSIS) <= 0.0;
    }

    public boolean has(int control) {
        return (controls & control) != 0;
    }

    /**
     * Sets or clears just the given bits; e.g. controls 0b0101 with set(LIGHTS, false) becomes
     * 0b0100.
     */
    public void set(int control, boolean on) {
        controls = on ? controls | control : controls & ~control;
    }

    /** Full repair: components + consumables back to spec. */
    public void repairAll() {
        // Temperatures, odometer, engine hours, tank contents and controls are left unchanged.
        for (VehicleComponent c : VehicleComponent.values())
            health.put(c, 1.0);
        coolantLevel = 1;
        oilQuality = 1;
        oilLevel = 1;
        brakePadFront = brakePadRear = 1;
        treadFront = treadRear = 1;
        clutchLife = 1;
        battery = 1;
    }

    // persistence

    public void save(CompoundTag t) {
        // Only engineTemp among the temperatures is saved; the other temperatures, cranking and
        // fuelFlow are not part of the tag.
        t.putBoolean("Running", running);
        CompoundTag tankTag = new CompoundTag();
        tank.save(tankTag);
        t.put("Tank", tankTag);
        t.putDouble("EngineTemp", engineTemp);
        t.putDouble("OilLevel", oilLevel);
        t.putDouble("OilQuality", oilQuality);
        t.putDouble("Coolant", coolantLevel);
        t.putDouble("BrakePadFront", brakePadFront);
        t.putDouble("BrakePadRear", brakePadRear);
        t.putDouble("TreadFront", treadFront);
        t.putDouble("TreadRear", treadRear);
        t.putDouble("ClutchLife", clutchLife);
        t.putDouble("Battery", battery);
        t.putDouble("Odometer", odometer);
        t.putDouble("EngineHours", engineHours);
        // HORN is masked off so a reloaded vehicle does not start with the horn held.
        t.putInt("Controls", controls & ~HORN);
        CompoundTag h = new CompoundTag();
        // Health entries are keyed by each component's serialized name, which load uses to find
        // them again.
        health.forEach((c, v) -> h.putDouble(c.getSerializedName(), v));
        t.put("Health", h);
    }

    public void load(CompoundTag t) {
        running = t.getBoolean("Running");
        tank.load(t.getCompound("Tank"));
        // A tag without EngineTemp starts the engine at ambient rather than at zero.
        engineTemp = t.contains("EngineTemp") ? t.getDouble("EngineTemp") : AMBIENT_DEFAULT;
        oilLevel = readUnit(t, "OilLevel");
        oilQuality = readUnit(t, "OilQuality");
        coolantLevel = readUnit(t, "Coolant");
        brakePadFront = readUnit(t, "BrakePadFront");
        brakePadRear = readUnit(t, "BrakePadRear");
        treadFront = readUnit(t, "TreadFront");
        treadRear = readUnit(t, "TreadRear");
        clutchLife = readUnit(t, "ClutchLife");
        battery = readUnit(t, "Battery");
        odometer = t.getDouble("Odometer");
        engineHours = t.getDouble("EngineHours");
        controls = t.getInt("Controls");
        CompoundTag h = t.getCompound("Health");
        // Every component is refilled: missing names default to fully healthy and stored values
        // are clamped, so an edited tag still yields a complete 0..1 map.
        for (VehicleComponent c : VehicleComponent.values()) {
            String key = c.getSerializedName();
            health.put(c, h.contains(key) ? SimMath.clamp(h.getDouble(key), 0.0, 1.0) : 1.0);
        }
    }

    /**
     * A missing key means full condition (1.0); a present value is clamped to 0..1.
     */
    private static double readUnit(CompoundTag t, String key) {
        return t.contains(key) ? SimMath.clamp(t.getDouble(key), 0.0, 1.0) : 1.0;
    }

    // network

    public void write(FriendlyByteBuf buf) {
        // Field order here must match read exactly; a change on one side shifts every later value.
        buf.writeBoolean(running);
        buf.writeBoolean(cranking);
        // Fuel contents go as a count followed by id/liters pairs, with liters narrowed to float.
        buf.writeVarInt(tank.contents().size());
        tank.contents().forEach((id, liters) -> {
            buf.writeResourceLocation(id);
            buf.writeFloat(liters.floatValue());
        });
        // These seventeen values go as floats in this exact sequence, which read mirrors field by
        // field.
        writeFloats(buf, engineTemp, oilLevel, oilQuality, coolantLevel,
                brakeTempFront, brakeTempRear, brakePadFront, brakePadRear,
                tireTempFront, tireTempRear, treadFront, treadRear,
                clutchTemp, clutchLife, turboTemp, battery, fuelFlow);
        buf.writeDouble(odometer);
        buf.writeFloat((float) engineHours);
        buf.writeVarInt(controls);
        // Each health value becomes one byte in enum order: 0.5 rounds to 128 and reads back as
        // about 0.502.
        for (VehicleComponent c : VehicleComponent.values())
            buf.writeByte((int) Math.round(health(c) * 255));
    }

    public void read(FriendlyByteBuf buf) {
        running = buf.readBoolean();
        cranking = buf.readBoolean();
        // The tank is emptied first so the received contents replace, rather than add to, what was
        // there.
        tank.clear();
        int fuels = buf.readVarInt();
        for (int i = 0; i < fuels; i++)
            tank.add(buf.readResourceLocation(), buf.readFloat());
        engineTemp = buf.readFloat();
        oilLevel = buf.readFloat();
        oilQuality = buf.readFloat();
        coolantLevel = buf.readFloat();
        brakeTempFront = buf.readFloat();
        brakeTempRear = buf.readFloat();
        brakePadFront = buf.readFloat();
        brakePadRear = buf.readFloat();
        tireTempFront = buf.readFloat();
        tireTempRear = buf.readFloat();
        treadFront = buf.readFloat();
        treadRear = buf.readFloat();
        clutchTemp = buf.readFloat();
        clutchLife = buf.readFloat();
        turboTemp = buf.readFloat();
        battery = buf.readFloat();
        fuelFlow = buf.readFloat();
        odometer = buf.readDouble();
        engineHours = buf.readFloat();
        controls = buf.readVarInt();
        // One byte per component in the same enum order write used; readUnsignedByte keeps 255 as
        // 255, so full health returns exactly 1.0.
        for (VehicleComponent c : VehicleComponent.values())
            health.put(c, buf.readUnsignedByte() / 255.0);
    }

    private static void writeFloats(ByteBuf buf, double... values) {
        for (double v : values)
            buf.writeFloat((float) v);
    }
}
