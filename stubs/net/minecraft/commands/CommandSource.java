// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);
}
