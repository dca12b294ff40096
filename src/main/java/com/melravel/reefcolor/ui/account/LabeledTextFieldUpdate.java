/*
 * Calls LabeledTextField again with the label, value-change callback, text values, length limit,
 * enabled flag and options captured from its previous call. This lets Compose restart that field
 * alone, and the second invocation argument is read and discarded.
 */
package com.melravel.reefcolor.ui.account;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

public final class LabeledTextFieldUpdate implements Function2 {
    public final String label;
    public final Function1 onValueChange;
    public final String value;
    public final String supportingText;
    public final int maxLength;
    public final boolean enabled;
    public final int options;
    public final int changed;
    /**
     * Passed through unchanged as the callee's second flags argument, unlike changed, which has
     * the force bit added.
     */
    public final int extraChanged;

    public LabeledTextFieldUpdate(String str, Function1 callback, String str2, String str3, int i, boolean z, int i2, int i3, int i4) {
        this.label = str;
        this.onValueChange = callback;
        this.value = str2;
        this.supportingText = str3;
        this.maxLength = i;
        this.enabled = z;
        this.options = i2;
        this.changed = i3;
        this.extraChanged = i4;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Number) obj2).intValue();
        // Every value is positional, so the argument order must match LabeledTextField's parameter
        // list exactly.
        AccountUIComponentsKt.LabeledTextField(this.label, this.onValueChange, this.value, this.supportingText, this.maxLength, this.enabled, this.options, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.extraChanged);
        return Unit.INSTANCE;
    }
}
