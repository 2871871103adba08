// Stand-in for the game's item tag loading: reads the data packs' tags/item/**.json (after NeoForge's c:dyes) and binds each tag's items to its TagKey.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;

import org.slf4j.Logger;

public final class ItemTagTable {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String DIRECTORY = "tags/item";

    /** Each tag's entries as written: item ids, and "#tag" references. */
    private static Map<ResourceLocation, List<String>> entries = Map.of();

    private ItemTagTable() {
    }

    /**
     * Reads every item tag of the packs, replacing what was loaded before, and binds each tag to
     * the registered items it lists; the host calls this on start and on each reload, after the
     * items are registered.
     */
    public static void load(ResourceManager resources) {
        Map<ResourceLocation, List<String>> loaded = new HashMap<>();
        // NeoForge's own pack comes first: its c:dyes tag lists the sixteen vanilla dyes.
        List<String> dyes = loaded.computeIfAbsent(ResourceLocation.fromNamespaceAndPath("c", "dyes"), key -> new ArrayList<>());
        for (DyeColor color : DyeColor.values()) {
            dyes.add("minecraft:" + color.getName() + "_dye");
        }
        String prefix = DIRECTORY + "/";
        resources.listResources(DIRECTORY, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath();
            ResourceLocation tag = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(prefix.length(), path.length() - ".json".length()));
            try (Reader reader = resource.openAsReader()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                List<String> values = loaded.computeIfAbsent(tag, key -> new ArrayList<>());
                if (json.has("replace") && json.get("replace").getAsBoolean()) {
                    values.clear();
                }
                for (JsonElement value : json.getAsJsonArray("values")) {
                    values.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
                }
            } catch (Exception e) {
                LOGGER.error("Couldn't read item tag {} from {}", tag, file, e);
            }
        });
        entries = loaded;
        loaded.keySet().forEach(ItemTagTable::bind);
    }

    /** Sets one tag's entries directly (item ids, or "#tag" references). */
    public static void set(ResourceLocation tag, Collection<String> values) {
        Map<ResourceLocation, List<String>> copy = new HashMap<>(entries);
        copy.put(tag, List.copyOf(values));
        entries = copy;
        copy.keySet().forEach(ItemTagTable::bind);
    }

    private static void bind(ResourceLocation tag) {
        List<Item> items = new ArrayList<>();
        for (ResourceLocation id : members(tag)) {
            Item item = BuiltInRegistries.ITEM.get(id);
            if (item != null) {
                items.add(item);
            }
        }
        TagKey.bind(TagKey.create(Registries.ITEM, tag), items);
    }

    /** The item ids in the tag, with referenced tags expanded; an unknown tag is empty. */
    public static Set<ResourceLocation> members(ResourceLocation tag) {
        Set<ResourceLocation> result = new LinkedHashSet<>();
        collect(tag, result, new HashSet<>());
        return result;
    }

    private static void collect(ResourceLocation tag, Set<ResourceLocation> into, Set<ResourceLocation> visited) {
        if (!visited.add(tag)) {
            return;
        }
        for (String value : entries.getOrDefault(tag, List.of())) {
            if (value.startsWith("#")) {
                ResourceLocation nested = ResourceLocation.tryParse(value.substring(1));
                if (nested != null) {
                    collect(nested, into, visited);
                }
            } else {
                ResourceLocation item = ResourceLocation.tryParse(value);
                if (item != null) {
                    into.add(item);
                }
            }
        }
    }
}
