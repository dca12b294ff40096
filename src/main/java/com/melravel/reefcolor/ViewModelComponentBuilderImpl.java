/*
 * Builds a Hilt ViewModel component from two values set per build, a SavedStateHandle and a
 * ViewModelLifecycle, plus the singleton and retained components fixed at construction. Both
 * setters must be called before build(), in either order. If a value is missing, build() throws
 * and names the missing class; the saved-state handle is checked first, so it is the one reported
 * when both are absent.
 */
package com.melravel.reefcolor;

import androidx.lifecycle.SavedStateHandle;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.internal.Preconditions;

// Hilt 的 ViewModel 组件构建器。
public final class ViewModelComponentBuilderImpl implements ViewModelComponentBuilder {

    /**
     * Both fields start null and are checked in build().
     */
    public SavedStateHandle savedStateHandle;
    public ViewModelLifecycle viewModelLifecycle;

    public final SingletonCImpl singletonComponent;
    public final ActivityRetainedCImpl retainedComponent;

    public ViewModelComponentBuilderImpl(SingletonCImpl singletonComponent, ActivityRetainedCImpl retainedComponent) {
        this.singletonComponent = singletonComponent;
        this.retainedComponent = retainedComponent;
    }

    @Override
    public final ViewModelComponent build() {
        Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
        Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
        SavedStateHandle savedStateHandle = this.savedStateHandle;
        ViewModelLifecycle viewModelLifecycle = this.viewModelLifecycle;
        SingletonCImpl singletonComponent = this.singletonComponent;
        ActivityRetainedCImpl retainedComponent = this.retainedComponent;
        // The components come first in the argument list, followed by the handle and then the
        // lifecycle, the same order in which build() checked them.
        return new ViewModelCImpl(singletonComponent, retainedComponent, savedStateHandle, viewModelLifecycle);
    }

    @Override
    public final ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
        // Rejects a null handle at set time and returns the builder so the calls can chain.
        this.savedStateHandle = Preconditions.checkNotNull(handle);
        return this;
    }

    @Override
    public final ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
        // Same rule as the handle setter: null is rejected at once, and the builder is returned
        // for chaining.
        this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
        return this;
    }
}
