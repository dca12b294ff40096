/*
 * Collects the Activity for a Hilt activity component and builds an ActivityCImpl from it,
 * together with the singleton and retained components passed at construction. activity(...) must
 * be called before build(), which throws while the activity is still null. The builder keeps its
 * fields, so calling build() again creates another component for the same activity.
 */
package com.melravel.reefcolor;

import android.app.Activity;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.internal.Preconditions;

// Hilt 的 Activity 组件构建器。
public final class ActivityComponentBuilderImpl implements ActivityComponentBuilder {

    /**
     * Stays null until activity(...) is called, and build() checks it before use.
     */
    public Activity activity;

    public final SingletonCImpl singletonComponent;
    public final ActivityRetainedCImpl retainedComponent;

    public ActivityComponentBuilderImpl(SingletonCImpl singletonComponent, ActivityRetainedCImpl retainedComponent) {
        this.singletonComponent = singletonComponent;
        this.retainedComponent = retainedComponent;
    }

    @Override
    public final ActivityComponentBuilder activity(Activity activity) {
        // Null is rejected when it is set rather than at build(); the builder itself is returned
        // so the calls can chain.
        this.activity = Preconditions.checkNotNull(activity);
        return this;
    }

    @Override
    public final ActivityComponent build() {
        Preconditions.checkBuilderRequirement(activity, Activity.class);
        Activity activity = this.activity;
        SingletonCImpl singletonComponent = this.singletonComponent;
        ActivityRetainedCImpl retainedComponent = this.retainedComponent;
        return new ActivityCImpl(singletonComponent, retainedComponent, activity);
    }
}
