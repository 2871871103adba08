package com.nortatra.mod.entity;

import com.nortatra.mod.config.ServerConfig;
import com.nortatra.mod.registry.ModDamageTypes;
import com.nortatra.mod.registry.ModSounds;
import com.nortatra.mod.sim.DynamicState;
import com.nortatra.mod.sim.ImpactModel;
import com.nortatra.mod.sim.PhysicsMode;
import com.nortatra.mod.vehicle.ResolvedVehicle;
import com.nortatra.mod.vehicle.definition.BodyDefinition;

import java.util.List;

import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Collision interpretation for the motion applied by {@link VehicleEntity}:
 * wall bonks and overhang scrapes, impact damage to hit entities, and landing jolts.
 * The chassis itself is moved by plain {@code entity.move} against the world — this
 * class reads the outcome and turns it into velocity changes.
 */
final class VehicleMotion {

    /**
     * Seconds per tick at 20 ticks per second; velocities are per second and are scaled by this to
     * get a tick's displacement, so -0.5 moves the hull down 0.025 blocks.
     */
    private static final double DT = 0.05;
    /**
     * Lost speed below this threshold causes no damage, sound or passenger injury.
     */
    private static final double MIN_IMPACT_SPEED = 3.0;

    private VehicleMotion() {
    }

    /**
     * One tick of motion: corrects the horizontal displacement for the yaw turn about
     * the CG, applies gravity and water drag, moves against the world, then interprets
     * the outcome.
     */
    static void move(VehicleEntity entity, ResolvedVehicle vehicle, double previousYaw, boolean authoritative) {
        DynamicState state = entity.dynamics;

        // Shift the displacement by the CG offset swung through this tick's yaw change.
        // Removes the change in the forward vector (-sin yaw, cos yaw) times cgZ, so the turn
        // pivots about the CG. For example, with yaw going from 0 to 0.1 and cgZ 0.5, X gains
        // 0.0499 and Z gains 0.0025. With cgZ 0 nothing changes.
        double leverX = entity.telemetry.displacementX
                - (-Math.sin(state.yaw) + Math.sin(previousYaw)) * vehicle.cgZ;
        double leverZ = entity.telemetry.displacementZ
                - (Math.cos(state.yaw) - Math.cos(previousYaw)) * vehicle.cgZ;

        double gravity = ServerConfig.gravity();
        boolean wasGrounded = entity.onGround();

        if (wasGrounded && entity.verticalVelocity <= 0) {
            // Keep a small downward velocity so the hull stays pressed to the ground.
            entity.verticalVelocity = -0.5;
        } else {
            // Gravity integrates while airborne, and the fall speed is capped at -70 per second.
            entity.verticalVelocity = Math.max(-70.0, entity.verticalVelocity - gravity * DT);
        }
        // In water, sinking is capped at -1.5 and horizontal speed loses 15% every tick.
        if (entity.isInWater()) {
            entity.verticalVelocity = Math.max(entity.verticalVelocity, -1.5);
            state.velocityX *= 0.85;
            state.velocityZ *= 0.85;
        }
        // Saved before the move because the landing branch zeroes verticalVelocity, while the jolt
        // needs the speed the hull had before touching down.
        double preLandingVy = entity.verticalVelocity;
        double verticalMove = entity.verticalVelocity * DT;

        Vec3 moveStart = entity.position();
        entity.move(MoverType.SELF, new Vec3(leverX, verticalMove, leverZ));
        Vec3 actualMove = entity.position().subtract(moveStart);

        if (entity.onGround()) {
            // The jolt fires only on the tick the hull lands, and only when it falls faster than
            // 6. With preLandingVy -10 and bumpAbsorption 0.5, landing is 10 × 0.7 = 7, which
            // gives an energy of 24.5 × dryMass.
            if (!wasGrounded && preLandingVy < -6.0 && authoritative) {
                double landing = -preLandingVy * (1.0 - vehicle.suspension.bumpAbsorption() * 0.6);
                double energy = 0.5 * vehicle.dryMass * landing * landing;
                ImpactModel.apply(vehicle, entity.condition, ImpactModel.Direction.BOTTOM, energy, ServerConfig.simSettings());
            }
            // Upward velocity survives here; the next grounded tick resets any downward value to
            // the -0.5 press.
            if (entity.verticalVelocity < 0) entity.verticalVelocity = 0;
        } else if (entity.verticalCollision && entity.verticalVelocity > 0) {
            entity.verticalVelocity = 0; // head bonk
        }

        entity.setYRot((float) Math.toDegrees(state.yaw));

        // Bonked horizontally: the part of translation that did not happen is a wall.
        double blockedX = leverX - actualMove.x;
        double blockedZ = leverZ - actualMove.z;
        // The 0.001 margin keeps floating-point residue from counting as a wall.
        boolean hitX = Math.abs(blockedX) > 0.001;
        boolean hitZ = Math.abs(blockedZ) > 0.001;
        if (hitX || hitZ) {
            // Pre-impact values are kept so the lost speed includes the rebound. With preX 10 and
            // restitution 0.12, the new X is -1.2 and the lost X is 11.2.
            double preX = state.velocityX;
            double preZ = state.velocityZ;
            // Small rebound off walls, none in arcade mode.
            double restitution = ServerConfig.simSettings().mode() == PhysicsMode.ARCADE ? 0.0 : 0.12;
            if (hitX) state.velocityX = -preX * restitution;
            if (hitZ) state.velocityZ = -preZ * restitution;
            impact(entity, vehicle, preX - state.velocityX, preZ - state.velocityZ, authoritative);
        }

        // Runs after the world move because it can undo that move's horizontal part.
        checkOverhangs(entity, vehicle, moveStart, authoritative);

        // Entity hits are applied only on the authoritative side.
        if (authoritative) {
            hitEntities(entity, vehicle);
        }
    }

    /**
     * Probes the front and rear overhangs that reach beyond the square hull box,
     * which the move itself does not collide with.
     */
    private static void checkOverhangs(VehicleEntity entity, ResolvedVehicle vehicle, Vec3 moveStart, boolean authoritative) {
        BodyDefinition.Size size = vehicle.body.size();
        // The hull box is a square with the smaller footprint side, and the probes cover what it
        // leaves out. With width 2 and length 4.5, the half width is 1 and the inset is 1.25.
        double aabbHalfWidth = Math.min(size.width(), size.length()) * 0.5;
        double wheelInset = size.length() * 0.5 - aabbHalfWidth;
        // Nearly square bodies have no overhang worth probing.
        if (wheelInset < 0.2) return;
        double yaw = entity.dynamics.yaw;
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        // The probe starts above step height so that anything the move can step onto is ignored.
        // maxY stays at least 0.1 above minY.
        double minY = entity.getY() + vehicle.stepHeight + 0.05;
        double maxY = entity.getY() + Math.max(minY - entity.getY() + 0.1, size.height() * 0.85);
        // Shrunk to 90% so walls brushing the sides do not register as bumper hits.
        double halfWidth = aabbHalfWidth * 0.9;
        for (int end : new int[] { 1, -1 }) { // 1 = front bumper, -1 = rear bumper
            double cx = entity.getX() + forwardX * wheelInset * end;
            double cz = entity.getZ() + forwardZ * wheelInset * end;
            AABB box = new AABB(cx - halfWidth, minY, cz - halfWidth, cx + halfWidth, maxY, cz + halfWidth);
            if (entity.level().noBlockCollision(entity, box)) continue;
            // Only answer pushing towards the blockage.
            DynamicState s = entity.dynamics;
            double vForward = -Math.sin(yaw) * s.velocityX + Math.cos(yaw) * s.velocityZ;
            // The negated test also skips zero and NaN. After one end responds, the forward speed
            // is zero, so the other end is always skipped on the same tick.
            if (!(vForward * end > 0)) continue;
            // Undoes this tick's horizontal travel but keeps the vertical result.
            entity.setPos(moveStart.x, entity.getY(), moveStart.z);
            // The whole forward velocity is removed, and the lateral component is kept.
            double lostX = forwardX * vForward;
            double lostZ = forwardZ * vForward;
            s.velocityX -= lostX;
            s.velocityZ -= lostZ;
            impact(entity, vehicle, lostX, lostZ, authoritative);
        }
    }

    /** Turns lost velocity into body damage, a crash sound and passenger injury. */
    private static void impact(VehicleEntity entity, ResolvedVehicle vehicle,
                                double impactX, double impactZ, boolean authoritative) {
        double lostSpeed = Math.sqrt(impactX * impactX + impactZ * impactZ);
        // Non-authoritative callers still get the velocity change from their caller but no damage
        // or sound.
        if (!authoritative || lostSpeed < MIN_IMPACT_SPEED) return;
        double yaw = entity.dynamics.yaw;
        double lostForward = -Math.sin(yaw) * impactX + Math.cos(yaw) * impactZ;
        double lostLeft = -Math.cos(yaw) * impactX - Math.sin(yaw) * impactZ;
        ImpactModel.Direction direction;
        // Ties go to front or rear.
        if (Math.abs(lostForward) >= Math.abs(lostLeft)) {
            direction = lostForward > 0 ? ImpactModel.Direction.FRONT : ImpactModel.Direction.REAR;
        } else {
            direction = lostLeft > 0 ? ImpactModel.Direction.RIGHT : ImpactModel.Direction.LEFT;
        }
        double energy = 0.5 * vehicle.dryMass * lostSpeed * lostSpeed;
        double severity = ImpactModel.apply(vehicle, entity.condition, direction, energy, ServerConfig.simSettings());
        // The volume is lostSpeed / 12, clamped: a speed of 12 gives 1.0, 3 gives 0.3, and 18 or
        // more gives 1.5.
        float volume = (float) Mth.clamp(lostSpeed / 12.0, 0.3, 1.5);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                severity > 0.15 || lostSpeed > 9.0 ? ModSounds.CRASH_HEAVY.get() : ModSounds.CRASH_LIGHT.get(),
                SoundSource.NEUTRAL, volume, 0.85f + entity.getRandom().nextFloat() * 0.3f);
        for (Entity passenger : entity.getPassengers()) {
            // Passengers are hurt only above 14. A lost speed of 20 deals (20 - 14) × 0.8 = 4.8
            // damage.
            if (passenger instanceof LivingEntity living && lostSpeed > 14.0) {
                living.hurt(ModDamageTypes.crash(entity), (float) ((lostSpeed - 14.0) * 0.8));
            }
        }
    }

    /**
     * Damages living entities the vehicle drives into (hitbox test). The vehicle
     * loses part of its speed for each entity it hits.
     */
    private static void hitEntities(VehicleEntity entity, ResolvedVehicle vehicle) {
        double speed = entity.dynamics.speed();
        if (speed < 2.5 || !ServerConfig.get(ServerConfig.ENTITY_IMPACT_DAMAGE, true)) return;
        // The search region spans the hull plus all part hitboxes.
        AABB region = entity.getBoundingBox();
        for (Entity part : entity.getParts()) {
            region = region.minmax(part.getBoundingBox());
        }
        List<Entity> candidates = entity.level().getEntities(entity, region.inflate(0.15),
                e -> e instanceof LivingEntity && e.isAlive()
                        && !e.isPassengerOfSameVehicle(entity) && !e.isSpectator());
        if (candidates.isEmpty()) return;
        Player driver = entity.driver();
        for (Entity candidate : candidates) {
            // Skips targets still in hurt cooldown, so one contact is not applied every tick.
            if (candidate.invulnerableTime > 0 && candidate instanceof LivingEntity living
                    && living.hurtTime > 0) continue;
            // Rebuilt per candidate, so each hit's slowdown weakens the shove on later targets.
            // The damage, however, uses the speed from before the loop.
            Vec3 motion = new Vec3(entity.dynamics.velocityX, 0, entity.dynamics.velocityZ);
            Vec3 toward = candidate.position().subtract(entity.position())
                    .multiply(1, 0, 1);
            // Only hits what is actually in the path, not what merely sits in the hitbox.
            if (toward.lengthSqr() > 0.0001 && motion.dot(toward.normalize()) < 1.5) continue;
            // At speed 10 with dryMass 1200, the damage is 7.5 × 1.7 × 1 = 12.75, clamped to the
            // range 1 to 60.
            float amount = (float) Mth.clamp((speed - 2.5) * 1.7 * Math.sqrt(vehicle.dryMass / 1200.0), 1.0, 60.0);
            if (candidate.hurt(ModDamageTypes.vehicle(entity, driver), amount)) {
                // Knock the target along the direction of travel and slightly upward.
                Vec3 shove = motion.scale(0.06).add(0, 0.25 + Math.min(0.5, speed * 0.02), 0);
                candidate.push(shove.x, shove.y, shove.z);
                // Marks the velocity change for sending to clients.
                candidate.hurtMarked = true;
                // Heavier vehicles lose less per hit: 1200 kg loses 5%, and 300 kg or less hits
                // the 20% cap. The losses compound over several hits.
                double absorb = Math.min(0.20, 60.0 / Math.max(200.0, vehicle.dryMass));
                entity.dynamics.velocityX *= 1.0 - absorb;
                entity.dynamics.velocityZ *= 1.0 - absorb;
                entity.level().playSound(null, candidate.getX(), candidate.getY(), candidate.getZ(),
                        ModSounds.CRASH_LIGHT.get(), SoundSource.NEUTRAL, 0.6f, 1.2f);
            }
        }
    }
}
