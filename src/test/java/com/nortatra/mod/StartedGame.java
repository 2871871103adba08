package com.nortatra.mod;

import com.nortatra.mod.entity.VehicleEntity;

import net.minecraft.client.main.Main;
import net.minecraft.world.phys.AABB;

/** The mod started once by the stand-in host, shared by every test that needs the running game. */
public final class StartedGame {
    public static final Main GAME = Main.start();

    private StartedGame() {
    }

    /** The player back at the origin runs {@code /vehicle spawn nortatra:brisa}; the vehicle it spawned there. */
    public static VehicleEntity spawnBrisa() {
        GAME.player.teleportTo(0.5, 0.0, 0.5);
        GAME.command("vehicle spawn nortatra:brisa");
        return GAME.server.overworld().getEntitiesOfClass(VehicleEntity.class, new AABB(-1, -1, -1, 2, 2, 2)).get(0);
    }
}
