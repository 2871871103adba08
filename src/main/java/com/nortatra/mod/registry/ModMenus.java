/*
 * Registers the three menu types of the "nortatra" namespace, each built through the NeoForge
 * extension factory.
 */
package com.nortatra.mod.registry;

import com.nortatra.mod.menu.GarageMenu;
import com.nortatra.mod.menu.RefineryMenu;
import com.nortatra.mod.menu.WorkbenchMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Menu types. */
public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "nortatra");

    /**
     * IMenuTypeExtension.create takes a constructor of window id, player inventory and a byte
     * buffer. This lets the client-side menu read extra data that the server writes when it opens
     * the screen.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<WorkbenchMenu>> WORKBENCH =
            MENUS.register("workbench", () -> IMenuTypeExtension.create(WorkbenchMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<GarageMenu>> GARAGE =
            MENUS.register("garage", () -> IMenuTypeExtension.create(GarageMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<RefineryMenu>> REFINERY =
            MENUS.register("refinery", () -> IMenuTypeExtension.create(RefineryMenu::new));

    private ModMenus() {
    }
}
