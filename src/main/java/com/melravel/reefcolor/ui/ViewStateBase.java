/*
 * Empty abstract class with no fields or methods, usable only as a supertype.
 */
package com.melravel.reefcolor.ui;

public abstract class ViewStateBase {}
