/*
 * Base activity that supplies Hilt's activity-scoped component for the verification screen. The
 * constructor registers a context-available listener, and componentManager() lazily builds one
 * ActivityComponentManager. That manager is used by generatedComponent() and by onCreate, which
 * takes the SavedStateHandleHolder from it when the application hosts a Hilt component. onDestroy
 * clears that holder, and the view-model factory is routed through Hilt's activity factory.
 */
package com.melravel.reefcolor.ui.account;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import app.callbacks.HiltContextListener;

import com.melravel.reefcolor.base.BaseComponentActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

public abstract class Hilt_VerificationActivity extends BaseComponentActivity implements GeneratedComponentManagerHolder {
  public SavedStateHandleHolder savedStateHandleHolder;
  public volatile ActivityComponentManager componentManagerInstance;
  public final Object componentManagerLock = new Object();
  public boolean injected = false;

  public Hilt_VerificationActivity() {
    // Registered in the constructor so the listener, built from this activity with selector 6, is
    // in place before the activity's context becomes available.
    addOnContextAvailableListener(new HiltContextListener(this, 6));
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final ActivityComponentManager componentManager() {
    // Double-checked locking: the volatile field makes the built manager visible to other threads,
    // and the second null check under the lock stops two threads from creating separate managers.
    if (componentManagerInstance == null) {
      synchronized (componentManagerLock) {
        if (componentManagerInstance == null) {
          componentManagerInstance = new ActivityComponentManager(this);
        }
      }
    }
    return componentManagerInstance;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only an application that is itself a GeneratedComponentManager provides the holder.
    // Otherwise savedStateHandleHolder stays null and onDestroy skips clearing it.
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
      if (savedStateHandleHolder.isInvalid()) {
        savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }
}
