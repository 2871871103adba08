// Stand-in for Minecraft's SoundManager: no audio; records every sound played and keeps the active ones ticking.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();
    private final List<SoundInstance> active = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
        if (sound instanceof TickableSoundInstance tickable && tickable.isStopped()) {
            return;
        }
        active.add(sound);
    }

    public void playDelayed(SoundInstance sound, int delay) {
        play(sound);
    }

    public void stop(SoundInstance sound) {
        active.remove(sound);
    }

    public void stop() {
        active.clear();
    }

    /** Playing: played, not stopped and, for a one-shot, not yet over (one-shots end at the next tick). */
    public boolean isActive(SoundInstance sound) {
        return active.contains(sound) && !(sound instanceof TickableSoundInstance tickable && tickable.isStopped());
    }

    /** One client tick: tickable sounds update, stopped ones and finished one-shots leave. */
    public void tick(boolean paused) {
        if (paused) {
            return;
        }
        for (SoundInstance sound : List.copyOf(active)) {
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.isStopped()) {
                    tickable.tick();
                }
                if (tickable.isStopped()) {
                    active.remove(sound);
                }
            } else if (!sound.isLooping()) {
                active.remove(sound);
            }
        }
    }

    // What was played, for tests.

    /** Every sound ever played, in order. */
    public List<SoundInstance> played() {
        return played;
    }

    /** The sounds playing now. */
    public List<SoundInstance> active() {
        return active.stream().filter(this::isActive).toList();
    }

    /** The active sounds with this id. */
    public List<SoundInstance> active(ResourceLocation location) {
        return active().stream().filter(sound -> sound.getLocation().equals(location)).toList();
    }

    public void clearRecord() {
        played.clear();
    }
}
