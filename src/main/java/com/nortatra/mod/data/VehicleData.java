package com.nortatra.mod.data;

import net.minecraft.world.level.Level;

/**
 * Holds the active vehicle definitions: the server side holds the latest data-pack reload, the
 * client side holds whatever registry was last set for the client.
 */
public final class VehicleData {
    /**
     * Volatile so a snapshot swapped in on one thread is seen by others. Snapshots are not changed
     * after construction, so no locking is needed.
     */
    private static volatile DefinitionRegistry server = DefinitionRegistry.EMPTY;
    private static volatile DefinitionRegistry client = DefinitionRegistry.EMPTY;

    private VehicleData() {
    }

    public static DefinitionRegistry get(boolean clientSide) {
        return clientSide ? client : server;
    }

    public static DefinitionRegistry get(Level level) {
        return get(level.isClientSide());
    }

    static void setServer(DefinitionRegistry registry) {
        server = registry;
    }

    public static void setClient(DefinitionRegistry registry) {
        client = registry;
    }

    /**
     * Resets to EMPTY rather than null, so get never returns null.
     */
    public static void clearServer() {
        server = DefinitionRegistry.EMPTY;
    }

    public static void clearClient() {
        client = DefinitionRegistry.EMPTY;
    }
}
