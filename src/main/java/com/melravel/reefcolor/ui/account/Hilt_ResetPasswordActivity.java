/*
 * Hilt base class for ResetPasswordActivity. It registers a context-available listener at
 * construction. componentManager() creates the ActivityComponentManager once, under a lock, and
 * generatedComponent and onCreate depend on it. The default view-model factory goes through Hilt's
 * activity factory. onCreate obtains a SavedStateHandleHolder from the manager and onDestroy
 * clears it, so the holder's use is bounded by the activity's lifetime.
 */
package com.melravel.reefcolor.ui.account;

import app.callbacks.HiltContextListener;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.melravel.reefcolor.base.BaseComponentActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

public abstract class Hilt_ResetPasswordActivity
extends BaseComponentActivity
implements GeneratedComponentManagerHolder {
    /**
     * Only componentManager() writes it. volatile ensures that a reader outside the lock sees a
     * fully built manager.
     */
    public volatile ActivityComponentManager componentManager;
    /**
     * Shared monitor for lazy creation of the manager.
     */
    public final Object componentManagerLock = new Object();
    public boolean injected = false;
    /**
     * Remains null if the Application is not Hilt-generated.
     */
    public SavedStateHandleHolder savedStateHandleHolder;

    public Hilt_ResetPasswordActivity() {
        // Fires once the context is available. This activity uses 4, and the others use 0 to 3 and
        // 5.
        this.addOnContextAvailableListener(new HiltContextListener(this, 4));
    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final ActivityComponentManager componentManager() {
        // Two null checks: the outer one avoids locking on later calls, and the inner one, under
        // the lock, stops a second manager from being built by a racing thread.
        if (this.componentManager == null) {
            Object lock = this.componentManagerLock;
            synchronized (lock) {
                if (this.componentManager == null) {
                    ActivityComponentManager activityComponentManager;
                    this.componentManager = activityComponentManager = new ActivityComponentManager(this);
                }
            }
        }
        return this.componentManager;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A non-Hilt Application skips this block, so no holder is stored.
        if (this.getApplication() instanceof GeneratedComponentManager) {
            // The holder is assigned before the invalid check, and only an invalid holder receives
            // the default view-model creation extras.
            if ((this.savedStateHandleHolder = this.componentManager().getSavedStateHandleHolder()).isInvalid()) {
                this.savedStateHandleHolder.setExtras(this.getDefaultViewModelCreationExtras());
            }
            return;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        SavedStateHandleHolder savedStateHandleHolder = this.savedStateHandleHolder;
        // Checked because onCreate may have left the field null.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }
}
