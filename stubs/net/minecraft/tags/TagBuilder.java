// Stand-in for Minecraft's TagBuilder: the entries of one tag, in the order added, as its JSON file lists them.
package net.minecraft.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

public class TagBuilder {
    private final JsonArray entries = new JsonArray();

    public TagBuilder addElement(ResourceLocation id) {
        entries.add(id.toString());
        return this;
    }

    public TagBuilder addTag(ResourceLocation id) {
        entries.add("#" + id);
        return this;
    }

    /** The tag file: {"values": [id or "#tag", ...]}. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.add("values", entries.deepCopy());
        return json;
    }
}
