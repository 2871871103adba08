/*
 * Reload listener that reads the JSON files under nortatra/sound_profile, decodes each with
 * SoundProfile.CODEC and publishes them as an immutable map that get() serves. Decode errors are
 * logged per resource id, and lookups of unknown ids fall back to SoundProfile.EMPTY. After each
 * reload every tracked vehicle sound is stopped, and the manager's next scan recreates the loops
 * with the new profiles.
 */
package com.nortatra.mod.client.sound;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

/**
 * Loads sound profiles from the {@code nortatra/sound_profile} JSON resources
 * and keeps the result client-side.
 */
public final class SoundProfiles extends SimpleJsonResourceReloadListener {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new Gson();

    private static Map<ResourceLocation, SoundProfile> profiles = Map.of();

    public SoundProfiles() {
        super(GSON, "nortatra/sound_profile");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resourceManager,
                         ProfilerFiller profiler) {
        Map<ResourceLocation, SoundProfile> loaded = new HashMap<>();
        // resultOrPartial logs the error and still passes on any partial result the codec yields,
        // which is then stored.
        objects.forEach((id, json) -> SoundProfile.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(error -> LOGGER.error("Skipping sound profile {}: {}", id, error))
                .ifPresent(profile -> loaded.put(id, profile)));
        // Built in a local map first, then swapped in as one immutable copy.
        profiles = Map.copyOf(loaded);
        LOGGER.debug("Loaded {} engine sound profiles", profiles.size());
        // Re-created sounds pick up the new profile; stop the old instances so we
        // never leave two engine loops playing.
        VehicleSoundManager.stopAll();
    }

    public static SoundProfile get(ResourceLocation id) {
        // EMPTY has no layers and no turbo, so a vehicle with an unknown profile starts no engine
        // loops.
        return profiles.getOrDefault(id, SoundProfile.EMPTY);
    }
}
