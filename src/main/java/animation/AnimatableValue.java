package animation;

import keyframe.Animation;

import java.util.List;

/**
 * A keyframed value that can report its keyframes and build a runtime animation from them.
 */
public interface AnimatableValue {
    public abstract List getKeyframes();
    public abstract Animation createAnimation();
    public abstract boolean hasOnlyStaticKeyframes();
}
