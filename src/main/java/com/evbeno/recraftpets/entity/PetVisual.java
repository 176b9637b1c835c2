package com.evbeno.recraftpets.entity;

/**
 * Read-only view of the pet id and growth stage of a pet-like entity.
 */
public interface PetVisual {
    /**
     * PetEntity keeps its stage at 0 or more, and an empty id means none set.
     */
    String getPetId();

    int getStage();
}
