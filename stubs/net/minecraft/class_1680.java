// Stand-in for Minecraft 1.20.1's thrown egg (class_1680): only the members this mod calls.
package net.minecraft;

public class class_1680 extends class_1676 {
    private class_1799 item = class_1799.field_8037;

    public class_1680(class_1299<? extends class_1680> type, class_1937 world) {
        super(type, world);
    }

    public class_1680(class_1937 world, class_1309 owner) {
        super(class_1299.field_6144, world);
        method_7432(owner);
        method_5814(owner.method_23317(), owner.method_33571().field_1351 - 0.1, owner.method_23321());
    }

    public void method_16940(class_1799 stack) {
        this.item = stack;
    }

    public class_1799 method_7495() {
        return item;
    }

    @Override
    protected void method_7454(class_3966 hit) {
        class_1297 owner = method_24921();
        hit.method_17782().method_5643(method_37908().method_48963().method_48800(this,
                owner instanceof class_1309 l ? l : null), 0.0F);
    }

    @Override
    protected void method_7488(class_239 hit) {
        super.method_7488(hit);
        // Only discards the egg on the server; Minecraft also spawns chicks there on a
        // one-in-eight chance, which never happens in this stub.
        if (!method_37908().field_9236) method_31472();
    }
}
