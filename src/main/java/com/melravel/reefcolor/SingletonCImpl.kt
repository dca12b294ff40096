/*
 * Application-wide component: it creates one lazily built, cached provider for each shared
 * service, from the database and HTTP stack to analytics and firmware managers, and every lower
 * component reads these fields. The constructor assigns all providers before anything can call
 * get(). After that, the accessors, the App injector and the retained and service builders all
 * hand out those same cached instances. Child builders receive this object, so their components
 * reach the same providers.
 */
package com.melravel.reefcolor

import account.AccountManager
import com.google.common.collect.ImmutableSet
import com.google.gson.Gson
import com.melravel.reefcolor.domain.manager.FirmwareParamManager
import com.melravel.reefcolor.domain.manager.FirmwareUpdateChecker
import com.melravel.reefcolor.domain.manager.FirmwareVersionManager
import com.melravel.reefcolor.repository.FlashParamsRepository
import com.melravel.reefcolor.repository.db.AppDatabase
import com.melravel.reefcolor.utils.analytics.AnalyticsDataMapper
import com.melravel.reefcolor.utils.analytics.AnalyticsTracker
import com.melravel.reefcolor.utils.analytics.TaiCameraAnalytics
import app.bridge.ActionDispatcher
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.internal.DoubleCheck
import dagger.internal.Preconditions
import dagger.internal.Provider
import database.DatabaseMigrations
import repository.DeviceRepository
import app.auth.ApiService
import app.auth.AuthInterceptor
import app.auth.NetworkModule
import okhttp3.OkHttpClient

internal class SingletonCImpl(
  val applicationContextModule: ApplicationContextModule,
  private val httpModule: NetworkModule) : App_HiltComponents.SingletonC(){
  /**
   * Kotlin runs property initializers and init blocks in source order, so this alias is already
   * set when initialize passes it to each provider. If it were declared below the init block, it
   * would still be null at that point.
   */
  private val singletonCImpl: SingletonCImpl = this

  /**
   * Each lateinit provider below is assigned once in init. Reading one before that throws
   * UninitializedPropertyAccessException.
   */
  lateinit var headerInterceptorProvider: Provider<AuthInterceptor>

  lateinit var accountManagerProvider: Provider<AccountManager>

  lateinit var provideTelesinoOkhttpClientProvider: Provider<OkHttpClient>

  lateinit var provideGsonProvider: Provider<Gson>

  lateinit var provideMelravelLiveApiProvider: Provider<ApiService>

  lateinit var provideAppDatabaseProvider: Provider<AppDatabase>

  lateinit var analyticsTrackerProvider: Provider<AnalyticsTracker>

  lateinit var analyticsDataMapperProvider: Provider<AnalyticsDataMapper>

  lateinit var taiCameraAnalyticsProvider: Provider<TaiCameraAnalytics>

  lateinit var firmwareVersionManagerProvider: Provider<FirmwareVersionManager>

  lateinit var flashParamsRepositoryProvider: Provider<FlashParamsRepository>

  lateinit var firmwareParamManagerProvider: Provider<FirmwareParamManager>

  lateinit var firmwareCheckManagerProvider: Provider<FirmwareUpdateChecker>

  lateinit var provideDeviceRepositoryProvider: Provider<DeviceRepository>

  init {
      // Every provider is wrapped in DoubleCheck, which defers creation to the first get() and
      // then returns the cached object. The order of these assignments therefore does not set the
      // order in which objects are built; each object is built when something first asks for it.
      fun initialize(applicationContextModule: ApplicationContextModule, httpModule: NetworkModule) {
      this.provideAppDatabaseProvider = DoubleCheck.provider<AppDatabase>(SwitchingProvider<AppDatabase>(singletonCImpl, 2, 0))
      this.accountManagerProvider = DoubleCheck.provider<AccountManager>(SwitchingProvider<AccountManager>(singletonCImpl, 6, 0))
      this.headerInterceptorProvider = DoubleCheck.provider<AuthInterceptor>(SwitchingProvider<AuthInterceptor>(singletonCImpl, 5, 0))
      this.provideTelesinoOkhttpClientProvider = DoubleCheck.provider<OkHttpClient>(SwitchingProvider<OkHttpClient>(singletonCImpl, 4, 0))
      this.provideGsonProvider = DoubleCheck.provider<Gson>(SwitchingProvider<Gson>(singletonCImpl, 7, 0))
      this.provideMelravelLiveApiProvider = DoubleCheck.provider<ApiService>(SwitchingProvider<ApiService>(singletonCImpl, 3, 0))
      this.analyticsTrackerProvider = DoubleCheck.provider<AnalyticsTracker>(SwitchingProvider<AnalyticsTracker>(singletonCImpl, 1, 0))
      this.analyticsDataMapperProvider = DoubleCheck.provider<AnalyticsDataMapper>(SwitchingProvider<AnalyticsDataMapper>(singletonCImpl, 8, 0))
      this.firmwareVersionManagerProvider = DoubleCheck.provider<FirmwareVersionManager>(SwitchingProvider<FirmwareVersionManager>(singletonCImpl, 9, 0))
      this.taiCameraAnalyticsProvider = DoubleCheck.provider<TaiCameraAnalytics>(SwitchingProvider<TaiCameraAnalytics>(singletonCImpl, 0, 0))
      this.flashParamsRepositoryProvider = DoubleCheck.provider<FlashParamsRepository>(SwitchingProvider<FlashParamsRepository>(singletonCImpl, 10, 0))
      this.firmwareParamManagerProvider = DoubleCheck.provider<FirmwareParamManager>(SwitchingProvider<FirmwareParamManager>(singletonCImpl, 11, 0))
      this.firmwareCheckManagerProvider = DoubleCheck.provider<FirmwareUpdateChecker>(SwitchingProvider<FirmwareUpdateChecker>(singletonCImpl, 12, 0))
      this.provideDeviceRepositoryProvider = DoubleCheck.provider<DeviceRepository>(SwitchingProvider<DeviceRepository>(singletonCImpl, 13, 0))
    }
  initialize(this.applicationContextModule, this.httpModule)
  }




  /**
   * Reads the shared database and returns its paired-device DAO. checkNotNullFromProvides throws
   * NullPointerException if that DAO call returns null.
   */
  fun deviceDao(): ActionDispatcher {
    val database: AppDatabase = provideAppDatabaseProvider.get()
    @Suppress("UNUSED_VARIABLE")
    val migration = DatabaseMigrations.MIGRATION_1_2
    return Preconditions.checkNotNullFromProvides(database.pairedDeviceDao())
  }

  /**
   * Returns the cached API service, the same instance that is set on MainActivity.
   */
  override fun api(): ApiService {
    return provideMelravelLiveApiProvider.get()
  }

  /**
   * Returns the cached firmware parameter manager from its DoubleCheck provider.
   */
  override fun firmwareParamManager(): FirmwareParamManager {
    return firmwareParamManagerProvider.get()
  }

  /**
   * Returns an empty set, so no value is supplied for this optional setting.
   */
  override fun getDisableFragmentGetContextFix(): Set<Boolean> = ImmutableSet.of()



  /**
   * Returns a new builder on each call; each receives this component, so retained and service
   * components share its providers.
   */
  override fun retainedComponentBuilder(): ActivityRetainedComponentBuilder = ActivityRetainedComponentBuilderImpl(singletonCImpl)



  override fun serviceComponentBuilder(): ServiceComponentBuilder = ServiceComponentBuilderImpl(singletonCImpl)

  override fun injectApp(app: App) {
    injectApp2(app)
  }

  private fun injectApp2(instance: App): App {
    // App receives the same analytics, firmware-version and flash-params instances that activities
    // get from these providers.
    App_MembersInjector.injectAnalytics(instance, taiCameraAnalyticsProvider.get())
    App_MembersInjector.injectFirmwareVersionManager(instance, firmwareVersionManagerProvider.get())
    App_MembersInjector.injectFlashParamsRepository(instance, flashParamsRepositoryProvider.get())
    return instance
  }

}
