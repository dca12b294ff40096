/*
 * A dismiss callback for bottom popups opened from MainActivity. It tells the activity when a
 * light settings popup closes, and it clears the activity's shared currentPopup field only while
 * that field still holds this popup.
 */
package com.melravel.reefcolor;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.melravel.reefcolor.ui.components.LightSettingsPopup;


// 弹窗关闭时通知 MainActivity 并清理 currentPopup 引用。
public final class PopupDismissListener extends SimpleCallback {

    // 被关闭的弹窗视图
    public final BottomPopupView popup;
    // 宿主 MainActivity
    public final MainActivity activity;

    public PopupDismissListener(BottomPopupView popup, MainActivity activity) {
        this.popup = popup;
        this.activity = activity;
    }

    // 关闭回调：若关闭的是 LightSettingsPopup，通知 Activity 灯光设置弹窗已关闭；
    // 若 currentPopup 引用指向本弹窗，清空该引用。
    @Override
    public final void onDismiss(BasePopupView dismissed) {
        // Both checks use the popup given at construction; the dismissed argument passed to this
        // method is not looked at.
        BottomPopupView popup = this.popup;
        if (popup instanceof LightSettingsPopup) {
            Object codec = MainActivity.Companion;
            activity.onLightSettingsDismissed();
        }
        // The comparison is by reference. If another popup was opened and stored in currentPopup
        // before this dismiss fired, that newer reference is left in place.
        if (activity.currentPopup == popup) {
            activity.currentPopup = null;
        }
    }
}
