// Stand-in for NeoForge's BlockStateProvider: block states (assets/<ns>/blockstates/<block>.json) with their block and item models.
package net.neoforged.neoforge.client.model.generators;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

/**
 * Unlike NeoForge's, this stub has no multipart builder and none of the stairs, slab, axis or
 * horizontal block helpers.
 */
public abstract class BlockStateProvider implements DataProvider {
    protected final Map<Block, VariantBlockStateBuilder> registeredBlocks = new LinkedHashMap<>();
    private final PackOutput.PathProvider outputProvider;
    private final String modid;
    private final ModelProvider blockModels;
    private final ItemModelProvider itemModels;

    /**
     * The existing-file helper is only handed on to the two model providers, and nothing checks
     * with it that a referenced texture or model exists, unlike NeoForge.
     */
    public BlockStateProvider(PackOutput output, String modid, ExistingFileHelper existingFileHelper) {
        this.outputProvider = output.createPathProvider(PackOutput.Target.RESOURCE_PACK, "blockstates");
        this.modid = modid;
        this.blockModels = new ModelProvider(output, modid, ModelProvider.BLOCK_FOLDER, existingFileHelper) {
            @Override
            protected void registerModels() {
            }
        };
        this.itemModels = new ItemModelProvider(output, modid, existingFileHelper) {
            @Override
            protected void registerModels() {
            }
        };
    }

    protected abstract void registerStatesAndModels();

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        registeredBlocks.clear();
        blockModels.generatedModels.clear();
        itemModels.generatedModels.clear();
        registerStatesAndModels();
        List<CompletableFuture<?>> saved = new ArrayList<>();
        registeredBlocks.forEach((block, builder) ->
                saved.add(DataProvider.saveStable(output, builder.toJson(), outputProvider.json(key(block)))));
        saved.add(blockModels.generateAll(output));
        saved.add(itemModels.generateAll(output));
        return CompletableFuture.allOf(saved.toArray(CompletableFuture[]::new));
    }

    public ModelProvider models() {
        return blockModels;
    }

    public ItemModelProvider itemModels() {
        return itemModels;
    }

    public ResourceLocation modLoc(String name) {
        return ResourceLocation.fromNamespaceAndPath(modid, name);
    }

    public ResourceLocation mcLoc(String name) {
        return ResourceLocation.fromNamespaceAndPath("minecraft", name);
    }

    public VariantBlockStateBuilder getVariantBuilder(Block block) {
        return registeredBlocks.computeIfAbsent(block, VariantBlockStateBuilder::new);
    }

    /** A cube with the block's own texture (<ns>:block/<name>) on every side. */
    public ModelFile cubeAll(Block block) {
        ResourceLocation id = key(block);
        return models().cubeAll(id.getPath(), ResourceLocation.fromNamespaceAndPath(id.getNamespace(), ModelProvider.BLOCK_FOLDER + "/" + id.getPath()));
    }

    /** Every state of the block shows the model. */
    public void simpleBlock(Block block, ModelFile model) {
        getVariantBuilder(block).setModels("", new ConfiguredModel(model, 0));
    }

    /** The block's item model is the given model as it is. */
    public void simpleBlockItem(Block block, ModelFile model) {
        itemModels().getBuilder(key(block).getPath()).parent(model);
    }

    public void simpleBlockWithItem(Block block, ModelFile model) {
        simpleBlock(block, model);
        simpleBlockItem(block, model);
    }

    private static ResourceLocation key(Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        if (id == null) {
            throw new IllegalStateException("Block state for an unregistered block: " + block);
        }
        return id;
    }

    @Override
    public String getName() {
        return "Block States: " + modid;
    }
}
