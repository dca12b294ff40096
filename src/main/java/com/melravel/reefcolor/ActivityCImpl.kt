/*
 * Activity-scope component: it sets fields on the activities listed below, reports which view
 * models an activity may request, and creates builders for view-model, view and fragment
 * components. Every object it injects comes from SingletonCImpl's providers, so all activities
 * receive the same instances. It stores its parent components and passes them down in parent-first
 * order (singleton, retained, then this activity component) to each child builder it creates.
 */
package com.melravel.reefcolor

import android.app.Activity
import com.google.common.collect.ImmutableMap
import com.melravel.reefcolor.ui.DeviceDetailActivity
import com.melravel.reefcolor.ui.DeviceDetailActivity_MembersInjector
import com.melravel.reefcolor.ui.DeviceInfoModel_HiltModules_KeyModule_Provide_LazyMapKey
import com.melravel.reefcolor.ui.DevicePageActivity
import com.melravel.reefcolor.ui.MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey
import com.melravel.reefcolor.ui.MineActivity
import com.melravel.reefcolor.ui.MineActivity_MembersInjector
import com.melravel.reefcolor.ui.about.AboutActivity
import com.melravel.reefcolor.ui.about.AboutActivity_MembersInjector
import com.melravel.reefcolor.ui.account.AccountViewModel_HiltModules_KeyModule_Provide_LazyMapKey
import com.melravel.reefcolor.ui.account.DeleteAccountActivity
import com.melravel.reefcolor.ui.account.LoginActivity
import com.melravel.reefcolor.ui.account.RegisterActivity
import com.melravel.reefcolor.ui.account.ResetPasswordActivity
import com.melravel.reefcolor.ui.account.UserInfoActivity
import com.melravel.reefcolor.ui.account.VerificationActivity
import com.melravel.reefcolor.ui.feedback.FeedbackActivity
import com.melravel.reefcolor.ui.feedback.FeedbackViewModel_HiltModules_KeyModule_Provide_LazyMapKey
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.builders.ViewComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.internal.LazyClassKeyMap

internal class ActivityCImpl(

  private val singletonCImpl: SingletonCImpl,

  private val activityRetainedCImpl: ActivityRetainedCImpl,
  activity: Activity) : App_HiltComponents.ActivityC() {

  /**
   * Alias of this, passed as the activity parent to the view and fragment builders.
   */
  private val activityCImpl: ActivityCImpl = this

  /**
   * Builds a new factory on each call from the key set below and a new
   * ViewModelComponentBuilderImpl. FragmentCImpl calls this method, so a fragment and its activity
   * allow the same view models.
   */
  override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory = DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), ViewModelComponentBuilderImpl(singletonCImpl, activityRetainedCImpl))


  /**
   * Marks four view models as available: account, device info, feedback and main. Every map value
   * is true, and the keys are class-name strings. The same four classes appear in
   * ViewModelCImpl.getHiltViewModelMap, so adding a view model means adding it in both places.
   * ImmutableMap.of throws IllegalArgumentException on a repeated key, so two entries naming one
   * class fail on the first call.
   */
  override fun getViewModelKeys(): Map<Class<*>, Boolean> {
    val map: Map<String, Boolean> = ImmutableMap.of<String, Boolean>(AccountViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true,
        DeviceInfoModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true,
        FeedbackViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true,
        MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, true)
    // LazyClassKeyMap.of presents the name-keyed map as one keyed by Class, matching each Class
    // through its name.
    return LazyClassKeyMap.of(map)
  }


  /**
   * Each call returns a new builder tied to the same two parents.
   */
  override fun getViewModelComponentBuilder(): ViewModelComponentBuilder = ViewModelComponentBuilderImpl(singletonCImpl, activityRetainedCImpl)



  override fun injectAboutActivity(aboutActivity: AboutActivity) {
    injectAboutActivity2(aboutActivity)
  }

  override fun injectDeleteAccountActivity(deleteAccountActivity: DeleteAccountActivity) {
  }

  override fun injectDeviceDetailActivity(deviceDetailActivity: DeviceDetailActivity) {
    injectDeviceDetailActivity2(deviceDetailActivity)
  }

  override fun injectDevicePageActivity(devicePageActivity: DevicePageActivity) {
  }

  override fun injectFeedbackActivity(feedbackActivity: FeedbackActivity) {
  }

  override fun injectLoginActivity(loginActivity: LoginActivity) {
  }

  override fun injectMainActivity(mainActivity: MainActivity) {
    injectMainActivity2(mainActivity)
  }

  override fun injectMineActivity(mineActivity: MineActivity) {
    injectMineActivity2(mineActivity)
  }

  override fun injectRegisterActivity(registerActivity: RegisterActivity) {
  }

  override fun injectResetPasswordActivity(resetPasswordActivity: ResetPasswordActivity) {
  }

  override fun injectUserInfoActivity(userInfoActivity: UserInfoActivity) {
  }

  override fun injectVerificationActivity(verificationActivity: VerificationActivity) {
  }

  /**
   * The view and fragment builders receive all three ancestors, so their components can reach any
   * wider-scoped object.
   */
  override fun viewComponentBuilder(): ViewComponentBuilder = ViewComponentBuilderImpl(singletonCImpl, activityRetainedCImpl, activityCImpl)

  override fun fragmentComponentBuilder(): FragmentComponentBuilder = FragmentComponentBuilderImpl(singletonCImpl, activityRetainedCImpl, activityCImpl)

    private fun injectMainActivity2(instance: MainActivity): MainActivity {
      // Each get() goes through a DoubleCheck wrapper. The first call from anywhere builds the
      // object, and every later call, from this or another activity, returns that same one.
      MainActivity_MembersInjector.injectAnalytics(instance, singletonCImpl.taiCameraAnalyticsProvider.get())
      MainActivity_MembersInjector.injectFirmwareCheckManager(instance, singletonCImpl.firmwareCheckManagerProvider.get())
      // The same AccountManager instance is also set on MineActivity and AboutActivity below.
      MainActivity_MembersInjector.injectAccountManager(instance, singletonCImpl.accountManagerProvider.get())
      MainActivity_MembersInjector.injectApi(instance, singletonCImpl.provideMelravelLiveApiProvider.get())
      return instance
    }

    private fun injectMineActivity2(instance: MineActivity): MineActivity {
      MineActivity_MembersInjector.injectAccountManager(instance, singletonCImpl.accountManagerProvider.get())
      return instance
    }

    private fun injectAboutActivity2(instance: AboutActivity): AboutActivity {
      AboutActivity_MembersInjector.injectAccountManager(instance, singletonCImpl.accountManagerProvider.get())
      return instance
    }

    private fun injectDeviceDetailActivity2(instance: DeviceDetailActivity): DeviceDetailActivity {
      // DeviceDetailActivity gets the same FirmwareVersionManager instance that SingletonCImpl
      // sets on App.
      DeviceDetailActivity_MembersInjector.injectFirmwareVersionManager(instance, singletonCImpl.firmwareVersionManagerProvider.get())
      return instance
    }
}
