// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.neoforged.neoforge.resource;

import net.minecraft.resources.Identifier;

/** Names a reload listener, so it can be found again among the server's resources. */
public record ListenerKey<T>(Identifier id) {
    public static <T> ListenerKey<T> create(Identifier id) { return new ListenerKey<>(id); }
}
