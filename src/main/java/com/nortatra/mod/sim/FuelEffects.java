package com.nortatra.mod.sim;

import com.nortatra.mod.vehicle.definition.EngineCycle;
import com.nortatra.mod.vehicle.definition.EngineDefinition;
import com.nortatra.mod.vehicle.definition.EngineFuel;

/**
 * What a blend does to an engine, derived purely from the blend's spec profile
 * and the engine's requirements (octane, cetane, cycle, compression).
 *
 * <ul>
 *   <li>{@code power}: multiplier on engine torque (knock, starved combustion).</li>
 *   <li>{@code misfire}: misfire level 0..1 (rough running).</li>
 *   <li>{@code damageRate}: damage rate while running this blend (knock, starvation).</li>
 *   <li>{@code smoke}: exhaust smoke density multiplier (oil burn, unburned fuel).</li>
 *   <li>{@code canStart}: whether the engine can fire at all (contamination limits).</li>
 * </ul>
 */
public record FuelEffects(
    double power,
    double misfire,
    double damageRate,
    double smoke,
    boolean canStart,
    double efficiency,
    boolean knocking,
    boolean wrongFuel) {

  /**
   * Zero power, full misfire, and the engine cannot start.
   */
  public static final FuelEffects NO_FUEL =
      new FuelEffects(0.0, 1.0, 0.0, 0.0, false, 1.0, false, false);

  /** Two-stroke premix oil fraction above which extra oil burns as smoke. */
  private static final double TWO_STROKE_OIL = 0.02;

  private static final int DIESEL_MIN_CETANE = 45;

  public static FuelEffects evaluate(
      EngineDefinition engine, FuelBlend blend, PhysicsMode mode) {
    if (blend.isEmpty()) return NO_FUEL;

    double severity = mode.fuelMistakeSeverity();
    double power = 1.0;
    double misfire = 0.0;
    double damage = 0.0;
    double smoke = 1.0;
    double efficiency = blend.efficiency();
    boolean canStart = true;
    boolean knocking = false;
    boolean wrongFuel = false;

    if (engine.fuel() == EngineFuel.GASOLINE) {
      // diesel contamination in a gasoline engine
      double diesel = blend.dieselFraction();
      // Contamination up to 2% is ignored. At 20% diesel: power 0.78, misfire 0.44, smoke 2.2,
      // wrong fuel, but still starts.
      if (diesel > 0.02) {
        wrongFuel = diesel > 0.15;
        power *= 1.0 - Math.min(1.0, diesel * 1.1);
        misfire = Math.max(misfire, Math.min(1.0, diesel * 2.2));
        damage += diesel * 0.004 * severity;
        smoke *= 1.0 + diesel * 6.0;
        canStart = diesel < 0.5;
      }
      // octane below requirement → knock: power loss plus damage
      double deficit = engine.minimumOctane() - blend.octane();
      // A deficit of 10 octane gives power 0.8. The power loss floors at 0.6 from a deficit of 20.
      if (deficit > 0.5) {
        knocking = true;
        power *= Math.max(0.6, 1.0 - deficit * 0.02);
        damage += deficit * 0.0006 * severity;
      } else if (deficit < -2.0 && engine.compressionRatio() >= 11.0) {
        // high-octane fuel helps high-compression engines
        power *= 1.0 + Math.min(0.03, -deficit * 0.003);
      }
      // two-stroke premix integrity
      if (engine.cycle() == EngineCycle.TWO_STROKE) {
        if (blend.oilRatio() < 0.01) {
          // Starvation rises linearly as the oil share falls: a 0.005 oil ratio gives 0.5, which
          // means power 0.95 and damage 0.006 times severity.
          double starvation = 1.0 - blend.oilRatio() / 0.01;
          damage += starvation * 0.012 * severity;
          power *= 1.0 - starvation * 0.10;
        } else {
          // Oil ratios from 0.01 up to TWO_STROKE_OIL add no smoke.
          smoke *= 1.0 + Math.max(0, blend.oilRatio() - TWO_STROKE_OIL) * 60.0;
        }
      } else if (blend.oilRatio() > 0.005) {
        // oil in a four-stroke's fuel burns as smoke
        smoke *= 1.0 + blend.oilRatio() * 120.0;
        power *= 0.97;
        efficiency *= 0.97;
      }
    } else {
      // gasoline contamination in a diesel engine
      double gasoline = blend.gasolineFraction();
      if (gasoline > 0.02) {
        wrongFuel = gasoline > 0.10;
        power *= 1.0 - Math.min(1.0, gasoline * 1.4);
        misfire = Math.max(misfire, Math.min(1.0, gasoline * 2.5));
        damage += gasoline * 0.006 * severity;
        canStart = gasoline < 0.30;
      }
      // cetane below requirement → power loss and smoke
      double deficit = DIESEL_MIN_CETANE - blend.cetane() * (1.0 - gasoline);
      if (deficit > 1.0) {
        power *= Math.max(0.7, 1.0 - deficit * 0.010);
        smoke *= 1.0 + deficit * 0.05;
      }
    }

    return new FuelEffects(
        Math.max(0, power), misfire, damage, smoke, canStart, efficiency, knocking, wrongFuel);
  }
}
