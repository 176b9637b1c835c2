// Stand-in for Minecraft 1.20.1's SwimGoal (class_1347): only the members this mod calls.
package net.minecraft;

import java.util.EnumSet;

public class class_1347 extends class_1352 {
    private final class_1308 mob;

    public class_1347(class_1308 mob) {
        this.mob = mob;
        method_6265(EnumSet.of(class_4134.field_18407));
    }

    @Override
    public boolean method_6264() {
        return mob.method_5799() || mob.method_5771();
    }

    @Override
    public void method_6268() {
        // Always jumps; Minecraft's jumps by chance.
        mob.method_6100(true);
    }
}
