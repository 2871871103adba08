// Stand-in for Minecraft's Bootstrap: registers the vanilla blocks and items before the mod is constructed.
package net.minecraft.server;

import java.util.Objects;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private Bootstrap() {
    }

    /** Loads Blocks and Items, whose constants register themselves; running it again does nothing. */
    public static void bootStrap() {
        Objects.requireNonNull(Blocks.AIR);
        Objects.requireNonNull(Items.COAL);
    }
}
