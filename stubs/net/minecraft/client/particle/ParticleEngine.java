// Stand-in for Minecraft's ParticleEngine: draws nothing; records each particle spawned, its options and place.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public class ParticleEngine {
    private final List<Spawned> spawned = new ArrayList<>();

    /** Spawns one particle; the stand-in has no particle object to give back. */
    public Object createParticle(ParticleOptions options, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed) {
        spawned.add(new Spawned(options, x, y, z, xSpeed, ySpeed, zSpeed));
        return null;
    }

    // What was spawned, for tests.

    public List<Spawned> spawned() {
        return spawned;
    }

    public List<Spawned> spawned(ParticleType<?> type) {
        return spawned.stream().filter(particle -> particle.type() == type).toList();
    }

    public void clear() {
        spawned.clear();
    }

    public record Spawned(ParticleOptions options, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed) {
        public ParticleType<?> type() {
            return options.getType();
        }
    }
}
