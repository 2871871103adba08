/*
 * Holds decoded vehicle definitions per DefinitionType, together with the raw JSON of each
 * definition that decoded and a generation number. decode is the only way to build a non-empty
 * instance. It parses each type's JSON with that type's codec, keeps only clean results, and wraps
 * each per-type map as unmodifiable. get, find, all and count read those maps, and they treat a
 * type with no map, as in EMPTY, as having no entries.
 */
package com.nortatra.mod.data;

import com.google.gson.JsonElement;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/**
 * An immutable snapshot of every vehicle definition, grouped by {@link DefinitionType}. A new
 * registry is built on each data-pack reload and is then swapped in wholesale, so readers always
 * see a consistent snapshot.
 */
public final class DefinitionRegistry {
    /**
     * Has no maps for any type, so get returns null, all returns an empty map and count returns 0.
     */
    public static final DefinitionRegistry EMPTY = new DefinitionRegistry(Map.of(), Map.of(), 0);

    /**
     * Values are stored as Object and cast back to the type parameter in get and all. This holds
     * because decode stores under a type only what that type's own codec produced.
     */
    private final Map<DefinitionType<?>, Map<ResourceLocation, Object>> values;
    private final Map<DefinitionType<?>, Map<ResourceLocation, JsonElement>> sources;
    private final int generation;

    private DefinitionRegistry(Map<DefinitionType<?>, Map<ResourceLocation, Object>> values,
                               Map<DefinitionType<?>, Map<ResourceLocation, JsonElement>> sources,
                               int generation) {
        this.values = values;
        this.sources = sources;
        this.generation = generation;
    }

    /**
     * Decodes raw JSON into a registry. Invalid definitions are logged and skipped rather than
     * aborting the whole reload.
     */
    public static DefinitionRegistry decode(Map<DefinitionType<?>, Map<ResourceLocation, JsonElement>> raw,
                                            DynamicOps<JsonElement> ops, int generation, Logger logger) {
        Map<DefinitionType<?>, Map<ResourceLocation, Object>> values = new HashMap<>();
        Map<DefinitionType<?>, Map<ResourceLocation, JsonElement>> sources = new HashMap<>();
        for (DefinitionType<?> type : DefinitionType.all()) {
            // A TreeMap keeps ids sorted, so all and sources list definitions in id order whatever
            // order the raw files arrived in.
            Map<ResourceLocation, Object> decoded = new TreeMap<>();
            Map<ResourceLocation, JsonElement> kept = new TreeMap<>();
            // A type missing from raw still gets an empty map, so after decode every registered
            // type has an entry.
            for (Map.Entry<ResourceLocation, JsonElement> entry : raw.getOrDefault(type, Map.of()).entrySet()) {
                DataResult<?> result = type.codec().parse(ops, entry.getValue());
                Optional<?> value = result.resultOrPartial(message ->
                        logger.error("Skipping {} definition {}: {}", type.name(), entry.getKey(), message));
                // resultOrPartial can return a value even when parsing reported an error. Checking
                // error() as well drops such partial results, so a definition is kept only if it
                // parsed with no error.
                if (value.isPresent() && result.error().isEmpty()) {
                    decoded.put(entry.getKey(), value.get());
                    kept.put(entry.getKey(), entry.getValue());
                }
            }
            values.put(type, Collections.unmodifiableMap(decoded));
            sources.put(type, Collections.unmodifiableMap(kept));
        }
        return new DefinitionRegistry(values, sources, generation);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DefinitionType<T> type, ResourceLocation id) {
        Map<ResourceLocation, Object> map = values.get(type);
        return map == null ? null : (T) map.get(id);
    }

    public <T> Optional<T> find(DefinitionType<T> type, ResourceLocation id) {
        return Optional.ofNullable(get(type, id));
    }

    @SuppressWarnings("unchecked")
    public <T> Map<ResourceLocation, T> all(DefinitionType<T> type) {
        Map<ResourceLocation, Object> map = values.get(type);
        if (map == null) {
            return Map.of();
        }
        Map<ResourceLocation, T> typed = new LinkedHashMap<>();
        map.forEach((id, value) -> typed.put(id, (T) value));
        return Collections.unmodifiableMap(typed);
    }

    /** The raw JSON of every definition that decoded successfully. */
    public Map<DefinitionType<?>, Map<ResourceLocation, JsonElement>> sources() {
        return sources;
    }

    public int generation() {
        return generation;
    }

    public int count(DefinitionType<?> type) {
        Map<ResourceLocation, Object> map = values.get(type);
        return map == null ? 0 : map.size();
    }
}
