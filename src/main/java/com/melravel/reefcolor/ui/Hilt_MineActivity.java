/*
 * Base class for MineActivity that supplies Hilt injection support. The constructor registers an
 * ActivityContextInjector with mode 2 for when the context is available. A lazily built activity
 * component manager backs generatedComponent, and view models get a Hilt-aware default factory.
 * onCreate hands default creation extras to an invalid saved-state holder, and onDestroy clears
 * that holder.
 */
package com.melravel.reefcolor.ui;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.melravel.reefcolor.base.BaseComponentActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

public abstract class Hilt_MineActivity extends BaseComponentActivity implements GeneratedComponentManagerHolder {
  public SavedStateHandleHolder savedStateHolder;

  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_MineActivity() {
    addOnContextAvailableListener(new ActivityContextInjector(this, 2));
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new ActivityComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Skipped when the application is not a component holder, which leaves savedStateHolder null
    // for onDestroy's null check.
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHolder = componentManager().getSavedStateHandleHolder();
      if (savedStateHolder.isInvalid()) {
        savedStateHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    SavedStateHandleHolder savedStateHolder = this.savedStateHolder;
    if (savedStateHolder != null) {
      savedStateHolder.clear();
    }
  }
}
