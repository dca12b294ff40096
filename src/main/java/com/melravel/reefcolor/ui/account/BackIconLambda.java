/*
 * Draws a 24 dp back-arrow icon tinted with the color captured at construction and described as
 * "Back" for accessibility. Compose calls it with the current Composer and change flags, and it
 * returns Unit.
 */
package com.melravel.reefcolor.ui.account;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.unit.Dp;

import com.melravel.reefcolor.R;

public final class BackIconLambda implements Function2 {
    /**
     * A packed Compose color value that is passed straight through as the icon tint.
     */
    public final long tint;

    public BackIconLambda(long j) {
        this.tint = j;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int intValue = ((Number) obj2).intValue();
        // The body runs unless the low two flag bits equal 2, and bit 0 acts as the force flag.
        // For example, flags 2 give 2 & 3 = 2, so the composer may skip, while flags 0 always
        // draw.
        if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1973532368, intValue, -1, "com.melravel.reefcolor.ui.account.ReefTopBar.<anonymous>.<anonymous> (AccountUIComponents.kt:250)");
            }
            IconKt.Icon_ww6aTOc_3(PainterResources_androidKt.painterResource(R.drawable.outline_arrow_back_24, composer, 0), "Back", SizeKt.size_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl((float) 24)), this.tint, composer, 432, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
