/*
 * Empty abstract base type for UI state classes, declaring no members.
 */
package com.melravel.reefcolor.ui;

public abstract class UiStateBase {
}
