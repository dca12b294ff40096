package com.melravel.reefcolor;

import app.layout.ProviderFactory;

import runtime.LazyValue;

public abstract class ExperimentFlagsKt {

    // 延迟计算的开关值
    public static final LazyValue enabledLazy =
            kotlin.a_2.a(new ProviderFactory(23));

    /**
     * 返回延迟计算得到的开关值。
     */
    public static final boolean isEnabled() {
        // A null value fails when unboxed, and a non-Boolean value fails the cast.
        return (Boolean) enabledLazy.getValue();
    }
}
