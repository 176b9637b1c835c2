// Stand-in for Minecraft 1.20.1's PlayerListEntry (class_640): only the members this mod calls (no entry is made here).
package net.minecraft;

public abstract class class_640 {
    public abstract class_2960 method_2968();
}
