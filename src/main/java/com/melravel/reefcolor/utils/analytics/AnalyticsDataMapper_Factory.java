/*
 * Dagger factory for AnalyticsDataMapper that never constructs one: get and newInstance both
 * return the single AnalyticsDataMapper.INSTANCE, and create hands back the shared factory held in
 * AnalyticsFactories instead of a new object.
 */
package com.melravel.reefcolor.utils.analytics;

import app.analytics.AnalyticsFactories;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class AnalyticsDataMapper_Factory implements Factory<AnalyticsDataMapper> {
  @Override
  public AnalyticsDataMapper get() {
    return newInstance();
  }

  public static AnalyticsDataMapper_Factory create() {
    return AnalyticsFactories.dataMapperFactory;
  }

  public static AnalyticsDataMapper newInstance() {
    return AnalyticsDataMapper.INSTANCE;
  }
}
