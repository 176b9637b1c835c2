// Stand-in for Minecraft 1.20.1's VertexConsumerProvider (class_4597): buffers that draw nothing.
package net.minecraft;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    class class_4598 implements class_4597 {
        private final class_4588 sink = new class_4588() {};

        @Override
        public class_4588 getBuffer(class_1921 layer) { return sink; }

        public void method_22993() {}

        public void method_22994(class_1921 layer) {}
    }
}
