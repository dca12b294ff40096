/*
 * A final class with no members, holding no state and offering no methods.
 */
package com.melravel.reefcolor.ui.account;

public final class AccountUtils {
}
