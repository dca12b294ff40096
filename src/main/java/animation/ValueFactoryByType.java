/*
 * Keyframe list value (base type 0) whose kind selects the animation built from the list: scalar,
 * shape or colour, each with an extra mode number.
 */
package animation;

import keyframe.Animation;
import keyframe.ColorAnimation;
import keyframe.ScalarAnimation;
import keyframe.ShapeAnimation;

import java.util.List;

public final class ValueFactoryByType extends BaseListValue {
    public final int kind;
    public ValueFactoryByType(List list, int kind) {
        super(list, 0);
        this.kind = kind;
    }

    @Override
    public final Animation createAnimation() {
        // Kinds 0 and 2 and any unmatched value give ScalarAnimation with modes 0, 1 and 2. Kinds
        // 1, 3 and 4 give ShapeAnimation with modes 0, 1 and 2, and kind 5 gives ColorAnimation.
        // Example: kind 9 falls to the default and becomes a scalar animation with mode 2.
        switch (this.kind) {
            case 0:
                return new ScalarAnimation((List) this.values, (int)0);
            case 1:
                return new ShapeAnimation((List) this.values, (int)0);
            case 2:
                return new ScalarAnimation((List) this.values, (int)1);
            case 3:
                return new ShapeAnimation((List) this.values, (int)1);
            case 4:
                return new ShapeAnimation((List) this.values, (int)2);
            case 5:
                return new ColorAnimation((List) this.values);
            default:
                return new ScalarAnimation((List) this.values, (int)2);
        }
    }
}
