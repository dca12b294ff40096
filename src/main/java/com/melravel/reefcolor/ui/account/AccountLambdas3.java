/*
 * Keeps one untracked composable lambda in a static field, built once at class load from
 * FunctionDispatch2 with argument 14.
 */
package com.melravel.reefcolor.ui.account;

import app.ui.callbacks.FunctionDispatch2;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class AccountLambdas3 {
    public static final ComposableLambda lambda1 = ComposableLambdaKt.composableLambdaInstance(-1018292421, false, new FunctionDispatch2(14));
}
