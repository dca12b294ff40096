/*
 * Keeps three untracked composable lambdas in static fields, built from FunctionDispatch2 with
 * arguments 10, 11 and 12. Each is created once when the class loads and shared by every
 * composition that reads it.
 */
package com.melravel.reefcolor.ui.account;

import app.ui.callbacks.FunctionDispatch2;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class AccountTopBarColors {
    public static final ComposableLambda lambda1 = ComposableLambdaKt.composableLambdaInstance(1100137541, false, new FunctionDispatch2(10));
    public static final ComposableLambda lambda2 = ComposableLambdaKt.composableLambdaInstance(2034762211, false, new FunctionDispatch2(11));
    public static final ComposableLambda lambda3 = ComposableLambdaKt.composableLambdaInstance(-406866742, false, new FunctionDispatch2(12));
}
