/*
 * Handler for a selected tab index, drawing on fifteen captured pieces of state. Every call sets
 * changedState to true and stores the index in selectionState, even for indexes outside 0 to 2,
 * which then do nothing more. For 1 and 2 it delegates to applySettingsUpdate with most of the
 * captured state, the coroutine scope, the settings manager and an identity settings transform.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager;
import com.melravel.reefcolor.ui.watermark.WatermarkSource;

import kotlin.Unit;

import kotlinx.coroutines.CoroutineScope;

/**
 * Handles a selected index: 0 bumps its counter and may switch the source to LIMIT,
 * 1 and 2 apply a settings update (2 also bumps its own counter).
 */
public final class TabStyleCallback implements kotlin.jvm.functions.Function1 {
    public final MutableState changedState;
    public final MutableState selectionState;
    /**
     * Must hold a Number; choosing index 0 raises it by one, for example 4 becomes 5.
     */
    public final MutableState zeroSelectionCount;
    /**
     * Read only for index 0: LIMIT is written to sourceState only while this is true; otherwise
     * the source keeps its value.
     */
    public final MutableState limitFlagState;
    public final MutableState sourceState;
    public final MutableState twoSelectionCount;
    public final MutableState extraState1;
    public final MutableState extraState2;
    public final CoroutineScope scope;
    public final MutableState extraState3;
    public final MutableState extraState4;
    public final MutableState extraState5;
    public final SnapshotStateList itemList;
    public final WatermarkSettingsManager settingsManager;
    public final MutableState extraState6;

    public TabStyleCallback(MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4, MutableState mutableState5, MutableState mutableState6, MutableState mutableState7, MutableState mutableState8, CoroutineScope coroutineScope, MutableState mutableState9, MutableState mutableState10, MutableState mutableState11, SnapshotStateList snapshotStateList, WatermarkSettingsManager watermarkSettingsManager, MutableState mutableState12) {
        this.changedState = mutableState;
        this.selectionState = mutableState2;
        this.zeroSelectionCount = mutableState3;
        this.limitFlagState = mutableState4;
        this.sourceState = mutableState5;
        this.twoSelectionCount = mutableState6;
        this.extraState1 = mutableState7;
        this.extraState2 = mutableState8;
        this.scope = coroutineScope;
        this.extraState3 = mutableState9;
        this.extraState4 = mutableState10;
        this.extraState5 = mutableState11;
        this.itemList = snapshotStateList;
        this.settingsManager = watermarkSettingsManager;
        this.extraState6 = mutableState12;
    }

    @Override
    public final Object invoke(Object obj) {
        Integer num = (Integer) obj;
        // Unboxing happens before any state is written, so a null argument throws
        // NullPointerException and leaves every state untouched.
        int iIntValue = num.intValue();
        MutableState mutableState = this.changedState;
        mutableState.setValue(Boolean.TRUE);
        MutableState mutableState2 = this.selectionState;
        mutableState2.setValue(num);
        MutableState mutableState3 = this.limitFlagState;
        MutableState mutableState4 = this.sourceState;
        if (iIntValue == 0) {
            MutableState mutableState5 = this.zeroSelectionCount;
            mutableState5.setValue(Integer.valueOf(((Number) mutableState5.getValue()).intValue() + 1));
            if (((Boolean) mutableState3.getValue()).booleanValue()) {
                mutableState4.setValue(WatermarkSource.LIMIT);
            }
        } else if (iIntValue == 1 || iIntValue == 2) {
            // For index 2 the counter rises before applySettingsUpdate runs, so a count of 3 is
            // already 4 during that call.
            if (iIntValue == 2) {
                MutableState mutableState6 = this.twoSelectionCount;
                mutableState6.setValue(Integer.valueOf(((Number) mutableState6.getValue()).intValue() + 1));
            }
            // The identity lambda passes settings through unchanged, and the trailing booleans are
            // true, false, true for both indexes, so 1 and 2 differ only in the counter.
            ReefComposablesKt.applySettingsUpdate(mutableState, this.extraState1, this.extraState2, mutableState3, mutableState4, this.scope, this.extraState3, this.extraState4, this.extraState5, this.itemList, this.settingsManager, this.extraState6, settings -> settings, true, false, true);
        }
        return Unit.INSTANCE;
    }
}
