/*
 * Declares three deferred registers in the "recraftpets" namespace (BLOCKS, ITEMS, BLOCK_ENTITIES)
 * and adds one "pet_stand" entry to each, built lazily by a supplier. The item and block entity
 * suppliers both call PET_STAND.get(), so they rely on the PET_STAND value already existing when
 * they run.
 */
package com.evbeno.recraftpets.registry;

import com.evbeno.recraftpets.block.PetStandBlock;
import com.evbeno.recraftpets.block.PetStandBlockEntity;
import com.evbeno.recraftpets.platform.DeferredHolder;
import com.evbeno.recraftpets.platform.DeferredRegister;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2498;
import net.minecraft.class_2591;
import net.minecraft.class_4970;
import net.minecraft.class_7924;

public final class ModBlocks {

    public static final DeferredRegister<class_2248> BLOCKS =
            DeferredRegister.create(class_7924.field_41254, "recraftpets");
    public static final DeferredRegister<class_1792> ITEMS =
            DeferredRegister.create(class_7924.field_41197, "recraftpets");
    public static final DeferredRegister<class_2591<?>> BLOCK_ENTITIES =
            DeferredRegister.create(class_7924.field_41255, "recraftpets");

    // La luminosite du socle depend de son style.
    public static final DeferredHolder<class_2248, PetStandBlock> PET_STAND = BLOCKS.register(
            "pet_stand", () -> new PetStandBlock(class_4970.class_2251.method_9637()
                    .method_9629(1.5F, 3.0F)
                    .method_9626(class_2498.field_11544)
                    .method_22488()
                    .method_9631(state -> state.method_11654(PetStandBlock.STYLE).light())));

    /**
     * Sharing the id "pet_stand" with the other two entries works because each DeferredRegister
     * was created with its own registry key from class_7924. The item wraps PET_STAND.get() with a
     * fresh class_1792.class_1793.
     */
    public static final DeferredHolder<class_1792, class_1792> PET_STAND_ITEM = ITEMS.register(
            "pet_stand", () -> new class_1747(PET_STAND.get(), new class_1792.class_1793()));

    /**
     * The factory is the PetStandBlockEntity constructor, paired with the single value
     * PET_STAND.get() in the method_20528 call.
     */
    public static final DeferredHolder<class_2591<?>, class_2591<PetStandBlockEntity>> PET_STAND_BE =
            BLOCK_ENTITIES.register("pet_stand",
                    () -> class_2591.class_2592.method_20528(PetStandBlockEntity::new, PET_STAND.get())
                            .method_11034(null));

    private ModBlocks() {}
}
