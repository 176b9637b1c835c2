// Stand-in for Minecraft 1.20.1's BlockEntityRendererFactories (class_5616): nothing is rendered, so nothing is kept.
package net.minecraft;

public final class class_5616 {
    public static <T extends class_2586> void method_32144(class_2591<? extends T> type, class_5614<T> factory) {}
}
