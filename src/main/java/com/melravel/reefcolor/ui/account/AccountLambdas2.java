/*
 * Keeps one untracked composable lambda in a static field, built once at class load from
 * FunctionDispatch2 with argument 13.
 */
package com.melravel.reefcolor.ui.account;

import app.ui.callbacks.FunctionDispatch2;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class AccountLambdas2 {
    public static final ComposableLambda lambda1 = ComposableLambdaKt.composableLambdaInstance(-2084058992, false, new FunctionDispatch2(13));
}
