/*
 * Zero-argument callback that passes one fixed value to a wrapped one-argument callback and then
 * returns Unit. The value depends on classId. Ids 0 to 6 each build a SettingItem of a different
 * SettingItemType. Ids 7 to 15, and any id outside 0 to 15, pass a boxed Integer, except id 11,
 * which passes Boolean false. An instance keeps its id and callback for its whole life, so every
 * invocation makes the same choice.
 */
package com.melravel.reefcolor.ui;

import kotlin.Unit;

public final class ClickActionLambda implements kotlin.jvm.functions.Function0 {
    /**
     * Selects the branch in invoke. It must agree with the argument type the callback accepts
     * (Integer, Boolean or SettingItem), because the callback receives whatever that branch
     * builds.
     */
    public final int classId;
    /**
     * Receives exactly one value per invoke call, and its return value is discarded.
     */
    public final kotlin.jvm.functions.Function1 callback;

    public ClickActionLambda(kotlin.jvm.functions.Function1 callback, int classId) {
        this.classId = classId;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        // Going down from 15, the Integer values cycle 0, 2, 1. So 15 passes 0, 14 passes 2 and 13
        // passes 1, then 12 passes 0, 10 passes 2, 9 passes 1, 8 passes 0 and 7 passes 2. Id 11
        // breaks the pattern and passes false.
        switch (this.classId) {
            // Any id not listed below, including negative ids and ids of 16 or more, lands here
            // and passes 1, the same value as ids 13 and 9.
            default: {
                Integer value = 1;
                this.callback.invoke(value);
                return Unit.INSTANCE;
            }
            case 15: {
                Integer value = 0;
                this.callback.invoke(value);
                return Unit.INSTANCE;
            }
            case 14: {
                Integer value = 2;
                this.callback.invoke(value);
                return Unit.INSTANCE;
            }
            case 13: {
                Integer value = 1;
                this.callback.invoke(value);
                return Unit.INSTANCE;
            }
            case 12: {
                Integer value = 0;
                this.callback.invoke(value);
                return Unit.INSTANCE;
            }
            case 11: {
                Boolean value = false;
                this.callback.invoke(value);
                return Unit.INSTANCE;
            }
            case 10: {
                Integer value = 2;
                this.callback.invoke(value);
                return Unit.INSTANCE;
            }
            case 9: {
                Integer value = 1;
                this.callback.invoke(value);
                return Unit.INSTANCE;
            }
            case 8: {
                Integer value = 0;
                this.callback.invoke(value);
                return Unit.INSTANCE;
            }
            case 7: {
                Integer value = 2;
                this.callback.invoke(value);
                return Unit.INSTANCE;
            }
            case 6: {
                // Every SettingItem here differs only in its SettingItemType. The empty string, null
                // and 12 are the same in all seven.
                SettingItem settingItem = new SettingItem(SettingItemType.TRANSLATE, "", null, 12);
                this.callback.invoke(settingItem);
                return Unit.INSTANCE;
            }
            case 5: {
                SettingItem settingItem = new SettingItem(SettingItemType.WATERMARK, "", null, 12);
                this.callback.invoke(settingItem);
                return Unit.INSTANCE;
            }
            case 4: {
                SettingItem settingItem = new SettingItem(SettingItemType.PrivacyPolicy, "", null, 12);
                this.callback.invoke(settingItem);
                return Unit.INSTANCE;
            }
            case 3: {
                SettingItem settingItem = new SettingItem(SettingItemType.UserAgreement, "", null, 12);
                this.callback.invoke(settingItem);
                return Unit.INSTANCE;
            }
            case 2: {
                SettingItem settingItem = new SettingItem(SettingItemType.AboutApp, "", null, 12);
                this.callback.invoke(settingItem);
                return Unit.INSTANCE;
            }
            case 1: {
                SettingItem settingItem = new SettingItem(SettingItemType.FEEDBACK, "", null, 12);
                this.callback.invoke(settingItem);
                return Unit.INSTANCE;
            }
            // Id 0 has no body of its own, so control leaves the switch and reaches the ACCOUNT
            // item built after it.
            case 0: 
        }
        // Reached only for id 0, since every other case returns inside the switch.
        SettingItem settingItem = new SettingItem(SettingItemType.ACCOUNT, "", null, 12);
        this.callback.invoke(settingItem);
        return Unit.INSTANCE;
    }
}
