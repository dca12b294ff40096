package com.melravel.reefcolor;

import android.view.View;

import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.internal.Preconditions;

// Hilt 的 ViewWithFragment 组件构建器。
public final class ViewWithFragmentComponentBuilderImpl implements ViewWithFragmentComponentBuilder {

    public View view;

    public final DaggerApp_HiltComponents_SingletonC$SingletonCImpl singletonComponent;
    public final DaggerApp_HiltComponents_SingletonC$ActivityRetainedCImpl retainedComponent;
    public final DaggerApp_HiltComponents_SingletonC$ActivityCImpl activityComponent;
    public final DaggerApp_HiltComponents_SingletonC$FragmentCImpl fragmentComponent;

    public ViewWithFragmentComponentBuilderImpl(DaggerApp_HiltComponents_SingletonC$SingletonCImpl singletonComponent, DaggerApp_HiltComponents_SingletonC$ActivityRetainedCImpl retainedComponent, DaggerApp_HiltComponents_SingletonC$ActivityCImpl activityComponent, DaggerApp_HiltComponents_SingletonC$FragmentCImpl fragmentComponent) {
        this.singletonComponent = singletonComponent;
        this.retainedComponent = retainedComponent;
        this.activityComponent = activityComponent;
        this.fragmentComponent = fragmentComponent;
    }

    /**
     * This throws IllegalStateException if view() was not called. The locals are read in a
     * different order, but the constructor receives singleton, retained, activity, fragment, then
     * view.
     */
    @Override
    public final ViewWithFragmentComponent build() {
        Preconditions.checkBuilderRequirement(view, View.class);
        View view = this.view;
        DaggerApp_HiltComponents_SingletonC$ActivityRetainedCImpl retainedComponent = this.retainedComponent;
        DaggerApp_HiltComponents_SingletonC$ActivityCImpl activityComponent = this.activityComponent;
        DaggerApp_HiltComponents_SingletonC$SingletonCImpl singletonComponent = this.singletonComponent;
        DaggerApp_HiltComponents_SingletonC$FragmentCImpl fragmentComponent = this.fragmentComponent;
        return new DaggerApp_HiltComponents_SingletonC$ViewWithFragmentCImpl(singletonComponent, retainedComponent, activityComponent, fragmentComponent, view);
    }

    @Override
    public final ViewWithFragmentComponentBuilder view(View view) {
        // Null is rejected at once. A second call replaces the stored view.
        this.view = Preconditions.checkNotNull(view);
        return this;
    }
}
