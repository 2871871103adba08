/*
 * Runs the shipped brisa preset through VehicleSimulator tick by tick. load() reloads the
 * definitions from the classpath once, takes the registry from VehicleData.get(false) and resolves
 * the preset into the shared vehicle. Each test builds a Car around that vehicle, sets up its
 * tank, condition and driver input, and runs it for a number of simulated seconds at 20 ticks
 * each. The tests cover starting, driving, fuel use and braking, CVT shifting with an extra pack
 * loaded for a single resolve, ARCADE against REALISTIC with manual controls, auto shift with the
 * driver's clutch, and how the damage from a petrol and diesel blend grows with the mode.
 */
package com.nortatra.mod.sim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortatra.mod.data.DefinitionRegistry;
import com.nortatra.mod.data.DefinitionReloadListener;
import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.vehicle.ComponentSlot;
import com.nortatra.mod.vehicle.ResolvedVehicle;
import com.nortatra.mod.vehicle.VehicleConfiguration;
import com.nortatra.mod.vehicle.definition.VehiclePreset;

import java.net.URL;
import java.net.URLClassLoader;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClassPathResourceManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** M1/M2: the preset starts, drives, burns fuel, brakes and suffers wrong fuel; physics modes change the rules. */
class VehicleSimulatorTest {
    private static final ResourceLocation PETROL = id("gasoline_95");
    private static final ResourceLocation DIESEL = id("diesel");
    /**
     * Set once in load() and shared by every test and every Car's fuel lookup.
     */
    private static DefinitionRegistry registry;
    private static ResolvedVehicle vehicle;

    @BeforeAll
    static void load() {
        // The listener must fill VehicleData before the registry is read from it.
        new DefinitionReloadListener(RegistryAccess.EMPTY).reload(new ClassPathResourceManager());
        registry = VehicleData.get(false);
        VehiclePreset brisa = registry.get(DefinitionType.PRESET, id("brisa"));
        // If any part of the preset fails to resolve, orElseThrow stops the whole class during
        // setup.
        vehicle = ResolvedVehicle.resolve(brisa.configuration(), registry).vehicle().orElseThrow();
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("nortatra", path);
    }

    /** One vehicle's simulator and state, ticked as the entity does: environment tick first. */
    private static final class Car {
        final VehicleSimulator simulator;
        final DynamicState state = new DynamicState();
        final ConditionState condition;
        final DriverInput input = new DriverInput();
        final Environment environment = new Environment();
        final Telemetry telemetry = new Telemetry();
        final SimSettings settings;

        Car(PhysicsMode mode) {
            this(vehicle, mode);
        }

        Car(ResolvedVehicle vehicle, PhysicsMode mode) {
            // Fuels are looked up by id through the registry taken in load().
            simulator = new VehicleSimulator(vehicle, f -> registry.get(DefinitionType.FUEL, f));
            // The tank is sized from the chassis and holds nothing until add is called, which the
            // dry start in the first test relies on.
            condition = new ConditionState(vehicle.chassis.fuelTank());
            SimSettings d = SimSettings.DEFAULT;
            // Copies every default setting but puts the requested physics mode in place of the
            // default one.
            settings = new SimSettings(mode, d.fuelConsumption(), d.wear(), d.damage(), d.wearEnabled(),
                    d.damageEnabled(), d.topSpeedCap(), d.thermalTimeScale());
            simulator.initialise(state, 0.0F);
        }

        void run(double seconds) {
            // Seconds become ticks at 20 per second, rounded: 0.05 s is 1 tick and 2.0 s is 40.
            for (int i = 0; i < Math.round(seconds * 20); i++) {
                environment.tick++;
                simulator.tick(state, condition, input, environment, settings, true, telemetry);
            }
        }
    }

    @Test
    void startsDrivesBurnsFuelAndBrakes() {
        Car dry = new Car(PhysicsMode.REALISTIC);
        // Cranking an empty tank for 80 ticks must never get the engine running.
        dry.condition.cranking = true;
        dry.run(4.0);
        assertFalse(dry.condition.running, "an empty tank must not start");

        Car car = new Car(PhysicsMode.REALISTIC);
        car.condition.tank.add(PETROL, 30.0);
        car.condition.cranking = true;
        car.run(2.0);
        assertTrue(car.condition.running);
        // The test never clears cranking, so the simulator must stop cranking on its own once the
        // engine runs.
        assertFalse(car.condition.cranking);
        car.run(2.0);
        assertEquals(0, car.state.gear);
        // With no throttle and no gear, the engine must settle within 150 rpm of the engine's idle
        // speed.
        assertEquals(vehicle.engine.rpm().idle(), car.state.rpm(), 150.0);

        double fuel = car.condition.tank.total();
        car.input.throttle = 1.0;
        car.run(10.0);
        double speed = car.telemetry.forwardSpeed;
        // The test never sets a gear, so the simulator's own shifting must have reached gear 2 or
        // higher after 10 s at full throttle.
        assertTrue(speed > 15.0 && car.state.gear >= 2, () -> speed + " m/s in gear " + car.state.gear);
        // More than 0.05 of fuel must have been used in those 200 ticks.
        assertTrue(car.condition.tank.total() < fuel - 0.05, () -> fuel + " -> " + car.condition.tank.total());
        assertEquals(1.0, car.condition.health(VehicleComponent.ENGINE), "the right fuel does no harm");

        car.input.throttle = 0.0;
        car.input.brake = 1.0;
        car.run(2.0);
        // Two seconds of full brake with the throttle released must at least halve the speed.
        assertTrue(car.telemetry.forwardSpeed < speed * 0.5, () -> speed + " -> " + car.telemetry.forwardSpeed);
    }

    @Test
    void aCvtDriverShiftsDownIntoNeutralAndOnIntoReverse() {
        // A CVT in a pack beside the shipped one, read by the mod's listener.
        URLClassLoader extra = new URLClassLoader(new URL[] {VehicleSimulatorTest.class.getResource("/extra_pack/")},
                VehicleSimulatorTest.class.getClassLoader());
        // Data is read through the extra loader, so nortatratest:cvt can resolve; the vehicle is
        // built while this pack is loaded.
        new DefinitionReloadListener(RegistryAccess.EMPTY).reload(new ClassPathResourceManager("data", extra));
        VehicleConfiguration brisa = registry.get(DefinitionType.PRESET, id("brisa")).configuration()
                .withPart(ComponentSlot.TRANSMISSION, ResourceLocation.parse("nortatratest:cvt"));
        // VehicleData.get(false) is read again here, after the reload that added the pack.
        Car car = new Car(ResolvedVehicle.resolve(brisa, VehicleData.get(false)).vehicle().orElseThrow(), PhysicsMode.REALISTIC);
        // The shipped data alone is loaded again for the tests that follow; the Car keeps the
        // vehicle it has already resolved.
        new DefinitionReloadListener(RegistryAccess.EMPTY).reload(new ClassPathResourceManager());
        // Starts in first gear with no fuel, so only the shift requests move the gear.
        car.state.gear = 1;
        // Two passes: a one-tick downshift request must move gear 1 to 0 (neutral), and the next
        // one 0 to -1 (reverse); each is checked after the request is released and 20 more ticks
        // have run.
        for (int gear = 0; gear >= -1; gear--) {
            car.input.shift = -1;
            car.run(0.05);
            car.input.shift = 0;
            car.run(1.0);
            assertEquals(gear, car.state.gear);
        }
    }

    @Test
    void arcadeForcesAutoShiftAndClutch() {
        Car realistic = idlingWithManualControls(PhysicsMode.REALISTIC);
        realistic.run(3.0);
        // In REALISTIC, with auto shift and auto clutch off, half throttle leaves the car in
        // neutral and at rest after 3 s.
        assertEquals(0, realistic.state.gear);
        assertEquals(0.0, realistic.telemetry.forwardSpeed, 0.01);

        Car arcade = idlingWithManualControls(PhysicsMode.ARCADE);
        arcade.run(3.0);
        // The same controls in ARCADE must still end in gear 1 or higher and moving faster than 1
        // m/s.
        assertTrue(arcade.state.gear >= 1 && arcade.telemetry.forwardSpeed > 1.0,
                () -> arcade.telemetry.forwardSpeed + " m/s in gear " + arcade.state.gear);
    }

    @Test
    void autoShiftWithTheDriversClutchDoesNotGrindTheGearbox() {
        Car car = idlingWithManualControls(PhysicsMode.REALISTIC);
        // Only auto shift is turned back on; the clutch stays with the driver.
        car.input.autoShift = true;
        car.input.throttle = 1.0;
        car.state.gear = 1;
        car.run(8.0);
        // After 8 s from first gear at full throttle the engine must be above 5000 rpm, and the
        // transmission health must still be exactly 1.0.
        assertTrue(car.state.rpm() > 5000.0, () -> car.state.rpm() + " rpm");
        assertEquals(1.0, car.condition.health(VehicleComponent.TRANSMISSION));
    }

    /** Running at idle in neutral, with half throttle and the driver's auto shift and clutch off. */
    private static Car idlingWithManualControls(PhysicsMode mode) {
        Car car = new Car(mode);
        car.condition.tank.add(PETROL, 30.0);
        // Set directly, so the engine needs no cranking.
        car.condition.running = true;
        // The engine's angular speed starts at the engine's idle rpm.
        car.state.omegaEngine = SimMath.rpmToRad(vehicle.engine.rpm().idle());
        car.input.autoShift = false;
        car.input.autoClutch = false;
        car.input.throttle = 0.5;
        return car;
    }

    @Test
    void wrongFuelHarmsTheEngineMoreInHarsherModes() {
        Car car = new Car(PhysicsMode.REALISTIC);
        car.condition.tank.add(PETROL, 24.0);
        // 24 of petrol and 6 of diesel: a 30-unit fill that is one fifth diesel.
        car.condition.tank.add(DIESEL, 6.0);
        car.condition.cranking = true;
        car.run(2.0);
        // It fires (only a running engine takes fuel damage), runs rough and is harmed.
        assertTrue(car.condition.health(VehicleComponent.ENGINE) < 0.999,
                () -> "engine health " + car.condition.health(VehicleComponent.ENGINE));

        // The blend is worked out from what is in the tank after the run, with fuels looked up in
        // the registry.
        FuelBlend blend = car.condition.tank.blend(f -> registry.get(DefinitionType.FUEL, f));
        // The same engine and blend are judged under each mode, without running the simulator.
        FuelEffects arcade = FuelEffects.evaluate(vehicle.engine, blend, PhysicsMode.ARCADE);
        FuelEffects realistic = FuelEffects.evaluate(vehicle.engine, blend, PhysicsMode.REALISTIC);
        FuelEffects simulation = FuelEffects.evaluate(vehicle.engine, blend, PhysicsMode.SIMULATION);
        // In REALISTIC the blend must count as wrong fuel and give less than 0.8 power.
        assertTrue(realistic.wrongFuel() && realistic.power() < 0.8, realistic::toString);
        // Damage rates must rise strictly from ARCADE to REALISTIC to SIMULATION, and ARCADE's
        // must still be above zero.
        assertTrue(0.0 < arcade.damageRate() && arcade.damageRate() < realistic.damageRate()
                && realistic.damageRate() < simulation.damageRate(), () -> arcade + " " + realistic + " " + simulation);
    }
}
