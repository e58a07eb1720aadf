// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

/**
 * The resources of everything on the class path, as the game's pack of mod resources: root is
 * "data" for the server and "assets" for the client. Folders and jars are both read.
 */
public final class ClasspathResourceManager implements ResourceManager {
    private final String root;

    public ClasspathResourceManager(String root) {
        this.root = root;
    }

    @Override
    public Map<Identifier, Resource> listResources(String dir, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new TreeMap<>();
        try {
            var roots = ClasspathResourceManager.class.getClassLoader().getResources(root);
            while (roots.hasMoreElements()) scan(roots.nextElement(), dir, filter, found);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        return found;
    }

    private void scan(URL url, String dir, Predicate<Identifier> filter, Map<Identifier, Resource> found) throws IOException {
        Path top;
        try {
            if (url.getProtocol().equals("jar")) {
                FileSystem jar;
                try {
                    jar = FileSystems.newFileSystem(url.toURI(), Map.of());
                } catch (FileSystemAlreadyExistsException exists) {
                    jar = FileSystems.getFileSystem(url.toURI());
                }
                top = jar.getPath("/" + root);
            } else {
                top = Path.of(url.toURI());
            }
        } catch (URISyntaxException error) {
            throw new IOException(error);
        }
        try (Stream<Path> namespaces = Files.list(top)) {
            for (Path namespace : namespaces.toList()) {
                Path start = namespace.resolve(dir);
                if (!Files.isDirectory(start)) continue;
                try (Stream<Path> files = Files.walk(start)) {
                    for (Path file : files.filter(Files::isRegularFile).toList()) {
                        String path = namespace.relativize(file).toString().replace('\\', '/');
                        Identifier id = Identifier.tryParse(namespace.getFileName().toString().replace("/", "") + ":" + path);
                        // A file already found under the same id is kept, so the first class path
                        // root wins, where the game's pack stack gives the file of the later,
                        // higher pack.
                        if (id != null && filter.test(id)) found.putIfAbsent(id, new Resource(file.toUri().toURL()));
                    }
                }
            }
        }
    }
}
