/*
 * Stores a pet stand's state: owner, the displayed pet (id, variant, shiny, stage, level) and
 * display settings (pose, scale, yaw). setPet and setDisplay normalise their inputs and then call
 * sync. method_11007 writes the fields to a tag, and method_11014 reads them back under the same
 * keys. method_16887 reuses that writer, and method_38235 wraps this entity in a packet.
 * nextPetAllowedMs is never written to the tag.
 */
package com.evbeno.recraftpets.block;

import com.evbeno.recraftpets.registry.ModBlocks;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;

/**
 * Données du présentoir : propriétaire, pet affiché et réglages d'affichage.
 */
public class PetStandBlockEntity extends class_2586 {

    /**
     * These bounds clamp scale both in setDisplay and when a stored Scale is read.
     */
    public static final float SCALE_MIN = 0.5F;
    public static final float SCALE_MAX = 1.5F;

    /** Propriétaire : seul lui (ou un opérateur) peut configurer ; les autres joueurs ne font que caresser. */
    private UUID ownerId;
    private String ownerName = "";

    /**
     * An empty petId means no pet is on the stand; the setters turn null into an empty string.
     */
    private String petId = "";
    private String variant = "";
    private boolean shiny;
    private int stage;          // stade d'évolution du pet affiché
    private int petLevel = 1;
    /** Cooldown de caresse — transitoire. */
    public long nextPetAllowedMs;

    private StandPose pose = StandPose.DEBOUT;
    private float scale = 1.0F;
    private float yaw;          // degrés, autour de Y

    public PetStandBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlocks.PET_STAND_BE.get(), pos, state);
    }

    public UUID ownerId() { return ownerId; }
    public String ownerName() { return ownerName; }
    public String petId() { return petId; }
    public String variant() { return variant; }
    public boolean shiny() { return shiny; }
    public int stage() { return stage; }
    public int petLevel() { return petLevel; }
    public StandPose pose() { return pose; }
    public float scale() { return scale; }
    public float yaw() { return yaw; }
    /**
     * hasPet also treats a null id as having no pet.
     */
    public boolean hasPet() { return petId != null && !petId.isEmpty(); }

    /**
     * Unlike setPet and setDisplay, this only calls method_5431 and does not go through sync.
     */
    public void setOwner(UUID id, String name) {
        this.ownerId = id;
        this.ownerName = name == null ? "" : name;
        method_5431();
    }

    /** Seul le propriétaire (ou un opérateur) peut configurer ; les autres ne font que caresser. */
    public boolean mayConfigure(UUID who, boolean isOperator) {
        // A stand with no owner can be configured by anyone. For example, with ownerId null, who=X
        // and isOperator false, the result is true.
        return isOperator || ownerId == null || ownerId.equals(who);
    }

    public void setPet(String petId, String variant, boolean shiny, int stage, int level) {
        this.petId = petId == null ? "" : petId;
        this.variant = variant == null ? "" : variant;
        this.shiny = shiny;
        // Out-of-range values are lifted: setPet(id, v, false, -2, 0) stores stage 0 and level 1.
        this.stage = Math.max(0, stage);
        this.petLevel = Math.max(1, level);
        sync();
    }

    public void setDisplay(StandPose pose, float scale, float yaw) {
        this.pose = pose == null ? StandPose.DEBOUT : pose;
        // The scale is clamped, so 2.0 becomes 1.5 and 0.1 becomes 0.5.
        this.scale = Math.max(SCALE_MIN, Math.min(SCALE_MAX, scale));
        // Java's % keeps the sign of the left operand, so the +360 step is needed. For example,
        // -90 gives -90+360=270, then 270%360=270, while 450 gives 90+360=450, then 450%360=90.
        this.yaw = ((yaw % 360F) + 360F) % 360F;
        sync();
    }

    /**
     * Always calls method_5431; method_8413 is called, with the same state twice and flag 3, only
     * when field_11863 is set and field_9236 is false.
     */
    private void sync() {
        method_5431();
        if (field_11863 != null && !field_11863.field_9236) {
            field_11863.method_8413(method_11016(), method_11010(), method_11010(), 3);
        }
    }

    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        // Owner is written only when it is set; the reader checks for the key and otherwise
        // restores null.
        if (ownerId != null) tag.method_25927("Owner", ownerId);
        tag.method_10582("OwnerName", ownerName);
        tag.method_10582("PetId", petId);
        tag.method_10582("Variant", variant);
        tag.method_10556("Shiny", shiny);
        tag.method_10569("Stage", stage);
        tag.method_10569("Level", petLevel);
        tag.method_10582("Pose", pose.method_15434());
        tag.method_10548("Scale", scale);
        tag.method_10548("Yaw", yaw);
    }

    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        ownerId = tag.method_25928("Owner") ? tag.method_25926("Owner") : null;
        ownerName = tag.method_10558("OwnerName");
        petId = tag.method_10558("PetId");
        variant = tag.method_10558("Variant");
        shiny = tag.method_10577("Shiny");
        stage = tag.method_10550("Stage");
        // A stored Level of 0 or less is read as 1, which matches the minimum setPet enforces.
        petLevel = Math.max(1, tag.method_10550("Level"));
        // An unknown pose name falls back to DEBOUT.
        pose = StandPose.byName(tag.method_10558("Pose"));
        // If Scale is absent the default is 1.0; otherwise the stored value is clamped to the same
        // bounds.
        scale = tag.method_10545("Scale")
                ? Math.max(SCALE_MIN, Math.min(SCALE_MAX, tag.method_10583("Scale"))) : 1.0F;
        // Yaw is read back as stored, without the wrapping that setDisplay applies.
        yaw = tag.method_10583("Yaw");
    }

    @Override
    public class_2487 method_16887() {
        // Builds the tag with the same writer as saving, so the output includes owner and display
        // fields.
        class_2487 tag = new class_2487();
        method_11007(tag);
        return tag;
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }
}
