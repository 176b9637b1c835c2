// Stand-in for GeckoLib 4's Animation: a baked clip, by name, and how it loops.
package software.bernie.geckolib.core.animation;

public record Animation(String name, LoopType loopType) {
    public enum LoopType {
        /** As the clip's file says. */
        DEFAULT,
        PLAY_ONCE,
        HOLD_ON_LAST_FRAME,
        LOOP
    }
}
