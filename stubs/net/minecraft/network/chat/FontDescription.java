// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

public sealed interface FontDescription {
    record Resource(Identifier id) implements FontDescription {}
}
