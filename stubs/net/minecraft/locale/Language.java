// Stand-in for Minecraft's Language: every assets/<ns>/lang/en_us.json on the class path, loaded once into one map.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClassPathResourceManager;
import net.minecraft.server.packs.resources.Resource;

import org.slf4j.Logger;

public final class Language {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static volatile Language instance;

    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static Language getInstance() {
        Language result = instance;
        if (result == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    instance = load();
                }
                result = instance;
            }
        }
        return result;
    }

    private static Language load() {
        Map<String, String> entries = new HashMap<>();
        Map<ResourceLocation, Resource> files = new ClassPathResourceManager("assets")
                .listResources("lang", id -> id.getPath().equals("lang/en_us.json"));
        files.forEach((id, resource) -> {
            try (Reader reader = resource.openAsReader()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    // Values are stored exactly as written; Minecraft's loader also rewrites
                    // numeric format specifiers such as %d and %f to %s as it reads each value.
                    entries.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (Exception e) {
                LOGGER.error("Couldn't read language file {}", id, e);
            }
        });
        return new Language(entries);
    }

    public String getOrDefault(String key, String fallback) {
        return entries.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }
}
