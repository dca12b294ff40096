// Stand-in for XPopup's PositionPopupView (com.lxj:xpopup is served on JitPack only, not here): a
// BasePopupView whose impl view sits at the top of the screen, or at the bottom when its
// popupPosition says Bottom.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

import com.lxj.xpopup.enums.PopupPosition;

public class PositionPopupView extends BasePopupView {
    public PositionPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getImplGravity() {
        return (popupInfo.popupPosition == PopupPosition.Bottom ? Gravity.BOTTOM : Gravity.TOP)
                | Gravity.CENTER_HORIZONTAL;
    }
}
