/*
 * A restart callback for AccountUIComponentsKt.PrimaryButton. It stores the call's text, click
 * handler, modifier, enabled flag and Compose flag masks, and when invoked with a Composer it
 * calls PrimaryButton again with them so the button can be redrawn on its own. The second argument
 * is only cast, and its value is ignored.
 */
package com.melravel.reefcolor.ui.account;

import kotlin.Unit;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

/** Re-runs the button composable with its original arguments when its scope recomposes. */
public final class InputFieldRecomposeWrapper implements kotlin.jvm.functions.Function2 {
    public final String text;
    public final kotlin.jvm.functions.Function0 onClick;
    public final Modifier.Companion modifier;
    public final boolean enabled;
    public final int changedFlags;
    public final int defaultFlags;

    public InputFieldRecomposeWrapper(String text, kotlin.jvm.functions.Function0 onClick, Modifier.Companion modifier, boolean enabled, int changedFlags, int defaultFlags) {
        this.text = text;
        this.onClick = onClick;
        this.modifier = modifier;
        this.enabled = enabled;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).getClass();
        // Setting the lowest bit marks this as a forced run, and updateChangedFlags adapts the
        // saved mask for the new call. defaultFlags is passed unchanged, so parameters that used
        // defaults keep them.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1);
        boolean enabled = this.enabled;
        int defaultFlags = this.defaultFlags;
        AccountUIComponentsKt.PrimaryButton(text, onClick, modifier, enabled, composer, updateChangedFlags, defaultFlags);
        return Unit.INSTANCE;
    }
}
