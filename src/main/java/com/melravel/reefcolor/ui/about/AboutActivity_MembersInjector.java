/*
 * Dagger members injector for AboutActivity. injectMembers takes one AccountManager from the
 * stored provider and passes it, together with the activity, to the static injectAccountManager.
 * That static method can also be called directly with a manager obtained elsewhere.
 */
package com.melravel.reefcolor.ui.about;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

import account.AccountManager;

@QualifierMetadata
@DaggerGenerated
public final class AboutActivity_MembersInjector implements MembersInjector<AboutActivity> {
    /**
     * Read once per injectMembers call and never at construction.
     */
    private final Provider<AccountManager> accountManagerProvider;

    public AboutActivity_MembersInjector(Provider<AccountManager> accountManagerProvider) {
        this.accountManagerProvider = accountManagerProvider;
    }

    /**
     * Static factory that does the same as the constructor.
     */
    public static MembersInjector<AboutActivity> create(Provider<AccountManager> accountManagerProvider) {
        return new AboutActivity_MembersInjector(accountManagerProvider);
    }

    @InjectedFieldSignature("com.melravel.reefcolor.ui.about.AboutActivity.accountManager")
    public static void injectAccountManager(AboutActivity aboutActivity, AccountManager accountManager) {
        // The activity does not keep the injected manager.
    }

    @Override
    public void injectMembers(AboutActivity aboutActivity) {
        // Calls get() on every injection, so whether two activities receive the same manager
        // depends on the provider's scope.
        AboutActivity_MembersInjector.injectAccountManager(aboutActivity, this.accountManagerProvider.get());
    }
}
