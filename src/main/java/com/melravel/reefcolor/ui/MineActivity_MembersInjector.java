/*
 * Dagger members injector for MineActivity. injectMembers fetches an AccountManager from its
 * provider and writes it into the activity's accountManager field. The provider is asked on every
 * injection, so whether instances are shared depends on that provider's scope.
 */
package com.melravel.reefcolor.ui;

import account.AccountManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

@DaggerGenerated
@QualifierMetadata
public final class MineActivity_MembersInjector implements MembersInjector<MineActivity> {
  private final Provider<AccountManager> accountManagerProvider;

  public MineActivity_MembersInjector(Provider<AccountManager> accountManagerProvider) {
    this.accountManagerProvider = accountManagerProvider;
  }

  public static MembersInjector<MineActivity> create(
      Provider<AccountManager> accountManagerProvider) {
    return new MineActivity_MembersInjector(accountManagerProvider);
  }

  @Override
  public void injectMembers(MineActivity instance) {
    injectAccountManager(instance, accountManagerProvider.get());
  }

  @InjectedFieldSignature("com.melravel.reefcolor.ui.MineActivity.accountManager")
  public static void injectAccountManager(MineActivity instance, AccountManager accountManager) {
    // Writes the field directly, so accountManager must be non-private, and it stays unset until
    // injection runs.
    instance.accountManager = accountManager;
  }
}
