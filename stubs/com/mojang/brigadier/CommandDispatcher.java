// Replacement for Brigadier's CommandDispatcher: holds the command tree, parses a command line and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Parses the line against the tree (nodes the source may not use are skipped) and runs the
     * command at the node where the input ends; returns its result.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Parsed<S> parsed = parse(root, reader, source, new LinkedHashMap<>());
        if (parsed.error != null) {
            throw parsed.error;
        }
        return parsed.command.run(new CommandContext<>(source, input, parsed.arguments));
    }

    private static final class Parsed<S> {
        final Command<S> command;
        final Map<String, Object> arguments;
        final CommandSyntaxException error;
        final int cursor;

        Parsed(Command<S> command, Map<String, Object> arguments, CommandSyntaxException error, int cursor) {
            this.command = command;
            this.arguments = arguments;
            this.error = error;
            this.cursor = cursor;
        }
    }

    private Parsed<S> fail(StringReader reader, String message) {
        return new Parsed<>(null, null, CommandSyntaxException.at(reader, message), reader.getCursor());
    }

    /** The reader stands just after node's own token. */
    private Parsed<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        if (!reader.canRead()) {
            if (node.getCommand() != null) {
                return new Parsed<>(node.getCommand(), arguments, null, reader.getCursor());
            }
            return fail(reader, node == root ? "Unknown command" : "Unknown or incomplete command, see below for error");
        }
        int afterNode = reader.getCursor();
        if (node != root) {
            if (reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                return fail(reader, "Expected whitespace to end one argument, but found trailing data");
            }
            reader.skip();
        }
        int start = reader.getCursor();
        Parsed<S> deepest = null;
        CommandSyntaxException argumentError = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw CommandSyntaxException.at(reader, "Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                if (!(child instanceof LiteralCommandNode) && argumentError == null) {
                    argumentError = e;
                }
                continue;
            }
            Parsed<S> result = parse(child, reader, source, childArguments);
            if (result.error == null) {
                // Unlike Brigadier, which parses every usable child and ranks the results, this
                // stub takes the first child whose whole subtree parses without error, so the
                // order of the children decides between two readings that both succeed.
                return result;
            }
            if (deepest == null || result.cursor > deepest.cursor) {
                deepest = result;
            }
        }
        reader.setCursor(start);
        if (deepest != null) {
            return deepest;
        }
        if (argumentError != null) {
            return new Parsed<>(null, null, argumentError, start);
        }
        if (node == root) {
            reader.setCursor(afterNode);
            return fail(reader, "Unknown command");
        }
        return fail(reader, "Incorrect argument for command");
    }
}
