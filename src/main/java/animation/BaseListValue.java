/*
 * Keeps either a keyframe list or a small pool of cache keys in one field, and type records which
 * of the two it holds. The two-argument constructor takes the object and its type as given. The
 * no-argument constructor sets type 1 with an empty deque. The keyframe methods cast the field to
 * List and addToPool casts it to ArrayDeque, so each must only be called on the matching kind.
 * Subclasses supply createAnimation.
 */
package animation;

import value.Keyframe;

import cache.CacheKey;

import transform.KeyframeList;
import transform.KeyframeTransformer;
import transform.TransformParams;
import transform.TransformProvider;
import transform.ValueTransformer;

import util.CharTable;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;

public abstract class BaseListValue implements AnimatableValue, TransformProvider {
    public final Object values;
    public final int type;
    @Override
    public List getKeyframes() {
        return (List) this.values;
    }

    @Override
    public boolean hasOnlyStaticKeyframes() {
        List list = (List) this.values;
        // True when there are no keyframes or exactly one static keyframe. Two or more keyframes
        // count as animated even if they are equal.
        return list.isEmpty() || list.size() == 1 && ((Keyframe) list.get(0)).isStatic();
    }

    @Override
    public String toString() {
        switch (this.type) {
            case 0:
                StringBuilder sb = new StringBuilder();
                List list = (List) this.values;
                // An empty list gives an empty string rather than "values=[]".
                if (!list.isEmpty()) {
                    sb.append("values=");
                    sb.append(Arrays.toString(list.toArray()));
                }
                return sb.toString();
            default:
                return super.toString();
        }
    }

    public void addToPool(CacheKey cacheKey) {
        ArrayDeque arrayDeque = (ArrayDeque) this.values;
        // Caps the pool at 20 entries, so a key offered beyond that is dropped.
        if (arrayDeque.size() < 20) {
            arrayDeque.offer(cacheKey);
        }
    }

    @Override
    public ValueTransformer createTransformer(TransformParams transformParams) {
        return new KeyframeTransformer((KeyframeList) values, 2);
    }

    public BaseListValue(Object values, int type) {
        this.type = type;
        this.values = values;
    }

    public BaseListValue() {
        type = 1;
        char[] table = CharTable.chars;
        values = new ArrayDeque(20);
    }
}
