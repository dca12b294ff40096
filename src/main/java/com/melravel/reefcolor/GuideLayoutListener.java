/*
 * A one-shot global-layout listener on MainActivity's ivAlbum view that starts the newbie guide
 * once layout has happened. It must be registered on ivAlbum's ViewTreeObserver, because that is
 * the observer it removes itself from. The guide is reset to step zero and made visible at zero
 * alpha before the first step is shown.
 */
package com.melravel.reefcolor;

import android.view.View;
import android.view.ViewTreeObserver;


import com.melravel.reefcolor.ui.DeviceActionFunction;
import com.melravel.reefcolor.ui.NewbieGuideView;

import java.util.Map;

// 在 ivAlbum 完成布局后启动新手引导视图（监听器只触发一次）。
public final class GuideLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    // 宿主 Activity
    public final MainActivity activity;
    // 新手引导视图
    public final NewbieGuideView guideView;

    public GuideLayoutListener(MainActivity activity, NewbieGuideView guideView) {
        this.activity = activity;
        this.guideView = guideView;
    }

    @Override
    public final void onGlobalLayout() {
        Object codec = MainActivity.Companion;
        // 布局完成后立即移除当前监听器，保证只触发一次
        activity.getViewBinding().ivAlbum.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        NewbieGuideView guideView = this.guideView;
        // 没有可引导的锚点时不显示
        if (guideView.getAnchorViews().isEmpty()) {
            return;
        }
        // The guide is reset to the first step and made visible but fully transparent before
        // showStepWithCallback runs.
        guideView.currentStep = 0;
        guideView.setVisibility(View.VISIBLE);
        guideView.setAlpha(0.0f);
        guideView.showStepWithCallback(new DeviceActionFunction(this.guideView, 5));
    }
}
