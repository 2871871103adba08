/*
 * Declares the world-wide physics, economy, condition and world rules as a NeoForge config spec
 * and turns them into values the rest of the mod can read. The static initializer defines every
 * option inside pushed sections and builds SPEC last. simSettings packs the physics and condition
 * options into one SimSettings snapshot, gravity turns the multiplier into an acceleration, and
 * get reads any other handle. Each of the three readers checks SPEC.isLoaded() first and falls
 * back to a default, so they can be called before the config file has been read.
 */
package com.nortatra.mod.config;

import com.nortatra.mod.sim.PhysicsMode;
import com.nortatra.mod.sim.SimSettings;

import net.neoforged.neoforge.common.ModConfigSpec;

/** World-wide simulation rules. */
public final class ServerConfig {

    /**
     * Built after every option below has been defined; its isLoaded() result guards all three
     * readers.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.EnumValue<PhysicsMode> PHYSICS_MODE;
    public static final ModConfigSpec.DoubleValue FUEL_CONSUMPTION;
    public static final ModConfigSpec.DoubleValue WEAR;
    public static final ModConfigSpec.DoubleValue DAMAGE;
    public static final ModConfigSpec.BooleanValue WEAR_ENABLED;
    public static final ModConfigSpec.BooleanValue DAMAGE_ENABLED;
    public static final ModConfigSpec.DoubleValue TOP_SPEED_CAP_KMH;
    public static final ModConfigSpec.DoubleValue THERMAL_TIME_SCALE;
    public static final ModConfigSpec.DoubleValue GRAVITY_MULTIPLIER;

    public static final ModConfigSpec.BooleanValue DYNAMIC_HEADLIGHTS;
    public static final ModConfigSpec.BooleanValue ENTITY_IMPACT_DAMAGE;
    public static final ModConfigSpec.DoubleValue MATERIAL_COST;
    public static final ModConfigSpec.DoubleValue BUILD_TIME;

    public static final ModConfigSpec.BooleanValue PROTECT_OWNED_VEHICLES;
    public static final ModConfigSpec.IntValue GARAGE_CAPACITY;
    public static final ModConfigSpec.IntValue SIMULATION_DISTANCE;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.push("physics");
        PHYSICS_MODE = b.comment("ARCADE is planted and forgiving and is the default; REALISTIC is the full model; SIMULATION adds stalling and harsh consequences.")
                .defineEnum("mode", PhysicsMode.ARCADE);
        // The default of 0.0 sits at the bottom of the range, so out of the box no cap is set.
        TOP_SPEED_CAP_KMH = b.comment("Hard speed limit for every vehicle in km/h. 0 disables the limit.")
                .defineInRange("top_speed_cap_kmh", 0.0, 0.0, 1000.0);
        GRAVITY_MULTIPLIER = b.comment("Vertical gravity applied to airborne vehicles, as a multiple of 9.81 m/s².")
                .defineInRange("gravity_multiplier", 1.5, 0.5, 4.0);
        THERMAL_TIME_SCALE = b.comment("How much faster than real time temperatures change. Real engines take ~10 minutes to warm up.")
                .defineInRange("thermal_time_scale", 4.0, 0.25, 20.0);
        // Integer option in blocks, default 96, bounded 16 to 512.
        SIMULATION_DISTANCE = b.comment("Unoccupied vehicles further than this many blocks from any player stop simulating.")
                .defineInRange("simulation_distance", 96, 16, 512);
        b.pop();

        b.push("economy");
        FUEL_CONSUMPTION = b.comment("Multiplier on fuel burnt. 1 is real-world consumption, which makes tanks last a very long time at Minecraft scale.")
                .defineInRange("fuel_consumption_multiplier", 4.0, 0.0, 100.0);
        MATERIAL_COST = b.comment("Multiplier on the materials the workbench and garage charge.")
                .defineInRange("material_cost_multiplier", 1.0, 0.0, 10.0);
        BUILD_TIME = b.comment("Multiplier on how long the workbench takes to assemble a vehicle.")
                .defineInRange("build_time_multiplier", 1.0, 0.0, 10.0);
        b.pop();

        b.push("condition");
        WEAR_ENABLED = b.comment("Tyres, brakes, clutches and fluids wear out with use.").define("enable_wear", true);
        WEAR = b.comment("Multiplier on wear rates.").defineInRange("wear_multiplier", 4.0, 0.0, 100.0);
        DAMAGE_ENABLED = b.comment("Vehicles take mechanical damage from impacts and abuse.").define("enable_damage", true);
        DAMAGE = b.comment("Multiplier on mechanical damage.").defineInRange("damage_multiplier", 1.0, 0.0, 10.0);
        b.pop();

        b.push("world");
        DYNAMIC_HEADLIGHTS = b.comment("Headlights light up the world by placing short-lived invisible light blocks ahead of the vehicle.")
                .define("dynamic_headlights", true);
        ENTITY_IMPACT_DAMAGE = b.comment("Moving vehicles hurt entities they hit.").define("entity_impact_damage", true);
        PROTECT_OWNED_VEHICLES = b.comment("Only the owner (or an operator) can pick up, lock or store a vehicle.")
                .define("protect_owned_vehicles", true);
        // Bounded to 1 through 27, default 6.
        GARAGE_CAPACITY = b.comment("How many vehicles one garage block can hold.")
                .defineInRange("garage_capacity", 6, 1, 27);
        b.pop();

        SPEC = b.build();
    }

    private ServerConfig() {}

    /** Snapshot of the simulation settings, or the defaults if the config is not loaded. */
    public static SimSettings simSettings() {
        // The handles cannot be read before loading, so the shared DEFAULT is returned instead.
        // Otherwise a new record is built on each call, and a caller holding an older snapshot
        // sees later config changes only by calling again. The constructor arguments are
        // positional and must stay in the order SimSettings declares. The km/h cap is divided by
        // 3.6 to give m/s: 180 km/h becomes 50, and a cap of 0 stays 0.
        if (!SPEC.isLoaded()) {
            return SimSettings.DEFAULT;
        }
        return new SimSettings(
                PHYSICS_MODE.get(),
                FUEL_CONSUMPTION.get(),
                WEAR.get(),
                DAMAGE.get(),
                WEAR_ENABLED.get(),
                DAMAGE_ENABLED.get(),
                TOP_SPEED_CAP_KMH.get() / 3.6,
                THERMAL_TIME_SCALE.get()
        );
    }

    /**
     * Scales 9.81 m/s² by the multiplier. The unloaded fallback of 1.5 equals the option's
     * default, so the result is 9.81 × 1.5 = 14.715 m/s² until the setting is changed.
     */
    public static double gravity() {
        return 9.81 * (SPEC.isLoaded() ? GRAVITY_MULTIPLIER.get() : 1.5);
    }

    /**
     * Reads a value from the spec, returning {@code fallback} if the config has not been
     * loaded yet.
     */
    public static <T> T get(ModConfigSpec.ConfigValue<T> value, T fallback) {
        // Generic form of the same loaded check, for options that simSettings and gravity do not
        // cover, such as garage_capacity; the caller chooses the fallback.
        return SPEC.isLoaded() ? value.get() : fallback;
    }
}
