// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.server;

import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.neoforge.resource.ListenerKey;

/** What one successful reload produced: the commands and the keyed listeners. */
public record ReloadableServerResources(Commands commands, Map<ListenerKey<?>, PreparableReloadListener> listeners) {
    @SuppressWarnings("unchecked")
    public <T> T getListener(ListenerKey<T> key) { return (T) listeners.get(key); }

    public Commands getCommands() { return commands; }
}
