/*
 * Resolves a target size through a coroutine continuation; DEFAULT yields Size2.ORIGINAL.
 */
package app.sizing;

import kotlin.coroutines.Continuation;

public interface SizeResolver {
    RealSizeResolver DEFAULT = new RealSizeResolver();

    Object resolve(Continuation continuation);
}
