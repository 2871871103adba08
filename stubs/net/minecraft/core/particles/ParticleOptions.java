// Stand-in for Minecraft's ParticleOptions: what one particle to spawn is, its type and any settings.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
