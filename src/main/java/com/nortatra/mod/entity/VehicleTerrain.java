package com.nortatra.mod.entity;

import com.nortatra.mod.registry.ModTags;
import com.nortatra.mod.sim.Environment;
import com.nortatra.mod.vehicle.ResolvedVehicle;
import com.nortatra.mod.vehicle.definition.BodyDefinition;
import com.nortatra.mod.vehicle.definition.Surface;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Ground sampling for {@link VehicleEntity}: four wheel probes measure the real top
 * surface via collision shape queries, the slope angle is derived from them, and the
 * contact patch is classified (surface, wetness, water depth).
 */
public final class VehicleTerrain {

    /**
     * Loops rely on even indices being left wheels and indices below 2 being front wheels.
     */
    public static final int FRONT_LEFT = 0;
    public static final int FRONT_RIGHT = 1;
    public static final int REAR_LEFT = 2;
    public static final int REAR_RIGHT = 3;

    /** Blocks above / below the hull base still considered a step the wheels can reach. */
    private static final double PROBE_ABOVE = 1.3;
    private static final double PROBE_BELOW = 1.6;
    /** A wheel counts as in contact when the supporting top is within this of the hull base. */
    private static final double CONTACT_TOLERANCE = 0.3;

    public final double[] groundHeight = new double[4];
    public final boolean[] groundFound = new boolean[4];
    public final Surface[] surface = { Surface.TARMAC, Surface.TARMAC, Surface.TARMAC, Surface.TARMAC };

    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    private boolean wet;
    private int weatherTimer;

    /** Samples the four wheel contact points along the current heading. */
    public void sample(Level level, double x, double y, double z, double yaw,
                       ResolvedVehicle vehicle, boolean onGround, Environment env) {
        BodyDefinition.Axles axles = vehicle.body.axles();
        double sin = Math.sin(yaw);
        double cos = Math.cos(yaw);
        // Forward is (-sin, cos) and left is (-cos, -sin) for the same yaw.
        double fx = -sin;
        double fz = cos;
        double lx = -cos;
        double lz = -sin;

        // The first call samples immediately; after that, the weather is rechecked every 21 ticks.
        // Raining at either of the two blocks counts as wet.
        if (weatherTimer-- <= 0) {
            weatherTimer = 20;
            BlockPos top = BlockPos.containing(x, y + 1, z);
            wet = level.isRainingAt(top) || level.isRainingAt(top.above());
        }

        for (int i = 0; i < 4; i++) {
            boolean front = i < 2;
            boolean left = (i % 2) == 0;
            // Copies from wheel i - 1, which is the left wheel of the same end already probed in
            // this loop.
            if (vehicle.singleTrack && !left) {
                // A single-track vehicle has no transverse extent to probe — the wheels share one contact point.
                groundHeight[i] = groundHeight[i - 1];
                groundFound[i] = groundFound[i - 1];
                surface[i] = surface[i - 1];
                continue;
            }
            double along = front ? axles.front() : axles.rear();
            double track = front ? vehicle.trackFront : vehicle.trackRear;
            double side = vehicle.singleTrack ? 0 : (left ? -track : track) * 0.5;
            double px = x + fx * along + lx * side;
            double pz = z + fz * along + lz * side;
            // Probes from 1.3 above down to 1.6 below the hull base.
            probe(level, i, px, y + PROBE_ABOVE, y - PROBE_BELOW, pz);
        }

        boolean frontGrounded = contact(FRONT_LEFT, y) || contact(FRONT_RIGHT, y);
        boolean rearGrounded = contact(REAR_LEFT, y) || contact(REAR_RIGHT, y);
        // While airborne, a wheel only counts as grounded when it is very close to the ground.
        if (!onGround) {
            // When airborne, a wheel must be within 0.06 of the hull base rather than 0.3.
            frontGrounded &= nearContact(FRONT_LEFT, y) || nearContact(FRONT_RIGHT, y);
            rearGrounded &= nearContact(REAR_LEFT, y) || nearContact(REAR_RIGHT, y);
        }
        env.front.set(frontGrounded, pick(FRONT_LEFT, FRONT_RIGHT), wet);
        env.rear.set(rearGrounded, pick(REAR_LEFT, REAR_RIGHT), wet);

        if (frontGrounded && rearGrounded) {
            double frontY = average(FRONT_LEFT, FRONT_RIGHT, y);
            double rearY = average(REAR_LEFT, REAR_RIGHT, y);
            // Front and rear ground 0.5 apart over a wheelbase of 2.5 give atan2 ≈ 0.197 rad. The
            // result is limited to ±0.7 rad.
            env.slopePitch = Mth.clamp(Math.atan2(frontY - rearY, vehicle.wheelbase), -0.7, 0.7);
        } else {
            env.slopePitch = 0; // one end in the air: treat as level
        }

        env.waterDepth = waterDepth(level, x, y, z);
    }

    private boolean contact(int wheel, double y) {
        // There is no upper bound here; probe already rejects tops above its start height.
        return groundFound[wheel] && groundHeight[wheel] > y - CONTACT_TOLERANCE;
    }

    /** Much tighter: a point contact must be definitively close to the plane. */
    private boolean nearContact(int wheel, double y) {
        return groundFound[wheel] && groundHeight[wheel] > y - 0.06;
    }

    /** The surface with the higher ordinal of the two wheels of one end. */
    private Surface pick(int left, int right) {
        // On a tie, the left wheel's surface is used.
        return surface[left].ordinal() >= surface[right].ordinal() ? surface[left] : surface[right];
    }

    private double average(int left, int right, double fallback) {
        double sum = 0;
        int count = 0;
        for (int wheel : new int[]{left, right}) {
            if (groundFound[wheel]) {
                sum += groundHeight[wheel];
                count++;
            }
        }
        // Returns the fallback when neither wheel found ground.
        return count == 0 ? fallback : sum / count;
    }

    /** Highest solid top at a wheel probe point, scanning downwards. */
    private void probe(Level level, int wheel, double px, double yHigh, double yLow, double pz) {
        // floor, not a cast, so negative coordinates land in the correct block.
        int bx = Mth.floor(px);
        int bz = Mth.floor(pz);
        double localX = px - bx;
        double localZ = pz - bz;
        groundFound[wheel] = false;
        for (int by = Mth.floor(yHigh); by >= Mth.floor(yLow); by--) {
            cursor.set(bx, by, bz);
            BlockState state = level.getBlockState(cursor);
            if (state.isAir()) {
                continue;
            }
            VoxelShape shape = state.getCollisionShape(level, cursor);
            if (shape.isEmpty()) {
                continue;
            }
            // Only shapes under the actual wheel footprint count.
            double best = Double.NEGATIVE_INFINITY;
            for (AABB box : shape.toAabbs()) {
                // The 0.001 margin lets a probe lying exactly on a box edge still match.
                if (localX >= box.minX - 0.001 && localX <= box.maxX + 0.001
                        && localZ >= box.minZ - 0.001 && localZ <= box.maxZ + 0.001) {
                    best = Math.max(best, by + box.maxY);
                }
            }
            // Scanning downward, the first matching block is the highest one. Tops above yHigh are
            // rejected. When nothing matches, groundFound stays false, and the height and surface
            // keep their previous values.
            if (best > Double.NEGATIVE_INFINITY && best <= yHigh) {
                groundHeight[wheel] = best;
                groundFound[wheel] = true;
                surface[wheel] = ModTags.surfaceOf(state);
                return;
            }
        }
    }

    /** Depth of the fluid column at the vehicle position (0 = dry). */
    private double waterDepth(Level level, double x, double y, double z) {
        double depth = 0;
        // Checks at most three blocks upward from floor(y), stopping at the first without fluid.
        // The depth is the surface of the highest fluid block minus y, and it never goes below 0.
        for (int i = 0; i < 3; i++) {
            cursor.set(Mth.floor(x), Mth.floor(y) + i, Mth.floor(z));
            FluidState fluid = level.getFluidState(cursor);
            if (fluid.isEmpty()) {
                break;
            }
            double surfaceY = cursor.getY() + fluid.getHeight(level, cursor);
            depth = surfaceY - y;
        }
        return Math.max(0, depth);
    }
}
