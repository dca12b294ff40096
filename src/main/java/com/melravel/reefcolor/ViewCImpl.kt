/*
 * View-scope component that only stores its singleton, retained and activity parents and adds no
 * bindings.
 */
package com.melravel.reefcolor

import android.view.View

internal class ViewCImpl(

  private val singletonCImpl: SingletonCImpl,

  private val activityRetainedCImpl: ActivityRetainedCImpl,

  private val activityCImpl: ActivityCImpl,
  view: View) : App_HiltComponents.ViewC() {
  private val viewCImpl: ViewCImpl = this
}
