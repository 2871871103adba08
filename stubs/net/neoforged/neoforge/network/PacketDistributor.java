// Stand-in for NeoForge's PacketDistributor: no sockets; payloads round-trip their StreamCodec into the registered handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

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
    /** The last payloads handed to each player's client, newest last, at most 64 a player. */
    private static final Map<Player, Deque<CustomPacketPayload>> RECEIVED = new WeakHashMap<>();

    private PacketDistributor() {}

    /** The payloads the player's client was handed lately, oldest first. */
    public static synchronized List<CustomPacketPayload> received(Player player) {
        Deque<CustomPacketPayload> payloads = RECEIVED.get(player);
        return payloads == null ? List.of() : List.copyOf(payloads);
    }

    private static synchronized void record(Player player, CustomPacketPayload payload) {
        Deque<CustomPacketPayload> payloads = RECEIVED.computeIfAbsent(player, p -> new ArrayDeque<>());
        payloads.addLast(payload);
        if (payloads.size() > 64) {
            payloads.removeFirst();
        }
    }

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
        // NeoForge sends to the players tracking the entity's chunk, while this stub sends to
        // every player in the same level, however far away they are.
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

    /** The integrated client's local player when it plays the given server player, else null. */
    private static Player clientPlayerOf(Player player) {
        Player local = Minecraft.getInstance().player;
        return local != null && local.getUUID().equals(player.getUUID()) ? local : null;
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
        // With no matching local player, a lone server player is taken as the sender, and with
        // zero or several players the payloads are dropped without error, where NeoForge sends
        // over the client's own connection.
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
            // Each send encodes and decodes at once on the sending thread, so the handler gets a
            // decoded copy and runs before the send call returns, and a codec that leaves bytes
            // unread throws at the sender.
            codec.encode(buf, payload);
            T decoded = codec.decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
            }
            if (flow == PacketFlow.CLIENTBOUND) {
                record(player, decoded);
            }
            // A clientbound payload is handled by the client that plays the player, with its own
            // (local) player as the context; a player no client here plays gets nothing handled.
            Player receiver = flow == PacketFlow.CLIENTBOUND ? clientPlayerOf(player) : player;
            if (receiver != null) {
                entry.handler().handle(decoded, IPayloadContext.of(receiver, flow));
            }
        } finally {
            buf.release();
        }
    }
}
