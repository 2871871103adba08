// Stand-in for NeoForge's IMenuTypeExtension: menu types whose client copy is built from data the server wrote on opening.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import org.jetbrains.annotations.Nullable;

public interface IMenuTypeExtension<T extends AbstractContainerMenu> {

    static <T extends AbstractContainerMenu> MenuType<T> create(Factory<T> factory) {
        return new MenuType<>(factory);
    }

    /** The client copy of the menu, given the buffer the server wrote when it opened the menu. */
    T create(int containerId, Inventory inventory, @Nullable RegistryFriendlyByteBuf extraData);

    /** Builds a menu from the opening data (NeoForge's IContainerFactory). */
    @FunctionalInterface
    interface Factory<T extends AbstractContainerMenu> extends MenuType.MenuSupplier<T> {
        T create(int containerId, Inventory inventory, @Nullable RegistryFriendlyByteBuf extraData);

        @Override
        default T create(int containerId, Inventory inventory) {
            return create(containerId, inventory, null);
        }
    }
}
