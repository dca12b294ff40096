/*
 * Holds one text-field composable's text, change callback and changed bits so its recompose scope
 * can re-run it. The constructor takes the changed bits before variant, opposite to the field
 * order, so swapping the two int arguments swaps both the branch taken and the bits replayed.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.melravel.reefcolor.ui.account.AccountUIComponentsKt;

/**
 * Composable restart callback: variant 0 re-calls textInputRow, any other value calls BoxVerificationCodeField,
 * each with the stored text and callback.
 */
public final class TextLambda implements kotlin.jvm.functions.Function2 {
    public final int variant;
    public final kotlin.jvm.functions.Function1 callback;
    /**
     * The text passed at construction; a restart replays this stored value, not any newer one.
     */
    public final String text;
    public final int changed;

    public TextLambda(String str, kotlin.jvm.functions.Function1 valueCallback, int i, int i2) {
        this.variant = i2;
        this.text = str;
        this.callback = valueCallback;
        this.changed = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                ReefComposablesKt.textInputRow(this.text, this.callback, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return kotlin.Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                AccountUIComponentsKt.BoxVerificationCodeField(this.text, this.callback, composer2, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return kotlin.Unit.INSTANCE;
        }
    }
}
