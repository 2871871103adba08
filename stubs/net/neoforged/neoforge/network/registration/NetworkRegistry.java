// Stand-in for NeoForge's NetworkRegistry: per payload id, its stream codec, handler and allowed directions.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    /**
     * Unlike NeoForge, entries are not split by connection protocol: a single static map keyed by
     * payload id serves both sides.
     */
    private static final Map<ResourceLocation, Entry<?>> PAYLOADS = new LinkedHashMap<>();

    private NetworkRegistry() {}

    /** One registered payload type; a null flow means both directions. */
    public record Entry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
                                                        StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                        IPayloadHandler<T> handler, PacketFlow flow, String version,
                                                        boolean optional) {
        public boolean allows(PacketFlow direction) {
            return flow == null || flow == direction;
        }
    }

    static synchronized void register(Entry<?> entry) {
        if (PAYLOADS.containsKey(entry.type().id())) {
            throw new IllegalStateException("Payload " + entry.type().id() + " registered twice");
        }
        PAYLOADS.put(entry.type().id(), entry);
    }

    public static synchronized Entry<?> get(ResourceLocation id) {
        return PAYLOADS.get(id);
    }

    public static synchronized Map<ResourceLocation, Entry<?>> all() {
        return Map.copyOf(PAYLOADS);
    }

    /** Forgets every payload (for a fresh host start). */
    public static synchronized void clear() {
        PAYLOADS.clear();
    }
}
