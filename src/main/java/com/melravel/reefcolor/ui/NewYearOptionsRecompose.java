/*
 * Holds the arguments of one newYearOptions call: a snapshot list, three ints and a five-argument
 * handler. When the Compose runtime invokes it with a Composer and an Integer, it calls
 * newYearOptions again with the same values.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import kotlin.Unit;

/**
 * Recomposes the new-year options; both kinds do the same.
 */
public final class NewYearOptionsRecompose implements kotlin.jvm.functions.Function2 {
    /**
     * Only picks a switch branch; because the branches are identical, any value gives the same
     * call.
     */
    public final int kind;

    public NewYearOptionsRecompose(SnapshotStateList snapshotStateList, int firstValue, int secondValue, int thirdValue, kotlin.jvm.functions.Function5 handler2, int changedFlags, int kind) {
        this.kind = kind;
        this.items = snapshotStateList;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.handler = handler2;
        this.changedFlags = changedFlags;
    }
    public final SnapshotStateList items;
    public final int firstValue;
    public final int secondValue;
    public final int thirdValue;
    public final kotlin.jvm.functions.Function5 handler;
    public final int changedFlags;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // Bit 0 is ORed into the saved flags so the call runs instead of being skipped,
                // and updateChangedFlags adjusts the result.
                int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                ReefComposablesKt.newYearOptions(this.items, this.firstValue, this.secondValue, this.thirdValue, this.handler, composer, iUpdateChangedFlags);
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                int iUpdateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                ReefComposablesKt.newYearOptions(this.items, this.firstValue, this.secondValue, this.thirdValue, this.handler, composer2, iUpdateChangedFlags2);
                return Unit.INSTANCE;
        }
    }
}
