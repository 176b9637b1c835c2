// Stand-in for Minecraft 1.20.1's WorldView (class_1924): a readable level (what an entity's getWorld for views returns).
package net.minecraft;

public interface class_1924 extends class_1922 {
}
