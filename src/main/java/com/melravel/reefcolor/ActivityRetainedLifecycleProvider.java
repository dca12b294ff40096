package com.melravel.reefcolor;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.internal.Provider;

// 提供 ActivityRetained 生命周期对象的 Provider。
public final class ActivityRetainedLifecycleProvider implements Provider<Object> {
    /**
     * Each get() delegates to the Hilt factory; this provider caches nothing itself.
     */
    @Override
    public final Object get() {
        return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
    }
}
