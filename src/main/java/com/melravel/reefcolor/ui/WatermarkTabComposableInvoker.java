/*
 * Captures all thirty-one arguments of one BottomSheetPanel call together with four change-flag
 * words. It replays them when the Compose runtime invokes it with a Composer and an Integer.
 * Fields are kept and passed in constructor order, with the Composer and the four adjusted flag
 * words appended after secondAction. Three indexes travel with their own change callbacks. The two
 * snapshot lists, the settings, a five-argument handler, seven further one-argument callbacks, a
 * scale and two actions go along unchanged.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.ui.Modifier;

import com.melravel.reefcolor.model.watermark.WatermarkTabStyle;

import kotlin.Unit;

import app.watermark.WatermarkSettings;

/**
 * Recomposes the bottom sheet panel with the captured arguments.
 */
public final class WatermarkTabComposableInvoker implements kotlin.jvm.functions.Function2 {
    public final Modifier modifier;
    /**
     * Passed through as a raw long; this class never inspects it.
     */
    public final long color;
    public final boolean flag1;
    public final boolean flag2;
    public final boolean flag3;
    public final boolean flag4;
    public final WatermarkTabStyle tabStyle;
    /**
     * Pairs with onFirstIndexChange; the second and third indexes have their own callbacks in the
     * same pattern. No range checks are made here, so the values reach BottomSheetPanel as given.
     */
    public final int firstIndex;
    public final kotlin.jvm.functions.Function1 onFirstIndexChange;
    public final int secondIndex;
    public final kotlin.jvm.functions.Function1 onSecondIndexChange;
    public final int thirdIndex;
    public final kotlin.jvm.functions.Function1 onThirdIndexChange;
    public final SnapshotStateList firstList;
    public final SnapshotStateList secondList;
    public final int firstNumber;
    public final int secondNumber;
    public final WatermarkSettings settings;
    /**
     * Forwarded untouched, like the handler; this class never calls any of its callbacks itself
     * and only hands them on.
     */
    public final kotlin.jvm.functions.Function1 settingsCallback;
    public final kotlin.jvm.functions.Function5 handler;
    public final kotlin.jvm.functions.Function1 callback1;
    public final kotlin.jvm.functions.Function1 callback2;
    public final kotlin.jvm.functions.Function1 callback3;
    public final kotlin.jvm.functions.Function1 callback4;
    public final kotlin.jvm.functions.Function1 callback5;
    public final kotlin.jvm.functions.Function1 callback6;
    public final kotlin.jvm.functions.Function1 callback7;
    public final float scale;
    public final boolean flag5;
    public final kotlin.jvm.functions.Function0 firstAction;
    public final kotlin.jvm.functions.Function0 secondAction;
    /**
     * Four change-flag words are needed because one int cannot hold the change bits of thirty-one
     * parameters: changed covers the first group of parameters, and changed1 to changed3 cover the
     * later ones.
     */
    public final int changed;
    public final int changed1;
    public final int changed2;
    public final int changed3;

    public WatermarkTabComposableInvoker(Modifier modifier, long color, boolean flag1, boolean flag2, boolean flag3, boolean flag4, WatermarkTabStyle tabStyle, int firstIndex, kotlin.jvm.functions.Function1 onFirstIndexChange, int secondIndex, kotlin.jvm.functions.Function1 onSecondIndexChange, int thirdIndex, kotlin.jvm.functions.Function1 onThirdIndexChange, SnapshotStateList firstList, SnapshotStateList secondList, int firstNumber, int secondNumber, WatermarkSettings settings, kotlin.jvm.functions.Function1 settingsCallback, kotlin.jvm.functions.Function5 handler, kotlin.jvm.functions.Function1 callback1, kotlin.jvm.functions.Function1 callback2, kotlin.jvm.functions.Function1 callback3, kotlin.jvm.functions.Function1 callback4, kotlin.jvm.functions.Function1 callback5, kotlin.jvm.functions.Function1 callback6, kotlin.jvm.functions.Function1 callback7, float scale, boolean flag5, kotlin.jvm.functions.Function0 firstAction, kotlin.jvm.functions.Function0 secondAction, int changed, int changed1, int changed2, int changed3) {
        this.modifier = modifier;
        this.color = color;
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.flag3 = flag3;
        this.flag4 = flag4;
        this.tabStyle = tabStyle;
        this.firstIndex = firstIndex;
        this.onFirstIndexChange = onFirstIndexChange;
        this.secondIndex = secondIndex;
        this.onSecondIndexChange = onSecondIndexChange;
        this.thirdIndex = thirdIndex;
        this.onThirdIndexChange = onThirdIndexChange;
        this.firstList = firstList;
        this.secondList = secondList;
        this.firstNumber = firstNumber;
        this.secondNumber = secondNumber;
        this.settings = settings;
        this.settingsCallback = settingsCallback;
        this.handler = handler;
        this.callback1 = callback1;
        this.callback2 = callback2;
        this.callback3 = callback3;
        this.callback4 = callback4;
        this.callback5 = callback5;
        this.callback6 = callback6;
        this.callback7 = callback7;
        this.scale = scale;
        this.flag5 = flag5;
        this.firstAction = firstAction;
        this.secondAction = secondAction;
        this.changed = changed;
        this.changed1 = changed1;
        this.changed2 = changed2;
        this.changed3 = changed3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Only the first word gets bit 0 ORed in, the bit that makes the panel rerun instead of
        // skipping; the other three words pass through updateChangedFlags as stored.
        int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        int iUpdateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changed1);
        int iUpdateChangedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.changed2);
        int iUpdateChangedFlags4 = RecomposeScopeImplKt.updateChangedFlags(this.changed3);
        SnapshotStateList snapshotStateList = this.firstList;
        SnapshotStateList snapshotStateList2 = this.secondList;
        kotlin.jvm.functions.Function0 action = this.firstAction;
        kotlin.jvm.functions.Function0 action2 = this.secondAction;
        // Every value is passed by position and several neighbours share a type, so a swapped pair
        // such as flag1 and flag2 would still compile. Any change to BottomSheetPanel's parameter
        // list must therefore be mirrored in the fields, the constructor and this call.
        ReefComposablesKt.BottomSheetPanel(this.modifier, this.color, this.flag1, this.flag2, this.flag3, this.flag4, this.tabStyle, this.firstIndex, this.onFirstIndexChange, this.secondIndex, this.onSecondIndexChange, this.thirdIndex, this.onThirdIndexChange, snapshotStateList, snapshotStateList2, this.firstNumber, this.secondNumber, this.settings, this.settingsCallback, this.handler, this.callback1, this.callback2, this.callback3, this.callback4, this.callback5, this.callback6, this.callback7, this.scale, this.flag5, action, action2, composer, iUpdateChangedFlags, iUpdateChangedFlags2, iUpdateChangedFlags3, iUpdateChangedFlags4);
        return Unit.INSTANCE;
    }
}
