/*
 * Treats two separately keyframed coordinates as one position: createAnimation pairs an x and a y
 * point animation, and the value is static only when both axes are. The axes have no single
 * combined keyframe list, so getKeyframes always throws UnsupportedOperationException.
 */
package animation;

import keyframe.Animation;
import keyframe.PointAnimation;
import keyframe.SplitPointAnimation;

import java.util.List;

public final class SplitDimensionPathValue implements AnimatableValue {
    public final ListValueFactory xValue;
    public final ListValueFactory yValue;

    public SplitDimensionPathValue(ListValueFactory xValue, ListValueFactory yValue) {
        this.xValue = xValue;
        this.yValue = yValue;
    }

    @Override
    public final List getKeyframes() {
        throw new UnsupportedOperationException("Cannot call getKeyframes on AnimatableSplitDimensionPathValue.");
    }

    @Override
    public final Animation createAnimation() {
        return new SplitPointAnimation((PointAnimation) this.xValue.createAnimation(), (PointAnimation) this.yValue.createAnimation());
    }

    @Override
    public final boolean hasOnlyStaticKeyframes() {
        return this.xValue.hasOnlyStaticKeyframes() && this.yValue.hasOnlyStaticKeyframes();
    }
}
