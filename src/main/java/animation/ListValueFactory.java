/*
 * Keyframe list value whose animation interpolates points. Each call to createAnimation wraps the
 * same list in a new PointAnimation, so values must be a List.
 */
package animation;

import keyframe.Animation;
import keyframe.PointAnimation;

import java.util.List;

public final class ListValueFactory extends BaseListValue {
    @Override
    public final Animation createAnimation() {
        return new PointAnimation((List) this.values);
    }

    public ListValueFactory(Object values, int type) {
        super(values, type);
    }

}
