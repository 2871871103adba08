package com.nortatra.mod.sim;

/**
 * Solves a common longitudinal speed for all tire axles in the current drive
 * plane. Tire force is a stiff velocity spring with the tire friction
 * capacity and powertrain drive capacity treated as saturation limits.
 */
final class WheelSolver {
    /**
     * 32 halvings shrink the bracket by a factor of 2^32.
     */
    private static final int ITERATIONS = 32;

    private final double[] groundSpeed = new double[2];
    private final double[] stiffness = new double[2];
    private final double[] capacity = new double[2];
    private final double[] driveCapacity = new double[2];
    private final double[] brakeForce = new double[2];
    private final double[] radius = new double[2];
    private final double[] force = new double[2];

    private int count;
    private double equivalentMass;
    private double driveForce;
    private double driveStiffness;
    private double initialSpeed;
    private double dt;

    void begin(double dt, double equivalentMass, double initialSpeed, double driveForce, double driveStiffness) {
        this.count = 0;
        this.dt = dt;
        // Floored so the dt / mass terms never divide by zero.
        this.equivalentMass = Math.max(0.001, equivalentMass);
        this.initialSpeed = initialSpeed;
        this.driveForce = driveForce;
        this.driveStiffness = driveStiffness;
    }

    /** Adds one tyre axle to the solve. */
    void addAxle(double ground, double stiffnessN, double cap, double driveCap, double brake, double wheelRadius) {
        // Arrays hold two axles. A third addAxle after begin throws
        // ArrayIndexOutOfBoundsException.
        this.groundSpeed[count] = ground;
        this.stiffness[count] = stiffnessN;
        this.capacity[count] = cap;
        this.driveCapacity[count] = driveCap;
        this.brakeForce[count] = brake;
        this.radius[count] = wheelRadius;
        count++;
    }

    /** Bisects the common speed at which the force residual vanishes, then stores the axle forces. */
    double solve() {
        // Bracket half-width: the largest speed change all forces together could cause in dt, plus
        // 1 as margin. Bisection assumes the root lies inside it.
        double spread = (Math.abs(driveForce) + 1.0) * dt / equivalentMass;
        for (int i = 0; i < count; i++) {
            spread += (capacity[i] + driveCapacity[i] + brakeForce[i]) * dt / equivalentMass;
        }
        double low = initialSpeed - spread - 1.0;
        double high = initialSpeed + spread + 1.0;
        for (int iteration = 0; iteration < ITERATIONS; iteration++) {
            double mid = 0.5 * (low + high);
            // The residual rises with speed, so a positive value means mid is too fast.
            if (residual(mid) > 0.0) high = mid; else low = mid;
        }
        double solved = 0.5 * (low + high);
        for (int i = 0; i < count; i++) {
            force[i] = tyreForce(i, solved);
        }
        return solved;
    }

    double force(int index) { return force[index]; }

    private double residual(double speed) {
        double total = equivalentMass * (speed - initialSpeed) / dt
            - (driveForce - driveStiffness * (speed - initialSpeed));
        // 200× the inertial stiffness makes the brake act almost rigidly until it saturates at
        // ±brakeForce.
        double brakeCoupling = equivalentMass / dt * 200.0;
        for (int i = 0; i < count; i++) {
            total += tyreForce(i, speed);
            // Brakes resist motion through a stiff coupling clamped to the brake force.
            total += SimMath.clamp(brakeCoupling * speed, -brakeForce[i], brakeForce[i]);
        }
        return total;
    }

    private double tyreForce(int i, double speed) {
        double wanted = stiffness[i] * (speed - groundSpeed[i]);
        // The drive-capacity limit applies only when the tyre force has the same sign as the drive
        // force. Braking or coasting is limited by friction capacity alone.
        boolean drive = driveForce != 0 && Math.signum(wanted) == Math.signum(driveForce);
        double saturation = drive ? Math.min(capacity[i], driveCapacity[i]) : capacity[i];
        return SimMath.clamp(wanted, -saturation, saturation);
    }
}
