// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private static Path root = Path.of("").toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Sets the run folder, which the other paths lie in. */
    public static void loadAbsolutePaths(Path rootPath) { root = rootPath.toAbsolutePath(); }

    public Path get() { return root.resolve(relative); }
}
