package com.melravel.reefcolor;

import android.app.Activity;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.internal.Preconditions;

// Hilt 的 Activity 组件构建器。
public final class ActivityComponentBuilderImpl implements ActivityComponentBuilder {

    public Activity activity;

    public final DaggerApp_HiltComponents_SingletonC$SingletonCImpl singletonComponent;
    public final DaggerApp_HiltComponents_SingletonC$ActivityRetainedCImpl retainedComponent;

    public ActivityComponentBuilderImpl(DaggerApp_HiltComponents_SingletonC$SingletonCImpl singletonComponent, DaggerApp_HiltComponents_SingletonC$ActivityRetainedCImpl retainedComponent) {
        this.singletonComponent = singletonComponent;
        this.retainedComponent = retainedComponent;
    }

    /**
     * Null is rejected here with NullPointerException, not later in build().
     */
    @Override
    public final ActivityComponentBuilder activity(Activity activity) {
        this.activity = Preconditions.checkNotNull(activity);
        return this;
    }

    @Override
    public final ActivityComponent build() {
        // This throws IllegalStateException if activity() was never called. The builder keeps its
        // state, so each build() makes a new component for the same Activity.
        Preconditions.checkBuilderRequirement(activity, Activity.class);
        Activity activity = this.activity;
        DaggerApp_HiltComponents_SingletonC$SingletonCImpl singletonComponent = this.singletonComponent;
        DaggerApp_HiltComponents_SingletonC$ActivityRetainedCImpl retainedComponent = this.retainedComponent;
        return new DaggerApp_HiltComponents_SingletonC$ActivityCImpl(singletonComponent, retainedComponent, activity);
    }
}
