// Stand-in for Minecraft's LootContextParamSet: the kind of loot table, named by the "type" its JSON carries.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;

public record LootContextParamSet(ResourceLocation name) {
}
