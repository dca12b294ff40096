/*
 * Supplies FlashParamsRepository objects. create keeps providers for a Context, an ApiService and
 * a Gson, and each get resolves all three in that order and passes them to newInstance, which
 * calls the repository constructor. The singleton scope and the ApplicationContext qualifier take
 * effect in the component that holds this factory. The factory itself keeps no instance, so every
 * get call builds a new repository.
 */
package com.melravel.reefcolor.repository;

import android.content.Context;

import app.auth.ApiService;

import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class FlashParamsRepository_Factory implements Factory<FlashParamsRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiProvider;

  private final Provider<Gson> gsonProvider;

  public FlashParamsRepository_Factory(Provider<Context> contextProvider,
      Provider<ApiService> apiProvider, Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public FlashParamsRepository get() {
    return newInstance(contextProvider.get(), apiProvider.get(), gsonProvider.get());
  }

  public static FlashParamsRepository_Factory create(Provider<Context> contextProvider,
      Provider<ApiService> apiProvider, Provider<Gson> gsonProvider) {
    return new FlashParamsRepository_Factory(contextProvider, apiProvider, gsonProvider);
  }

  public static FlashParamsRepository newInstance(Context context, ApiService api, Gson gson) {
    return new FlashParamsRepository(context, api, gson);
  }
}
