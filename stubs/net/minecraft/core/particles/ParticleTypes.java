// Stand-in for Minecraft's ParticleTypes: the vanilla particle types the mod uses.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    public static final SimpleParticleType SMOKE = simple("smoke", false);
    public static final SimpleParticleType LARGE_SMOKE = simple("large_smoke", false);
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = simple("campfire_cosy_smoke", true);
    public static final SimpleParticleType CAMPFIRE_SIGNAL_SMOKE = simple("campfire_signal_smoke", true);
    public static final SimpleParticleType CLOUD = simple("cloud", false);
    public static final SimpleParticleType POOF = simple("poof", false);
    public static final SimpleParticleType FLAME = simple("flame", false);
    public static final SimpleParticleType CRIT = simple("crit", false);
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>(id("block"), false);
    public static final ParticleType<BlockParticleOption> DUST_PILLAR = new ParticleType<>(id("dust_pillar"), false);

    private ParticleTypes() {
    }

    /**
     * These types are built here and added to no registry; in Minecraft each is registered in the
     * particle type registry.
     */
    private static SimpleParticleType simple(String path, boolean overrideLimiter) {
        return new SimpleParticleType(id(path), overrideLimiter);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(ResourceLocation.DEFAULT_NAMESPACE, path);
    }
}
