// Stand-in for Minecraft 1.20.1's EntityRendererFactory (class_5617).
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    class class_5618 {
        final class_898 dispatcher;
        final class_327 font;

        public class_5618(class_898 dispatcher, class_327 font) {
            this.dispatcher = dispatcher;
            this.font = font;
        }
    }
}
