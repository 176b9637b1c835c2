// Stand-in for Minecraft 1.20.1's FlightMoveControl (class_1331): only the members this mod calls.
package net.minecraft;

public class class_1331 extends class_1335 {
    /**
     * Extra arguments ignored; Minecraft's version flies and switches gravity off.
     */
    public class_1331(class_1308 mob, int maxPitchChange, boolean noGravity) {
        super(mob);
    }
}
