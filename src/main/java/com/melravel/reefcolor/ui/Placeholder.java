/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.melravel.reefcolor.ui;

public final class Placeholder {
}
