// Stand-in for Minecraft 1.20.1's ProjectileEntity (class_1676): only the members this mod calls.
package net.minecraft;

import java.util.UUID;

public abstract class class_1676 extends class_1297 {
    private UUID ownerUuid;
    private class_1297 owner;

    protected class_1676(class_1299<? extends class_1676> type, class_1937 world) {
        super(type, world);
        method_5875(true);
    }

    public void method_7432(class_1297 owner) {
        this.owner = owner;
        this.ownerUuid = owner == null ? null : owner.method_5667();
    }

    public class_1297 method_24921() {
        if (owner == null && ownerUuid != null && method_37908() instanceof class_3218 sw) owner = sw.method_14190(ownerUuid);
        return owner;
    }

    protected boolean method_26958(class_1297 target) {
        // Minecraft skips the owner only until the projectile has left it; this stub never hits
        // its owner.
        return !target.method_7325() && target.method_5805() && target.method_5863() && target != method_24921();
    }

    /** Moves by velocity; the first hittable living entity on the way is hit. */
    @Override
    public void method_5773() {
        method_5670();
        if (method_37908().field_9236) return;
        class_243 from = method_19538();
        class_243 v = method_18798();
        class_238 sweep = method_5829().method_18804(v).method_1014(0.3);
        for (class_1297 e : method_37908().method_8335(this, sweep)) {
            if (method_26958(e)) {
                method_7488(new class_3966(e));
                if (method_31481()) return;
                break;
            }
        }
        method_33574(from.method_1019(v));
        // Minecraft's base projectile has no such age limit.
        if (field_6012 > 200) method_31472();
    }

    protected void method_7488(class_239 hit) {
        if (hit instanceof class_3966 eh) method_7454(eh);
    }

    protected void method_7454(class_3966 hit) {
    }

    @Override
    protected void method_5652(class_2487 tag) {
        if (ownerUuid != null) tag.method_25927("Owner", ownerUuid);
    }

    @Override
    protected void method_5749(class_2487 tag) {
        if (tag.method_25928("Owner")) ownerUuid = tag.method_25926("Owner");
    }
}
