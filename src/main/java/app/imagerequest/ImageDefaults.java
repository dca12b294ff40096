/*
 * Declares four shared coil extras keys: an empty list, a size, and a false and a true flag, all
 * built once in the static initializer.
 */
package app.imagerequest;

import kotlin.collections.EmptyList;

import coil3.Extras.Key;
import app.sizing.Pixels;
import app.sizing.Size2;

public abstract class ImageDefaults {

    public static final Key defaultList;
    public static final Key cacheSet;
    public static final Key disabledFlag;
    public static final Key enabledFlag;

    static {
        EmptyList emptyList = EmptyList.INSTANCE;
        // Every key here is created with its default value.
        defaultList = new Key(emptyList);
        // Both sides are 4096 pixels, so cacheSet defaults to a 4096 by 4096 Size2.
        Pixels width = new Pixels(4096);
        Pixels height = new Pixels(4096);
        Size2 size = new Size2(width, height);
        cacheSet = new Key(size);
        disabledFlag = new Key(Boolean.FALSE);
        enabledFlag = new Key(Boolean.TRUE);
    }

}
