// Stand-in for Minecraft 1.20.1's Fluid (class_3611): only as the type fluid tags are over (fluids are not simulated).
package net.minecraft;

public abstract class class_3611 {
}
