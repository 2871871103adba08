// Stand-in for Minecraft's TagLoader: reads the data packs' tags/<kind>/**.json of one registry and binds each tag's registered values to its TagKey.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;

public final class TagLoader<T> {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Registry<T> registry;
    private final String directory;

    /** Tags of the registry, read from data/<ns>/<directory>/, e.g. "tags/block". */
    public TagLoader(Registry<T> registry, String directory) {
        this.registry = registry;
        this.directory = directory;
    }

    /**
     * Reads every tag file of the packs and binds each tag to the registered values it lists,
     * referenced "#tags" expanded. A reference to a tag no pack defines (the vanilla data pack is
     * not here) and an unregistered id add nothing; a file that can't be read is logged and skipped.
     */
    public void loadAndBind(ResourceManager resources) {
        Map<ResourceLocation, List<String>> entries = new HashMap<>();
        String prefix = directory + "/";
        resources.listResources(directory, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath();
            ResourceLocation tag = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(prefix.length(), path.length() - ".json".length()));
            try (Reader reader = resource.openAsReader()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                List<String> values = new ArrayList<>();
                for (JsonElement value : json.getAsJsonArray("values")) {
                    values.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
                }
                entries.put(tag, values);
            } catch (Exception e) {
                LOGGER.error("Couldn't read tag {} from {}", tag, file, e);
            }
        });
        for (ResourceLocation tag : entries.keySet()) {
            Set<T> members = new LinkedHashSet<>();
            collect(entries, tag, members, new HashSet<>());
            TagKey.bind(TagKey.create(registry.key(), tag), members);
        }
    }

    private void collect(Map<ResourceLocation, List<String>> entries, ResourceLocation tag, Set<T> into,
                         Set<ResourceLocation> visited) {
        if (!visited.add(tag)) {
            return;
        }
        for (String value : entries.getOrDefault(tag, List.of())) {
            ResourceLocation id = ResourceLocation.tryParse(value.startsWith("#") ? value.substring(1) : value);
            if (id != null && value.startsWith("#")) {
                collect(entries, id, into, visited);
            } else if (id != null && registry.get(id) != null) {
                into.add(registry.get(id));
            }
        }
    }
}
