/*
 * Registers five entity types in the ENTITIES deferred register under the "recraftpets" namespace,
 * one per entity class. Each entry is a supplier running the same builder chain: method_5903 with
 * a constructor reference and a class_1311 constant, then chained settings, and finally
 * method_5905 with a string equal to the entry's registry id. The entries differ only in their
 * numbers and in which optional calls they include.
 */
package com.evbeno.recraftpets.registry;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.entity.PetEntity;
import com.evbeno.recraftpets.entity.PolymorphButterfly;
import com.evbeno.recraftpets.entity.StoneGolem;
import com.evbeno.recraftpets.entity.SummonEntity;
import com.evbeno.recraftpets.platform.DeferredHolder;
import com.evbeno.recraftpets.platform.DeferredRegister;

import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_7924;

public class ModEntities {

    public static final DeferredRegister<class_1299<?>> ENTITIES =
            DeferredRegister.create(class_7924.field_41266, "recraftpets");

    /**
     * PET, SUMMON, POLYMORPH_BUTTERFLY and STONE_GOLEM pass class_1311.field_17715; COMPANION
     * alone passes field_6294.
     */
    public static final DeferredHolder<class_1299<?>, class_1299<PetEntity>> PET =
            ENTITIES.register("pet", () -> class_1299.class_1300.method_5903(PetEntity::new, class_1311.field_17715)
                    .method_17687(0.5F, 0.5F)
                    .method_27299(12)
                    .method_27300(3)
                    .method_19947()
                    .method_5905("pet"));

    /**
     * Unlike PET and SUMMON, this chain calls neither method_27300 nor method_19947.
     */
    public static final DeferredHolder<class_1299<?>, class_1299<CompanionEntity>> COMPANION =
            ENTITIES.register("companion", () -> class_1299.class_1300.method_5903(CompanionEntity::new, class_1311.field_6294)
                    .method_17687(1.0F, 1.2F)
                    .method_27299(12)
                    .method_5905("companion"));

    /**
     * SUMMON, POLYMORPH_BUTTERFLY and STONE_GOLEM add method_5901, which PET does not; PET passes
     * 3 to method_27300 and SUMMON passes 2.
     */
    public static final DeferredHolder<class_1299<?>, class_1299<SummonEntity>> SUMMON =
            ENTITIES.register("summon", () -> class_1299.class_1300.method_5903(SummonEntity::new, class_1311.field_17715)
                    .method_17687(0.6F, 0.6F)
                    .method_27299(12)
                    .method_27300(2)
                    .method_19947()
                    .method_5901()
                    .method_5905("summon"));

    /**
     * The last two entries pass 10 to method_27299 where the first three pass 12, and neither
     * calls method_27300.
     */
    public static final DeferredHolder<class_1299<?>, class_1299<PolymorphButterfly>> POLYMORPH_BUTTERFLY =
            ENTITIES.register("polymorph_butterfly", () -> class_1299.class_1300
                    .method_5903(PolymorphButterfly::new, class_1311.field_17715)
                    .method_17687(0.7F, 0.5F)
                    .method_27299(10)
                    .method_19947()
                    .method_5901()
                    .method_5905("polymorph_butterfly"));

    public static final DeferredHolder<class_1299<?>, class_1299<StoneGolem>> STONE_GOLEM =
            ENTITIES.register("stone_golem", () -> class_1299.class_1300
                    .method_5903(StoneGolem::new, class_1311.field_17715)
                    .method_17687(1.4F, 2.4F)
                    .method_27299(10)
                    .method_19947()
                    .method_5901()
                    .method_5905("stone_golem"));

    private ModEntities() {
    }
}
