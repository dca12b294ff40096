/*
 * Bundles the nine animated parts of a layer transform (anchor, position, scale, rotation, opacity
 * with its start and end values, skew and skew angle) into one immutable object that is passed
 * around as a ContentFactory. Scale and opacity are ValueFactoryByType, whose kind picks the
 * animation class. The list-backed parts are ListValueFactory and build point animations.
 */
package animation;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;

import content.AnchorValue;
import content.Content;
import layer.Layer;
import model.ContentFactory;

public final class AnimatableTransform implements ContentFactory {
    public final AnchorValue anchor;
    public final AnimatableValue position;
    public final ValueFactoryByType scale;
    public final ListValueFactory rotation;
    public final ValueFactoryByType opacity;
    public final ListValueFactory startOpacity;
    public final ListValueFactory endOpacity;
    public final ListValueFactory skew;
    public final ListValueFactory skewAngle;
    /**
     * Stores each part exactly as given, and none of them is checked for null.
     */
    public AnimatableTransform(AnchorValue anchor, AnimatableValue position, ValueFactoryByType scale, ListValueFactory rotation, ValueFactoryByType opacity, ListValueFactory startOpacity, ListValueFactory endOpacity, ListValueFactory skew, ListValueFactory skewAngle) {
        this.anchor = anchor;
        this.position = position;
        this.scale = scale;
        this.rotation = rotation;
        this.opacity = opacity;
        this.startOpacity = startOpacity;
        this.endOpacity = endOpacity;
        this.skew = skew;
        this.skewAngle = skewAngle;
    }

    @Override
    public final Content toContent(LottieDrawable lottieDrawable, LottieComposition lottieComposition, Layer layer) {
        return null;
    }
}
