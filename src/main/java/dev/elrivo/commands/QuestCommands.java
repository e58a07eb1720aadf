/*
 * Builds the /elrivo command tree and passes every subcommand through run, which resolves the
 * calling player and the server's ServerQuests before invoking a small Action lambda. The bare
 * command syncs quest state and then sends an "open" SyncPayload. "check" re-evaluates possession
 * and environment objectives. Each team subcommand except the bare status view relays the string
 * returned by ServerQuests to the player as chat.
 */
package dev.elrivo.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.elrivo.engine.ServerQuests;
import dev.elrivo.network.PlayerSnapshot;
import dev.elrivo.network.SyncPayload;
import dev.elrivo.network.TeamInfo;

import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server commands opening the GUI and managing team membership.
 *
 * <p>Every quest/account operation stays on the server, so each handler simply
 * delegates to {@link ServerQuests}; only the root command also sends a
 * packet to instruct the client UI to appear.</p>
 */
public final class QuestCommands {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("elrivo").executes(ctx -> run(ctx, (player, quests) -> {
                    quests.initialSync(player);
                    PacketDistributor.sendToPlayer(player, new SyncPayload("open", ""));
                }))
                .then(Commands.literal("check").executes(ctx -> run(ctx, (player, quests) -> {
                    // Possession objectives are checked before environment ones, both against the
                    // player's current state.
                    quests.checkPossession(player);
                    quests.checkEnvironment(player);
                })))
                .then(Commands.literal("team").executes(ctx -> run(ctx, QuestCommands::status))
                        .then(Commands.literal("create").then(Commands.argument("name", StringArgumentType.greedyString()).executes(ctx -> run(ctx, (player, quests) ->
                                message(player, quests.teamCreate(player, StringArgumentType.getString(ctx, "name")))))))
                        .then(Commands.literal("invite").then(Commands.argument("player", EntityArgument.player()).executes(ctx -> run(ctx, (player, quests) ->
                                message(player, quests.teamInvite(player, EntityArgument.getPlayer(ctx, "player")))))))
                        .then(Commands.literal("cancel").then(Commands.argument("player", EntityArgument.player()).executes(ctx -> run(ctx, (player, quests) ->
                                message(player, quests.teamCancel(player, EntityArgument.getPlayer(ctx, "player").getUUID()))))))
                        .then(Commands.literal("kick").then(Commands.argument("player", EntityArgument.player()).executes(ctx -> run(ctx, (player, quests) ->
                                message(player, quests.teamKick(player, EntityArgument.getPlayer(ctx, "player").getUUID()))))))
                        .then(Commands.literal("accept").executes(ctx -> run(ctx, (player, quests) -> message(player, quests.teamAccept(player)))))
                        .then(Commands.literal("decline").executes(ctx -> run(ctx, (player, quests) -> message(player, quests.teamDecline(player)))))
                        .then(Commands.literal("leave").executes(ctx -> run(ctx, (player, quests) -> message(player, quests.teamLeave(player))))))
    );
    }

    /// Prints the player's team, its members and any pending invitation.
    private static void status(ServerPlayer player, ServerQuests quests) {
        TeamInfo team = quests.teamInfo(player);
        // The owner's name is found by matching the owner id among the members. If no member
        // matches, "Unknown" is shown instead.
        String owner = team.members().stream()
                .filter(member -> member.id().equals(team.owner()))
                .map(PlayerSnapshot.Member::name)
                .findFirst()
                .orElse("Unknown");
        String members = team.members().stream()
                .map(PlayerSnapshot.Member::name)
                .collect(Collectors.joining(", "));
        // The member count comes from the list size, so it always matches the names joined on this
        // line.
        message(player, "ElriVo team: " + team.name() + " (" + team.members().size() + " members). Owner: " + owner + ". Members: " + members + ".");
        TeamInfo.Invite invite = team.invite();
        if (invite != null) {
            // Integer division truncates, so 1999 ms remaining is shown as 1 second.
            message(player, "Pending invitation to " + invite.teamName() + " from " + invite.from() + ", expires in " + invite.expiresInMs() / 1_000L + " seconds. Use /elrivo team accept or decline.");
        }
        // The usage hint is printed even when the player has no pending invite.
        message(player, "Commands: /elrivo team create|invite|cancel|kick|accept|decline|leave");
    }

    /// Sends a plain chat message to the player.
    private static void message(ServerPlayer player, String text) {
        player.sendSystemMessage(Component.literal(text));
    }

    /**
     * Returns 1 on success and 0 when the action rejects the request, so command callers can tell
     * the two apart.
     */
    private static int run(CommandContext<CommandSourceStack> ctx, Action action)
            throws CommandSyntaxException {
        // A source that is not a player, such as the console, makes this throw
        // CommandSyntaxException before any action runs.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        try {
            // Looks up ServerQuests fresh on each call, so handlers never hold engine state
            // between commands.
            action.run(player, ServerQuests.get(ctx.getSource().getServer()));
            return 1;
        } catch (IllegalArgumentException error) {
            // Only IllegalArgumentException is caught, and its message is shown to the user as the
            // failure text. CommandSyntaxException still propagates to Brigadier.
            ctx.getSource().sendFailure(Component.literal(error.getMessage()));
            return 0;
        }
    }

    @FunctionalInterface
    private interface Action {
        /**
         * The throws clause lets lambdas call EntityArgument.getPlayer, which can fail when the
         * named player is not found.
         */
        void run(ServerPlayer player, ServerQuests quests) throws CommandSyntaxException;
    }

    /**
     * Private so the class is used only through its static register method.
     */
    private QuestCommands() {}
}
