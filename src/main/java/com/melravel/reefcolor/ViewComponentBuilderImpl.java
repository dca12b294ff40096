package com.melravel.reefcolor;

import android.view.View;

import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.internal.Preconditions;

// Hilt 的 View 组件构建器。
public final class ViewComponentBuilderImpl implements ViewComponentBuilder {

    public View view;

    public final DaggerApp_HiltComponents_SingletonC$SingletonCImpl singletonComponent;
    public final DaggerApp_HiltComponents_SingletonC$ActivityRetainedCImpl retainedComponent;
    public final DaggerApp_HiltComponents_SingletonC$ActivityCImpl activityComponent;

    public ViewComponentBuilderImpl(DaggerApp_HiltComponents_SingletonC$SingletonCImpl singletonComponent, DaggerApp_HiltComponents_SingletonC$ActivityRetainedCImpl retainedComponent, DaggerApp_HiltComponents_SingletonC$ActivityCImpl activityComponent) {
        this.singletonComponent = singletonComponent;
        this.retainedComponent = retainedComponent;
        this.activityComponent = activityComponent;
    }

    /**
     * This throws IllegalStateException if view() was not called. The parents are passed in the
     * order singleton, retained, activity, and each call builds a new component.
     */
    @Override
    public final ViewComponent build() {
        Preconditions.checkBuilderRequirement(view, View.class);
        View view = this.view;
        DaggerApp_HiltComponents_SingletonC$SingletonCImpl singletonComponent = this.singletonComponent;
        DaggerApp_HiltComponents_SingletonC$ActivityRetainedCImpl retainedComponent = this.retainedComponent;
        DaggerApp_HiltComponents_SingletonC$ActivityCImpl activityComponent = this.activityComponent;
        return new DaggerApp_HiltComponents_SingletonC$ViewCImpl(singletonComponent, retainedComponent, activityComponent, view);
    }

    @Override
    public final ViewComponentBuilder view(View view) {
        // Null is rejected at once. A second call replaces the stored view.
        this.view = Preconditions.checkNotNull(view);
        return this;
    }
}
