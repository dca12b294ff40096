/*
 * Collects a View and builds a ViewCImpl for Hilt from it, together with the singleton, retained
 * and activity components passed at construction. view(...) must be called first, because build()
 * throws while the view is still null. Repeated build() calls each create a new component for the
 * same view.
 */
package com.melravel.reefcolor;

import android.view.View;

import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.internal.Preconditions;

// Hilt 的 View 组件构建器。
public final class ViewComponentBuilderImpl implements ViewComponentBuilder {

    /**
     * Null until view(...) runs, and checked in build().
     */
    public View view;

    public final SingletonCImpl singletonComponent;
    public final ActivityRetainedCImpl retainedComponent;
    public final ActivityCImpl activityComponent;

    public ViewComponentBuilderImpl(SingletonCImpl singletonComponent, ActivityRetainedCImpl retainedComponent, ActivityCImpl activityComponent) {
        this.singletonComponent = singletonComponent;
        this.retainedComponent = retainedComponent;
        this.activityComponent = activityComponent;
    }

    @Override
    public final ViewComponent build() {
        Preconditions.checkBuilderRequirement(view, View.class);
        View view = this.view;
        SingletonCImpl singletonComponent = this.singletonComponent;
        ActivityRetainedCImpl retainedComponent = this.retainedComponent;
        ActivityCImpl activityComponent = this.activityComponent;
        return new ViewCImpl(singletonComponent, retainedComponent, activityComponent, view);
    }

    @Override
    public final ViewComponentBuilder view(View view) {
        // Rejects null at set time and returns the builder so the calls can chain.
        this.view = Preconditions.checkNotNull(view);
        return this;
    }
}
