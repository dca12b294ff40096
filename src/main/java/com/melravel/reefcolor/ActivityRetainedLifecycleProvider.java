/*
 * Supplies an ActivityRetainedLifecycle on every get() by delegating to Hilt's lifecycle-module
 * factory; the class holds no state of its own.
 */
package com.melravel.reefcolor;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.internal.Provider;

// 提供 ActivityRetained 生命周期对象的 Provider。
public final class ActivityRetainedLifecycleProvider implements Provider<ActivityRetainedLifecycle> {
    @Override
    public final ActivityRetainedLifecycle get() {
        // Whether the returned lifecycle is new or shared is decided by the factory, not here.
        return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
    }
}
