/*
 * Declares the Dagger Hilt component tree for the app. Each nested class names the modules that
 * put bindings into its scope and the entry-point interfaces whose methods it must provide, such
 * as one injection method per screen. The builder entry points link the levels: the singleton
 * component builds activity-retained and service components, the retained one builds activity
 * components, an activity builds fragment and view components, and a fragment builds
 * view-with-fragment components. A binding installed at a higher level can be injected into any
 * component below it, so where a module is listed decides both its lifetime and who can see it.
 */
package com.melravel.reefcolor;

import com.melravel.reefcolor.domain.manager.FirmwareParamManager;
import com.melravel.reefcolor.ui.DeviceDetailActivity;
import com.melravel.reefcolor.ui.DeviceListFragment;
import com.melravel.reefcolor.ui.DevicePageActivity;
import com.melravel.reefcolor.ui.MineActivityEntryPoint;
import com.melravel.reefcolor.ui.MineActivity;
import com.melravel.reefcolor.ui.about.AboutActivity;
import com.melravel.reefcolor.ui.account.DeleteAccountActivity;
import com.melravel.reefcolor.ui.account.LoginActivity;
import com.melravel.reefcolor.ui.account.RegisterActivity;
import com.melravel.reefcolor.ui.account.ResetPasswordActivity;
import com.melravel.reefcolor.ui.account.UserInfoActivity;
import com.melravel.reefcolor.ui.account.VerificationActivity;
import com.melravel.reefcolor.ui.feedback.FeedbackActivity;

import core.CoreModule;
import database.DatabaseMigrations;
import di.ApiEntryPoint;
import di.FirmwareParamEntryPoint;
import app.auth.ApiService;
import app.auth.NetworkModule;

import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class App_HiltComponents {
  /**
   * The private constructor keeps this holder from being instantiated outside itself; it only
   * groups the nested component declarations.
   */
  private App_HiltComponents() {
  }

  /**
   * Component for views inside a fragment. It adds no modules or injection methods, so it only
   * offers bindings from the fragment component that builds it.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
  }

  /**
   * Fragment-scoped component, built by an activity through its fragment builder entry point. It
   * installs NetworkMarker, injects DeviceListFragment through DeviceListFragmentEntryPoint,
   * supplies the default view model factories for fragments and can build view-with-fragment
   * components.
   */
  @Subcomponent(
      modules = NetworkMarker.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements com.melravel.reefcolor.ui.DeviceListFragmentEntryPoint, FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    /**
     * Fills the injected fields of a DeviceListFragment; each fragment instance gets its own
     * fragment-scoped objects.
     */
    @Override
    public abstract void injectDeviceListFragment(DeviceListFragment deviceListFragment);
  }

  /**
   * View-scoped component for views hosted directly by an activity. Like ViewWithFragmentC, it
   * declares no modules or injection methods.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
  }

  /**
   * View-model component. Each BindsModule adds its view model to the map that
   * HiltViewModelFactory reads, so the factory can create AccountViewModel, DeviceInfoModel,
   * FeedbackViewModel and MainViewModel by key. A view model left out of this list cannot be built
   * by the Hilt factory.
   */
  @Subcomponent(
      modules = {
          com.melravel.reefcolor.ui.account.AccountViewModel_HiltModules.BindsModule.class,
          com.melravel.reefcolor.ui.DeviceInfoModel_HiltModules.BindsModule.class,
          com.melravel.reefcolor.ui.feedback.FeedbackViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          com.melravel.reefcolor.ui.MainViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
  }

  /**
   * Activity-scoped component that injects twelve activity types, one method for each, and each
   * method is declared by one of the entry-point or injector interfaces it implements. It also
   * supplies default view model factories, the view model creator entry point and builders for
   * fragment and view components. SettingsMarker and ReportMarker add activity-level bindings. A
   * new screen needs both an inject method here and its interface in the implements list, or the
   * override annotation will not compile.
   */
  @Subcomponent(
      modules = {
          SettingsMarker.class,
          ReportMarker.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements MainActivityEntryPoint, com.melravel.reefcolor.ui.DeviceDetailActivityEntryPoint, com.melravel.reefcolor.ui.DevicePageActivityEntryPoint, MineActivityEntryPoint, app.callbacks.AboutActivityInjector, com.melravel.reefcolor.ui.account.DeleteAccountEntryPoint, com.melravel.reefcolor.ui.account.LoginActivityInjector, com.melravel.reefcolor.ui.account.RegisterActivityInjector, com.melravel.reefcolor.ui.account.ResetPasswordActivityInjector, com.melravel.reefcolor.ui.account.UserInfoActivityInjector, com.melravel.reefcolor.ui.account.VerificationActivityInjector, com.melravel.reefcolor.ui.feedback.FeedbackActivityEntryPoint, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    @Override
    public abstract void injectAboutActivity(AboutActivity aboutActivity);

    @Override
    public abstract void injectDeleteAccountActivity(DeleteAccountActivity deleteAccountActivity);

    @Override
    public abstract void injectDeviceDetailActivity(DeviceDetailActivity deviceDetailActivity);

    @Override
    public abstract void injectDevicePageActivity(DevicePageActivity devicePageActivity);

    @Override
    public abstract void injectFeedbackActivity(FeedbackActivity feedbackActivity);

    @Override
    public abstract void injectLoginActivity(LoginActivity loginActivity);

    // Reached from MainActivityContextListener once the activity's context is available, which is
    // before MainActivity's own onCreate body uses its injected fields.
    @Override
    public abstract void injectMainActivity(MainActivity mainActivity);

    @Override
    public abstract void injectMineActivity(MineActivity mineActivity);

    @Override
    public abstract void injectRegisterActivity(RegisterActivity registerActivity);

    @Override
    public abstract void injectResetPasswordActivity(ResetPasswordActivity resetPasswordActivity);

    @Override
    public abstract void injectUserInfoActivity(UserInfoActivity userInfoActivity);

    @Override
    public abstract void injectVerificationActivity(VerificationActivity verificationActivity);
  }

  /**
   * Component that outlives configuration changes of one activity and builds the activity
   * component for it. Its KeyModule entries register the keys of the four Hilt view models, so the
   * factory knows which classes it may create. AccountTextFields and CacheMarker add
   * retained-scope bindings, and the saved-state module supplies SavedStateHandle to view models.
   */
  @Subcomponent(
      modules = {
          com.melravel.reefcolor.ui.account.AccountViewModel_HiltModules.KeyModule.class,
          AccountTextFields.class,
          CacheMarker.class,
          com.melravel.reefcolor.ui.DeviceInfoModel_HiltModules.KeyModule.class,
          com.melravel.reefcolor.ui.feedback.FeedbackViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          com.melravel.reefcolor.ui.MainViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
  }

  /**
   * Service-scoped component with no modules or injection methods; the singleton component builds
   * it through the service builder entry point.
   */
  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
  }

  /**
   * Root component with one instance for the application. Its seven modules hold the app-wide
   * bindings, including NetworkModule, DatabaseMigrations and CoreModule, and every other
   * component here sits below it.
   */
  @Component(
      modules = {
          LogSink.class,
          ConfigMarker.class,
          ApplicationContextModule.class,
          DatabaseMigrations.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          NetworkModule.class,
          CoreModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements AppEntryPoint, ApiEntryPoint, FirmwareParamEntryPoint, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
    // Lets code outside injection reach the ApiService through ApiEntryPoint.
    @Override
    public abstract ApiService api();

    // Gives FirmwareParamEntryPoint callers the FirmwareParamManager held by the root component.
    @Override
    public abstract FirmwareParamManager firmwareParamManager();

    // Called from Hilt_App.onCreate to fill App's injected fields before Application.onCreate
    // runs.
    @Override
    public abstract void injectApp(App app);
  }
}
