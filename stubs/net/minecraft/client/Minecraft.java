// Stand-in for Minecraft's client Minecraft: the integrated client (level, local player, options, font, sounds, particles) and its tick.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** The client's level, or null when none is loaded. */
    @Nullable
    public ClientLevel level;
    /** The local player, or null when not in a world. */
    @Nullable
    public LocalPlayer player;
    /** The client's actions on the server, or null when not in a world. */
    @Nullable
    public MultiPlayerGameMode gameMode;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final SoundManager soundManager = new SoundManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(font);
    @Nullable
    private ClientPacketListener connection;
    private boolean paused;
    /** The open screen, or null in game. */
    @Nullable
    public Screen screen;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    /**
     * Shows the screen (null closes the open one): the old screen is removed, the new one added
     * and initialised at the GUI size.
     */
    public void setScreen(@Nullable Screen newScreen) {
        if (screen != null) {
            screen.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            KeyMapping.releaseAll();
            newScreen.added();
            newScreen.init(this, GuiGraphics.DEFAULT_WIDTH, GuiGraphics.DEFAULT_HEIGHT);
        }
    }

    /** Paused by a pause screen, or by {@link #setPaused}. */
    public boolean isPaused() {
        return paused || screen != null && screen.isPauseScreen();
    }

    /** The game pauses (a pause screen in single player): client ticks leave the world alone. */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Joins the integrated server as the given server player: a new client level showing that
     * player's world, and the local player in it (ClientPlayerNetworkEvent.LoggingIn).
     */
    public void join(ServerPlayer serverPlayer) {
        ClientLevel clientLevel = new ClientLevel(serverPlayer.level());
        LocalPlayer localPlayer = new LocalPlayer(clientLevel, serverPlayer.getScoreboardName());
        connection = new ClientPacketListener(serverPlayer, localPlayer, clientLevel);
        gameMode = new MultiPlayerGameMode(connection);
        clientLevel.addEntity(localPlayer);
        level = clientLevel;
        player = localPlayer;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(localPlayer));
    }

    /** Leaves the server (ClientPlayerNetworkEvent.LoggingOut): no level, no player, no sounds. */
    public void disconnect() {
        if (connection == null) {
            return;
        }
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        connection = null;
        gameMode = null;
        level = null;
        player = null;
        screen = null;
        soundManager.stop();
        KeyMapping.releaseAll();
    }

    /**
     * One client tick: what the server sent is applied (entities mirrored), ClientTickEvent.Pre,
     * the level's entities tick, sounds tick, then ClientTickEvent.Post.
     */
    public void tick() {
        if (connection != null) {
            connection.sync();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) {
            screen.tick();
        }
        if (level != null && !isPaused()) {
            level.tick();
        }
        soundManager.tick(isPaused());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
