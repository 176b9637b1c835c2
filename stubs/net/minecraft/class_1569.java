// Stand-in for Minecraft 1.20.1's Monster (class_1569): only the members this mod calls (an instanceof target).
package net.minecraft;

public interface class_1569 {
}
