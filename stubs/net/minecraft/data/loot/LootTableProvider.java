// Stand-in for Minecraft's LootTableProvider: runs the loot sub-providers and writes each table as data/<ns>/loot_table/<path>.json.
package net.minecraft.data.loot;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootTableProvider implements DataProvider {
    private final PackOutput.PathProvider pathProvider;
    private final Set<ResourceKey<LootTable>> requiredTables;
    private final List<SubProviderEntry> subProviders;
    private final CompletableFuture<HolderLookup.Provider> registries;

    public LootTableProvider(PackOutput output, Set<ResourceKey<LootTable>> requiredTables, List<SubProviderEntry> subProviders,
                             CompletableFuture<HolderLookup.Provider> registries) {
        this.pathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "loot_table");
        this.requiredTables = requiredTables;
        this.subProviders = subProviders;
        this.registries = registries;
    }

    /** A table made twice, or a required table not made, throws. */
    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return registries.thenCompose(provider -> {
            Map<ResourceLocation, JsonObject> tables = new TreeMap<>();
            for (SubProviderEntry entry : subProviders) {
                entry.provider().apply(provider).generate((id, builder) -> {
                    if (tables.put(id, builder.toJson(entry.paramSet(), id)) != null) {
                        throw new IllegalStateException("Duplicate loot table " + id);
                    }
                });
            }
            // Minecraft collects missing required tables along with every problem found by
            // validating each table against its parameter set, and throws once at the end; this
            // stub throws at the first missing table and does no other validation.
            for (ResourceKey<LootTable> required : requiredTables) {
                if (!tables.containsKey(required.location())) {
                    throw new IllegalStateException("Missing built-in table: " + required.location());
                }
            }
            return CompletableFuture.allOf(tables.entrySet().stream()
                    .map(table -> DataProvider.saveStable(output, table.getValue(), pathProvider.json(table.getKey())))
                    .toArray(CompletableFuture[]::new));
        });
    }

    @Override
    public String getName() {
        return "Loot Tables";
    }

    /** Makes a sub-provider from the registries; its tables get the parameter set's type. */
    public record SubProviderEntry(Function<HolderLookup.Provider, LootTableSubProvider> provider, LootContextParamSet paramSet) {
    }
}
