// Stand-in for the game's launcher: plays NeoForge and the integrated game for the mod, then runs the player's commands from standard input (or, with --data <folder>, the data run).
package net.minecraft.client.main;

import com.nortatra.mod.NortaTra;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.data.DataGenerator;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClassPathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Main {
    /** End of standard input, as a queued line. */
    private static final String END = new String("<end>");
    /** The mod's client classes the host registers from their @EventBusSubscriber annotations (when on the class path). */
    private static final List<String> SUBSCRIBERS = List.of(
            "com.nortatra.mod.client.NortaTraClient", "com.nortatra.mod.client.ClientEvents");

    public final IEventBus modBus;
    public final ModContainer container;
    public final MinecraftServer server;
    public final ServerPlayer player;
    /** The integrated client, joined as the player. */
    public final Minecraft minecraft = Minecraft.getInstance();
    /** What the client registration events were given. */
    public final ClientSetup client;
    private int printed;

    private Main(IEventBus modBus, ModContainer container, MinecraftServer server, ServerPlayer player, ClientSetup client) {
        this.modBus = modBus;
        this.container = container;
        this.server = server;
        this.player = player;
        this.client = client;
    }

    /** The client registration events as posted, keeping what the mod registered. */
    public static final class ClientSetup {
        public final RegisterKeyMappingsEvent keyMappings = new RegisterKeyMappingsEvent();
        public final EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        public final RegisterGuiLayersEvent guiLayers = new RegisterGuiLayersEvent(VanillaGuiLayers.ORDER);
        public final RegisterClientReloadListenersEvent reloadListeners = new RegisterClientReloadListenersEvent();
        public final RegisterMenuScreensEvent menuScreens = new RegisterMenuScreensEvent();
    }

    /** Registers each subscriber class found on the class path on the bus its annotation names (its static @SubscribeEvent methods). */
    private static void registerSubscribers(IEventBus modBus) {
        for (String name : SUBSCRIBERS) {
            Class<?> type;
            try {
                type = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            }
        }
    }

    /**
     * The client's start: set-up, renderers, key mappings, menu screens, HUD layers and client
     * reload listeners (run over the class path's assets).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ClientSetup setUpClient(IEventBus modBus) {
        ClientSetup client = new ClientSetup();
        Minecraft minecraft = Minecraft.getInstance();
        modBus.post(client.keyMappings);
        modBus.post(client.renderers);
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> entry : client.renderers.getRenderers().entrySet()) {
            minecraft.getEntityRenderDispatcher().register((EntityType) entry.getKey(), (EntityRendererProvider) entry.getValue());
        }
        modBus.post(new FMLClientSetupEvent());
        modBus.post(client.menuScreens);
        modBus.post(client.guiLayers);
        client.guiLayers.getLayers().forEach(layer -> minecraft.gui.layers.add(layer.layer()));
        modBus.post(client.reloadListeners);
        ClassPathResourceManager assets = new ClassPathResourceManager("assets");
        for (PreparableReloadListener listener : client.reloadListeners.getListeners()) {
            listener.reload(assets);
        }
        return client;
    }

    /**
     * The host's part, in the game's order: the mod is constructed on its bus, the registries are
     * filled, the configs loaded and the payloads registered; the client is set up (the mod's client
     * subscribers and registration events); then the server starts over the data packs on the class
     * path and one local operator joins, the integrated client as that player.
     */
    public static Main start() {
        Bootstrap.bootStrap();
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(NortaTra.MOD_ID);
        new NortaTra(modBus, container);
        registerSubscribers(modBus);
        RegisterEvent.postAll(modBus);
        container.loadConfigs();
        modBus.post(new RegisterPayloadHandlersEvent());
        ClientSetup client = setUpClient(modBus);

        MinecraftServer server = new MinecraftServer(new ClassPathResourceManager());
        ServerLevel level = new ServerLevel(server);
        server.setLevel(level);
        server.start();
        ServerPlayer player = new ServerPlayer(level, "Player");
        player.permissionLevel = 4;
        player.setPos(0.5, 0.0, 0.5);
        Minecraft.getInstance().join(player);
        server.addPlayer(player);
        return new Main(modBus, container, server, player, client);
    }

    /** One game tick: the server ticks, then the client (mirroring the world, then ClientTickEvent). */
    public void tick() {
        server.tick();
        minecraft.tick();
    }

    /** The client leaves (ClientPlayerNetworkEvent.LoggingOut), then the server stops (ServerStoppedEvent). */
    public void stop() {
        minecraft.disconnect();
        server.stop();
    }

    /** The client joins again as the player after a disconnect, and is sent the data packs as a joining player is. */
    public void rejoin() {
        minecraft.join(player);
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList().getPlayers(), player));
    }

    /** Runs one command line as the player. */
    public int command(String line) {
        return server.performCommand(CommandSourceStack.forEntity(player, player.permissionLevel, server), line);
    }

    /** Prints the messages the player got since the last call. */
    public void printMessages() {
        for (; printed < player.messages.size(); printed++) {
            Component message = player.messages.get(printed);
            System.out.println(message.getString());
        }
    }

    /**
     * The data run: the vanilla blocks and items and the mod registered, then {@link #gatherData}
     * writes the mod's generated data into output.
     */
    public static void runData(Path output) throws IOException {
        Bootstrap.bootStrap();
        IEventBus modBus = BusBuilder.builder().build();
        new NortaTra(modBus, new ModContainer(NortaTra.MOD_ID));
        RegisterEvent.postAll(modBus);
        gatherData(modBus, output);
    }

    /** Posts GatherDataEvent (server data and client assets) on the mod bus and runs the providers the mod added, writing into output. */
    public static void gatherData(IEventBus modBus, Path output) throws IOException {
        DataGenerator generator = new DataGenerator(output);
        // RegistryAccess.EMPTY falls back to the built-in registries.
        modBus.post(new GatherDataEvent(generator, new ExistingFileHelper(),
                CompletableFuture.completedFuture(RegistryAccess.EMPTY), true, true));
        generator.run();
    }

    /**
     * Reads commands one per line while the world ticks 20 times a second; end of input stops the
     * server. With the arguments {@code --data <folder>} it runs data generation into the folder instead.
     */
    public static void main(String[] args) throws InterruptedException, IOException {
        if (args.length == 2 && args[0].equals("--data")) {
            runData(Path.of(args[1]));
            return;
        }
        Main game = start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            lines.add(END);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long next = System.nanoTime() + 50_000_000L;
            game.tick();
            game.printMessages();
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line == END) {
                    game.stop();
                    return;
                }
                if (!line.isBlank()) {
                    System.out.println("> " + line);
                    game.command(line.trim());
                    game.printMessages();
                }
            }
            TimeUnit.NANOSECONDS.sleep(Math.max(0, next - System.nanoTime()));
        }
    }
}
