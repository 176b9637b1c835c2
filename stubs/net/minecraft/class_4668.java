// Stand-in for Minecraft 1.20.1's RenderPhase (class_4668): named phases, nothing is set up.
package net.minecraft;

public class class_4668 {
    protected static final class_4668 field_29441 = new class_4668("position_color_tex_lightmap_shader");
    protected static final class_4668 field_21367 = new class_4668("lightning_transparency");
    protected static final class_4668 field_21345 = new class_4668("no_cull");
    protected static final class_4668 field_21383 = new class_4668("lightmap");
    protected static final class_4668 field_21350 = new class_4668("color_mask");

    protected final String name;

    public class_4668(String name) { this.name = name; }

    public static class class_4683 extends class_4668 {
        public class_4683(class_2960 texture, boolean blur, boolean mipmap) { super("texture"); }
    }
}
