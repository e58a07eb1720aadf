// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Keeps what it was asked to say, in order. */
public final class GameNarrator {
    private final List<String> said = new ArrayList<>();

    public void saySystemNow(Component message) { said.add(message.getString()); }

    public List<String> said() { return said; }
}
