// Stand-in for Minecraft 1.20.1's TameableEntity (class_1321): only the members this mod calls.
package net.minecraft;

import java.util.UUID;

public abstract class class_1321 extends class_1429 implements class_6025 {
    private UUID ownerUuid;
    private boolean tamed;
    private boolean sitting;
    private boolean inSittingPose;

    protected class_1321(class_1299<? extends class_1321> type, class_1937 world) {
        super(type, world);
    }

    @Override
    public UUID method_6139() {
        return ownerUuid;
    }

    public void method_6174(UUID ownerUuid) {
        this.ownerUuid = ownerUuid;
    }

    public boolean method_6171(class_1309 entity) {
        return entity == method_35057();
    }

    public boolean method_6181() {
        return tamed;
    }

    public void method_6173(boolean tamed) {
        this.tamed = tamed;
    }

    public boolean method_24345() {
        return sitting;
    }

    public void method_24346(boolean sitting) {
        this.sitting = sitting;
    }

    public boolean method_6172() {
        return inSittingPose;
    }

    public void method_6179(boolean inSittingPose) {
        this.inSittingPose = inSittingPose;
    }

    /** A tamed animal never turns on its owner. */
    @Override
    boolean canTarget(class_1309 target) {
        return !method_6171(target) && super.canTarget(target);
    }

    @Override
    public class_1924 method_48926() {
        return method_37908();
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        if (ownerUuid != null) tag.method_25927("Owner", ownerUuid);
        tag.method_10556("Tamed", tamed);
        tag.method_10556("Sitting", sitting);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        ownerUuid = tag.method_25928("Owner") ? tag.method_25926("Owner") : null;
        // Tamed is read from its own key here; Minecraft writes no such key and sets tamed exactly
        // when an owner UUID is loaded.
        tamed = tag.method_10577("Tamed");
        sitting = tag.method_10577("Sitting");
        inSittingPose = sitting;
    }
}
