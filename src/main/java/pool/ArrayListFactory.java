/*
 * Object factory that returns a new, empty ArrayList on each call.
 */
package pool;

import java.util.ArrayList;

public final class ArrayListFactory implements ObjectFactory {
    public ArrayListFactory() {
    }

    @Override
    public final Object create() {
        return new ArrayList();
    }
}
