/*
 * An abstract class with no members, usable only as a type or through subclasses.
 */
package com.melravel.reefcolor.ui.account;

public abstract class FeedbackState {
}
