/*
 * Builds the activity-retained Hilt component from two parts: the singleton component given at
 * construction and a SavedStateHandleHolder supplied through the setter. The holder must be set
 * before build(), which otherwise throws through checkBuilderRequirement.
 */
package com.melravel.reefcolor;

import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.internal.Preconditions;

// Hilt 的 ActivityRetained 组件构建器。
public final class ActivityRetainedComponentBuilderImpl implements ActivityRetainedComponentBuilder {

    /**
     * Null until savedStateHandleHolder(...) runs, and checked in build().
     */
    public SavedStateHandleHolder savedStateHandleHolder;

    public final SingletonCImpl singletonComponent;

    public ActivityRetainedComponentBuilderImpl(SingletonCImpl singletonComponent) {
        this.singletonComponent = singletonComponent;
    }

    @Override
    public final ActivityRetainedComponent build() {
        Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
        return new ActivityRetainedCImpl(singletonComponent, savedStateHandleHolder);
    }

    @Override
    public final ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder) {
        // Null is rejected here, at set time, and the builder is returned so the setter can chain
        // straight into build().
        this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
        return this;
    }
}
