/*
 * Finds the Unsafe instance by scanning the declared fields of Unsafe and returning the first one
 * whose static value is an Unsafe. Because it is a PrivilegedExceptionAction, it can be run
 * through AccessController.doPrivileged.
 */
package app.concurrent;

import java.lang.reflect.Field;
import java.security.PrivilegedExceptionAction;

import sun.misc.Unsafe;

public final class UnsafeProvider implements PrivilegedExceptionAction {
    public static Unsafe getUnsafe() throws IllegalAccessException {
        Field[] fields = Unsafe.class.getDeclaredFields();
        int count = fields.length;
        int index = 0;

        while(true) {
            if (index >= count) {
                // Reached only when every declared field has been checked and none held an
                // instance.
                throw new NoSuchFieldError("the Unsafe");
            }

            Field field = fields[index];
            field.setAccessible(true);
            Object value = field.get((Object)null);
            Class unsafeClass = Unsafe.class;
            if (unsafeClass.isInstance(value)) {
                return Unsafe.class.cast(value);
            }

            ++index;
        }
    }

    public final Object run() throws IllegalAccessException {
        return getUnsafe();
    }
}
