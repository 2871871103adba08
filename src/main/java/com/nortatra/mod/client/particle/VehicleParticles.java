package com.nortatra.mod.client.particle;

import com.nortatra.mod.entity.VehicleEntity;
import com.nortatra.mod.vehicle.ResolvedVehicle;
import com.nortatra.mod.vehicle.definition.BodyDefinition;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** The exhaust and the tyres, as client-side particles. */
public final class VehicleParticles {

    /** Out of range nothing is spawned at all; 48 blocks, squared because that is what distanceToSqr gives. */
    private static final double RANGE = 48.0;

    private VehicleParticles() {}

    /** Emits particles for every vehicle within range of the local player. */
    public static void tick(ClientLevel level) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        // Squared once here so every vehicle is compared against distanceToSqr without a square
        // root: 48 * 48 = 2304.
        double range = RANGE * RANGE;
        for (Entity entity : level.entitiesForRendering()) {
            // Only entities the client is rendering are considered.
            if (entity instanceof VehicleEntity vehicle && mc.player.distanceToSqr(vehicle) < range) {
                emit(level, vehicle);
            }
        }
    }

    private static void emit(ClientLevel level, VehicleEntity vehicle) {
        ResolvedVehicle resolved = vehicle.vehicle();
        if (resolved == null) {
            return;
        }
        RandomSource random = level.random;
        exhaust(level, vehicle, resolved, random);
        tyres(level, vehicle, resolved, random);
    }

    /** Smoke out of the exhausts the body builds: while the engine runs, and with the engine off
     *  only when there is noticeable smoke; a thick column when it is failing. */
    private static void exhaust(ClientLevel level, VehicleEntity vehicle, ResolvedVehicle resolved, RandomSource random) {
        float smoke = vehicle.syncedSmoke();
        boolean running = vehicle.hasFlag(VehicleEntity.FLAG_RUNNING); // engine running
        if (!running && smoke <= 0.05f)
            return;
        // The rate rises with throttle and with the smoke level, so a tired engine under load
        // puffs far more than one cruising.
        float throttle = vehicle.syncedThrottle();
        // The chance can pass 1, and then every tick emits: running at throttle 0.5 with smoke 0.2
        // gives 0.12 + 0.25 + 0.14 = 0.51. With the engine off, the chance is the smoke level
        // itself, which the guard above holds over 0.05.
        double chance = running ? 0.12 + throttle * 0.5 + smoke * 0.7 : smoke;
        if (random.nextFloat() > chance)
            return;

        // Bad smoke is dark smoke: the particle is the palette.
        ParticleOptions particle = smoke > 0.55f ? ParticleTypes.LARGE_SMOKE
                : smoke > 0.2f ? ParticleTypes.SMOKE : ParticleTypes.CAMPFIRE_COSY_SMOKE;

        double rad = Math.toRadians(vehicle.getYRot());
        double sin = Math.sin(rad);
        double cos = Math.cos(rad);
        for (BodyDefinition.Vec pipe : resolved.body.exhausts()) {
            // Each pipe independently skips about 40% of the ticks that passed the chance test, so
            // twin pipes seldom puff together.
            if (random.nextFloat() > 0.6f)
                continue;
            // Pipe offsets rotate with the body; the puff carries half the vehicle's motion.
            Vec3 world = toWorld(vehicle, pipe, sin, cos);
            Vec3 motion = vehicle.getDeltaMovement();
            // Besides half the vehicle's motion, each puff gets a small push along the facing
            // direction (-sin, cos) and a slight random spread.
            level.addParticle(particle,
                    world.x, world.y, world.z,
                    motion.x * 0.5 - sin * 0.02 + random.nextGaussian() * 0.01,
                    0.015 + random.nextFloat() * 0.02,
                    motion.z * 0.5 + cos * 0.02 + random.nextGaussian() * 0.01);
        }
    }

    /** Tyre smoke and debris: a slide throws dust off whatever the wheel is on, and moving fast on
     *  the floor loosens the odd chip of it; in the air there is nothing to throw up. */
    private static void tyres(ClientLevel level, VehicleEntity vehicle, ResolvedVehicle resolved, RandomSource random) {
        if (!vehicle.onGround()) {
            return;
        }
        double speed = Math.abs(vehicle.syncedSpeed());
        boolean skidding = vehicle.hasFlag(VehicleEntity.FLAG_SKIDDING); // skidding
        if (!skidding && speed < 6.0) {
            return;
        }

        // Sampled 0.2 below the entity's base so this is the block the wheels stand on, not the
        // air the entity's position sits in.
        BlockPos below = BlockPos.containing(vehicle.getX(), vehicle.getY() - 0.2, vehicle.getZ());
        BlockState surface = level.getBlockState(below);
        if (surface.isAir()) {
            return;
        }
        // Loose surfaces throw debris far more readily than paved ones: gravel, sand, earth
        // and their kin have no cohesion to hold.
        boolean loose = !surface.isSolidRender(level, below) || surface.getBlock().defaultDestroyTime() < 1.0f;

        // A skid emits on 90% of ticks. Otherwise the chance grows from 0 at speed 6 and is capped
        // at 0.35 from speed 10.9. At speed 13, (13 - 6) / 14 = 0.5 is capped to 0.35, then
        // becomes 0.105 on a firm surface.
        double chance = skidding ? 0.9 : Mth.clamp((speed - 6.0) / 14.0, 0.0, 0.35) * (loose ? 1.0 : 0.3);
        if (random.nextFloat() > chance) {
            return;
        }

        double rad = Math.toRadians(vehicle.getYRot());
        double sin = Math.sin(rad);
        double cos = Math.cos(rad);
        double half = resolved.trackRear * 0.5;
        for (double side : new double[]{-half, half}) {
            // Contacts sit at the rear axle, one at each side of the rear track, 0.05 above the
            // base.
            BodyDefinition.Vec contact = new BodyDefinition.Vec(side, 0.05, resolved.body.axles().rear());
            Vec3 world = toWorld(vehicle, contact, sin, cos);
            // A slide on a firm surface smokes; anything else throws up the block itself.
            ParticleOptions particle = skidding && !loose
                    ? ParticleTypes.CAMPFIRE_SIGNAL_SMOKE
                    : new BlockParticleOption(ParticleTypes.BLOCK, surface);
            level.addParticle(particle,
                    world.x, world.y, world.z,
                    random.nextGaussian() * 0.04, 0.04 + random.nextFloat() * 0.06, random.nextGaussian() * 0.04);
        }
    }

    private static Vec3 toWorld(VehicleEntity vehicle, BodyDefinition.Vec local, double sin, double cos) {
        // Local z runs along the vehicle's facing and local x is mirrored. At yaw 0, local (1, 0,
        // 2) lands at (X - 1, Y, Z + 2). At yaw 90, local z points to world -x.
        double x = vehicle.getX() - cos * local.x() - sin * local.z();
        double z = vehicle.getZ() - sin * local.x() + cos * local.z();
        return new Vec3(x, vehicle.getY() + local.y(), z);
    }
}
