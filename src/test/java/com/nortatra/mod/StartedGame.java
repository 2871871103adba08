package com.nortatra.mod;

import net.minecraft.client.main.Main;

/** The mod started once by the stand-in host, shared by every test that needs the running game. */
public final class StartedGame {
    public static final Main GAME = Main.start();

    private StartedGame() {
    }
}
