// Stand-in for Minecraft's DismountHelper: checks for a spot a rider can step off to.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DismountHelper {
    private DismountHelper() {
    }

    /** A floor height from Level.getBlockFloorHeight is usable when finite and below a full block. */
    public static boolean isBlockFloorValid(double floorHeight) {
        return !Double.isInfinite(floorHeight) && floorHeight < 1.0;
    }

    /** Whether the entity, in the given pose, fits at the spot without touching a block. */
    public static boolean canDismountTo(Level level, Vec3 spot, LivingEntity entity, Pose pose) {
        AABB box = entity.getDimensions(pose).makeBoundingBox(spot).deflate(1.0E-6);
        return level.noBlockCollision(entity, box);
    }
}
