/*
 * Retained-scope component: it holds one lifecycle object and creates activity components that
 * point back to it and to the singleton parent.
 */
package com.melravel.reefcolor

import dagger.hilt.android.ActivityRetainedLifecycle
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.internal.DoubleCheck
import dagger.internal.Provider

internal class ActivityRetainedCImpl(

  private val singletonCImpl: SingletonCImpl,
  savedStateHandleHolder: SavedStateHandleHolder) : App_HiltComponents.ActivityRetainedC() {
  lateinit var provideActivityRetainedLifecycleProvider: Provider<ActivityRetainedLifecycle>

  private val activityRetainedCImpl: ActivityRetainedCImpl = this

  init {
    fun initialize(savedStateHandleHolder: SavedStateHandleHolder) {
      // DoubleCheck makes the first get() create the lifecycle; later calls return that same
      // object for as long as this component lives.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider<ActivityRetainedLifecycle>(ActivityRetainedLifecycleProvider())
    }
  initialize(savedStateHandleHolder)
  }


  override fun getActivityRetainedLifecycle(): ActivityRetainedLifecycle = provideActivityRetainedLifecycleProvider.get()



  /**
   * Returns a new builder on each call, and every activity component it makes shares this retained
   * component.
   */
  override fun activityComponentBuilder(): ActivityComponentBuilder = ActivityComponentBuilderImpl(singletonCImpl, activityRetainedCImpl)

}
