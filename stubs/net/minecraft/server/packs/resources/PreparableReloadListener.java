// Stand-in for Minecraft's PreparableReloadListener: something the host reloads from the resource manager.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Reloads from the given resources on the calling thread. */
    void reload(ResourceManager resourceManager);
}
