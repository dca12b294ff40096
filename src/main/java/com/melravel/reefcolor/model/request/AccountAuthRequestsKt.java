/*
 * An empty holder class with no fields or methods.
 */
package com.melravel.reefcolor.model.request;

public final class AccountAuthRequestsKt {
}
