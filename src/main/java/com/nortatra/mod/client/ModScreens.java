package com.nortatra.mod.client;

import com.nortatra.mod.client.screen.GarageScreen;
import com.nortatra.mod.client.screen.RefineryScreen;
import com.nortatra.mod.client.screen.WorkbenchScreen;
import com.nortatra.mod.registry.ModMenus;

import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** Binds menu types to their screens. */
public final class ModScreens {
    private ModScreens() {}

    /**
     * Each menu type opened on the client needs its screen bound here. Each factory receives the
     * menu, the player inventory and the title. Constructor references, because an implicit
     * lambda leaves the screen type to infer and javac cannot.
     */
    public static void register(RegisterMenuScreensEvent event) {
        event.register(ModMenus.WORKBENCH.get(), WorkbenchScreen::new);
        event.register(ModMenus.GARAGE.get(), GarageScreen::new);
        event.register(ModMenus.REFINERY.get(), RefineryScreen::new);
    }
}
