// Stand-in for Minecraft's MultiPlayerGameMode: the client's actions sent to the integrated server; a slot click reaches the server player's open menu.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    /**
     * The click goes to the server's menu when it is the same one (the container click packet);
     * the slots come back with the menu's next broadcast, the cursor stack at once.
     */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType clickType, Player player) {
        ServerPlayer serverPlayer = connection.serverPlayer();
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu == null || menu.containerId != containerId || player.containerMenu == null) {
            return;
        }
        menu.clicked(slotId, button, clickType, serverPlayer);
        player.containerMenu.setCarried(menu.getCarried().copy());
    }
}
