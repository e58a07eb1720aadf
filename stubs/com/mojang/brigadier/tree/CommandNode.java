// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A literal word or a named argument, with the command it runs and the nodes that may follow. */
public final class CommandNode<S> {
    final String name;
    final ArgumentType<?> type;
    final Command<S> command;
    final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, ArgumentType<?> type, Command<S> command, List<CommandNode<S>> children) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.children.addAll(children);
    }

    public String getName() { return name; }
    public Command<S> getCommand() { return command; }
    public List<CommandNode<S>> getChildren() { return children; }

    /** Replaces a child of the same name, as a second registration of a literal does. */
    public void addChild(CommandNode<S> node) {
        children.removeIf(child -> child.name.equals(node.name));
        children.add(node);
    }

    /** Whether this node takes the input at the reader's cursor; arguments are put in the map. */
    public boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        if (type == null) {
            String word = reader.readUnquotedString();
            return word.equals(name);
        }
        arguments.put(name, type.parse(reader));
        return true;
    }
}
