/*
 * Dagger members injector for MainActivity. It keeps one Provider per injected field. On
 * injectMembers it takes a value from each provider and writes it directly into the matching
 * activity field. The static inject methods set one field each and are reused by injectMembers.
 * create is the factory that builds the injector from the four providers.
 */
package com.melravel.reefcolor;

import com.melravel.reefcolor.domain.manager.FirmwareUpdateChecker;
import com.melravel.reefcolor.utils.analytics.TaiCameraAnalytics;
import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import app.auth.ApiService;

@QualifierMetadata
@DaggerGenerated
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
    private final Provider<TaiCameraAnalytics> analyticsProvider;
    private final Provider<FirmwareUpdateChecker> firmwareCheckManagerProvider;
    private final Provider<account.AccountManager> accountManagerProvider;
    private final Provider<ApiService> apiProvider;

    public MainActivity_MembersInjector(Provider<TaiCameraAnalytics> analyticsProvider, Provider<FirmwareUpdateChecker> firmwareCheckManagerProvider, Provider<account.AccountManager> accountManagerProvider, Provider<ApiService> apiProvider) {
        this.analyticsProvider = analyticsProvider;
        this.firmwareCheckManagerProvider = firmwareCheckManagerProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.apiProvider = apiProvider;
    }

    public static MembersInjector<MainActivity> create(Provider<TaiCameraAnalytics> analyticsProvider, Provider<FirmwareUpdateChecker> firmwareCheckManagerProvider, Provider<account.AccountManager> accountManagerProvider, Provider<ApiService> apiProvider) {
        return new MainActivity_MembersInjector(analyticsProvider, firmwareCheckManagerProvider, accountManagerProvider, apiProvider);
    }

    @Override
    public void injectMembers(MainActivity instance) {
        // Each call asks its provider again, so whether instances are shared depends on the
        // provider's scoping, not on this class.
        injectAnalytics(instance, this.analyticsProvider.get());
        injectFirmwareCheckManager(instance, this.firmwareCheckManagerProvider.get());
        injectAccountManager(instance, this.accountManagerProvider.get());
        injectApi(instance, this.apiProvider.get());
    }

    @InjectedFieldSignature("com.melravel.reefcolor.MainActivity.analytics")
    public static void injectAnalytics(MainActivity instance, TaiCameraAnalytics analytics) {
        // The field is assigned directly from another class, so on MainActivity it cannot be
        // private.
        instance.analytics = analytics;
    }

    @InjectedFieldSignature("com.melravel.reefcolor.MainActivity.firmwareCheckManager")
    public static void injectFirmwareCheckManager(MainActivity instance, FirmwareUpdateChecker firmwareCheckManager) {
        instance.firmwareCheckManager = firmwareCheckManager;
    }

    @InjectedFieldSignature("com.melravel.reefcolor.MainActivity.accountManager")
    public static void injectAccountManager(MainActivity instance, account.AccountManager accountManager) {
        instance.accountManager = accountManager;
    }

    @InjectedFieldSignature("com.melravel.reefcolor.MainActivity.api")
    public static void injectApi(MainActivity instance, ApiService api) {
        instance.api = api;
    }
}
