// Stand-in for Minecraft's Criterion: a trigger id and its conditions, in the game's JSON shape.
package net.minecraft.advancements;

import com.google.gson.JsonObject;

public record Criterion(String trigger, JsonObject conditions) {
    /** {"conditions": {...}, "trigger": id}. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.add("conditions", conditions.deepCopy());
        json.addProperty("trigger", trigger);
        return json;
    }
}
