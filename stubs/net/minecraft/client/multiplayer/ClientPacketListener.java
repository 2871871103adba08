// Stand-in for Minecraft's ClientPacketListener: the integrated client's connection; each sync brings the server's tracked entities into the client level (spawn, spawn data, synched data, riding, positions, removal), the block entity updates, and the menu the server opened (its screen, slots and data).
package net.minecraft.client.multiplayer;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

import org.jetbrains.annotations.Nullable;

public class ClientPacketListener implements ClientGamePacketListener {
    /** A tracked server entity, its client copy and the position last sent. */
    private static final class Tracked {
        final Entity client;
        double x;
        double y;
        double z;
        float yRot;
        float xRot;

        Tracked(Entity client, Entity server) {
            this.client = client;
            remember(server);
        }

        void remember(Entity server) {
            x = server.getX();
            y = server.getY();
            z = server.getZ();
            yRot = server.getYRot();
            xRot = server.getXRot();
        }

        boolean moved(Entity server) {
            return x != server.getX() || y != server.getY() || z != server.getZ()
                    || yRot != server.getYRot() || xRot != server.getXRot();
        }
    }

    private final ServerPlayer serverPlayer;
    private final LocalPlayer player;
    private final ClientLevel level;
    private final Map<Entity, Tracked> tracked = new IdentityHashMap<>();
    /** The server menu last opened for the client (null when none), and the client's copy of it. */
    @Nullable
    private AbstractContainerMenu serverMenu;
    @Nullable
    private AbstractContainerMenu clientMenu;

    public ClientPacketListener(ServerPlayer serverPlayer, LocalPlayer player, ClientLevel level) {
        this.serverPlayer = serverPlayer;
        this.player = player;
        this.level = level;
        player.setId(serverPlayer.getId());
        player.setUUID(serverPlayer.getUUID());
        tracked.put(serverPlayer, new Tracked(player, serverPlayer));
        copyPlayer();
        player.setOldPosAndRot();
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public ClientLevel getLevel() {
        return level;
    }

    /** The client copy of a server entity, or null when it is not tracked. */
    @Nullable
    public Entity clientEntity(Entity server) {
        Tracked entry = tracked.get(server);
        return entry != null ? entry.client : null;
    }

    /** What the server sent since the last sync: entities (removals, new ones, riding, synched data, moves), block entity updates, the open menu. */
    public void sync() {
        Level world = serverPlayer.level();
        syncEntities(world);
        if (world instanceof ServerLevel serverLevel) {
            for (BlockPos pos : serverLevel.takeBlockUpdates()) {
                BlockEntity source = world.getBlockEntity(pos);
                Packet<ClientGamePacketListener> packet = source != null ? source.getUpdatePacket() : null;
                if (packet != null) {
                    packet.handle(this);
                }
            }
        }
        syncMenu();
    }

    /** A block entity's update packet: its client copy loads the tag (as onDataPacket does by default, when not empty). */
    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity copy = level.getBlockEntity(packet.getPos());
        if (copy != null && !packet.getTag().isEmpty()) {
            copy.loadWithComponents(packet.getTag(), level.registryAccess());
        }
    }

    /**
     * A menu the server opened since the last sync is opened here: the client's menu made by its
     * type from the opening data, its screen from MenuScreens shown, and the server menu's slots
     * and data sent to it from then on; a menu the server closed closes here.
     */
    private void syncMenu() {
        AbstractContainerMenu open = serverPlayer.containerMenu;
        if (open == serverMenu) {
            return;
        }
        if (clientMenu != null && player.containerMenu == clientMenu) {
            player.clientSideCloseContainer();
        }
        serverMenu = open;
        clientMenu = open != null ? openScreen(open.getType(), open.containerId) : null;
        if (clientMenu != null) {
            AbstractContainerMenu copy = clientMenu;
            open.setSynchronizer(new ContainerSynchronizer() {
                @Override
                public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, int[] data) {
                    for (int i = 0; i < items.size(); i++) {
                        copy.setItem(i, 0, items.get(i));
                    }
                    for (int i = 0; i < data.length; i++) {
                        copy.setData(i, data[i]);
                    }
                }

                @Override
                public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
                    copy.setItem(slot, 0, stack);
                }

                @Override
                public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
                    copy.setData(id, value);
                }
            });
        }
    }

    /** The menu's screen shown with the client's menu, or null when no screen is bound to the type. */
    @Nullable
    private <T extends AbstractContainerMenu> T openScreen(MenuType<T> type, int containerId) {
        MenuScreens.ScreenConstructor<T, ?> factory = MenuScreens.getScreenFactory(type).orElse(null);
        if (factory == null) {
            return null;
        }
        Inventory inventory = player.getInventory();
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(
                Unpooled.wrappedBuffer(serverPlayer.openMenuData), level.registryAccess());
        T menu = type.create(containerId, inventory, data);
        Screen screen = factory.create(menu, inventory, serverPlayer.openMenuTitle);
        player.containerMenu = menu;
        Minecraft.getInstance().setScreen(screen);
        return menu;
    }

    /** The client closed its menu: the server's player closes the same one (the close packet). */
    public void closeContainer(int containerId) {
        if (serverPlayer.containerMenu != null && serverPlayer.containerMenu.containerId == containerId) {
            serverPlayer.closeContainer();
        }
        serverMenu = serverPlayer.containerMenu;
        clientMenu = null;
    }

    private void syncEntities(Level world) {
        List<Entity> present = new ArrayList<>(world.getAllEntities());
        for (Entity server : new ArrayList<>(tracked.keySet())) {
            if (server != serverPlayer && (server.isRemoved() || !present.contains(server))) {
                Tracked entry = tracked.remove(server);
                level.removeEntity(entry.client.getId(), Entity.RemovalReason.DISCARDED);
            }
        }
        for (Entity server : present) {
            if (!server.isRemoved() && !tracked.containsKey(server)) {
                spawn(server);
            }
        }
        syncRiding(present);
        for (Map.Entry<Entity, Tracked> entry : tracked.entrySet()) {
            Entity server = entry.getKey();
            Tracked copy = entry.getValue();
            List<SynchedEntityData.DataValue<?>> changed = server.getEntityData().packDirty();
            if (changed != null) {
                copy.client.getEntityData().assignValues(changed);
            }
            if (server == serverPlayer) {
                copyPlayer();
            } else if (copy.moved(server)) {
                copy.client.setDeltaMovement(server.getDeltaMovement());
                if (!copy.client.isControlledByLocalInstance()) {
                    copy.client.lerpTo(server.getX(), server.getY(), server.getZ(), server.getYRot(), server.getXRot(), 3);
                }
            }
            copy.remember(server);
        }
    }

    /** A new server entity made on the client by its type's factory, with its spawn data and synched data. */
    private void spawn(Entity server) {
        Entity copy = server.getType().create(level);
        if (copy == null) {
            return;
        }
        copy.setId(server.getId());
        copy.setUUID(server.getUUID());
        copy.moveTo(server.getX(), server.getY(), server.getZ(), server.getYRot(), server.getXRot());
        copy.setDeltaMovement(server.getDeltaMovement());
        if (server instanceof IEntityWithComplexSpawn source && copy instanceof IEntityWithComplexSpawn target) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
            try {
                source.writeSpawnData(buf);
                target.readSpawnData(buf);
            } finally {
                buf.release();
            }
        }
        server.getEntityData().packDirty();
        List<SynchedEntityData.DataValue<?>> values = server.getEntityData().getNonDefaultValues();
        if (values != null) {
            copy.getEntityData().assignValues(values);
        }
        level.addEntity(copy);
        tracked.put(server, new Tracked(copy, server));
    }

    /** Client copies ride what their server entities ride, in the server's passenger order. */
    private void syncRiding(List<Entity> present) {
        for (Map.Entry<Entity, Tracked> entry : tracked.entrySet()) {
            Entity serverVehicle = entry.getKey().getVehicle();
            Entity wanted = serverVehicle != null ? clientEntity(serverVehicle) : null;
            Entity client = entry.getValue().client;
            if (client.getVehicle() != null && client.getVehicle() != wanted) {
                client.stopRiding();
            }
        }
        for (Entity server : present) {
            Entity vehicle = clientEntity(server);
            if (vehicle == null) {
                continue;
            }
            for (Entity passenger : server.getPassengers()) {
                Entity client = clientEntity(passenger);
                if (client != null && client.getVehicle() != vehicle) {
                    client.startRiding(vehicle, true);
                }
            }
        }
    }

    /** The local player stands where the server has it (while riding, its vehicle places it) and holds what it holds. */
    private void copyPlayer() {
        if (!player.isPassenger()) {
            player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
            player.setDeltaMovement(serverPlayer.getDeltaMovement());
        }
        player.setYRot(serverPlayer.getYRot());
        player.setXRot(serverPlayer.getXRot());
        player.setShiftKeyDown(serverPlayer.isShiftKeyDown());
        player.permissionLevel = serverPlayer.permissionLevel;
        player.getAbilities().instabuild = serverPlayer.getAbilities().instabuild;
        Inventory from = serverPlayer.getInventory();
        Inventory to = player.getInventory();
        for (int slot = 0; slot < from.getContainerSize(); slot++) {
            to.setItem(slot, from.getItem(slot).copy());
        }
        to.selected = from.selected;
    }
}
