/*
 * Turns client input into mount actions each tick and doubles as an in-game tuner for seat and
 * mouth positions. onClientTick drains the seat-export key first. Then, only while riding a
 * CompanionEntity that is rideable now, it sends ability packets for slot 0 (R) and slot 1 (V) and
 * routes the six tune keys to SeatTune or MouthTune, depending on the tuneMouth toggle. Tuned
 * values are saved through RigTuneWriter and echoed as action-bar messages. dumpSeats writes every
 * nudged seat and mouth to a JSON file.
 */
package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.model.ModelManifests;
import com.evbeno.recraftpets.network.MountAbilityPacket;
import com.evbeno.recraftpets.network.MountAttackPacket;
import com.evbeno.recraftpets.network.MouthTunePacket;
import com.evbeno.recraftpets.network.PetNetwork;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetProgression;
import com.evbeno.recraftpets.pet.StageView;
import com.evbeno.recraftpets.platform.event.ClientTickEvent;
import com.evbeno.recraftpets.util.Msg;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_310;

public final class ClientInputHandler {
    private ClientInputHandler() {}

    /**
     * True from the moment a begin packet for slot 0 is sent until its release packet is sent, so
     * each key edge produces exactly one packet.
     */
    private static boolean channeling = false;
    /**
     * Same edge flag for slot 1, the V key.
     */
    private static boolean channelingV = false;

    /**
     * Clic droit sur une monture utilisable : envoie l attaque au serveur.
     *
     * @return true si le clic est consommé.
     */
    public static boolean onUseItem() {
        class_310 mc = class_310.method_1551();
        // The click is consumed only when riding a pet that is rideable right now; in every other
        // case it returns false and vanilla use handling goes ahead.
        if (mc.field_1724 != null
                && mc.field_1724.method_5854() instanceof CompanionEntity comp
                && comp.isRideableNow()) {
            PetNetwork.toServer(new MountAttackPacket());
            return true;
        }
        return false;
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;

        // drained before the mount gate: the binding must work unmounted
        while (PetKeybinds.SEAT_DUMP.method_1436()) {
            dumpSeats(mc);
        }

        // Every key below works only while mounted. Dismounting clears both channel flags without
        // sending a release packet, so the next mount starts with no held channel.
        if (!(mc.field_1724.method_5854() instanceof CompanionEntity comp)
                || !comp.isRideableNow()) {
            channeling = false; // dismounted: forget any held channel
            channelingV = false;
            return;
        }

        // Hold mode compares the live key state with the flag: mode 1 goes out on press and mode 2
        // on release. Queued clicks are drained anyway, so they are not replayed as taps if the
        // pet later stops being channeled.
        if (CompanionEntity.channeledR(comp.getPetId())) {
            boolean down = PetKeybinds.ABILITY_1.method_1434();
            if (down && !channeling) {
                channeling = true;
                PetNetwork.toServer(new MountAbilityPacket(0, 1));   // BEGIN
            } else if (!down && channeling) {
                channeling = false;
                PetNetwork.toServer(new MountAbilityPacket(0, 2));   // RELEASE
            }
            while (PetKeybinds.ABILITY_1.method_1436()) { /* drain */ }
        } else {
            if (channeling) {                             // no longer channeled: release now
                channeling = false;
                PetNetwork.toServer(new MountAbilityPacket(0, 2));
            }
            // Tap mode: each queued press runs the ability locally and then sends mode 0. Presses
            // made while the cooldown is still running are consumed and dropped, not deferred.
            while (PetKeybinds.ABILITY_1.method_1436()) {
                if (CooldownStore.remaining(0) > 0) continue;   // still on cooldown
                comp.clientMountAbility(mc.field_1724, 0);
                PetNetwork.toServer(new MountAbilityPacket(0, 0));
            }
        }

        // V: same handling as R
        if (CompanionEntity.channeledV(comp.getPetId())) {
            boolean downV = PetKeybinds.ABILITY_2.method_1434();
            if (downV && !channelingV) {
                channelingV = true;
                PetNetwork.toServer(new MountAbilityPacket(1, 1));
            } else if (!downV && channelingV) {
                channelingV = false;
                PetNetwork.toServer(new MountAbilityPacket(1, 2));
            }
            while (PetKeybinds.ABILITY_2.method_1436()) { /* drain */ }
        } else {
            if (channelingV) {
                channelingV = false;
                PetNetwork.toServer(new MountAbilityPacket(1, 2));
            }
            while (PetKeybinds.ABILITY_2.method_1436()) {
                if (CooldownStore.remaining(1) > 0) continue;
                comp.clientMountAbility(mc.field_1724, 1);
                PetNetwork.toServer(new MountAbilityPacket(1, 0));
            }
        }

        // Each toggle press flips the target and prints the newly selected target's current
        // values, so several presses in one tick can cancel each other out.
        while (PetKeybinds.TUNE_TARGET.method_1436()) {
            tuneMouth = !tuneMouth;          // flip which target the tune keys move
            if (tuneMouth) showMouth(mc, comp); else showSeat(mc, comp);
        }

        boolean tuned = false;  // set when any tune key moved the target this tick
        if (tuneMouth) {
            // move the mouth, one model unit per key press
            double U = 1.0;
            // Mouth offsets are keyed by the model name from MouthTracker, not by the pet id.
            // Forward decreases Z and right increases X, in steps of one model unit.
            String model = MouthTracker.model(comp);
            if (PetKeybinds.SEAT_UP.method_1436())    { MouthTune.nudge(model, 1, +U); tuned = true; } // Y
            if (PetKeybinds.SEAT_DOWN.method_1436())  { MouthTune.nudge(model, 1, -U); tuned = true; } // Y
            if (PetKeybinds.SEAT_FWD.method_1436())   { MouthTune.nudge(model, 2, -U); tuned = true; } // Z
            if (PetKeybinds.SEAT_BACK.method_1436())  { MouthTune.nudge(model, 2, +U); tuned = true; } // Z
            if (PetKeybinds.SEAT_RIGHT.method_1436()) { MouthTune.nudge(model, 0, +U); tuned = true; } // X
            if (PetKeybinds.SEAT_LEFT.method_1436())  { MouthTune.nudge(model, 0, -U); tuned = true; } // X
            if (tuned) {
                RigTuneWriter.save();
                // send the resolved mouth position to the server
                var mf = ModelManifests.get(model);
                var mBase = RigTuneWriter.mouthBase(model, mf);
                var at = mBase == null ? null : MouthTune.resolved(model, mBase);
                if (at != null && at.length >= 3) {
                    PetNetwork.toServer(new MouthTunePacket(model,
                            RigTuneWriter.mouthBone(model, mf),
                            at[0], at[1], at[2]));
                }
                showMouth(mc, comp);
            }
        } else {
        // seat offsets, in blocks
        double STEP = 0.05;
        if (PetKeybinds.SEAT_UP.method_1436())    { SeatTune.nudge(comp.getPetId(), 0, +STEP); tuned = true; }
        if (PetKeybinds.SEAT_DOWN.method_1436())  { SeatTune.nudge(comp.getPetId(), 0, -STEP); tuned = true; }
        if (PetKeybinds.SEAT_FWD.method_1436())   { SeatTune.nudge(comp.getPetId(), 1, +STEP); tuned = true; }
        if (PetKeybinds.SEAT_BACK.method_1436())  { SeatTune.nudge(comp.getPetId(), 1, -STEP); tuned = true; }
        if (PetKeybinds.SEAT_RIGHT.method_1436()) { SeatTune.nudge(comp.getPetId(), 2, +STEP); tuned = true; }
        if (PetKeybinds.SEAT_LEFT.method_1436())  { SeatTune.nudge(comp.getPetId(), 2, -STEP); tuned = true; }

        if (tuned) {
            RigTuneWriter.save();
            showSeat(mc, comp);
        }
        }
    }

    /**
     * FOV en monture : élargi pendant un dash, et selon l élan du plongeon
     * (diveRush), à l échelle du réglage d effets de FOV.
     */
    public static float fovModifier(class_1657 player, float fov) {
        if (!(player.method_5854() instanceof CompanionEntity comp)) return fov;
        // A dash takes precedence over any dive: a base FOV of 70 becomes 82.6 while dashing,
        // whatever the slider says.
        if (comp.isDashing()) return fov * 1.18f;
        float rush = comp.diveRush();
        if (rush > 0f) {
            float scale = class_310.method_1551().field_1690.method_42454().method_41753().floatValue();
            // For example, FOV 70 with rush 0.5 and the effects slider at 1.0 gives 70 × 1.075 =
            // 75.25; with the slider at 0 the FOV stays 70.
            return fov * (1f + 0.15f * rush * scale); // 0.15 at full slider, fades to 0 with it
        }
        return fov;
    }

    /**
     * Export every seat nudge and tuned mouth to a JSON file in the game
     * folder, as resolved anchor / mouth positions in model units.
     * Non-rideable pets and models without a seat in their manifest are left out.
     */
    private static void dumpSeats(class_310 mc) {
        // The JSON is built by hand, and the first and firstMouth flags put a comma only between
        // entries. Both objects are always written, empty if nothing was nudged.
        StringBuilder sb = new StringBuilder("{\n\"seat\": {\n");
        boolean first = true;
        for (PetDef def : PetCatalog.all()) {
            if (def == null || !def.rideable) continue;
            double[] t = SeatTune.get(def.id);
            if (t == null) continue;
            // Every pet is exported with its stage 2 view, whatever stage the rider's pet is at,
            // so the model name and the scale both come from that stage.
            StageView sv = PetProgression.stageView(def, 2);
            var mf = ModelManifests.get(sv.model());
        if (mf == null || mf.seat == null || mf.seat.anchor == null) continue;
        float scale = sv.worldScale() > 0 ? sv.worldScale() : def.worldScale;
        // Block offsets are converted to model units; a scale of 0.5 gives 16 / 0.5 = 32 units per
        // block. The 1e-4 floor keeps a zero scale from dividing by zero.
        double u = 16.0 / Math.max(1e-4f, scale);  // model units per block
        double[] a = mf.seat.anchor;
        if (!first) sb.append(",\n");
        first = false;
        // Side maps to X, up to Y and forward to minus Z. An up nudge of 0.1 at scale 0.5 adds 3.2
        // to Y, and %.0f rounds every coordinate to a whole unit.
        sb.append(String.format(Locale.ROOT,
                "  \"%s\": { \"bone\": \"%s\", \"anchor\": [%.0f, %.0f, %.0f] }",
                sv.model(), mf.seat.bone,
                a[0] + t[2] * u, a[1] + t[0] * u, a[2] - t[1] * u));
        }
        sb.append("\n  },\n");
        // Mouth entries are already in model units and are resolved against the manifest's mouth
        // position; models whose manifest has no mouth are skipped.
        Map<String, double[]> mouths = MouthTune.all();
        sb.append("  \"mouth\": {\n");
        boolean firstMouth = true;
        for (Map.Entry<String, double[]> e : mouths.entrySet()) {
            var mf = ModelManifests.get(e.getKey());
            if (mf == null || mf.mouth == null) continue;
            var at = MouthTune.resolved(e.getKey(), mf.mouth.at);
            if (!firstMouth) sb.append(",\n");
            firstMouth = false;
            sb.append(String.format(Locale.ROOT,
                    "  \"%s\": { \"bone\": \"%s\", \"at\": [%.0f, %.0f, %.0f] }",
                    e.getKey(), mf.mouth.bone, at[0], at[1], at[2]));
        }
        sb.append("\n  }\n}\n");

        // The file sits in the client's game directory under a fixed name, so each export replaces
        // the last one. Success and failure are both reported in chat rather than thrown.
        File file = new File(mc.field_1697, "recraftpets-seat-offsets.json");
        try {
            Files.writeString(file.toPath(), sb.toString());
            mc.field_1724.method_7353(Msg.of(
                    "Selles export\u00e9es dans {" + file.getAbsolutePath() + "}."), false);
        } catch (IOException e) {
            mc.field_1724.method_7353(Msg.of(
                    "\u00c9chec de l'export des selles : {" + e.getMessage() + "}."), false);
        }
    }

    /**
     * Toggle: switches the tune keys between the seat and the mouth.
     * Only the keys change, never the values.
     */
    private static boolean tuneMouth = false;

    /**
     * Prints the resolved mouth position together with the raw offset; when the model has no
     * offset yet, the offset prints as zeros.
     */
    private static void showMouth(class_310 mc, CompanionEntity comp) {
        String model = MouthTracker.model(comp);
        var mf = ModelManifests.get(model);
        if (mf == null || mf.mouth == null) {
            mc.field_1724.method_7353(Msg.of(
                    "Aucune gueule au manifeste pour {" + model + "}."), true);
            return;
        }
        var at = MouthTune.resolved(model, mf.mouth.at);
        var d = MouthTune.get(model);
        String msg = String.format(Locale.ROOT,
                "Gueule {%s} sur {%s}  at=[{%.0f}, {%.0f}, {%.0f}]  \u00e9cart {%+.0f %+.0f %+.0f}",
                model, mf.mouth.bone, at[0], at[1], at[2],
                d == null ? 0 : d[0], d == null ? 0 : d[1], d == null ? 0 : d[2]);
        mc.field_1724.method_7353(Msg.of(msg), true);
    }

    private static void showSeat(class_310 mc, CompanionEntity comp) {
        String model = MouthTracker.model(comp);
        var mf = ModelManifests.get(model);
        double[] t = SeatTune.get(comp.getPetId());
        double dUp = t == null ? 0.0 : t[0];   // offsets nudged this session
        double dFwd = t == null ? 0.0 : t[1];
        double dSide = t == null ? 0.0 : t[2];
        // Without a seat anchor in the manifest, the only value shown is the pet's seatUp plus the
        // session's up nudge; it falls back to 0 when the pet id is not in the catalog.
        if (mf == null || mf.seat == null || mf.seat.anchor == null) {
            // no seat in the manifest: show the fallback seat height
            PetDef def = PetCatalog.get(comp.getPetId());
            double up = (def == null ? 0f : def.seatUp) + dUp;
            mc.field_1724.method_7353(Msg.of(
                    String.format(Locale.ROOT,
                            "{%s}  (pas de si\u00e8ge au manifeste)  seatUp={%.2f}",
                            comp.getPetId(), up)), true);
            return;
        }
        // The current stage's scale is used here, while dumpSeats uses stage 2, so the anchor
        // shown can differ from the exported one when the two stages have different scales.
        float scale = modelScale(comp);
        double[] a = mf.seat.anchor;
        double u = 16.0 / Math.max(1e-4f, scale);  // model units per block
        double ax = a[0] + dSide * u;
        double ay = a[1] + dUp * u;
        double az = a[2] - dFwd * u;
        // resolved anchor in model units
        String msg = String.format(Locale.ROOT,
                "Selle {%s} sur {%s}  anchor=[{%.0f}, {%.0f}, {%.0f}]  \u00e9cart {%+.2f %+.2f}  suivi {%+.3f %+.3f}",
                model, mf.seat.bone,
                ax, ay, az,
                dUp, dFwd,
                comp.seatBobUpClient(), comp.seatBobFwdClient());
        mc.field_1724.method_7353(Msg.of(msg), true);
    }

    /** Effective render scale (stage scale or the base fallback). */
    private static float modelScale(CompanionEntity comp) {
        PetDef def = PetCatalog.get(comp.getPetId());
        float scale = PetProgression.stageView(def, comp.getStage()).worldScale();
        // A stage scale wins only when it is positive; otherwise the pet's base worldScale is
        // used, and 0.5 when the pet id is not in the catalog.
        return scale > 0 ? scale : (def == null ? 0.5f : def.worldScale);
    }
}
