/*
 * Resetter that empties a pooled List. A non-List object throws ClassCastException.
 */
package pool;

import java.util.List;

public final class ListResetter implements Resetter {
    @Override
    public final void reset(Object obj) {
        ((List) obj).clear();
    }
}
