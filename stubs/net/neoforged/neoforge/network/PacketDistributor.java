// Stand-in for NeoForge's PacketDistributor: no sockets; payloads round-trip their StreamCodec into the registered handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** From the local client's player to the server, handled with the matching server player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = serverPlayerForLocalClient();
        if (sender == null) {
            return;
        }
        deliver(payload, sender, PacketFlow.SERVERBOUND);
        for (CustomPacketPayload other : payloads) {
            deliver(other, sender, PacketFlow.SERVERBOUND);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(payload, player, PacketFlow.CLIENTBOUND);
        for (CustomPacketPayload other : payloads) {
            deliver(other, player, PacketFlow.CLIENTBOUND);
        }
    }

    /** To every player in the entity's level, except the entity itself. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : playersIn(entity)) {
            if (player != entity) {
                sendToPlayer(player, payload, payloads);
            }
        }
    }

    /** To every player in the entity's level, the entity included when it is a player. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : playersIn(entity)) {
            sendToPlayer(player, payload, payloads);
        }
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : allPlayers()) {
            if (player.level() == level) {
                sendToPlayer(player, payload, payloads);
            }
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : allPlayers()) {
            sendToPlayer(player, payload, payloads);
        }
    }

    private static List<ServerPlayer> allPlayers() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server != null ? new ArrayList<>(server.getPlayerList().getPlayers()) : List.of();
    }

    private static List<ServerPlayer> playersIn(Entity entity) {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer player : allPlayers()) {
            if (player.level() == entity.level()) {
                players.add(player);
            }
        }
        return players;
    }

    private static ServerPlayer serverPlayerForLocalClient() {
        List<ServerPlayer> players = allPlayers();
        Player local = Minecraft.getInstance().player;
        if (local != null) {
            for (ServerPlayer player : players) {
                if (player == local || player.getUUID().equals(local.getUUID())) {
                    return player;
                }
            }
        }
        return players.size() == 1 ? players.get(0) : null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(T payload, Player player, PacketFlow flow) {
        NetworkRegistry.Entry<T> entry = (NetworkRegistry.Entry<T>) NetworkRegistry.get(payload.type().id());
        if (entry == null) {
            throw new IllegalStateException("Attempted to send unregistered payload " + payload.type().id());
        }
        if (!entry.allows(flow)) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent " + flow);
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        RegistryAccess registries = server != null ? server.registryAccess() : RegistryAccess.EMPTY;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
        try {
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec = entry.codec();
            codec.encode(buf, payload);
            T decoded = codec.decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
            }
            entry.handler().handle(decoded, IPayloadContext.of(player, flow));
        } finally {
            buf.release();
        }
    }
}
