package app.sizing;

import S2.c;

public interface SizeResolver {
    /**
     * One shared instance is enough because RealSizeResolver has no instance fields.
     */
    RealSizeResolver DEFAULT = new RealSizeResolver();

    Object resolve(c continuation);
}
