/*
 * Memoises vehicle stat estimates keyed by configuration and fuel. Each missing estimate is built
 * from the client definition registry and the server simulation settings. The cache holds at most
 * 64 entries and evicts the least recently used first.
 */
package com.nortatra.mod.client;

import com.nortatra.mod.config.ServerConfig;
import com.nortatra.mod.data.DefinitionRegistry;
import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.vehicle.ResolvedVehicle;
import com.nortatra.mod.vehicle.VehicleConfiguration;
import com.nortatra.mod.vehicle.VehicleEstimator;
import com.nortatra.mod.vehicle.VehicleStats;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Client-side cache of {@linkplain VehicleStats estimates} per configuration and fuel, so repeated
 * lookups avoid rebuilding the estimate.
 */
public final class VehicleStatsCache {
    private static final int MAX_ENTRIES = 64;
    /** Access-ordered LRU. */
    private static final Map<String, VehicleStats> CACHE =
            new LinkedHashMap<>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, VehicleStats> eldest) {
                    // Runs after each put; because access order is on, a get moves its entry to
                    // the newest end, so the 65th distinct key evicts the one unused for longest.
                    return size() > MAX_ENTRIES;
                }
            };

    private VehicleStatsCache() {}

    public static Optional<VehicleStats> get(VehicleConfiguration configuration, ResourceLocation fuel) {
        // Paint does not affect the stats, so it is left out of the key.
        VehicleConfiguration key = configuration.withPaint(0);
        // The key is the paint-zeroed configuration's text followed by the fuel id.
        String id = key.toString() + fuel;
        VehicleStats cached = CACHE.get(id);
        if (cached != null) {
            return Optional.of(cached);
        }
        DefinitionRegistry registry = VehicleData.get(true);
        Optional<ResolvedVehicle> vehicle = ResolvedVehicle.resolve(configuration, registry).vehicle();
        // Failures are not cached, so an unresolved configuration or unknown fuel is retried on
        // every call.
        if (vehicle.isEmpty() || registry.get(DefinitionType.FUEL, fuel) == null) {
            return Optional.empty();
        }
        VehicleStats stats = VehicleEstimator.estimate(vehicle.get(), fuel,
                f -> registry.get(DefinitionType.FUEL, f), ServerConfig.simSettings());
        CACHE.put(id, stats);
        return Optional.of(stats);
    }

    /**
     * Called on logout and after a definition sync, when cached estimates no longer match the
     * registry.
     */
    public static void clear() {
        CACHE.clear();
    }
}
