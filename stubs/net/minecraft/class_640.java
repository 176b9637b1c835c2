// Stand-in for Minecraft 1.20.1's PlayerListEntry (class_640): only the members this mod calls.
package net.minecraft;

public class class_640 {
    private final class_2960 skin;

    public class_640(class_2960 skin) { this.skin = skin; }

    public class_2960 method_2968() { return skin; }
}
