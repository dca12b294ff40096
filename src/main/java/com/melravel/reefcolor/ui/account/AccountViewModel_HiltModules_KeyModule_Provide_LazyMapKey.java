/*
 * Gives AccountViewModel's fully qualified class name as a lazy map key, plus a static field typed
 * with that class.
 */
package com.melravel.reefcolor.ui.account;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class AccountViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
    @KeepFieldType
    static AccountViewModel keepFieldType;
    public static String lazyClassKeyName = "com.melravel.reefcolor.ui.account.AccountViewModel";
}
