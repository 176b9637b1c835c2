// Stand-in for Minecraft 1.20.1's BlockStateParticleEffect (class_2388): only the members this mod calls.
package net.minecraft;

public class class_2388 implements class_2394 {
    private final class_2396<class_2388> type;
    private final class_2680 state;

    public class_2388(class_2396<class_2388> type, class_2680 state) {
        this.type = type;
        this.state = state;
    }

    @Override
    public class_2396<class_2388> method_10295() {
        return type;
    }

    /** The stand-in sends no block particles over the network. */
    @Override
    public void method_10294(class_2540 buf) {
    }

    @Override
    public String method_10293() {
        // The state prints as Object.toString, not block-state syntax.
        return class_7923.field_41180.method_10221(type) + " " + state;
    }
}
