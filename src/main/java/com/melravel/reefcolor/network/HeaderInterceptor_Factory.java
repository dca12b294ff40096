/*
 * Supplies AuthInterceptor objects. create stores one provider for a Context and one for
 * AccountManager, and each get resolves both and passes them to newInstance, which calls the
 * AuthInterceptor constructor. The ApplicationContext qualifier in the metadata means the Context
 * provider is bound to the application context rather than an activity's.
 */
package com.melravel.reefcolor.network;

import android.content.Context;

import account.AccountManager;

import app.auth.AuthInterceptor;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class HeaderInterceptor_Factory implements Factory<AuthInterceptor> {
  private final Provider<Context> contextProvider;

  private final Provider<AccountManager> accountManagerProvider;

  public HeaderInterceptor_Factory(Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider) {
    this.contextProvider = contextProvider;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public AuthInterceptor get() {
    // Both providers are resolved again on each get call, and any caching is left to the component
    // that holds this factory.
    return newInstance(contextProvider.get(), accountManagerProvider.get());
  }

  public static HeaderInterceptor_Factory create(Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider) {
    return new HeaderInterceptor_Factory(contextProvider, accountManagerProvider);
  }

  public static AuthInterceptor newInstance(Context context, AccountManager accountManager) {
    return new AuthInterceptor(context, accountManager);
  }
}
