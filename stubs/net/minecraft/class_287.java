// Stand-in for Minecraft 1.20.1's BufferBuilder (class_287): vertices go nowhere.
package net.minecraft;

public class class_287 implements class_4588 {
    public void method_1328(class_293.class_5596 mode, class_293 format) {}
}
