// Stand-in for Minecraft 1.20.1's MobEntity (class_1308): only the members this mod calls.
package net.minecraft;

public abstract class class_1308 extends class_1309 {
    protected final class_1355 field_6201 = new class_1355();
    protected final class_1355 field_6185 = new class_1355();
    protected class_1335 field_6207;
    protected class_1333 field_6206;
    protected class_1408 field_6189;
    protected int field_6194;
    private class_1309 target;
    private boolean persistent;
    private boolean aiDisabled;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        this.field_6207 = new class_1335(this);
        this.field_6206 = new class_1333(this);
        this.field_6189 = method_5965(world);
        if (world != null && !world.field_9236) method_5959();
    }

    public static class_5132.class_5133 method_26828() {
        return new class_5132.class_5133()
                .method_26867(class_5134.field_23716)
                .method_26867(class_5134.field_23718)
                .method_26867(class_5134.field_23719)
                .method_26867(class_5134.field_23724)
                .method_26868(class_5134.field_23717, 16.0);
    }

    protected void method_5959() {
    }

    protected class_1408 method_5965(class_1937 world) {
        return new class_1408(this, world);
    }

    public class_1408 method_5942() {
        return field_6189;
    }

    public class_1335 method_5962() {
        return field_6207;
    }

    public class_1333 method_5988() {
        return field_6206;
    }

    public class_1309 method_5968() {
        return target;
    }

    public void method_5980(class_1309 target) {
        this.target = target;
    }

    public void method_5971() {
        this.persistent = true;
    }

    public void method_5977(boolean disabled) {
        this.aiDisabled = disabled;
    }

    public void method_5941(class_7 type, float penalty) {
    }

    public int method_5978() {
        return 40;
    }

    public void method_5982() {
    }

    public boolean method_5974(double distanceToClosestPlayer) {
        return false;
    }

    public boolean method_17326() {
        return persistent;
    }

    public boolean method_5931(class_1657 player) {
        return false;
    }

    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        // Goes straight to method_5992 while alive; Minecraft's version first handles leashing and
        // spawn-egg use.
        return method_5805() ? method_5992(player, hand) : class_1269.field_5811;
    }

    public void method_5966() {
        class_3414 s = method_5994();
        // Always plays at volume and pitch 1, where Minecraft uses the mob's sound volume and a
        // randomized pitch.
        if (s != null) method_5783(s, 1.0F, 1.0F);
    }

    protected class_3414 method_5994() {
        return null;
    }

    public boolean method_6121(class_1297 target) {
        float dmg = (float) method_26825(class_5134.field_23721);
        boolean hit = target.method_5643(method_37908().method_48963().method_48812(this), dmg);
        // Records the attack even when the hit failed; Minecraft does this only after damage
        // landed, and also applies knockback and fire.
        method_6114(target);
        return hit;
    }

    @Override
    protected void method_6023() {
        if (aiDisabled) return;
        field_6185.method_6275();
        field_6201.method_6275();
        field_6189.method_6360();
        method_5958();
        field_6207.method_6240();
        field_6206.method_6231();
    }

    protected void method_5958() {
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        tag.method_10556("PersistenceRequired", persistent);
        tag.method_10556("NoAI", aiDisabled);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        persistent = tag.method_10577("PersistenceRequired");
        aiDisabled = tag.method_10577("NoAI");
    }
}
