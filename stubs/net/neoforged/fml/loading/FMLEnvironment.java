// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.neoforged.fml.loading;

public final class FMLEnvironment {
    /** A development run is asked for with -Dfml.development=true. */
    public static boolean isProduction() { return !Boolean.getBoolean("fml.development"); }

    private FMLEnvironment() {}
}
