package account;

import com.melravel.reefcolor.manager.AccountManager_Factory;

/**
 * Holds the one AccountManager_Factory that create() hands out; class initialization makes it once.
 */
public final class AccountManagerFactoryHolder {
    public static final AccountManager_Factory INSTANCE = new AccountManager_Factory();

    private AccountManagerFactoryHolder() {
    }
}
