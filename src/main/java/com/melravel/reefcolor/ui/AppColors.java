/*
 * Three static ComposableLambda singletons, created at class load, each wrapping its own new
 * MineSpacerItem under a distinct integer key with tracking turned off.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

/**
 * Shared composable lambda instances.
 */
public abstract class AppColors {
    public static final ComposableLambda lambda_3 = ComposableLambdaKt.composableLambdaInstance(302174421, false, new MineSpacerItem());
    public static final ComposableLambda lambda_1 = ComposableLambdaKt.composableLambdaInstance(-436220290, false, new MineSpacerItem());
    public static final ComposableLambda lambda_2 = ComposableLambdaKt.composableLambdaInstance(-223999344, false, new MineSpacerItem());
}
