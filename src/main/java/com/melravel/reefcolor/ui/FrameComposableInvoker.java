/*
 * Holds the five arguments of one frameStyleOptionsRow call. invoke takes a Composer and an
 * Integer, which must be an Integer but whose value goes unused, and calls the row again with the
 * same values.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.melravel.reefcolor.ui.watermark.FrameStyle;

import kotlin.Unit;

/**
 * Recomposes the frame style options row with the captured arguments.
 */
public final class FrameComposableInvoker implements kotlin.jvm.functions.Function2 {
    public final long color;
    public final kotlin.jvm.functions.Function1 callback;
    public final FrameStyle frameStyle;
    public final int changedFlags;
    public final boolean flag;

    public FrameComposableInvoker(FrameStyle frameStyle, kotlin.jvm.functions.Function1 valueCallback, boolean flag, long color, int changedFlags) {
        this.frameStyle = frameStyle;
        this.callback = valueCallback;
        this.flag = flag;
        this.color = color;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Bit 0 is ORed in so the row reruns rather than skips, and updateChangedFlags adjusts the
        // result before the call.
        int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        ReefComposablesKt.frameStyleOptionsRow(this.frameStyle, this.callback, this.flag, this.color, composer, iUpdateChangedFlags);
        return Unit.INSTANCE;
    }
}
