/*
 * Registers the operator-only /petdebug command with three subcommands that take no arguments,
 * each routed to a private handler that reads mod state and reports it through Msg. bypass flips a
 * per-player flag in CompanionManager and echoes its new state, tempblocks reports
 * TempBlocks.held(), and clips lists the manifest animation clips of each SummonEntity near the
 * player. Each handler returns an int result, 0 when nothing was found.
 */
package com.evbeno.recraftpets.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.evbeno.recraftpets.entity.SummonEntity;
import com.evbeno.recraftpets.pet.CompanionManager;
import com.evbeno.recraftpets.util.Msg;
import com.evbeno.recraftpets.world.TempBlocks;

import java.util.List;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3222;

/**
 * /petdebug (opérateurs) : outils de diagnostic.
 */
public final class PetDebugCommand {
    private PetDebugCommand() {}

    /** Rayon (blocs) de recherche des invocations autour du joueur. */
    private static final double CLIPS_RADIUS = 16.0;

    public static void register(CommandDispatcher<class_2168> d) {
        d.register(class_2170.method_9247("petdebug")
                .requires(s -> s.method_9259(2))
                // Bascule le contournement du délai d'équipement.
                .then(class_2170.method_9247("bypass").executes(c -> bypass(c.getSource())))
                // Nombre de blocs temporaires tenus.
                .then(class_2170.method_9247("tempblocks").executes(c -> tempBlocks(c.getSource())))
                // Clips d'animation des invocations proches.
                .then(class_2170.method_9247("clips").executes(c -> clips(c.getSource()))));
    }

    private static int bypass(class_2168 src) throws CommandSyntaxException {
        // method_9207 throws CommandSyntaxException when the source is not a player, such as the
        // server console, so the command fails before the flag is touched.
        class_3222 p = src.method_9207();
        boolean on = CompanionManager.toggleEquipBypass(p);
        Msg.ok(src, "Contournement du délai d'équipement : {" + (on ? "activé" : "désactivé") + "}.");
        return 1;
    }

    private static int tempBlocks(class_2168 src) {
        Msg.info(src, "Blocs temporaires tenus : {" + TempBlocks.held() + "}.");
        return 1;
    }

    private static int clips(class_2168 src) throws CommandSyntaxException {
        class_3222 p = src.method_9207();
        // The search area is the player's bounding box grown by CLIPS_RADIUS on every side, a box
        // rather than a sphere, and only entities passing SummonEntity::method_5805 are kept.
        List<SummonEntity> near = p.method_51469().method_8390(SummonEntity.class,
                p.method_5829().method_1014(CLIPS_RADIUS), SummonEntity::method_5805);
        if (near.isEmpty()) {
            // The cast truncates the radius, so the message shows 16.
            Msg.fail(src, "Aucune invocation à moins de {" + (int) CLIPS_RADIUS + "} blocs.");
            return 0;
        }
        for (SummonEntity s : near) {
            List<String> clips = s.debugClips();
            Msg.info(src, "{" + s.getModelName() + "} : "
                    + (clips.isEmpty() ? "aucun clip au manifeste" : "{" + String.join(", ", clips) + "}"));
        }
        // The result is the number of invocations listed, e.g. 3 when three were found.
        return near.size();
    }
}
