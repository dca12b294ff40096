/*
 * View-model component: it keeps one provider per view model and exposes them in a class-keyed map
 * that the activity's view-model factory draws from. The providers are set in the constructor, so
 * the map can be built on any later call. Unlike SingletonCImpl's providers, these are not wrapped
 * in DoubleCheck.
 */
package com.melravel.reefcolor

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.google.common.collect.ImmutableMap
import com.melravel.reefcolor.ui.DeviceInfoModel
import com.melravel.reefcolor.ui.DeviceInfoModel_HiltModules_BindsModule_Binds_LazyMapKey
import com.melravel.reefcolor.ui.MainViewModel
import com.melravel.reefcolor.ui.MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey
import com.melravel.reefcolor.ui.account.AccountViewModel
import com.melravel.reefcolor.ui.account.AccountViewModel_HiltModules_BindsModule_Binds_LazyMapKey
import com.melravel.reefcolor.ui.feedback.FeedbackViewModel
import com.melravel.reefcolor.ui.feedback.FeedbackViewModel_HiltModules_BindsModule_Binds_LazyMapKey
import dagger.hilt.android.ViewModelLifecycle
import dagger.internal.LazyClassKeyMap
import dagger.internal.Provider

internal class ViewModelCImpl(

  private val singletonCImpl: SingletonCImpl,

  private val activityRetainedCImpl: ActivityRetainedCImpl,
  savedStateHandle: SavedStateHandle,
  viewModelLifecycle: ViewModelLifecycle) : App_HiltComponents.ViewModelC() {

  /**
   * Assigned once during init; reading before then throws UninitializedPropertyAccessException.
   */
  lateinit var accountViewModelProvider: Provider<AccountViewModel>

  lateinit var deviceInfoModelProvider: Provider<DeviceInfoModel>

  lateinit var feedbackViewModelProvider: Provider<FeedbackViewModel>

  lateinit var mainViewModelProvider: Provider<MainViewModel>

  private val viewModelCImpl: ViewModelCImpl = this

  init {
    fun initialize(savedStateHandle: SavedStateHandle, viewModelLifecycle: ViewModelLifecycle) {
      this.accountViewModelProvider = SwitchingProvider<AccountViewModel>(singletonCImpl, 0, 1)
      this.deviceInfoModelProvider = SwitchingProvider<DeviceInfoModel>(singletonCImpl, 1, 1)
      this.feedbackViewModelProvider = SwitchingProvider<FeedbackViewModel>(singletonCImpl, 2, 1)
      this.mainViewModelProvider = SwitchingProvider<MainViewModel>(singletonCImpl, 3, 1)
    }
  initialize(savedStateHandle, viewModelLifecycle)
  }



  /**
   * Pairs each view model's class-name key with its provider, then keys the result by Class
   * through LazyClassKeyMap. The four entries must match the keys listed in
   * ActivityCImpl.getViewModelKeys. The cast to Provider<ViewModel> only widens an erased type
   * argument, so no check runs at runtime.
   */
  @Suppress("UNCHECKED_CAST")
  override fun getHiltViewModelMap(): Map<Class<*>, javax.inject.Provider<ViewModel>> {
    val map: Map<String, javax.inject.Provider<ViewModel>> = ImmutableMap.of<String, javax.inject.Provider<ViewModel>>(AccountViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, accountViewModelProvider as javax.inject.Provider<ViewModel>,
        DeviceInfoModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, deviceInfoModelProvider as javax.inject.Provider<ViewModel>,
        FeedbackViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, feedbackViewModelProvider as javax.inject.Provider<ViewModel>,
        MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, mainViewModelProvider as javax.inject.Provider<ViewModel>)
    return LazyClassKeyMap.of(map)
  }

  /**
   * Always empty, so no view model here is looked up in the assisted map.
   */
  override fun getHiltViewModelAssistedMap(): Map<Class<*>, Any> {
    return ImmutableMap.of()
  }

}
