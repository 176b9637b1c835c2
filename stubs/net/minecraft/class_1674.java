// Stand-in for Minecraft 1.20.1's FireballEntity (class_1674): only the members this mod calls.
package net.minecraft;

public class class_1674 extends class_1676 {
    public class_1674(class_1299<? extends class_1674> type, class_1937 world) {
        super(type, world);
    }

    /**
     * explosionPower is ignored: unlike Minecraft, this fireball never explodes, only damages what
     * it hits.
     */
    public class_1674(class_1937 world, class_1309 owner, double dx, double dy, double dz, int explosionPower) {
        super(class_1299.field_6066, world);
        method_7432(owner);
        method_5808(owner.method_23317(), owner.method_23318(), owner.method_23321(), owner.method_36454(), owner.method_36455());
        class_243 d = new class_243(dx, dy, dz);
        if (d.method_1033() > 0) method_18799(d.method_1029().method_1021(0.5));
    }

    @Override
    protected void method_7454(class_3966 hit) {
        class_1297 owner = method_24921();
        hit.method_17782().method_5643(method_37908().method_48963().method_48800(this,
                owner instanceof class_1309 l ? l : null), 6.0F);
    }

    @Override
    protected void method_7488(class_239 hit) {
        super.method_7488(hit);
        if (!method_37908().field_9236) method_31472();
    }
}
