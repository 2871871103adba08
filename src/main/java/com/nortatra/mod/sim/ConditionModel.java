/*
 * Turns a vehicle's wear and heat state into performance factors, and advances that state one
 * fixed step at a time. applyToContext reads ConditionState and writes grip, brake, engine,
 * transmission, clutch, electronics and cooling factors into the StepContext. update reads the
 * step's energies, loads and distance from the StepContext, plus telemetry, and writes
 * temperatures, fluids, wear, battery charge and damage back into ConditionState, setting
 * telemetry flags on stalls and over-revs. The model holds only the resolved vehicle and a cached
 * diesel flag; all mutable state lives in the objects passed in. Inside update, engine start and
 * stall logic runs first, so fuel burn and heat use the running flag as it stands after this
 * step's transition.
 */
package com.nortatra.mod.sim;

import com.nortatra.mod.vehicle.ResolvedVehicle;
import com.nortatra.mod.vehicle.definition.BrakeDefinition;
import com.nortatra.mod.vehicle.definition.EngineCycle;
import com.nortatra.mod.vehicle.definition.EngineFuel;
import com.nortatra.mod.vehicle.definition.Surface;
import com.nortatra.mod.vehicle.definition.TireDefinition;

/** Wear, heat, failures, performance degradation and effect application. */
final class ConditionModel {
    /**
     * Fixed step length in seconds; per-second rates below are multiplied by it to get per-step
     * amounts.
     */
    private static final double TICK = VehicleSimulator.TICK_SECONDS;
    /**
     * Net battery current is multiplied by this before conversion to amp-hours, so charge moves
     * six times faster than plain accounting would give.
     */
    private static final double ELECTRICAL_TIME_SCALE = 6.0;

    private final ResolvedVehicle vehicle;
    /**
     * Cached once; only used to pick a glow-plug wait while cranking.
     */
    private final boolean diesel;

    ConditionModel(ResolvedVehicle vehicle) {
        this.vehicle = vehicle;
        this.diesel = vehicle.engine.fuel() == EngineFuel.DIESEL;
    }

    /** Writes the condition-derived performance factors into the step context. */
    void applyToContext(ConditionState condition, StepContext context, Environment env, SimSettings settings) {
        TireDefinition tire = vehicle.tires;
        double tireHealth = condition.health(VehicleComponent.TIRES);
        double suspHealth = condition.health(VehicleComponent.SUSPENSION);
        // Shared grip base for both axles. Tire health maps to 0.6..1.0 and suspension health to
        // 0.8..1.0, so a fully worn tire on a broken suspension still keeps 0.48 of nominal grip.
        double base = tire.grip().dry() * (1.0 + vehicle.suspension.gripBonus()) * settings.mode().gripMultiplier()
                * (0.6 + 0.4 * tireHealth) * (0.8 + 0.2 * suspHealth);
        context.gripFront = base * surfaceGrip(env.front, tire)
                * TireModel.temperatureFactor(condition.tireTempFront, tire.thermal().optimal(), tire.thermal().window())
                * TireModel.treadFactor(condition.treadFront);
        context.gripRear = base * surfaceGrip(env.rear, tire)
                * TireModel.temperatureFactor(condition.tireTempRear, tire.thermal().optimal(), tire.thermal().window())
                * TireModel.treadFactor(condition.treadRear);
        double slipTol = settings.mode().slipTolerance();
        // The definition gives the slip angle in degrees; it is converted to radians before the
        // mode's tolerance scales it.
        context.peakSlipAngle = Math.toRadians(tire.grip().peakSlipAngle()) * slipTol;
        context.peakSlipRatio = tire.grip().peakSlipRatio() * slipTol;
        context.slideRatio = Math.max(tire.grip().slideRatio(), settings.mode().slideFloor());
        context.stability = settings.mode().stability();

        BrakeDefinition brakes = vehicle.brakes;
        // Brake health maps to 0.4..1.0 and scales the handbrake too, but the handbrake gets no
        // fade or pad factor.
        double bHealth = 0.4 + 0.6 * condition.health(VehicleComponent.BRAKES);
        context.brakeCapacityFront = brakes.frontTorque() * fade(condition.brakeTempFront) * pad(condition.brakePadFront) * bHealth;
        context.brakeCapacityRear = brakes.rearTorque() * fade(condition.brakeTempRear) * pad(condition.brakePadRear) * bHealth;
        context.handbrakeTorque = brakes.handbrakeTorque() * bHealth;

        double engHealth = condition.health(VehicleComponent.ENGINE);
        double temp = condition.engineTemp;
        // Cold engines ramp from 0.9 at 0 °C or below to 1.0 at 50 °C; above 108 °C output drops
        // 2% per degree down to a floor of 0.55, reached near 130.5 °C. For example, 118 °C gives
        // 0.8.
        double thermal = temp < 50 ? 0.9 + 0.1 * Math.max(0, temp) / 50
                : temp > 108 ? Math.max(0.55, 1.0 - (temp - 108) * 0.02) : 1.0;
        double oil = condition.oilLevel < 0.2 ? 0.9 : 1.0;
        double exhaustPerf = vehicle.exhaust.powerMultiplier() * (0.9 + 0.1 * condition.health(VehicleComponent.EXHAUST));
        double fuelSystem = 0.85 + 0.15 * condition.health(VehicleComponent.FUEL_SYSTEM);
        // Engine health maps to 0.35..1.0, so a nearly dead engine still delivers about a third of
        // fuel-limited power before the other factors.
        context.engineOutput = context.fuel.power() * thermal * (0.35 + 0.65 * engHealth) * exhaustPerf * oil * fuelSystem;

        double trHealth = condition.health(VehicleComponent.TRANSMISSION);
        // At zero transmission health, shifts take three times as long and efficiency falls to
        // 0.85.
        context.shiftTimeFactor = 1.0 + (1.0 - trHealth) * 2.0;
        context.transmissionEfficiency = 0.85 + 0.15 * trHealth;
        // Above 250 °C the clutch loses capacity linearly, reaching the 0.5 floor at 450 °C; 350
        // °C gives 0.75.
        double clutchHeatFade = condition.clutchTemp > 250 ? Math.max(0.5, 1.0 - (condition.clutchTemp - 250) / 400) : 1.0;
        // At or below 10% life the factor drops flat to 0.4, a step down from about 0.73 just
        // above it.
        context.clutchCapacityFactor = (condition.clutchLife > 0.1 ? 0.7 + 0.3 * condition.clutchLife : 0.4) * clutchHeatFade;

        // ABS, wheelie control and traction control all need electrical health above 0.3 and more
        // than 2% battery.
        boolean electronics = condition.health(VehicleComponent.ELECTRICAL) > 0.3 && condition.battery > 0.02;
        context.absAvailable = vehicle.electronics.abs() && electronics;
        context.wheelieControl = vehicle.electronics.wheelieControl() && electronics;
        context.tractionAvailable = vehicle.electronics.tractionControl() && electronics;

        // Scales only the running-engine cooling term in update; with coolant at zero, a running
        // engine gets no radiator cooling at all.
        context.coolingFactor = (0.2 + 0.8 * condition.health(VehicleComponent.RADIATOR)) * condition.coolantLevel;
        context.diffLock = condition.has(ConditionState.DIFF_LOCK);
    }

    private double surfaceGrip(Environment.AxleContact contact, TireDefinition tire) {
        // A wet surface is scaled by the tire's own wet grip only on tarmac; any other wet surface
        // takes a flat 0.9.
        double grip = tire.surfaceMultiplier(contact.surface);
        if (contact.wet) {
            grip *= contact.surface == Surface.TARMAC ? tire.grip().wet() : 0.9;
        }
        return grip;
    }

    private double fade(double temp) {
        BrakeDefinition brakes = vehicle.brakes;
        // The span is floored at 1 so that a max temperature at or below the fade temperature
        // cannot cause a division by zero or a negative span.
        double span = Math.max(1.0, brakes.maxTemperature() - brakes.fadeTemperature());
        // Full torque below the fade temperature, falling linearly to 0.4 at the max. With fade at
        // 400 and max at 600, 500 gives 1 - 0.6 * 0.5 = 0.7.
        return 1.0 - 0.6 * SimMath.clamp((temp - brakes.fadeTemperature()) / span, 0, 1);
    }

    private static double pad(double life) {
        // Below 5% pad life the factor drops to 0.5. Just above that, the quadratic still gives
        // about 0.82, so the loss is a sudden step.
        if (life < 0.05) return 0.5;
        double worn = 1.0 - life;
        // The loss grows with the square of wear; half-worn pads give 1 - 0.2 * 0.25 = 0.95.
        return 1.0 - 0.2 * worn * worn;
    }

    /** Updates temperatures, wear, fluids, battery and failure states. */
    void update(DynamicState dyn, ConditionState condition, StepContext context, Environment env,
                SimSettings settings, FuelBlend blend, Telemetry telemetry) {
        double ambient = env.ambientTemperature;
        double speed = Math.abs(telemetry.forwardSpeed);
        // These multipliers scale every wear and damage amount below. thermalRate speeds up only
        // engine, turbo and tire temperatures; brake and clutch temperatures ignore it.
        double wear = settings.effectiveWear();
        double dmg = settings.effectiveDamage();
        double thermalRate = settings.thermalTimeScale();

        // Runs first, so a start or stall in this step already affects fuel burn, heat and wear
        // below.
        updateEngineState(dyn, condition, context, env, telemetry);

        // ---- Fuel consumption and combustion heat ----
        double loadEff = 0.7 + 0.3 * SimMath.smoothstep(0, 0.4, context.peakLoad);
        double warmEff = 0.85 + 0.15 * SimMath.smoothstep(30, 80, condition.engineTemp);
        double thermalEff = vehicle.engine.character().thermalEfficiency() * context.fuel.efficiency() * loadEff * warmEff;
        // Delivered energy is divided by efficiency to get the fuel energy burned. The floor of
        // 0.05 caps this at twenty times the delivered energy.
        double combustionEnergy = context.fuelEnergy / Math.max(0.05, thermalEff);
        // Energy density is scaled by 1e6 here, so it is taken per megajoule. A blend with zero
        // density burns nothing rather than dividing by zero.
        double fuelUsedL = blend.energyDensity() > 0 ? combustionEnergy / (blend.energyDensity() * 1.0e6) * settings.fuelConsumption() : 0.0;
        double fsHealth = condition.health(VehicleComponent.FUEL_SYSTEM);
        // A damaged fuel system leaks on top of combustion; at 0.2 health this adds 0.0016 per
        // second, times TICK.
        if (fsHealth < 0.6) fuelUsedL += (0.6 - fsHealth) * 0.004 * TICK;
        condition.tank.drain(fuelUsedL);
        condition.fuelFlow = SimMath.lag(condition.fuelFlow, fuelUsedL / TICK, TICK, 1.0);
        // Only the unconverted share of the burned energy becomes heat, and 28% of that goes to
        // the engine. Burn temperature is floored at 0.5, so a cool-burning blend never halves the
        // heat further.
        double heatEnergy = combustionEnergy * (1.0 - thermalEff) * 0.28 * Math.max(0.5, blend.burnTemperature()) / TICK;
        if (vehicle.engine.aspiration().isForced() && !vehicle.engine.aspiration().intercooled()) {
            // Forced induction without an intercooler adds 15% heat per unit of boost.
            heatEnergy *= 1.0 + dyn.boost * 0.15;
        }
        // Airflow rises from 0.35 standing still to 1.15 at a speed of 20 or more.
        double airflow = 0.35 + Math.min(1.0, speed / 20.0) * 0.80;
        // Works like a thermostat: nearly closed (0.05) below 80 °C and fully open at 96 °C.
        double open = 0.05 + 0.95 * SimMath.smoothstep(80, 96, condition.engineTemp);
        double cooling = condition.running
                ? vehicle.radiatorCapacity * airflow * open * context.coolingFactor * (condition.engineTemp - ambient)
                : vehicle.radiatorCapacity * 0.12 * (condition.engineTemp - ambient);
        condition.engineTemp += (heatEnergy - cooling) / vehicle.engineHeatCapacity * TICK * thermalRate;

        // ---- Overheating ----
        if (condition.running && condition.engineTemp > 112) {
            condition.damage(VehicleComponent.ENGINE, (condition.engineTemp - 112) * 0.0004 * TICK * dmg);
        }
        if (condition.running && condition.engineTemp > 128) {
            condition.damage(VehicleComponent.ENGINE, 0.08 * dmg);
            condition.running = false;
            telemetry.stalled = true;
        }

        // ---- Turbo temperature ----
        if (vehicle.engine.aspiration().isForced()) {
            // The target rises from 150 up to 700 above ambient with load and the boost ratio, and
            // falls back to ambient when the engine is off. The max boost is floored at 0.1 to
            // keep the ratio finite.
            double target = ambient + (condition.running ? 150 + 550 * context.peakLoad * (0.4 + 0.6 * dyn.boost / Math.max(0.1, vehicle.engine.aspiration().maxBoost())) : 0.0);
            condition.turboTemp = SimMath.lag(condition.turboTemp, target, TICK * thermalRate, 20.0);
        }

        // ---- Engine wear, fluids and damage ----
        if (condition.running) {
            condition.engineHours += TICK;
            // Coolant leaks only in proportion to radiator damage, so an undamaged radiator keeps
            // its level.
            double coolantLoss = (1.0 - condition.health(VehicleComponent.RADIATOR)) * 0.0015 * TICK;
            condition.coolantLevel = Math.max(0.0, condition.coolantLevel - coolantLoss);
            double oilLoss = (1.5e-05 + (1.0 - condition.health(VehicleComponent.ENGINE)) * 0.0002) * TICK * wear;
            condition.oilLevel = Math.max(0.0, condition.oilLevel - oilLoss);
            double heatStress = 1.0 + Math.max(0, condition.engineTemp - 105) / 10.0;
            // heatStress doubles oil ageing at 115 °C. This decrement applies once per call and is
            // not multiplied by TICK.
            double degradeRate = 4.6296296296296296e-06 * heatStress * wear;
            condition.oilQuality = Math.max(0.0, condition.oilQuality - degradeRate);
            // Oil below 30% damages the engine in proportion to the shortfall.
            if (condition.oilLevel < 0.3) condition.damage(VehicleComponent.ENGINE, (0.3 - condition.oilLevel) * 0.003 * TICK * dmg);
            // Exhausted oil adds a fixed hit per call, scaled by the wear setting rather than the
            // damage setting.
            if (condition.oilQuality < 0.15) condition.damage(VehicleComponent.ENGINE, 0.000015 * wear);
            if (context.fuel.damageRate() > 0) {
                // Harmful fuel damages the engine even at idle (30%), rising to full rate at peak
                // load.
                condition.damage(VehicleComponent.ENGINE, context.fuel.damageRate() * (0.3 + 0.7 * context.peakLoad) * TICK * dmg);
            }
        }

        // ---- Brake thermal model ----
        double brakeCooling = 20.0 * vehicle.brakes.cooling() * (1.0 + speed / 8.0);
        // Brake mass is halved and floored at 4, so any brake lighter than 8 behaves like one of
        // 8.
        double brakeMassFactor = Math.max(4.0, vehicle.brakes.mass() * 0.5) * 500.0 * 0.5;
        condition.brakeTempFront += (context.brakeEnergyFront / TICK - brakeCooling * (condition.brakeTempFront - ambient)) / brakeMassFactor * TICK * 2.0;
        condition.brakeTempRear += (context.brakeEnergyRear / TICK - brakeCooling * (condition.brakeTempRear - ambient)) / brakeMassFactor * TICK * 2.0;
        // Pad wear is proportional to brake energy absorbed this step and is clamped at zero.
        condition.brakePadFront = Math.max(0.0, condition.brakePadFront - context.brakeEnergyFront * 3.0e-9 * vehicle.brakes.wearRate() * wear);
        condition.brakePadRear = Math.max(0.0, condition.brakePadRear - context.brakeEnergyRear * 3.0e-9 * vehicle.brakes.wearRate() * wear);
        // Braking on pads below 5% damages the brakes in proportion to the energy, for each axle
        // separately.
        if (condition.brakePadFront < 0.05 && context.brakeEnergyFront > 0) {
            condition.damage(VehicleComponent.BRAKES, context.brakeEnergyFront * 5.0e-8 * dmg);
        }
        if (condition.brakePadRear < 0.05 && context.brakeEnergyRear > 0) {
            condition.damage(VehicleComponent.BRAKES, context.brakeEnergyRear * 5.0e-8 * dmg);
        }

        // ---- Tire temperature and tread wear ----
        TireDefinition tire = vehicle.tires;
        // Heat capacity covers all tires on one axle, with each tire's mass floored at 3.
        double tireHeatCapacity = Math.max(3.0, tire.mass()) * vehicle.wheelsPerAxle * 1500.0 * 0.3;
        double tireCooling = (8.0 + speed * 1.5) * vehicle.wheelsPerAxle;
        double rollHeat = context.loadFront * tire.rollingResistance() * speed * 0.25;
        double rollHeatRear = context.loadRear * tire.rollingResistance() * speed * 0.25;
        // Slip energy is converted to power, and 8% of it, scaled by the tire's heat rate, heats
        // the tire alongside rolling heat; cooling pulls toward ambient and grows with speed.
        condition.tireTempFront += (context.slipEnergyFront / TICK * 0.08 * tire.thermal().heatRate() + rollHeat - tireCooling * (condition.tireTempFront - ambient)) / tireHeatCapacity * TICK * thermalRate;
        condition.tireTempRear += (context.slipEnergyRear / TICK * 0.08 * tire.thermal().heatRate() + rollHeatRear - tireCooling * (condition.tireTempRear - ambient)) / tireHeatCapacity * TICK * thermalRate;
        double treadK = tire.wearRate() * wear;
        // Tread wears both with distance and with slip energy, then is clamped at zero.
        condition.treadFront = Math.max(0.0, condition.treadFront - (context.distance * 1.4e-6 + context.slipEnergyFront * 4.0e-8) * treadK);
        condition.treadRear = Math.max(0.0, condition.treadRear - (context.distance * 1.4e-6 + context.slipEnergyRear * 4.0e-8) * treadK);

        // ---- Clutch ----
        condition.clutchTemp += (context.clutchEnergy / TICK - 15.0 * (condition.clutchTemp - ambient)) / 8000.0 * TICK * 4.0;
        // Clutch wear triples while the clutch is above 300 °C.
        condition.clutchLife = Math.max(0.0, condition.clutchLife - context.clutchEnergy * 2.0e-8 * wear * (condition.clutchTemp > 300 ? 3.0 : 1.0));

        // ---- Battery ----
        updateElectrical(dyn, condition, telemetry);

        // ---- Harsh use and overstress ----
        applyAbuse(dyn, condition, context, dmg, telemetry);

        // Distance is added last, after every wear term has used this step's value.
        condition.odometer += context.distance;
    }

    private void updateEngineState(DynamicState dyn, ConditionState condition, StepContext context,
                                   Environment env, Telemetry telemetry) {
        // The intake sits 0.25 above the center of gravity; water deeper than that stops the
        // engine and blocks starting.
        double intakeHeight = vehicle.cgHeight + 0.25;
        boolean submerged = env.waterDepth > intakeHeight;
        boolean canRun = !condition.isWrecked() && condition.health(VehicleComponent.ENGINE) > 0.02
                && context.fuelAvailable && context.fuel.canStart() && !submerged;

        if (condition.cranking) {
            dyn.crankTimer += TICK;
            boolean canCrank = condition.battery > 0.05 && condition.health(VehicleComponent.ELECTRICAL) > 0.05;
            // The engine must crank faster than 260 rpm on a two-stroke and 180 rpm otherwise.
            double startCrank = vehicle.engine.cycle() == EngineCycle.TWO_STROKE ? 260.0 : 180.0;
            // Cold diesels wait longer before firing: 1.2 s below 5 °C, 0.5 s below 25 °C,
            // otherwise 0.1 s.
            double glowTime = diesel ? (condition.engineTemp < 5 ? 1.2 : condition.engineTemp < 25 ? 0.5 : 0.1) : 0.0;
            // Above 0.3 electrical health ignition always fires; below that it depends on the
            // noise value for the current tick.
            boolean igniting = condition.health(VehicleComponent.ELECTRICAL) > 0.3
                    || SimMath.hashNoise(context.tick) > 0.2;
            if (!canCrank) {
                condition.cranking = false;
                dyn.crankTimer = 0;
            } else if (canRun && igniting && dyn.rpm() > startCrank && dyn.crankTimer >= glowTime + 0.30) {
                condition.running = true;
                condition.cranking = false;
                dyn.crankTimer = 0;
            } else if (dyn.crankTimer > 3.0) {
                condition.cranking = false;
                dyn.crankTimer = 0;
            }
        }
        if (condition.running) {
            if (submerged) {
                // Being submerged also makes canRun false, so the engine is stopped in this same
                // step. This 0.35 hit is therefore taken once per submersion, not every step.
                condition.damage(VehicleComponent.ENGINE, 0.35);
            }
            // The engine also stalls if rpm falls below 110.
            if (!canRun || dyn.rpm() < 110) {
                condition.running = false;
                telemetry.stalled = true;
            }
        }
    }

    private void updateElectrical(DynamicState dyn, ConditionState condition, Telemetry telemetry) {
        double loadA = 0.0;
        if (condition.running || condition.cranking) loadA += 6.0;
        // Consumers are selected by the condition's active effect bits
        if (condition.has(ConditionState.LIGHTS)) loadA += condition.has(ConditionState.HIGH_BEAM) ? 15.0 : 10.0;
        if (condition.has(ConditionState.HAZARDS) || condition.has(ConditionState.INDICATOR_LEFT) || condition.has(ConditionState.INDICATOR_RIGHT)) {
            loadA += 2.0;
        }
        if (condition.has(ConditionState.HORN)) loadA += 5.0;
        // The starter draws in proportion to displacement; a displacement of 2.0 draws 160 A on
        // top of the 6 A base load.
        if (condition.cranking) loadA += vehicle.engine.displacement() * 60.0 + 40.0;

        double chargeA = 0.0;
        if (condition.running) {
            // Alternator output ramps from 70% to 120% of idle rpm and is scaled by electrical
            // health.
            chargeA = vehicle.electronics.alternator()
                    * SimMath.smoothstep(vehicle.engine.rpm().idle() * 0.7, vehicle.engine.rpm().idle() * 1.2, dyn.rpm())
                    * condition.health(VehicleComponent.ELECTRICAL);
        }
        double deltaAh = (chargeA - loadA) * TICK / 3600.0 * ELECTRICAL_TIME_SCALE;
        // Amp-hours are divided by the battery capacity to get a charge fraction, then clamped to
        // 0..1.
        condition.battery = SimMath.clamp(condition.battery + deltaAh / vehicle.electronics.battery(), 0.0, 1.0);
    }

    private void applyAbuse(DynamicState dyn, ConditionState condition, StepContext context,
                            double dmg, Telemetry telemetry) {
        double rpm = dyn.rpm();
        double maxRpm = vehicle.engine.rpm().max();
        if (rpm > maxRpm) {
            // Damage scales with the relative overshoot; 10% over the limit gives 0.04 * TICK *
            // dmg.
            condition.damage(VehicleComponent.ENGINE, ((rpm - maxRpm) / maxRpm) * 0.4 * TICK * dmg);
            telemetry.overRev = true;
        }
        double torque = Math.abs(telemetry.engineTorque);
        // Torque up to 110% of the rating is tolerated; damage grows with the excess ratio above
        // that.
        if (torque > vehicle.transmission.maxInputTorque() * 1.1) {
            condition.damage(VehicleComponent.TRANSMISSION,
                    (torque / vehicle.transmission.maxInputTorque() - 1.1) * 0.002 * TICK * dmg);
        }
        if (torque > vehicle.chassis.maxEngineTorque() * 1.1) {
            condition.damage(VehicleComponent.CHASSIS,
                    (torque / vehicle.chassis.maxEngineTorque() - 1.1) * 0.0005 * TICK * dmg);
        }
        if (telemetry.bottomedOut) {
            // A flat suspension hit for each step in which telemetry reports bottoming out.
            condition.damage(VehicleComponent.SUSPENSION, 0.01 * dmg);
        }
    }
}
