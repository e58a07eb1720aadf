// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.network.chat;

public sealed interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {}
}
