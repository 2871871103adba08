// Stand-in for Minecraft's client Minecraft: the integrated client's level and player (minimal for now).
package net.minecraft.client;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** The client's level, or null when none is loaded. */
    public Level level;
    /** The local player, or null when not in a world. */
    public Player player;

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
