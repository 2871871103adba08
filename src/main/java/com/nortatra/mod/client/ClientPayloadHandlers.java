/*
 * Applies server packets on the client. The three vehicle payloads are routed by entity id to the
 * matching vehicle in the client level, while the definitions payload rebuilds the client's whole
 * definition registry from JSON text. Vehicle payloads whose id is not loaded or is not a vehicle
 * are dropped without error.
 */
package com.nortatra.mod.client;

import com.nortatra.mod.data.DefinitionRegistry;
import com.nortatra.mod.data.DefinitionReloadListener;
import com.nortatra.mod.data.DefinitionType;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.entity.VehicleEntity;
import com.nortatra.mod.network.SyncDefinitionsPayload;
import com.nortatra.mod.network.VehicleConditionPayload;
import com.nortatra.mod.network.VehicleConfigPayload;
import com.nortatra.mod.network.VehicleStatePayload;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;

/** Client-side packet handlers. */
public final class ClientPayloadHandlers {
    private static final Logger LOGGER = LogUtils.getLogger();

    private ClientPayloadHandlers() {}

    /**
     * Returns null when no level is loaded or the id belongs to another kind of entity, and every
     * caller treats null as nothing to do.
     */
    private static VehicleEntity vehicle(int id) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return null;
        }
        Entity entity = minecraft.level.getEntity(id);
        return entity instanceof VehicleEntity vehicle ? vehicle : null;
    }

    public static void state(VehicleStatePayload payload) {
        VehicleEntity vehicle = vehicle(payload.entityId());
        if (vehicle != null) {
            vehicle.onServerState(payload);
        }
    }

    public static void condition(VehicleConditionPayload payload) {
        VehicleEntity vehicle = vehicle(payload.entityId());
        if (vehicle != null) {
            vehicle.onConditionPayload(payload);
        }
    }

    public static void config(VehicleConfigPayload payload) {
        VehicleEntity vehicle = vehicle(payload.entityId());
        if (vehicle != null) {
            vehicle.onConfigPayload(payload.configuration());
        }
    }

    public static void definitions(SyncDefinitionsPayload payload, IPayloadContext context) {
        Map<DefinitionType<?>, Map<ResourceLocation, JsonElement>> json = new HashMap<>();
        // Definition types this client does not know are logged and skipped, so the rest of the
        // sync still loads.
        payload.definitions().forEach((typeName, entries) -> {
            DefinitionType<?> type = DefinitionType.byName(typeName);
            if (type == null) {
                LOGGER.warn("Server sent unknown definition type {}", typeName);
                return;
            }
            Map<ResourceLocation, JsonElement> parsed = new HashMap<>();
            entries.forEach((id, text) -> parsed.put(id, JsonParser.parseString(text)));
            json.put(type, parsed);
        });
        // Decoding goes through the player's registry access so that definitions can refer to
        // registry entries by id.
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, context.player().registryAccess());
        DefinitionRegistry registry = DefinitionRegistry.decode(
                json, ops, DefinitionReloadListener.nextGeneration(), LOGGER);
        VehicleData.setClient(registry);
        // Cached stat estimates were built from the old registry, so they are cleared once the new
        // one is installed.
        VehicleStatsCache.clear();
    }
}
