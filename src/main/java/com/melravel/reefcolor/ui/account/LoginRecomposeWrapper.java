/*
 * A restart callback for AccountUIComponentsKt.Page. It keeps the title, back handler, back-button
 * flag, background colour, content lambda and flag masks from the original call. When invoked with
 * a Composer, it calls Page again with exactly these values.
 */
package com.melravel.reefcolor.ui.account;

import kotlin.Unit;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;

/** Re-runs the page composable with its original arguments when its scope recomposes. */
public final class LoginRecomposeWrapper implements kotlin.jvm.functions.Function2 {
    public final String title;
    public final kotlin.jvm.functions.Function0 onBack;
    public final boolean showBack;
    public final long backgroundColor;
    public final ComposableLambda content;
    public final int changedFlags;
    public final int defaultFlags;

    public LoginRecomposeWrapper(String title, kotlin.jvm.functions.Function0 onBack, boolean showBack, long backgroundColor, ComposableLambda content, int changedFlags, int defaultFlags) {
        this.title = title;
        this.onBack = onBack;
        this.showBack = showBack;
        this.backgroundColor = backgroundColor;
        this.content = content;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).getClass();
        // Or-ing 1 sets the forced-run bit before updateChangedFlags adapts the saved mask.
        // defaultFlags is reused unchanged, so arguments that took defaults keep them.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1);
        ComposableLambda content = this.content;
        int defaultFlags = this.defaultFlags;
        // The stored ComposableLambda is handed over as the Function3 content slot that Page
        // expects.
        AccountUIComponentsKt.Page(title, onBack, showBack, backgroundColor, (kotlin.jvm.functions.Function3) content, composer, updateChangedFlags, defaultFlags);
        return Unit.INSTANCE;
    }
}
