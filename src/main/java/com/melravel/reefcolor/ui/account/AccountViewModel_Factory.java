/*
 * Dagger factory for AccountViewModel. get() asks each provider for a value and passes both to
 * newInstance, which calls the view model's constructor. Both the constructor and create take the
 * ApiService provider first and the AccountManager provider second.
 */
package com.melravel.reefcolor.ui.account;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import account.AccountManager;
import app.auth.ApiService;

@QualifierMetadata
@DaggerGenerated
@ScopeMetadata
public final class AccountViewModel_Factory
implements Factory<AccountViewModel> {
    private final Provider<AccountManager> accountManagerProvider;
    private final Provider<ApiService> apiProvider;

    /**
     * The ApiService provider comes first here, even though the fields are declared in the other
     * order.
     */
    public AccountViewModel_Factory(Provider<ApiService> provider, Provider<AccountManager> provider2) {
        this.apiProvider = provider;
        this.accountManagerProvider = provider2;
    }

    public static AccountViewModel_Factory create(Provider<ApiService> provider, Provider<AccountManager> provider2) {
        return new AccountViewModel_Factory(provider, provider2);
    }

    public static AccountViewModel newInstance(ApiService apiService, AccountManager accountManager) {
        return new AccountViewModel(apiService, accountManager);
    }

    @Override
    public AccountViewModel get() {
        return AccountViewModel_Factory.newInstance(this.apiProvider.get(), this.accountManagerProvider.get());
    }
}
