package com.nortatra.mod.sim;

import com.nortatra.mod.vehicle.ResolvedVehicle;

/**
 * Crash-impact model: an input energy yields severity-scaled damage mapped across components for
 * the hit zone.
 */
public final class ImpactModel {
    public enum Direction {
        FRONT, REAR, LEFT, RIGHT, BOTTOM
    }

    /** Energy per tonne below which an impact causes no damage. */
    private static final double THRESHOLD_PER_TONNE = 4000.0D;
    private static final double CAPACITY_PER_TONNE = 180000.0D;

    private ImpactModel() {
    }

    /**
     * Applies an impact, damaging zone components, and returns the resulting severity.
     *
     * @param energy impact energy
     * @return severity (damage dealt scale), 0 when below the threshold
     */
    public static double apply(ResolvedVehicle vehicle, ConditionState c, Direction direction,
            double energy, SimSettings settings) {
        double mul = settings.effectiveDamage();
        // A zero or negative multiplier disables impacts before any component is touched.
        if (mul <= 0.0D) {
            return 0.0D;
        }
        // Mass is floored at 0.1 t, so threshold and capacity stay positive for very light
        // vehicles.
        double tonnes = Math.max(0.1D, vehicle.dryMass / 1000.0D);
        // A 1500 kg vehicle has a threshold of 6000. An energy of 33000 leaves 27000.
        double effective = energy - THRESHOLD_PER_TONNE * tonnes;
        if (effective <= 0.0D) {
            return 0.0D;
        }
        // Capacity scales with mass, chassis durability and chassis rigidity.
        double capacity = CAPACITY_PER_TONNE * tonnes * vehicle.chassis.durability()
                * (0.6D + 0.4D * vehicle.chassis.rigidity());
        // Continuing the example with durability 1 and rigidity 0.5: capacity is 180000 × 1.5 ×
        // 0.8 = 216000, so severity is 0.125 × mul.
        double severity = (effective / capacity) * mul;

        // Zone weights can exceed 1, so a component can take more than the returned severity. A
        // Direction without a case deals no damage but still returns severity.
        switch (direction) {
            case FRONT -> {
                c.damage(VehicleComponent.RADIATOR, severity * 1.4D);
                c.damage(VehicleComponent.ENGINE, severity * 0.7D);
                c.damage(VehicleComponent.CHASSIS, severity * 0.8D);
                c.damage(VehicleComponent.SUSPENSION, severity * 0.5D);
                c.damage(VehicleComponent.ELECTRICAL, severity * 0.3D);
            }
            case REAR -> {
                c.damage(VehicleComponent.EXHAUST, severity * 1.2D);
                c.damage(VehicleComponent.FUEL_SYSTEM, severity * 0.6D);
                c.damage(VehicleComponent.CHASSIS, severity * 0.9D);
                c.damage(VehicleComponent.SUSPENSION, severity * 0.4D);
            }
            case LEFT, RIGHT -> {
                c.damage(VehicleComponent.CHASSIS, severity * 1.0D);
                c.damage(VehicleComponent.SUSPENSION, severity * 0.8D);
                c.damage(VehicleComponent.TIRES, severity * 0.6D);
                c.damage(VehicleComponent.ELECTRICAL, severity * 0.2D);
            }
            case BOTTOM -> {
                c.damage(VehicleComponent.SUSPENSION, severity * 1.2D);
                c.damage(VehicleComponent.EXHAUST, severity * 0.6D);
                c.damage(VehicleComponent.CHASSIS, severity * 0.5D);
                c.damage(VehicleComponent.TIRES, severity * 0.4D);
            }
        }
        return severity;
    }
}
