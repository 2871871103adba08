// Stand-in for Minecraft's EntityBoundSoundInstance: a sound that follows an entity until it is removed.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

/**
 * Inherits canPlaySound as true even for a silent entity, unlike Minecraft's version, which
 * refuses when the entity is silent.
 */
public class EntityBoundSoundInstance extends AbstractTickableSoundInstance {
    private final Entity entity;

    public EntityBoundSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch,
            Entity entity, long seed) {
        super(sound, source, RandomSource.create(seed));
        this.volume = volume;
        this.pitch = pitch;
        this.entity = entity;
        moveToEntity();
    }

    public Entity entity() {
        return entity;
    }

    @Override
    public void tick() {
        if (entity.isRemoved()) {
            stop();
            return;
        }
        moveToEntity();
    }

    private void moveToEntity() {
        this.x = entity.getX();
        this.y = entity.getY();
        this.z = entity.getZ();
    }
}
