// Stand-in for Minecraft's CachedOutput: where providers put their files; the generator writes only what changed.
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Path;

public interface CachedOutput {
    void writeIfNeeded(Path path, byte[] data) throws IOException;
}
