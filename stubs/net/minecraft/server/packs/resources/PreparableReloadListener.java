// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Reads the resources and takes them into use; a throw leaves the state as it was. */
    void reload(ResourceManager manager);
}
