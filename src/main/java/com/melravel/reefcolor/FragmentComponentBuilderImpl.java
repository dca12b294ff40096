/*
 * Gathers a Fragment and builds a FragmentCImpl for Hilt from it, together with the singleton,
 * retained and activity components fixed at construction. fragment(...) must run before build(),
 * which throws while the fragment is still null. The builder keeps its fields, so build() can be
 * repeated, and each call creates a separate component.
 */
package com.melravel.reefcolor;

import androidx.fragment.app.Fragment;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.internal.Preconditions;

// Hilt 的 Fragment 组件构建器。
public final class FragmentComponentBuilderImpl implements FragmentComponentBuilder {

    /**
     * Null until fragment(...) is called, and checked in build().
     */
    public Fragment fragment;

    public final SingletonCImpl singletonComponent;
    public final ActivityRetainedCImpl retainedComponent;
    public final ActivityCImpl activityComponent;

    public FragmentComponentBuilderImpl(SingletonCImpl singletonComponent, ActivityRetainedCImpl retainedComponent, ActivityCImpl activityComponent) {
        this.singletonComponent = singletonComponent;
        this.retainedComponent = retainedComponent;
        this.activityComponent = activityComponent;
    }

    @Override
    public final FragmentComponent build() {
        Preconditions.checkBuilderRequirement(fragment, Fragment.class);
        Fragment fragment = this.fragment;
        SingletonCImpl singletonComponent = this.singletonComponent;
        ActivityRetainedCImpl retainedComponent = this.retainedComponent;
        ActivityCImpl activityComponent = this.activityComponent;
        return new FragmentCImpl(singletonComponent, retainedComponent, activityComponent, fragment);
    }

    @Override
    public final FragmentComponentBuilder fragment(Fragment fragment) {
        // Rejecting null here reports the error at the setter rather than later in build().
        this.fragment = Preconditions.checkNotNull(fragment);
        return this;
    }
}
