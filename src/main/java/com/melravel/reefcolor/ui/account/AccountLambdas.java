/*
 * Keeps two composable lambdas in static fields. They are built once when the class loads and
 * shared by every composition, and each is created untracked through the false argument.
 */
package com.melravel.reefcolor.ui.account;

import E2.K_2;
import androidx.camera.core.processing.concurrent.b_2;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class AccountLambdas {
    public static final ComposableLambda lambda1 = ComposableLambdaKt.composableLambdaInstance(1652802795, false, new b_2(4));
    public static final ComposableLambda lambda2 = ComposableLambdaKt.composableLambdaInstance(1603791101, false, new K_2(9));
}
