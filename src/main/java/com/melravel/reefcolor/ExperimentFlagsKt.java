/*
 * Holds one flag that is computed on first read and cached for every later read.
 */
package com.melravel.reefcolor;

import app.layout.ProviderFactory;

import kotlin.Lazy;

public abstract class ExperimentFlagsKt {

    // 延迟计算的开关值
    public static final Lazy enabledLazy =
            kotlin.LazyKt.lazy(new ProviderFactory(23));

    /**
     * 返回延迟计算得到的开关值。
     */
    public static final boolean isEnabled() {
        // The first call runs the provider through kotlin.lazy's default synchronized mode; later
        // calls return the stored value.
        return (Boolean) enabledLazy.getValue();
    }
}
