/*
 * Holds two shared composable lambdas, built once when the class loads; each pairs a fixed key
 * with a FunctionDispatch2 whose behavior is picked by its index argument.
 */
package com.melravel.reefcolor.ui.feedback;

import app.ui.callbacks.FunctionDispatch2;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class FeedbackComposables {

    public static final ComposableLambda contentLambdaOne = ComposableLambdaKt.composableLambdaInstance(-1652316046, false, new FunctionDispatch2(16));

    public static final ComposableLambda contentLambdaTwo = ComposableLambdaKt.composableLambdaInstance(-907981463, false, new FunctionDispatch2(17));
}
