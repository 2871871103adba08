// Stand-in for Minecraft's ItemTagsProvider (NeoForge's constructor): item tags, written after the block tags it is given are built.
package net.minecraft.data.tags;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public abstract class ItemTagsProvider extends IntrinsicHolderTagsProvider<Item> {
    private final CompletableFuture<TagsProvider.TagLookup<Block>> blockTags;

    public ItemTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider,
                            CompletableFuture<TagsProvider.TagLookup<Block>> blockTags, String modId,
                            ExistingFileHelper existingFileHelper) {
        super(output, Registries.ITEM, lookupProvider,
                item -> BuiltInRegistries.ITEM.getResourceKey(item).orElseThrow(
                        () -> new IllegalStateException("Tagged an unregistered item: " + item)),
                modId, existingFileHelper);
        this.blockTags = blockTags;
    }

    @Override
    protected CompletableFuture<HolderLookup.Provider> createContentsProvider() {
        // Minecraft also copies, at this point, each block tag that copy asked for into its item
        // tag; this stub only waits for the block tags and copies none.
        return super.createContentsProvider().thenCombine(blockTags, (provider, blocks) -> provider);
    }
}
