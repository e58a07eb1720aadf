// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, List.of());

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Walks the tree word by word, trying the children of each node in order, and runs the command
     * of the node where the input ends.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = find(root, input, 0, arguments);
        if (node == null || node == root || node.getCommand() == null)
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private CommandNode<S> find(CommandNode<S> node, String input, int cursor, Map<String, Object> arguments) throws CommandSyntaxException {
        if (cursor >= input.length()) return node;
        if (node != root) {
            if (input.charAt(cursor) != ' ') return null;
            cursor++;
        }
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : node.getChildren()) {
            StringReader reader = new StringReader(input, cursor);
            Map<String, Object> tried = new HashMap<>(arguments);
            try {
                if (!child.parse(reader, tried)) continue;
            } catch (CommandSyntaxException error) {
                failure = error;
                continue;
            }
            CommandNode<S> found = find(child, input, reader.getCursor(), tried);
            if (found != null) {
                arguments.putAll(tried);
                return found;
            }
        }
        if (failure != null) throw failure;
        return null;
    }
}
