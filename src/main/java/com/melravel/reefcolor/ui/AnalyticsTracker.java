/*
 * Three static ComposableLambda singletons, created once when the class loads. Each wraps a
 * FunctionDispatch2 built with its own selector value and is registered untracked under its own
 * integer key.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.ui.callbacks.FunctionDispatch2;

/**
 * Shared composable lambda instances.
 */
public abstract class AnalyticsTracker {
    public static final ComposableLambda lambda_2 = ComposableLambdaKt.composableLambdaInstance(1322636688, false, new FunctionDispatch2(5));
    public static final ComposableLambda lambda_1 = ComposableLambdaKt.composableLambdaInstance(-924821319, false, new FunctionDispatch2(6));
    public static final ComposableLambda lambda_3 = ComposableLambdaKt.composableLambdaInstance(1293085880, false, new FunctionDispatch2(7));
}
