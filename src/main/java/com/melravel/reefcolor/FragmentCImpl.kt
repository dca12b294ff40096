/*
 * Fragment-scope component: it reuses its activity's view-model factory and creates view
 * components that know the fragment and all its ancestors.
 */
package com.melravel.reefcolor

import androidx.fragment.app.Fragment
import com.melravel.reefcolor.ui.DeviceListFragment
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories

internal class FragmentCImpl(

  private val singletonCImpl: SingletonCImpl,

  private val activityRetainedCImpl: ActivityRetainedCImpl,

  private val activityCImpl: ActivityCImpl,
  fragment: Fragment) : App_HiltComponents.FragmentC() {
  private val fragmentCImpl: FragmentCImpl = this

  /**
   * Delegating here, instead of building a separate factory, limits a fragment to the same view
   * models as its host activity.
   */
  override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory = activityCImpl.getHiltInternalFactoryFactory()

  override fun viewWithFragmentComponentBuilder(): ViewWithFragmentComponentBuilder = ViewWithFragmentComponentBuilderImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl)

  override fun injectDeviceListFragment(deviceListFragment: DeviceListFragment) {
  }
}
