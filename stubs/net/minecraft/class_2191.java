// Stand-in for Minecraft 1.20.1's GameProfileArgumentType (class_2191): a player name, resolved among the online players.
package net.minecraft;

import java.util.Collection;
import java.util.List;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2191 implements ArgumentType<class_2191.class_2192> {
    public static class_2191 method_9329() {
        return new class_2191();
    }

    public static Collection<GameProfile> method_9330(CommandContext<class_2168> context, String name)
            throws CommandSyntaxException {
        return context.getArgument(name, class_2192.class).method_9331(context.getSource());
    }

    @Override
    public class_2192 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only a bare name is read; Minecraft also accepts entity selectors such as @a.
        String name = reader.readUnquotedString();
        if (name.isEmpty()) {
            throw new CommandSyntaxException("Expected a player name", reader.getString(), start);
        }
        return source -> {
            // Only online players resolve; Minecraft looks names up in the server's user cache, so
            // known offline players resolve too.
            class_3222 p = source.method_9211().method_3760().method_14566(name);
            if (p == null) {
                throw new CommandSyntaxException("Unknown player '" + name + "'");
            }
            return List.of(p.method_7334());
        };
    }

    /** The parsed argument: the profiles it names, resolved when the command runs. */
    @FunctionalInterface
    public interface class_2192 {
        Collection<GameProfile> method_9331(class_2168 source) throws CommandSyntaxException;
    }
}
