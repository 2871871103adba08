package com.nortatra.mod;

import com.nortatra.mod.command.VehicleCommand;
import com.nortatra.mod.config.ClientConfig;
import com.nortatra.mod.config.ServerConfig;
import com.nortatra.mod.data.DefinitionReloadListener;
import com.nortatra.mod.data.VehicleData;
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

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@Mod(NortaTra.MOD_ID)
public final class NortaTra {
    public static final String MOD_ID = "nortatra";

    public NortaTra(IEventBus modBus, ModContainer container) {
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

        container.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);

        modBus.addListener(NortaTraNetwork::register);

        NeoForge.EVENT_BUS.addListener((AddReloadListenerEvent event) ->
                event.addListener(new DefinitionReloadListener(event.getRegistryAccess())));

        NeoForge.EVENT_BUS.addListener((OnDatapackSyncEvent event) -> {
            SyncDefinitionsPayload payload = SyncDefinitionsPayload.of(VehicleData.get(false));
            event.getRelevantPlayers().forEach(player -> PacketDistributor.sendToPlayer(player, payload));
        });

        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> VehicleCommand.register(event.getDispatcher()));
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> VehicleData.clearServer());
    }
}
