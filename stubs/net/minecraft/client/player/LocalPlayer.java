// Stand-in for Minecraft's LocalPlayer: the client's own player in the client level; its input comes from the options.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final Input input = new Input();

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    public ClientLevel clientLevel() {
        return (ClientLevel) level();
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    /** The server is told (its player closes the menu too), then the client's copy closes. */
    @Override
    public void closeContainer() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection != null && containerMenu != null) {
            connection.closeContainer(containerMenu.containerId);
        }
        clientSideCloseContainer();
    }

    /** The menu closes here only (the server closed it): no menu, no screen. */
    public void clientSideCloseContainer() {
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }

    @Override
    public void tick() {
        input.tick(Minecraft.getInstance().options, isShiftKeyDown());
        super.tick();
    }
}
