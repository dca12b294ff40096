/*
 * Builds each binding on demand, choosing by kind and then by index. Dependencies are pulled from
 * providers on SingletonCImpl, so scoping and caching belong to those providers, not to this
 * class: every get() here constructs anew. The kind 0 indexes form a dependency graph; for
 * example, the ApiService at 3 needs the OkHttp client at 4, which needs the header interceptor
 * provider, and Gson at 7. Any kind other than 0 builds view models. An index with no case throws
 * AssertionError carrying that index.
 */
package com.melravel.reefcolor

import androidx.lifecycle.ViewModel
import androidx.room.Room

import account.AccountManager

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.melravel.reefcolor.domain.manager.FirmwareParamManager
import com.melravel.reefcolor.domain.manager.FirmwareUpdateChecker
import com.melravel.reefcolor.domain.manager.FirmwareVersionManager
import com.melravel.reefcolor.repository.FlashParamsRepository
import com.melravel.reefcolor.repository.db.AppDatabase
import com.melravel.reefcolor.ui.DeviceInfoModel
import com.melravel.reefcolor.ui.MainViewModel
import com.melravel.reefcolor.ui.account.AccountViewModel
import com.melravel.reefcolor.ui.feedback.FeedbackViewModel
import com.melravel.reefcolor.utils.analytics.AnalyticsDataMapper
import com.melravel.reefcolor.utils.analytics.AnalyticsTracker
import com.melravel.reefcolor.utils.analytics.TaiCameraAnalytics

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory
import dagger.internal.Preconditions
import dagger.internal.Provider

import repository.DeviceRepository

import database.DatabaseMigrations

import app.auth.ApiService
import app.auth.AuthInterceptor
import app.auth.HttpLogSink

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// Hilt switching provider: kind 0 creates singleton bindings by id, any other kind creates view models by id.
internal class SwitchingProvider<T> (
    private val component: SingletonCImpl,
    private val index: Int,
    private val kind: Int
) : Provider<T> {
    /**
     * The cast to T is unchecked. A caller whose T does not match the index gets a
     * ClassCastException only where it uses the value.
     */
    @Suppress("UNCHECKED_CAST")
    override fun get(): T = create() as T

    private fun create(): Any {
        when (kind) {
            0 -> return when (index) {
                0 -> TaiCameraAnalytics(component.analyticsTrackerProvider.get(), component.analyticsDataMapperProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(
                    component.applicationContextModule), component.firmwareVersionManagerProvider.get())
                1 -> AnalyticsTracker(ApplicationContextModule_ProvideContextFactory.provideContext(
                    component.applicationContextModule), component.provideAppDatabaseProvider.get(), component.provideMelravelLiveApiProvider.get(), component.provideGsonProvider.get())
                // The database file is named reefcolor_database. Only the 1 to 2 migration is
                // added and no fallback is set, so Room raises an error for any other version step
                // it has to migrate.
                2 -> Preconditions.checkNotNullFromProvides(Room.databaseBuilder(ApplicationContextModule_ProvideContextFactory.provideContext(
                    component.applicationContextModule), AppDatabase::class.java, "reefcolor_database")
                    .addMigrations(DatabaseMigrations.MIGRATION_1_2)
                    .build())
                3 -> {
                    val client: OkHttpClient = component.provideTelesinoOkhttpClientProvider.get()
                    val gson: Gson = component.provideGsonProvider.get()
                    // Retrofit rejects a base URL whose path does not end in a slash, so the
                    // string from RegionInfo.getRegionCode() must meet that.
                    Preconditions.checkNotNullFromProvides(
                        Retrofit.Builder().client(client).baseUrl(RegionInfo.getRegionCode())
                            .addConverterFactory(GsonConverterFactory.create(gson)).build()
                            .create(ApiService::class.java)
                    )
                }
                4 -> {
                    ApplicationContextModule_ProvideContextFactory.provideContext(
                        component.applicationContextModule)
                    val headerInterceptor = component.headerInterceptorProvider.get()
                    val clientBuilder = OkHttpClient.Builder()
                    // The header interceptor runs at the application level and the logger at the
                    // network level. Logged requests therefore already carry the added headers.
                    clientBuilder.addInterceptor(headerInterceptor)
                    val loggingInterceptor = HttpLoggingInterceptor(HttpLogSink())
                    // BODY level logs full headers and bodies of every request and response to
                    // HttpLogSink.
                    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
                    clientBuilder.addNetworkInterceptor(loggingInterceptor)
                    Preconditions.checkNotNullFromProvides(clientBuilder.build())
                }
                5 -> AuthInterceptor(ApplicationContextModule_ProvideContextFactory.provideContext(
                    component.applicationContextModule), component.accountManagerProvider.get())
                6 -> AccountManager()
                7 -> Preconditions.checkNotNullFromProvides(GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).setPrettyPrinting().create())
                // Returned without construction, so every call yields the same instance, unlike
                // the new objects made in the other cases.
                8 -> AnalyticsDataMapper
                9 -> FirmwareVersionManager()
                10 -> FlashParamsRepository(ApplicationContextModule_ProvideContextFactory.provideContext(
                    component.applicationContextModule), component.provideMelravelLiveApiProvider.get(), component.provideGsonProvider.get())
                11 -> FirmwareParamManager()
                12 -> FirmwareUpdateChecker(component.provideMelravelLiveApiProvider.get(), component.firmwareVersionManagerProvider.get(), component.firmwareParamManagerProvider.get())
                13 -> {
                    component.deviceDao()
                    Preconditions.checkNotNullFromProvides(DeviceRepository())
                }
                else -> throw AssertionError(index)
            }
            else -> {
                // Each call builds a fresh view model. Keeping one per screen is left to whatever
                // store requests it.
                val model: ViewModel = when (index) {
                    0 -> AccountViewModel(component.provideMelravelLiveApiProvider.get(), component.accountManagerProvider.get())
                    1 -> DeviceInfoModel(component.provideMelravelLiveApiProvider.get(), component.provideDeviceRepositoryProvider.get(),
                        component.firmwareVersionManagerProvider.get(), component.firmwareParamManagerProvider.get())
                    2 -> FeedbackViewModel(component.provideMelravelLiveApiProvider.get())
                    // MainViewModel receives the application context, not an activity context.
                    3 -> MainViewModel(component.provideMelravelLiveApiProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(
                        component.applicationContextModule))
                    else -> throw AssertionError(index)
                }
                return model
            }
        }
    }
}
