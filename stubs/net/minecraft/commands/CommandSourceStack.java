// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

public record CommandSourceStack(CommandSource source, MinecraftServer server, @Nullable ServerPlayer player) {
    public MinecraftServer getServer() { return server; }
    public @Nullable ServerPlayer getPlayer() { return player; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public void sendSuccess(Component message) { source.sendSystemMessage(message); }

    /** Failures reach the sender in red. */
    public void sendFailure(Component message) { source.sendSystemMessage(message.copy().withStyle(style -> style.withColor(ChatFormatting.RED))); }
}
