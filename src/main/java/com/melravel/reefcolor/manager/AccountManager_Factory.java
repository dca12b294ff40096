/*
 * Supplies AccountManager objects through its no-argument constructor. create returns the shared
 * factory held by AccountManagerFactoryHolder instead of a new one, since this factory keeps no
 * state, while get builds a fresh manager on each call.
 */
package com.melravel.reefcolor.manager;

import account.AccountManager;
import account.AccountManagerFactoryHolder;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class AccountManager_Factory implements Factory<AccountManager> {
  @Override
  public AccountManager get() {
    return newInstance();
  }

  public static AccountManager_Factory create() {
    return AccountManagerFactoryHolder.INSTANCE;
  }

  public static AccountManager newInstance() {
    return new AccountManager();
  }
}
