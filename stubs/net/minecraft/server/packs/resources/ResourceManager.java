// Stand-in for Minecraft's ResourceManager: the files of the loaded packs, by id.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** Files under <ns>/<path>/, keyed by ns:<path>/<rest> (extension kept), filtered by id. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
