/*
 * Client-bound packet carrying every loaded definition as raw JSON text, grouped by definition
 * type name and then by id. of() builds it from the registry's source JSON. The codec writes a
 * type count, then each type's name, entry count and id/JSON pairs, and reads them back in the
 * same order into fresh HashMaps.
 */
package com.nortatra.mod.network;

import com.nortatra.mod.data.DefinitionRegistry;
import com.nortatra.mod.data.DefinitionType;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server pushes raw definition JSON to clients, grouped by definition type name. */
public record SyncDefinitionsPayload(Map<String, Map<ResourceLocation, String>> definitions)
        implements CustomPacketPayload {

    public static final Type<SyncDefinitionsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("nortatra", "sync_definitions"));

    public static final StreamCodec<FriendlyByteBuf, SyncDefinitionsPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // Counts come first so the reader knows how many loops to run; the writer and
                // reader must keep this exact order.
                buf.writeVarInt(payload.definitions.size());
                payload.definitions.forEach((type, entries) -> {
                    buf.writeUtf(type);
                    buf.writeVarInt(entries.size());
                    entries.forEach((id, json) -> {
                        buf.writeResourceLocation(id);
                        // Each JSON string is capped at 262,144 characters. The reader uses the
                        // same cap, so a longer string would fail to decode.
                        buf.writeUtf(json, 262_144);
                    });
                });
            },
            buf -> {
                Map<String, Map<ResourceLocation, String>> definitions = new HashMap<>();
                // Rebuilt into new HashMaps, so the original map order is not kept. A repeated
                // type name or id overwrites the earlier entry.
                int types = buf.readVarInt();
                for (int i = 0; i < types; i++) {
                    String type = buf.readUtf();
                    int count = buf.readVarInt();
                    Map<ResourceLocation, String> entries = new HashMap<>();
                    for (int j = 0; j < count; j++) {
                        entries.put(buf.readResourceLocation(), buf.readUtf(262_144));
                    }
                    definitions.put(type, entries);
                }
                return new SyncDefinitionsPayload(definitions);
            });

    public static SyncDefinitionsPayload of(DefinitionRegistry registry) {
        Map<String, Map<ResourceLocation, String>> definitions = new HashMap<>();
        // Each JsonElement is turned into compact text with toString and filed under its
        // definition type's name().
        for (Map.Entry<DefinitionType<?>, Map<ResourceLocation, JsonElement>> entry : registry.sources().entrySet()) {
            Map<ResourceLocation, String> entries = new HashMap<>();
            entry.getValue().forEach((id, json) -> entries.put(id, json.toString()));
            definitions.put(entry.getKey().name(), entries);
        }
        return new SyncDefinitionsPayload(definitions);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
