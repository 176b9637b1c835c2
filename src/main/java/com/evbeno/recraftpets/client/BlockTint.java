package com.evbeno.recraftpets.client;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3620;

/**
 * Couleur de carte d un bloc, pour que les particules suivent le sol.
 * Blanc quand la carte est absente ou vide.
 */
public final class BlockTint {
    private BlockTint() {}

    /**
     * Teinte en RGB24 du premier bloc non vide à pos ou en dessous, blanc
     * si inconnu. On descend d au plus 6 blocs.
     */
    public static int sample(class_1937 level, class_2338 pos) {
        if (level == null || pos == null) return 0xFFFFFF;
        // Stepping a mutable copy leaves the caller's pos unchanged.
        class_2338.class_2339 p = pos.method_25503();
        // Checks pos and at most five blocks below it. If all six are air, the result falls
        // through to white.
        for (int i = 0; i < 6; i++) {
            class_2680 st = level.method_8320(p);
            if (!st.method_26215()) {
                class_3620 mc = st.method_26205(level, p);
                // A null colour or field_16008 also gives white.
                return mc == null || mc == class_3620.field_16008 ? 0xFFFFFF : mc.field_16011;
            }
            p.method_10100(0, -1, 0);
        }
        return 0xFFFFFF;
    }
}
