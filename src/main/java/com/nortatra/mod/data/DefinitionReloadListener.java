/*
 * Reloads vehicle definitions in two phases. prepare scans each type's directory into raw JSON
 * keyed by id. apply decodes that JSON into a new DefinitionRegistry, runs cross-reference
 * validation, publishes the registry to VehicleData as the server side and logs a count per type.
 * Each apply takes a fresh generation number from a counter it shares with nextGeneration.
 */
package com.nortatra.mod.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

/**
 * Loads every vehicle definition from JSON data packs, validates it and publishes the result as
 * the server-side registry.
 */
public final class DefinitionReloadListener
        extends SimplePreparableReloadListener<Map<DefinitionType<?>, Map<ResourceLocation, JsonElement>>> {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new Gson();
    /**
     * This counter is static, so numbers keep rising across listener instances. Each
     * incrementAndGet hands out a new value, starting at 1.
     */
    private static final AtomicInteger GENERATION = new AtomicInteger();

    private final RegistryAccess registryAccess;

    public DefinitionReloadListener(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    @Override
    protected Map<DefinitionType<?>, Map<ResourceLocation, JsonElement>> prepare(ResourceManager resourceManager,
                                                                                  ProfilerFiller profiler) {
        Map<DefinitionType<?>, Map<ResourceLocation, JsonElement>> raw = new HashMap<>();
        for (DefinitionType<?> type : DefinitionType.all()) {
            Map<ResourceLocation, JsonElement> files = new HashMap<>();
            // scanDirectory adds one entry per JSON file under the type's directory, keyed by the
            // file's id with the directory and the .json extension removed.
            SimpleJsonResourceReloadListener.scanDirectory(resourceManager, type.directory(), GSON, files);
            raw.put(type, files);
        }
        return raw;
    }

    @Override
    protected void apply(Map<DefinitionType<?>, Map<ResourceLocation, JsonElement>> raw,
                         ResourceManager resourceManager, ProfilerFiller profiler) {
        DynamicOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registryAccess);
        DefinitionRegistry registry = DefinitionRegistry.decode(raw, ops, GENERATION.incrementAndGet(), LOGGER);
        // Validation only logs, so the registry is published on the next line even when validation
        // reports errors.
        DefinitionValidator.validate(registry, LOGGER);
        VehicleData.setServer(registry);
        StringBuilder summary = new StringBuilder();
        for (DefinitionType<?> type : DefinitionType.all()) {
            // Builds a string such as "fuel=3 body=2 ... preset=1 " in registration order, and
            // trim then removes the trailing space.
            summary.append(type.name()).append('=').append(registry.count(type)).append(' ');
        }
        LOGGER.info("Loaded vehicle definitions: {}", summary.toString().trim());
    }

    public static int nextGeneration() {
        return GENERATION.incrementAndGet();
    }
}
