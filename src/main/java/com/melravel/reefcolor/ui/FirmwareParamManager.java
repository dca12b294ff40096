/*
 * One static ComposableLambda singleton, created at class load, wrapping a FunctionDispatch2 with
 * selector 4 and tracking disabled.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.ui.callbacks.FunctionDispatch2;

/**
 * Shared composable lambda instance.
 */
public abstract class FirmwareParamManager {
    public static final ComposableLambda lambda_1 = ComposableLambdaKt.composableLambdaInstance(-565586152, false, new FunctionDispatch2(4));
}
