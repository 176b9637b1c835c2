package com.evbeno.recraftpets.block;

import com.evbeno.recraftpets.network.StandNetwork;
import com.evbeno.recraftpets.util.Msg;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2398;
import net.minecraft.class_2586;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2754;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

/**
 * Présentoir à pets :
 *  - clic droit = le caresser (seulement si un pet y est posé) ;
 *  - Maj-clic droit = ouvrir l'interface de configuration (propriétaire ou opérateur).
 */
public class PetStandBlock extends class_2383 implements class_2343 {

    /** Style visuel du présentoir. */
    public static final class_2754<StandStyle> STYLE =
            class_2754.method_11850("style", StandStyle.class);

    /** Dalle-socle : la base occupe les 8 px du bas du bloc. */
    private static final class_265 SHAPE = class_2248.method_9541(0, 0, 0, 16, 8, 16);

    /**
     * The default state faces field_11043 with the STONE style.
     */
    public PetStandBlock(class_4970.class_2251 props) {
        super(props);
        method_9590(field_10647.method_11664().method_11657(field_11177, class_2350.field_11043)
                .method_11657(STYLE, StandStyle.STONE));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> b) {
        // Both properties must be declared here before the default state or method_9605 can set
        // them.
        b.method_11667(field_11177, STYLE);
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 ctx) {
        // Every state returns the same shape, so neither facing nor style changes it.
        return SHAPE;
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // Le propriétaire est lié à la pose (method_9567) ; ici seulement l'orientation.
        return method_9564().method_11657(field_11177, ctx.method_8042().method_10153());
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new PetStandBlockEntity(pos, state);
    }

    /** À la pose, on lie le placeur comme propriétaire. */
    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) {
        super.method_9567(level, pos, state, placer, stack);
        // The owner is bound only when field_9236 is false and a player places the block.
        // Otherwise ownerId stays null and mayConfigure lets anyone configure.
        if (!level.field_9236 && placer instanceof class_1657 p
                && level.method_8321(pos) instanceof PetStandBlockEntity be) {
            be.setOwner(p.method_5667(), p.method_7334().getName());
        }
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
                                  class_1268 hand, class_3965 hit) {
        // This check comes before the field_9236 test, so without the block entity both sides
        // return field_5811.
        if (!(level.method_8321(pos) instanceof PetStandBlockEntity be)) return class_1269.field_5811;
        if (level.field_9236) return class_1269.field_5812;
        // This cast is reached only after the field_9236 early return above.
        class_3222 sp = (class_3222) player;

        if (player.method_5715()) {
            // Maj-clic : configuration (propriétaire ou opérateur seulement).
            if (!be.mayConfigure(sp.method_5667(), sp.method_5687(2))) {
                Msg.actionBar(sp, "Ce présentoir est à {" + be.ownerName() + "}.");
                // A refusal returns the same result as a successful open.
                return class_1269.field_21466;
            }
            StandNetwork.openStand(sp, pos, be);
            return class_1269.field_21466;
        }
        // Clic : caresse. Sans pet posé, aucun effet (le socle seul ne réagit pas).
        pet((class_3222) player, (class_3218) level, pos, be);
        return class_1269.field_21466;
    }

    private void pet(class_3222 player, class_3218 level, class_2338 pos, PetStandBlockEntity be) {
        if (!be.hasPet()) return; // ne réagit que s'il y a un pet sur le socle
        // The cooldown uses wall-clock time and is stored on the stand, so a pet from any player
        // blocks every player for 400 ms.
        long now = System.currentTimeMillis();
        if (now < be.nextPetAllowedMs) return;
        // For example, a pet at now = 10000 sets the next allowed time to 10400.
        be.nextPetAllowedMs = now + PET_COOLDOWN_MS;

        double cx = pos.method_10263() + 0.5;
        double cz = pos.method_10260() + 0.5;
        // Head height scales with the stand scale. At 0.5 it is 0.8 above the block's y, at 1.0 it
        // is 1.1, and at 1.5 it is 1.4.
        double headY = pos.method_10264() + 0.5 + 0.6 * be.scale();
        level.method_14199(class_2398.field_11201, cx, headY, cz, 3, 0.18, 0.12, 0.18, 0);
        level.method_43128(null, cx, headY, cz, class_3417.field_14741, class_3419.field_15245,
                0.6F, 1.3F + level.field_9229.method_43057() * 0.2F);
    }

    private static final long PET_COOLDOWN_MS = 400L;
}
