package com.evbeno.recraftpets.entity;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationController;

/**
 * Animation controller whose timeline integrates elapsed ticks scaled by the current speed,
 * so a change of speed never rewinds or jumps the clip.
 *
 * <p>Ticks that go backwards are ignored; a jump back of more than 20 ticks re-anchors the
 * timeline instead of rewinding it.
 */
public class SmoothSpeedController<T extends GeoAnimatable> extends AnimationController<T> {
    private double time;
    private double lastTick = Double.NaN;

    public SmoothSpeedController(T animatable, String name, int transitionLength,
                                 AnimationStateHandler<T> handler) {
        super(animatable, name, transitionLength, handler);
    }

    @Override
    protected double adjustTick(double tick) {
        // Example: lastTick 100 and tick 85 is within 20, so the anchor is kept and the delta
        // clamps to 0. Tick 70 re-anchors at 70, also with delta 0.
        if (Double.isNaN(lastTick) || tick < lastTick - 20) {
            lastTick = tick; // first tick, or large jump back: re-anchor, never rewind
        }
        double delta = Math.max(tick - lastTick, 0);
        lastTick = tick;
        double speed = animationSpeedModifier.apply(animatable);
        if (shouldResetTick) {
            shouldResetTick = false;
            // On reset a running clip restarts from zero. A stopped one keeps its accumulated
            // time.
            if (getAnimationState() != State.STOPPED) {
                tickOffset = tick;
                time = 0;
                return 0;
            }
        }
        // Example: 4 ticks at speed 0.5 advance the timeline by 2.
        time += delta * speed;
        return time;
    }
}
