// Stand-in for Minecraft's ServerPlayer: a player on the server with no connection; opened menus keep their extra data bytes.
package net.minecraft.server.level;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    private int containerCounter;
    /** What the last opened menu's provider wrote for the client, for the host to build the client menu. */
    public byte[] openMenuData = new byte[0];
    /** The title of the last opened menu. */
    @Nullable
    public Component openMenuTitle;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** Collected; an action-bar line also reaches the integrated client playing this player, as its system-chat packet would. */
    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        super.displayClientMessage(message, overlay);
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (overlay && connection != null && connection.serverPlayer() == this) {
            Minecraft.getInstance().gui.setOverlayMessage(message, false);
        }
    }

    /** Ticks, then the open menu sends what changed in its slots and data (to the client's copy, once it has one). */
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != null) {
            containerMenu.broadcastChanges();
        }
    }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return openMenu(provider, buf -> { });
    }

    /** Creates the provider's menu as the open one and keeps the extra data it writes. */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        ByteBuf raw = Unpooled.buffer();
        extraData.accept(new RegistryFriendlyByteBuf(raw, registryAccess()));
        byte[] bytes = new byte[raw.readableBytes()];
        raw.readBytes(bytes);
        openMenuData = bytes;
        openMenuTitle = provider.getDisplayName();
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }
}
