// Stand-in for GeckoLib's AnimationController: a named controller holding its handler, speed, current and triggerable animations.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    protected final T animatable;
    protected final String name;
    protected final int transitionLength;
    protected final AnimationStateHandler<T> stateHandler;
    protected final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    @Nullable
    protected RawAnimation currentAnimation;
    @Nullable
    protected String triggeredAnimationName;
    protected double animationSpeed = 1.0;
    protected PlayState lastPlayState = PlayState.STOP;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = handler;
    }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    public String getName() {
        return name;
    }

    public int getTransitionLength() {
        return transitionLength;
    }

    /** Starts a triggerable animation by name; false when the controller has none by that name. */
    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) {
            return false;
        }
        // Takes effect at once; GeckoLib instead sets the trigger aside and moves a stopped
        // controller into a transition.
        triggeredAnimationName = animName;
        currentAnimation = animation;
        return true;
    }

    public void stopTriggeredAnimation() {
        triggeredAnimationName = null;
    }

    @Nullable
    public String getTriggeredAnimationName() {
        return triggeredAnimationName;
    }

    public void setAnimation(RawAnimation animation) {
        currentAnimation = animation;
    }

    @Nullable
    public RawAnimation getCurrentRawAnimation() {
        return currentAnimation;
    }

    public void setAnimationSpeed(double speed) {
        this.animationSpeed = speed;
    }

    public double getAnimationSpeed() {
        return animationSpeed;
    }

    public PlayState getLastPlayState() {
        return lastPlayState;
    }

    /** Runs the handler once, as a frame would; a stopped controller without a trigger drops its animation. */
    public PlayState process(AnimationState<T> state) {
        // The handler runs even while a trigger is set, so it can replace the triggered animation;
        // GeckoLib skips it then unless told to handle triggered animations.
        lastPlayState = stateHandler.handle(state.withController(this));
        if (lastPlayState == PlayState.STOP && triggeredAnimationName == null) {
            currentAnimation = null;
        }
        return lastPlayState;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
