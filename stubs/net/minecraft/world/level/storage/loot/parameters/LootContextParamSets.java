// Stand-in for Minecraft's LootContextParamSets: the parameter set of block loot tables.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;

public final class LootContextParamSets {
    public static final LootContextParamSet BLOCK = new LootContextParamSet(ResourceLocation.fromNamespaceAndPath("minecraft", "block"));

    private LootContextParamSets() {
    }
}
