// Stand-in for Minecraft 1.20.1's LightningEntity (class_1538): only the members this mod calls.
package net.minecraft;

public class class_1538 extends class_1297 {
    private boolean cosmetic;

    public class_1538(class_1299<? extends class_1538> type, class_1937 world) {
        super(type, world);
    }

    public void method_29498(boolean cosmetic) {
        this.cosmetic = cosmetic;
    }

    /** Strikes the living entities within 3 blocks on its first tick (unless cosmetic), then goes away. */
    @Override
    public void method_5773() {
        method_5670();
        if (method_37908().field_9236) return;
        if (field_6012 == 1 && !cosmetic) {
            for (class_1297 e : method_37908().method_8335(this, method_5829().method_1014(3.0))) {
                // No fire; Minecraft also ignites targets and blocks.
                if (e instanceof class_1309) e.method_5643(method_37908().method_48963().method_48809(), 5.0F);
            }
        }
        if (field_6012 >= 3) method_31472();
    }

    @Override
    protected void method_5652(class_2487 tag) {
    }

    @Override
    protected void method_5749(class_2487 tag) {
    }
}
