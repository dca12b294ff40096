/*
 * Builds a Hilt component for a view hosted in a fragment. It combines a View supplied through
 * view(...) with the singleton, retained, activity and fragment components fixed at construction.
 * build() throws if no view was set, and each call returns a new ViewWithFragmentCImpl over the
 * same stored values.
 */
package com.melravel.reefcolor;

import android.view.View;

import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.internal.Preconditions;

// Hilt 的 ViewWithFragment 组件构建器。
public final class ViewWithFragmentComponentBuilderImpl implements ViewWithFragmentComponentBuilder {

    /**
     * Null until view(...) is called, and checked in build().
     */
    public View view;

    public final SingletonCImpl singletonComponent;
    public final ActivityRetainedCImpl retainedComponent;
    public final ActivityCImpl activityComponent;
    public final FragmentCImpl fragmentComponent;

    public ViewWithFragmentComponentBuilderImpl(SingletonCImpl singletonComponent, ActivityRetainedCImpl retainedComponent, ActivityCImpl activityComponent, FragmentCImpl fragmentComponent) {
        this.singletonComponent = singletonComponent;
        this.retainedComponent = retainedComponent;
        this.activityComponent = activityComponent;
        this.fragmentComponent = fragmentComponent;
    }

    @Override
    public final ViewWithFragmentComponent build() {
        Preconditions.checkBuilderRequirement(view, View.class);
        View view = this.view;
        ActivityRetainedCImpl retainedComponent = this.retainedComponent;
        ActivityCImpl activityComponent = this.activityComponent;
        SingletonCImpl singletonComponent = this.singletonComponent;
        FragmentCImpl fragmentComponent = this.fragmentComponent;
        // The components are passed from the widest scope to the narrowest and the view last,
        // whatever order the locals above were read in.
        return new ViewWithFragmentCImpl(singletonComponent, retainedComponent, activityComponent, fragmentComponent, view);
    }

    @Override
    public final ViewWithFragmentComponentBuilder view(View view) {
        // Rejects null immediately and returns the builder for chaining.
        this.view = Preconditions.checkNotNull(view);
        return this;
    }
}
