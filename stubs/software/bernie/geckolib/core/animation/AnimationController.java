// Stand-in for GeckoLib 4's AnimationController: a named layer whose handler picks the animation each frame, with its state, speed and timing.
package software.bernie.geckolib.core.animation;

import java.util.function.Function;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
    protected final T animatable;
    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    protected Function<T, Double> animationSpeedModifier = animatable -> 1d;
    protected boolean shouldResetTick;
    protected double tickOffset;

    private int transitionLength;
    private State animationState = State.STOPPED;
    private RawAnimation currentRawAnimation;
    private boolean needsAnimationReload;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = handler;
    }

    public String getName() {
        return name;
    }

    public State getAnimationState() {
        return animationState;
    }

    public AnimationController<T> transitionLength(int ticks) {
        this.transitionLength = ticks;
        return this;
    }

    public AnimationController<T> setAnimationSpeed(double speed) {
        this.animationSpeedModifier = animatable -> speed;
        return this;
    }

    /** The next {@link #setAnimation} starts its animation again, even the same one. */
    public void forceAnimationReset() {
        this.needsAnimationReload = true;
    }

    /**
     * An empty RawAnimation still starts here; GeckoLib stops the controller for one without
     * stages.
     */
    public void setAnimation(RawAnimation rawAnimation) {
        if (rawAnimation == null) {
            animationState = State.STOPPED;
            return;
        }
        if (animationState == State.STOPPED || needsAnimationReload || !rawAnimation.equals(currentRawAnimation)) {
            currentRawAnimation = rawAnimation;
            animationState = State.TRANSITIONING;
            shouldResetTick = true;
            needsAnimationReload = false;
        }
    }

    /** One frame: the handler picks the animation (or stops it), then the tick moves on past the transition. */
    public void process(AnimationState<T> state, double seekTime) {
        // Unlike GeckoLib, no keyframe is applied to any bone here; only the state and tick move.
        state.withController(this);
        if (stateHandler.handle(state) == PlayState.STOP || currentRawAnimation == null) {
            animationState = State.STOPPED;
            return;
        }
        double tick = adjustTick(seekTime);
        if (animationState == State.TRANSITIONING && tick >= transitionLength) {
            animationState = State.RUNNING;
            shouldResetTick = true;
        }
    }

    /** Ticks since the current animation (or its transition) began, scaled by the speed. */
    protected double adjustTick(double tick) {
        if (shouldResetTick) {
            tickOffset = tick;
            shouldResetTick = false;
        }
        return animationSpeedModifier.apply(animatable) * Math.max(tick - tickOffset, 0);
    }

    public enum State {
        RUNNING,
        TRANSITIONING,
        STOPPED
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
