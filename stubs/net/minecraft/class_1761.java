// Stand-in for Minecraft 1.20.1's ItemGroup (class_1761): only the members this mod calls.
package net.minecraft;

public class class_1761 {
}
