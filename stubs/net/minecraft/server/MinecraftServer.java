// Stand-in for Minecraft's MinecraftServer: holds the level, players, commands, registries and data packs; ticks on demand.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.ItemTagTable;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

public class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final ResourceManager resourceManager;
    private final PackRepository packRepository = new PackRepository(List.of("vanilla", "mod_resources"));
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final RecipeManager recipeManager = new RecipeManager();
    private RegistryAccess registryAccess = RegistryAccess.EMPTY;
    private ServerLevel level;
    private int tickCount;
    private boolean running;

    public MinecraftServer(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /**
     * Starts the server: loads the data-pack registries (damage types), fills the command
     * dispatcher (RegisterCommandsEvent), loads the recipes and runs the reload listeners (AddReloadListenerEvent).
     */
    public void start() {
        ServerLifecycleHooks.setCurrentServer(this);
        // Only the damage-type registry is loaded from data packs here, while Minecraft loads
        // every data-pack registry, such as biomes.
        registryAccess = RegistryAccess.of(Map.of(Registries.DAMAGE_TYPE, loadDamageTypes(resourceManager)));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        reloadListeners();
        running = true;
    }

    /** Posts ServerStoppedEvent and forgets this server. */
    public void stop() {
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        if (ServerLifecycleHooks.getCurrentServer() == this) {
            ServerLifecycleHooks.setCurrentServer(null);
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** One server tick: the level ticks. */
    public void tick() {
        tickCount++;
        if (level != null) {
            level.tick();
        }
    }

    public int getTickCount() {
        return tickCount;
    }

    public ServerLevel overworld() {
        return level;
    }

    public Iterable<ServerLevel> getAllLevels() {
        // This holds at most one level, while Minecraft's server holds the overworld, the nether
        // and the end.
        return level != null ? List.of(level) : List.of();
    }

    public void setLevel(ServerLevel level) {
        this.level = level;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** A player joins: listed, put in the level, then sent the data packs (OnDatapackSyncEvent). */
    public void addPlayer(ServerPlayer player) {
        playerList.add(player);
        if (level != null) {
            level.addNewPlayer(player);
        }
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(playerList.getPlayers(), player));
    }

    public void removePlayer(ServerPlayer player) {
        playerList.remove(player);
        if (level != null) {
            level.removePlayer(player);
        }
    }

    public CommandDispatcher<CommandSourceStack> getCommands() {
        return commands;
    }

    /** Runs one command line; a syntax error goes back to the source as a failure message. */
    public int performCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return commands.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            LOGGER.error("Command '{}' failed", line, e);
            source.sendFailure(Component.translatable("command.failed"));
            return 0;
        }
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public PackRepository getPackRepository() {
        return packRepository;
    }

    /** Reruns the reload listeners with the given packs, then sends the data to every player. */
    public CompletableFuture<Void> reloadResources(Collection<String> selectedIds) {
        try {
            // Only the list of ids changes and the same resource manager is read again, whereas
            // Minecraft rebuilds its resources from the newly selected packs.
            packRepository.setSelected(selectedIds);
            reloadListeners();
            NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(playerList.getPlayers(), null));
            // The future is already complete when returned, because all the work ran on the
            // calling thread; in Minecraft it completes later, after the reload has run
            // off-thread.
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    /** The recipes and the item and block tags first, then the listeners mods add. */
    private void reloadListeners() {
        recipeManager.load(resourceManager);
        ItemTagTable.load(resourceManager);
        new TagLoader<>(BuiltInRegistries.BLOCK, "tags/block").loadAndBind(resourceManager);
        AddReloadListenerEvent event = new AddReloadListenerEvent(registryAccess);
        NeoForge.EVENT_BUS.post(event);
        for (PreparableReloadListener listener : event.getListeners()) {
            listener.reload(resourceManager);
        }
    }

    /** data/<ns>/damage_type/<name>.json decoded with DamageType.CODEC; a bad file is logged and skipped. */
    private static MappedRegistry<DamageType> loadDamageTypes(ResourceManager resources) {
        MappedRegistry<DamageType> registry = new MappedRegistry<>(Registries.DAMAGE_TYPE);
        String folder = "damage_type/";
        Map<ResourceLocation, Resource> files = resources.listResources("damage_type", id -> id.getPath().endsWith(".json"));
        files.forEach((file, resource) -> {
            String path = file.getPath().substring(folder.length(), file.getPath().length() - ".json".length());
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(), path);
            try (Reader reader = resource.openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                DamageType.CODEC.parse(JsonOps.INSTANCE, json)
                        .resultOrPartial(error -> LOGGER.error("Skipping damage type {}: {}", id, error))
                        .ifPresent(type -> registry.register(ResourceKey.create(Registries.DAMAGE_TYPE, id), type));
            } catch (IOException | RuntimeException e) {
                // A bad damage-type file is only logged and skipped here, while Minecraft's
                // registry loading reports such errors and fails the load.
                LOGGER.error("Skipping damage type {}: {}", id, e.toString());
            }
        });
        return registry;
    }
}
