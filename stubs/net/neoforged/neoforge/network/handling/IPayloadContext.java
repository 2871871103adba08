// Stand-in for NeoForge's IPayloadContext: who a payload came from or went to, and the way it travelled.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sending player for serverbound payloads, the receiving player for clientbound ones. */
    Player player();

    PacketFlow flow();

    /** Runs the work at once: the host has one thread. */
    default CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }

    static IPayloadContext of(Player player, PacketFlow flow) {
        return new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public PacketFlow flow() {
                return flow;
            }
        };
    }
}
