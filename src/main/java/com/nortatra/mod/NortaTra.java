/*
 * Entry point of the mod. The constructor attaches the deferred registers listed below and both
 * config specs to the mod bus, then adds listeners for data generation and runtime game events.
 * During data generation, model providers run only for client output, and loot, recipe and tag
 * providers run only for server output. At runtime, vehicle definitions are loaded through a
 * reload listener and sent to players whenever datapacks sync. VehicleData.clearServer is called
 * once the server has stopped.
 */
package com.nortatra.mod;

import com.nortatra.mod.command.VehicleCommand;
import com.nortatra.mod.config.ClientConfig;
import com.nortatra.mod.config.ServerConfig;
import com.nortatra.mod.data.DefinitionReloadListener;
import com.nortatra.mod.data.VehicleData;
import com.nortatra.mod.data.gen.ModBlockStates;
import com.nortatra.mod.data.gen.ModBlockTags;
import com.nortatra.mod.data.gen.ModItemModels;
import com.nortatra.mod.data.gen.ModItemTags;
import com.nortatra.mod.data.gen.ModLootProvider;
import com.nortatra.mod.data.gen.ModRecipeProvider;
import com.nortatra.mod.network.NortaTraNetwork;
import com.nortatra.mod.network.SyncDefinitionsPayload;
import com.nortatra.mod.registry.ModBlockEntities;
import com.nortatra.mod.registry.ModBlocks;
import com.nortatra.mod.registry.ModCreativeTabs;
import com.nortatra.mod.registry.ModDataComponents;
import com.nortatra.mod.registry.ModEntities;
import com.nortatra.mod.registry.ModItems;
import com.nortatra.mod.registry.ModMenus;
import com.nortatra.mod.registry.ModRecipes;
import com.nortatra.mod.registry.ModSounds;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@Mod(NortaTra.MOD_ID)
public final class NortaTra {
    public static final String MOD_ID = "nortatra";

    public NortaTra(IEventBus modBus, ModContainer container) {
        // Deferred registers have to be attached during mod construction, before the registry
        // events fire; attaching them any later fails.
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModDataComponents.COMPONENTS.register(modBus);
        ModEntities.ENTITIES.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModSounds.SOUNDS.register(modBus);
        ModRecipes.TYPES.register(modBus);
        ModRecipes.SERIALIZERS.register(modBus);
        ModCreativeTabs.TABS.register(modBus);

        // SERVER config is loaded per world and synced to clients, while CLIENT config stays local
        // to each installation.
        container.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);

        // Payload registration goes on the mod bus, so it is in place before any connection can
        // send SyncDefinitionsPayload.
        modBus.addListener(NortaTraNetwork::register);
        modBus.addListener((GatherDataEvent event) -> {
            PackOutput output = event.getPackOutput();
            CompletableFuture<HolderLookup.Provider> lookup = event.getLookupProvider();
            ExistingFileHelper files = event.getExistingFileHelper();
            DataGenerator generator = event.getGenerator();
            generator.addProvider(event.includeClient(), new ModBlockStates(output, files));
            generator.addProvider(event.includeClient(), new ModItemModels(output, files));
            generator.addProvider(event.includeServer(), new LootTableProvider(output, Set.of(),
                    List.of(new LootTableProvider.SubProviderEntry(ModLootProvider::new, LootContextParamSets.BLOCK)), lookup));
            generator.addProvider(event.includeServer(), new ModRecipeProvider(output, lookup));
            // The block tag provider is kept so that its contentsGetter can be handed to the item
            // tag provider, which lets item tags copy block tags; for that reason it must be
            // created first.
            ModBlockTags blockTags = generator.addProvider(event.includeServer(), new ModBlockTags(output, lookup, files));
            generator.addProvider(event.includeServer(), new ModItemTags(output, lookup, blockTags.contentsGetter(), files));
        });

        // A new listener is built on each reload with the event's registry access, so it always
        // sees the registries of the reload in progress.
        NeoForge.EVENT_BUS.addListener((AddReloadListenerEvent event) ->
                event.addListener(new DefinitionReloadListener(event.getRegistryAccess())));

        // The payload is built once from VehicleData.get(false) and sent to each player in
        // getRelevantPlayers: the one player joining, or every player after a reload.
        NeoForge.EVENT_BUS.addListener((OnDatapackSyncEvent event) -> {
            SyncDefinitionsPayload payload = SyncDefinitionsPayload.of(VehicleData.get(false));
            event.getRelevantPlayers().forEach(player -> PacketDistributor.sendToPlayer(player, payload));
        });

        // Commands are registered again each time the dispatcher is rebuilt, so this listener runs
        // on every server start and reload.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> VehicleCommand.register(event.getDispatcher()));
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> VehicleData.clearServer());
    }
}
