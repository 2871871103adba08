// Stand-in for NeoForge's OnDatapackSyncEvent: data packs are sent to one joining player, or to all after a reload.
package net.neoforged.neoforge.event;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

public class OnDatapackSyncEvent extends Event {
    private final List<ServerPlayer> players;
    private final ServerPlayer player;

    /** player is the one joining, or null when every player in players gets the sync. */
    public OnDatapackSyncEvent(List<ServerPlayer> players, ServerPlayer player) {
        this.players = List.copyOf(players);
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public Stream<ServerPlayer> getRelevantPlayers() {
        return player != null ? Stream.of(player) : players.stream();
    }
}
