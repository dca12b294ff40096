/*
 * View component created under a fragment: it stores all four parent components, from the
 * singleton down to the fragment, and adds no bindings.
 */
package com.melravel.reefcolor

import android.view.View

internal class ViewWithFragmentCImpl(

  private val singletonCImpl: SingletonCImpl,

  private val activityRetainedCImpl: ActivityRetainedCImpl,

  private val activityCImpl: ActivityCImpl,

  private val fragmentCImpl: FragmentCImpl,
  view: View) : App_HiltComponents.ViewWithFragmentC() {
  private val viewWithFragmentCImpl: ViewWithFragmentCImpl = this
}
