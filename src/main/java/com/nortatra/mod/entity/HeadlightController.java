/*
 * Every fourth server tick, while the lights are on, the battery is above 0.02, electrical health
 * is at least 0.1 and the dynamic headlights setting is enabled, casts rays forward and slightly
 * downward from the vehicle's front. Each ray lights one beam block, either just in front of the
 * surface it hits or at its end point. The high-beam flag selects the longer set of distances and
 * is passed to the beam block.
 */
package com.nortatra.mod.entity;

import com.nortatra.mod.block.HeadlightBeamBlock;
import com.nortatra.mod.config.ServerConfig;
import com.nortatra.mod.sim.ConditionState;
import com.nortatra.mod.sim.VehicleComponent;
import com.nortatra.mod.vehicle.ResolvedVehicle;
import com.nortatra.mod.vehicle.definition.BodyDefinition;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Projects the headlight beams forward from the vehicle's nose and lights the
 * blocks they reach, stopping at the first block a beam hits.
 *
 * <p>Keeps its own timer and recasts the beams every {@link #PERIOD_TICKS} ticks.
 */
final class HeadlightController {
    /** Ticks between beam recasts. */
    private static final int PERIOD_TICKS = 4;
    /**
     * Ray lengths in blocks; each ray also drops by 8% of its length, so the 9-block ray ends 0.72
     * blocks below its start.
     */
    private static final double[] LOW_BEAM = {4.0, 9.0};
    private static final double[] HIGH_BEAM = {5.0, 11.0, 18.0};

    private int timer;

    void tick(ServerLevel level, VehicleEntity vehicle) {
        // Pre-increment means calls one to three return early and the fourth recasts, so the beams
        // refresh on every fourth call.
        if (++timer < PERIOD_TICKS) {
            return;
        }
        timer = 0;
        ResolvedVehicle resolved = vehicle.vehicle();
        ConditionState condition = vehicle.condition;
        // 1: headlights on, 2: high beam
        if (resolved == null || !condition.has(ConditionState.LIGHTS) || condition.battery <= 0.02
                || condition.health(VehicleComponent.ELECTRICAL) < 0.1
                || !ServerConfig.get(ServerConfig.DYNAMIC_HEADLIGHTS, true)) {
            return;
        }
        boolean high = condition.has(ConditionState.HIGH_BEAM);
        double yaw = vehicle.dynamics.yaw;
        // Unit heading in the horizontal plane from yaw taken as radians; yaw 0 gives (0, 1),
        // pointing along +Z.
        double dx = -Math.sin(yaw);
        double dz = Math.cos(yaw);
        BodyDefinition.Size size = resolved.body.size();
        // Starts half the body length ahead of the centre, raised by half the body height but
        // never more than one block.
        Vec3 start = vehicle.position().add(dx * size.length() * 0.5, Math.min(1.0, size.height() * 0.5),
                dz * size.length() * 0.5);
        for (double distance : (high ? HIGH_BEAM : LOW_BEAM)) {
            Vec3 end = start.add(dx * distance, -distance * 0.08, dz * distance);
            BlockHitResult hit = level.clip(
                    new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, vehicle));
            // On a hit, lights the neighbouring block on the struck face so the light sits in the
            // open space in front of the surface.
            BlockPos lit = hit.getType() == HitResult.Type.BLOCK
                    ? hit.getBlockPos().relative(hit.getDirection())
                    : BlockPos.containing(end);
            // Positions in unloaded chunks are skipped rather than written.
            if (level.isLoaded(lit)) {
                HeadlightBeamBlock.light(level, lit, high);
            }
            // Longer rays share the same start, so they would stop at the same obstacle; stopping
            // here keeps light from appearing beyond it.
            if (hit.getType() == HitResult.Type.BLOCK) {
                break;
            }
        }
    }
}
