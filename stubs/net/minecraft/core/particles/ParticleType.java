// Stand-in for Minecraft's ParticleType: a kind of particle, known by its id.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class ParticleType<T extends ParticleOptions> {
    /**
     * Stub types carry their own id; Minecraft's ParticleType has none and is named only by its
     * registry.
     */
    private final ResourceLocation id;
    private final boolean overrideLimiter;

    protected ParticleType(ResourceLocation id, boolean overrideLimiter) {
        this.id = id;
        this.overrideLimiter = overrideLimiter;
    }

    public ResourceLocation id() {
        return id;
    }

    public boolean getOverrideLimiter() {
        return overrideLimiter;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
