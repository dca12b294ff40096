// Stand-in for XPopup's SimpleCallback (com.lxj:xpopup is served on JitPack only, not here): the
// popup callback that the stand-in BasePopupView calls when a popup has been dismissed.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public class SimpleCallback {
    public void onDismiss(BasePopupView popupView) {}
}
