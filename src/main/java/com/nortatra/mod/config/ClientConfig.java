/*
 * Declares the client-side options as a NeoForge config spec built once in a static initializer.
 * Each option handle is created by one builder inside a named section (hud, driving, camera,
 * effects), and SPEC is built from that same builder only after every option has been defined;
 * other code reads the public handles directly.
 */
package com.nortatra.mod.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Per-player preferences. */
public final class ClientConfig {

    /**
     * Built last in the static block, so it covers every option defined above it; the handles hold
     * file values only once this spec has been registered and loaded.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue HUD_ENABLED;
    public static final ModConfigSpec.DoubleValue HUD_SCALE;
    public static final ModConfigSpec.EnumValue<SpeedUnit> SPEED_UNIT;

    public static final ModConfigSpec.BooleanValue AUTO_SHIFT;
    public static final ModConfigSpec.BooleanValue AUTO_CLUTCH;
    public static final ModConfigSpec.BooleanValue TRACTION_CONTROL;
    public static final ModConfigSpec.DoubleValue STEERING_SPEED;

    public static final ModConfigSpec.DoubleValue CAMERA_DISTANCE;
    public static final ModConfigSpec.BooleanValue CAMERA_LEAN;

    public static final ModConfigSpec.DoubleValue ENGINE_VOLUME;
    public static final ModConfigSpec.BooleanValue PARTICLES;

    /**
     * The spec stores the constant's name in the file, so renaming a constant makes existing files
     * that use the old name invalid.
     */
    public enum SpeedUnit {
        AUTO,
        KMH,
        MPH;
    }

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // Each push opens a section that the matching pop closes, and an option defined between
        // them gets a path such as hud.scale; a missing pop would nest every following section
        // inside this one.
        b.push("hud");
        HUD_ENABLED = b.comment("Show the dashboard while driving.").define("enabled", true);
        // Accepts 0.5 to 2.0 with a default of 1.0; steering speed, camera distance and engine
        // volume below are bounded the same way with their own limits.
        HUD_SCALE = b.comment("Size of the dashboard.").defineInRange("scale", 1.0, 0.5, 2.0);
        SPEED_UNIT = b.comment("AUTO uses mph for English (US) and km/h otherwise.").defineEnum("speed_unit", SpeedUnit.AUTO);
        b.pop();

        b.push("driving");
        AUTO_SHIFT = b.comment("Change gear automatically. Automatic gearboxes always do.").define("auto_shift", true);
        AUTO_CLUTCH = b.comment("Operate the clutch automatically. Turn off to use the clutch key yourself.").define("auto_clutch", true);
        TRACTION_CONTROL = b.comment("Use traction control on vehicles that have it.").define("traction_control", true);
        STEERING_SPEED = b.comment("How quickly keyboard steering reaches full lock.")
                .defineInRange("steering_speed", 1.0, 0.25, 3.0);
        b.pop();

        b.push("camera");
        CAMERA_DISTANCE = b.comment("Multiplier on the third-person camera distance while driving.")
                .defineInRange("distance", 1.0, 0.5, 3.0);
        CAMERA_LEAN = b.comment("Tilt the first-person camera with a leaning motorcycle.")
                .define("lean_with_motorcycles", true);
        b.pop();

        b.push("effects");
        ENGINE_VOLUME = b.comment("Volume of engine sounds.").defineInRange("engine_volume", 1.0, 0.0, 2.0);
        PARTICLES = b.comment("Exhaust smoke, tyre smoke and dust.").define("particles", true);
        b.pop();

        SPEC = b.build();
    }

    /**
     * No instances; the class holds only static handles.
     */
    private ClientConfig() {}
}
