/*
 * Registers the client-side /petlangue command. With no argument it reports the current familiar
 * language code. With one word argument it calls Lang.set and either reports the new code or
 * returns an error naming the rejected input. Each message passes through Lang.t and then Msg.of,
 * and the bracket and brace wrapping is added by replace after Lang.t, so it only applies when the
 * returned text still contains those literal phrases.
 */
package com.evbeno.recraftpets.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.evbeno.recraftpets.util.Msg;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2172;

/** /petlangue <fr|en> — change the familiars' language at runtime (client-local). */
public final class LangCommand {
    private LangCommand() {}

    public static void register(CommandDispatcher<FabricClientCommandSource> d) {
        d.register(ClientCommandManager.literal("petlangue")
            .executes(ctx -> {
                ctx.getSource().sendFeedback(Msg.of(Lang.t(
                    "Langue des familiers : %s. Pour en changer : /petlangue <fr|en>", "{" + Lang.code() + "}").replace("/petlangue <fr|en>", "[/petlangue <fr|en>]")));
                // Returning 1 tells Brigadier the command succeeded; the unknown-language branch
                // returns 0 instead.
                return 1;
            })
            .then(ClientCommandManager.argument("langue", StringArgumentType.word())
                .suggests((ctx, b) -> class_2172.method_9253(Lang.AVAILABLE, b))
                .executes(ctx -> {
                    String c = StringArgumentType.getString(ctx, "langue");
                    if (!Lang.set(c)) {
                        ctx.getSource().sendError(Msg.of(Lang.t(
                            "Langue inconnue : %s. Disponibles : fr, en.", "{" + c + "}").replace("fr, en", "{fr}, {en}")));
                        return 0;
                    }
                    ctx.getSource().sendFeedback(Msg.of(Lang.t(
                        "Langue des familiers : %s.", "{" + Lang.code() + "}")));
                    return 1;
                })));
    }
}
