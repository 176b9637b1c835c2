// Stand-in for Minecraft 1.20.1's BlockItem (class_1747): the item that places a block.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        BLOCK_ITEMS.put(block, this);
    }

    /** Places the block (its placement state, then its onPlaced hook) and uses up one item outside creative. */
    public class_1269 method_7712(class_1750 context) {
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        if (!world.method_8320(pos).method_45474()) return class_1269.field_5814;
        class_2680 state = block.method_9605(context);
        if (state == null || !world.method_8652(pos, state, 11)) return class_1269.field_5814;
        class_1657 player = context.method_8036();
        block.method_9567(world, pos, state, player, context.method_8041());
        if (!player.method_31549().field_7477) context.method_8041().method_7934(1);
        // Always SUCCESS here; Minecraft returns CONSUME on the server.
        return class_1269.field_5812;
    }
}
