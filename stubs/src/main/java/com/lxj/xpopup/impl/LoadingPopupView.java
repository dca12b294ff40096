// Stand-in for XPopup's LoadingPopupView (com.lxj:xpopup is served on JitPack only, not here): a
// centred popup holding a spinning progress bar.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lxj.xpopup.core.CenterPopupView;

public class LoadingPopupView extends CenterPopupView {
    public LoadingPopupView(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        ((ViewGroup) popupImplView).addView(new ProgressBar(getContext()));
        super.onCreate();
    }
}
