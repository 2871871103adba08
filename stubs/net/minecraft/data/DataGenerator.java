// Stand-in for Minecraft's DataGenerator: runs the providers added to it, in order, writing their files into one folder.
package net.minecraft.data;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;

public class DataGenerator {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final PackOutput packOutput;
    private final List<DataProvider> providersToRun = new ArrayList<>();

    public DataGenerator(Path outputFolder) {
        this.packOutput = new PackOutput(outputFolder);
    }

    public PackOutput getPackOutput() {
        return packOutput;
    }

    /** Adds the provider when run is true; either way the provider is handed back. */
    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run) {
            providersToRun.add(provider);
        }
        return provider;
    }

    /** Runs each provider to the end before the next; a file whose bytes are already there is left alone. */
    public void run() throws IOException {
        for (DataProvider provider : providersToRun) {
            int[] counts = new int[2];
            provider.run((path, data) -> {
                if (Files.exists(path) && Arrays.equals(Files.readAllBytes(path), data)) {
                    counts[1]++;
                } else {
                    Files.createDirectories(path.getParent());
                    Files.write(path, data);
                    counts[0]++;
                }
            }).join();
            LOGGER.info("{}: {} files written, {} unchanged", provider.getName(), counts[0], counts[1]);
        }
    }
}
