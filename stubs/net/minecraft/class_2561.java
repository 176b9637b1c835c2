// Stand-in for Minecraft 1.20.1's Text (class_2561): only the members this mod calls.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    /** A translated text; the stand-in loads no language, so it reads as its key. */
    static class_5250 method_43471(String key) {
        return new class_5250(key);
    }

    static class_5250 method_43473() {
        return new class_5250("");
    }

    /** The plain text, with every appended part. */
    String getString();
}
