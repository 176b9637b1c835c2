// Stand-in for Minecraft 1.20.1's StatusEffectInstance (class_1293): only the members this mod calls.
package net.minecraft;

public class class_1293 {
    private final class_1291 type;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean showParticles;
    private boolean showIcon;

    public class_1293(class_1291 type, int duration, int amplifier, boolean ambient, boolean showParticles) {
        this(type, duration, amplifier, ambient, showParticles, showParticles);
    }

    public class_1293(class_1291 type, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
        this.showIcon = showIcon;
    }

    public class_1291 method_5579() {
        return type;
    }

    public int method_5584() {
        return duration;
    }

    public boolean method_5591() {
        return ambient;
    }

    /** Takes the stronger (or, at the same strength, the longer) of the two; true when this changed. */
    public boolean method_5590(class_1293 other) {
        // When a stronger effect arrives, Minecraft keeps the weaker but longer old one as a
        // hidden effect, while this stub drops it. Here ambient also follows the other instance
        // whenever it differs.
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && other.duration > duration) {
            duration = other.duration;
            changed = true;
        }
        if (changed || other.ambient != ambient || other.showParticles != showParticles || other.showIcon != showIcon) {
            ambient = other.ambient;
            showParticles = other.showParticles;
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    /** One tick down; false once it has run out. */
    boolean tickDown() {
        return --duration > 0;
    }

    public class_2487 method_5582(class_2487 tag) {
        tag.method_10582("Id", type.method_5567());
        tag.method_10569("Duration", duration);
        tag.method_10569("Amplifier", amplifier);
        tag.method_10556("Ambient", ambient);
        tag.method_10556("ShowParticles", showParticles);
        tag.method_10556("ShowIcon", showIcon);
        return tag;
    }

    public static class_1293 method_5583(class_2487 tag) {
        for (class_1291 t : class_1294.all()) {
            if (t.method_5567().equals(tag.method_10558("Id"))) {
                return new class_1293(t, tag.method_10550("Duration"), tag.method_10550("Amplifier"),
                        tag.method_10577("Ambient"), tag.method_10577("ShowParticles"), tag.method_10577("ShowIcon"));
            }
        }
        return null;
    }
}
