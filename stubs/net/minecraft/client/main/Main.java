// Stand-in for the game's launcher: plays NeoForge and the integrated game for the mod, then runs the player's commands from standard input.
package net.minecraft.client.main;

import com.nortatra.mod.NortaTra;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClassPathResourceManager;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Main {
    /** End of standard input, as a queued line. */
    private static final String END = new String("<end>");

    public final IEventBus modBus;
    public final ModContainer container;
    public final MinecraftServer server;
    public final ServerPlayer player;
    private int printed;

    private Main(IEventBus modBus, ModContainer container, MinecraftServer server, ServerPlayer player) {
        this.modBus = modBus;
        this.container = container;
        this.server = server;
        this.player = player;
    }

    /**
     * The host's part, in the game's order: the mod is constructed on its bus, the registries are
     * filled, the configs loaded and the payloads registered; then the server starts over the data
     * packs on the class path and one local operator joins.
     */
    public static Main start() {
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(NortaTra.MOD_ID);
        new NortaTra(modBus, container);
        RegisterEvent.postAll(modBus);
        container.loadConfigs();
        modBus.post(new RegisterPayloadHandlersEvent());

        MinecraftServer server = new MinecraftServer(new ClassPathResourceManager());
        ServerLevel level = new ServerLevel(server);
        server.setLevel(level);
        server.start();
        ServerPlayer player = new ServerPlayer(level, "Player");
        player.permissionLevel = 4;
        player.setPos(0.5, 0.0, 0.5);
        server.addPlayer(player);
        return new Main(modBus, container, server, player);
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

    /** Reads commands one per line while the world ticks 20 times a second; end of input stops the server. */
    public static void main(String[] args) throws InterruptedException {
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
            game.server.tick();
            game.printMessages();
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line == END) {
                    game.server.stop();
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
