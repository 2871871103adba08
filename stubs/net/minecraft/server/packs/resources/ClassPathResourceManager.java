// Stand-in for the game's pack resource manager: every "data/" (or other root) folder on the class path, directories and jars.
package net.minecraft.server.packs.resources;

import com.mojang.logging.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

public final class ClassPathResourceManager implements ResourceManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final String root;
    private final ClassLoader classLoader;

    /** The server's data packs: data/<ns>/... on the class path. */
    public ClassPathResourceManager() {
        this("data");
    }

    /** Packs under another root folder, such as "assets" for the client's resources. */
    public ClassPathResourceManager(String root) {
        this(root, ClassPathResourceManager.class.getClassLoader());
    }

    public ClassPathResourceManager(String root, ClassLoader classLoader) {
        this.root = root;
        this.classLoader = classLoader;
    }

    /** When two class-path roots hold the same file, the first one wins, as with ClassLoader.getResource. */
    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> result = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = classLoader.getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("jar")) {
                    scanJar(url, path, filter, result);
                } else if (url.getProtocol().equals("file")) {
                    scanDirectory(Paths.get(url.toURI()), path, filter, result);
                } else {
                    LOGGER.warn("Skipping {} folder of unknown kind: {}", root, url);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Couldn't list " + root + "/*/" + path, e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private void scanDirectory(Path dir, String path, Predicate<ResourceLocation> filter,
                               Map<ResourceLocation, Resource> result) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        for (Path file : files) {
            String relative = dir.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
            add(relative, path, filter, result, () -> new Resource(() -> Files.newInputStream(file)));
        }
    }

    private void scanJar(URL url, String path, Predicate<ResourceLocation> filter,
                         Map<ResourceLocation, Resource> result) throws IOException, URISyntaxException {
        URL jarUrl = ((JarURLConnection) url.openConnection()).getJarFileURL();
        String prefix = root + "/";
        try (JarFile jar = new JarFile(Paths.get(jarUrl.toURI()).toFile())) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || !entry.getName().startsWith(prefix)) {
                    continue;
                }
                // Read now, while the jar is open.
                add(entry.getName().substring(prefix.length()), path, filter, result, () -> {
                    try (InputStream in = jar.getInputStream(entry)) {
                        // Minecraft's Resource opens its file only when asked, but a jar entry
                        // here is read whole during listing, so a read error escapes from
                        // listResources.
                        byte[] bytes = in.readAllBytes();
                        return new Resource(() -> new ByteArrayInputStream(bytes));
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                });
            }
        }
    }

    /** relative is "<ns>/<file path>"; adds it when it lies under path/ and passes the filter. */
    private static void add(String relative, String path, Predicate<ResourceLocation> filter,
                            Map<ResourceLocation, Resource> result, Supplier<Resource> resource) {
        int slash = relative.indexOf('/');
        if (slash <= 0) {
            return;
        }
        String namespace = relative.substring(0, slash);
        String filePath = relative.substring(slash + 1);
        if (!filePath.startsWith(path + "/")) {
            return;
        }
        if (!ResourceLocation.isValidNamespace(namespace) || !ResourceLocation.isValidPath(filePath)) {
            LOGGER.warn("Invalid path in pack: {}:{}, ignoring", namespace, filePath);
            return;
        }
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, filePath);
        // Keeping the first match differs from Minecraft, where a file in a later, higher-priority
        // pack replaces the same file from an earlier one.
        if (!result.containsKey(id) && filter.test(id)) {
            result.put(id, resource.get());
        }
    }
}
