/*
 * Stores every argument of one patternOptions call: the pattern type, a string, a snapshot list, a
 * flag, an index and two one-argument callbacks. invoke receives a Composer and an Integer from
 * the Compose runtime and reissues the call with these values, in the order the constructor took
 * them.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import com.melravel.reefcolor.ui.watermark.PatternType;

import kotlin.Unit;

/**
 * Recomposes the pattern options with the captured arguments.
 */
public final class PatternComposableInvoker implements kotlin.jvm.functions.Function2 {
    public final kotlin.jvm.functions.Function1 firstCallback;
    public final kotlin.jvm.functions.Function1 secondCallback;
    public final int changedFlags;
    public final boolean flag;
    /**
     * Passed to patternOptions unchanged; no range check happens here.
     */
    public final int index;
    public final SnapshotStateList items;
    public final PatternType patternType;
    public final String text;

    public PatternComposableInvoker(PatternType patternType, String str, SnapshotStateList snapshotStateList, boolean flag, int index, kotlin.jvm.functions.Function1 valueCallback, kotlin.jvm.functions.Function1 valueCallback2, int changedFlags) {
        this.patternType = patternType;
        this.text = str;
        this.items = snapshotStateList;
        this.flag = flag;
        this.index = index;
        this.firstCallback = valueCallback;
        this.secondCallback = valueCallback2;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Bit 0 ORed into the captured flags makes patternOptions rerun; the second argument is
        // cast to Integer only to check its type.
        int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        ReefComposablesKt.patternOptions(this.patternType, this.text, this.items, this.flag, this.index, this.firstCallback, this.secondCallback, composer, iUpdateChangedFlags);
        return Unit.INSTANCE;
    }
}
