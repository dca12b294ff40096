/*
 * Common contract for animated values: expose the raw keyframes, build a runtime animation from
 * them, and report whether they never change.
 */
package animation;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;

import java.util.List;

public interface AnimatableValue {
    public abstract List getKeyframes();
    public abstract BaseKeyframeAnimation createAnimation();
    public abstract boolean hasOnlyStaticKeyframes();
}
