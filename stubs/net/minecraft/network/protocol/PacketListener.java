// Stand-in for Minecraft's PacketListener: what handles the packets of one protocol side.
package net.minecraft.network.protocol;

public interface PacketListener {
}
