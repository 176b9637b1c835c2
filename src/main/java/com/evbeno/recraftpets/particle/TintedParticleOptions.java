/*
 * Holds a colour and a scale for a tinted particle and converts them between the text form used by
 * commands and codecs and the binary form used by packets. Both forms carry the same two values,
 * the colour as a decimal int and the scale as a float, and every path builds through of. The
 * constructor splits the colour once into the public 0..1 components.
 */
package com.evbeno.recraftpets.particle;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;

import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_2540;
import net.minecraft.class_7923;

/** One tinted particle of any {@link TintedParticleType}: an 0xRRGGBB colour and a scale. */
public final class TintedParticleOptions implements class_2394 {

    /** Reads the options from a command ("{@code <rgb> <scale>}" after the id) or from a packet. */
    public static final class_2394.class_2395<TintedParticleOptions> DESERIALIZER = new class_2394.class_2395<>() {
        @Override
        public TintedParticleOptions method_10296(class_2396<TintedParticleOptions> type, StringReader reader)
                throws CommandSyntaxException {
            // Each value must be preceded by exactly one space, and readInt takes decimal digits,
            // so 0xFF8000 is typed as 16744448.
            reader.expect(' ');
            int rgb = reader.readInt();
            reader.expect(' ');
            float scale = reader.readFloat();
            return of(type, rgb, scale);
        }

        @Override
        public TintedParticleOptions method_10297(class_2396<TintedParticleOptions> type, class_2540 buf) {
            // Fields are read in the order method_10294 writes them: the int, then the float.
            return of(type, buf.readInt(), buf.readFloat());
        }
    };

    private final class_2396<TintedParticleOptions> type;
    private final int rgb;
    /** Colour components, 0..1. */
    public final float r, g, b;
    public final float scale;

    private TintedParticleOptions(class_2396<TintedParticleOptions> type, int rgb, float scale) {
        this.type = type;
        this.rgb = rgb;
        // Example: rgb 0xFF8000 gives r = 255/255 = 1.0, g = 128/255 ≈ 0.502 and b = 0; bits above
        // the low 24 are ignored here but kept in rgb.
        this.r = ((rgb >> 16) & 0xFF) / 255f;
        this.g = ((rgb >> 8) & 0xFF) / 255f;
        this.b = (rgb & 0xFF) / 255f;
        this.scale = scale;
    }

    public static TintedParticleOptions of(class_2396<TintedParticleOptions> type, int rgb, float scale) {
        return new TintedParticleOptions(type, rgb, scale);
    }

    /** Same "{@code <rgb> <scale>}" form as the command. */
    public static Codec<TintedParticleOptions> codec(class_2396<TintedParticleOptions> type) {
        return Codec.STRING.xmap(s -> {
            // The string is trimmed and split on runs of whitespace; one with fewer than two
            // tokens, or with a token that is not a number, makes parsing throw.
            String[] p = s.trim().split("\\s+");
            return of(type, Integer.parseInt(p[0]), Float.parseFloat(p[1]));
        }, TintedParticleOptions::params);
    }

    private String params() {
        // A decimal int, then the float's toString, e.g. "16744448 1.0", which both the codec and
        // the deserializer read back.
        return rgb + " " + scale;
    }

    @Override
    public class_2396<?> method_10295() {
        return type;
    }

    @Override
    public void method_10294(class_2540 buf) {
        buf.writeInt(rgb);
        buf.writeFloat(scale);
    }

    @Override
    public String method_10293() {
        // The type's registry id, then the same two values, which matches the command syntax.
        return class_7923.field_41180.method_10221(type) + " " + params();
    }
}
