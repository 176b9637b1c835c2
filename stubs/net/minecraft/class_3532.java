// Stand-in for Minecraft 1.20.1's MathHelper (class_3532): only the members this mod calls.
package net.minecraft;

public final class class_3532 {
    public static float method_15374(float radians) {
        // Exact sine here, while Minecraft reads a 65536-entry lookup table, so results can differ
        // slightly.
        return (float) Math.sin(radians);
    }

    public static float method_15362(float radians) {
        // Exact cosine here, unlike Minecraft's table lookup.
        return (float) Math.cos(radians);
    }

    public static int method_15375(float v) {
        return (int) Math.floor(v);
    }

    public static int method_15357(double v) {
        return (int) Math.floor(v);
    }

    public static int method_15386(float v) {
        return (int) Math.ceil(v);
    }

    public static double method_33723(double v) {
        return v * v;
    }

    public static float method_15363(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    public static double method_15350(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    public static double method_15349(double y, double x) {
        return Math.atan2(y, x);
    }

    public static float method_16439(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double method_16436(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** Wraps an angle in degrees into [-180, 180). */
    public static float method_15393(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) {
            d -= 360.0F;
        }
        if (d < -180.0F) {
            d += 360.0F;
        }
        return d;
    }

    /** Interpolates between two angles (degrees) the short way round. */
    public static float method_17821(float delta, float start, float end) {
        return start + delta * method_15393(end - start);
    }

    /** Turns the angle `from` towards `to` by at most `step` degrees. */
    public static float method_15388(float from, float to, float step) {
        float diff = method_15393(to - from);
        return from + method_15363(diff, -Math.abs(step), Math.abs(step));
    }

    /** HSV (each 0..1) to a packed 0xRRGGBB colour. */
    public static int method_15369(float hue, float saturation, float value) {
        int sector = (int) (hue * 6.0F) % 6;
        float f = hue * 6.0F - (float) Math.floor(hue * 6.0F);
        float p = value * (1.0F - saturation);
        float q = value * (1.0F - f * saturation);
        float t = value * (1.0F - (1.0F - f) * saturation);
        float r;
        float g;
        float b;
        // A negative hue wraps into sectors 0 to 5 here, where Minecraft throws for a sector
        // outside that range.
        switch (sector < 0 ? sector + 6 : sector) {
            case 0 -> { r = value; g = t; b = p; }
            case 1 -> { r = q; g = value; b = p; }
            case 2 -> { r = p; g = value; b = t; }
            case 3 -> { r = p; g = q; b = value; }
            case 4 -> { r = t; g = p; b = value; }
            default -> { r = value; g = p; b = q; }
        }
        return ((int) (r * 255.0F) & 0xFF) << 16 | ((int) (g * 255.0F) & 0xFF) << 8 | (int) (b * 255.0F) & 0xFF;
    }
}
