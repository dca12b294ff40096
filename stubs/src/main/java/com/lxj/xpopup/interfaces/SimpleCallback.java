// Stand-in for XPopup's SimpleCallback (com.lxj:xpopup is served on JitPack only, not here): the
// popup callback a PopupInfo carries; the stand-in BasePopupView calls onDismiss once the popup is
// removed.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public class SimpleCallback {
    public void onDismiss(BasePopupView popupView) {}
}
