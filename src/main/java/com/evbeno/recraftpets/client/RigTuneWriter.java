package com.evbeno.recraftpets.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evbeno.recraftpets.EvbenoPets;
import com.evbeno.recraftpets.model.ModelManifests;
import com.evbeno.recraftpets.model.RigOverrides;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetProgression;
import com.evbeno.recraftpets.pet.StageView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Ecrit les reglages faits en jeu (selle et bouche) dans rig_overrides.json, en unites modele.
 *
 * Le fichier existant, s'il a deja ete ecrit par le jeu, est relu d'abord : ses lignes sont
 * gardees et seules les lignes reglees pendant la session les remplacent.
 */
public final class RigTuneWriter {

    private RigTuneWriter() {
    }

    private static Path file() {
        return RigOverrides.configPath();
    }

    /** Ecrit les deux groupes (selle / bouche) pour chaque compagnon connu. */
    public static void save() {
        Path path = file();
        JsonObject seat = new JsonObject();
        JsonObject mouth = new JsonObject();

        // Ce que le fichier precedent contenait : on le garde, et les retouches de la session s'y
        // ajoutent ; sans quoi regler un seul modele effacerait tous les autres.
        JsonObject old = previous(path);
        if (old != null) {
            if (old.get("seat") instanceof JsonObject o) {
                o.entrySet().forEach(e -> seat.add(e.getKey(), e.getValue()));
            }
            if (old.get("mouth") instanceof JsonObject o) {
                o.entrySet().forEach(e -> mouth.add(e.getKey(), e.getValue()));
            }
        }

        for (PetDef def : PetCatalog.all()) {
            if (def == null) {
                continue;
            }
            // Stages 0 to 2 are visited; a stage with no model is skipped.
            for (int stage = 0; stage <= 2; stage++) {
                StageView sv = PetProgression.stageView(def, stage);
                String model = sv.model();
                if (model == null) {
                    continue;
                }
                ModelManifests.Manifest mf = ModelManifests.get(model);

                // Seat deltas are keyed by pet id and applied only to the stage-2 model. Mouth
                // deltas are keyed by model and apply to every stage.
                double[] tune = stage == 2 ? SeatTune.get(def.id) : null;
                // The overrides anchor comes first, then the manifest anchor. With neither, the
                // seat line is not written, even when a delta exists.
                double[] base = RigOverrides.seat(model);
                if (base == null && mf != null && mf.seat != null) {
                    base = mf.seat.anchor;
                }
                if (tune != null && base != null && base.length >= 3) {
                    // L'ancre est en unites modele : le delta, en blocs, est multiplie par
                    // 16 / echelle du modele.
                    float scale = sv.worldScale() > 0 ? sv.worldScale() : def.worldScale;
                    // The divisor is kept positive when both scales are zero or negative. Example:
                    // scale 0.5 gives unit 32, so a 0.25-block delta becomes 8 model units.
                    double unit = 16.0 / Math.max(0.0001f, scale);
                    String bone = RigOverrides.seatBone(model);
                    if (bone == null && mf != null && mf.seat != null) {
                        bone = mf.seat.bone;
                    }
                    // The delta axes do not map in order: x gets tune[2], y gets tune[0], and z
                    // gets minus tune[1].
                    seat.add(model, entry(bone, "anchor",
                            base[0] + tune[2] * unit, base[1] + tune[0] * unit, base[2] - tune[1] * unit));
                }

                double[] mouthTune = MouthTune.get(model);
                double[] mBase = mouthBase(model, mf);
                if (mouthTune != null && mBase != null && mBase.length >= 3) {
                    // Mouth deltas are added as they are, in model units, with no scale
                    // conversion.
                    mouth.add(model, entry(mouthBone(model, mf), "at",
                            mBase[0] + mouthTune[0], mBase[1] + mouthTune[1], mBase[2] + mouthTune[2]));
                }
            }
        }

        JsonObject root = new JsonObject();
        root.addProperty("_note",
                "Ecrit par le jeu a chaque retouche de reglage. Unites MODELE, comme le manifeste. "
                        + "Seules les lignes reglees en jeu sont ici : elles priment, ligne par ligne, "
                        + "sur la table livree avec le mod. Retirer une ligne rend la main a la table "
                        + "livree.");
        // previous() reuses only files that carry this key, so a file without it is dropped on the
        // next save.
        root.addProperty("_tuned", true);
        root.add("seat", seat);
        root.add("mouth", mouth);

        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path,
                    new GsonBuilder().setPrettyPrinting().create().toJson(root) + "\n",
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A failed write is only logged; the session deltas stay in memory.
            EvbenoPets.LOGGER.error("Ecriture de rig_overrides.json impossible : {}", e.toString());
        }
    }

    /** Base d'un delta de bouche : valeur chargee des overrides, a defaut celle du manifeste. */
    public static double[] mouthBase(String model, ModelManifests.Manifest mf) {
        double[] b = RigOverrides.loadedMouth(model);
        if (b == null && mf != null && mf.mouth != null) {
            b = mf.mouth.at;
        }
        return b;
    }

    /** Os de bouche auquel rattacher le reglage. */
    public static String mouthBone(String model, ModelManifests.Manifest mf) {
        String b = RigOverrides.loadedMouthBone(model);
        if (b == null && mf != null && mf.mouth != null) {
            b = mf.mouth.bone;
        }
        return b;
    }

    /** Le fichier precedent, s'il existe et a ete ecrit par le jeu (cle _tuned) ; sinon null. */
    private static JsonObject previous(Path p) {
        if (!Files.isRegularFile(p)) {
            return null;
        }
        try {
            JsonElement root = JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8));
            // A file whose root is not an object, or that has no _tuned key, is treated as absent.
            if (!(root instanceof JsonObject o) || !o.has("_tuned")) {
                return null;
            }
            return o;
        } catch (Exception e) {
            EvbenoPets.LOGGER.warn("rig_overrides.json illisible, reecrit avec les seuls reglages de la session : {}",
                    e.toString());
            return null;
        }
    }

    private static JsonObject entry(String bone, String key, double x, double y, double z) {
        JsonObject o = new JsonObject();
        // The bone is left out when it is null or empty.
        if (bone != null && !bone.isEmpty()) {
            o.addProperty("bone", bone);
        }
        JsonArray a = new JsonArray();
        a.add(round(x));
        a.add(round(y));
        a.add(round(z));
        o.add(key, a);
        return o;
    }

    /** Arrondi au dixieme d'unite. */
    private static double round(double v) {
        // Math.round rounds halves upward: -0.25 becomes -0.2, and 3.14159 becomes 3.1.
        return Math.round(v * 10.0) / 10.0;
    }

    /** Ou le fichier est ecrit (pour le message). */
    public static String path() {
        return file().toString();
    }
}
