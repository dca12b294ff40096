// Stand-in for XPopup's popup settings (com.lxj:xpopup is served on JitPack only, not here): the
// settings the stand-in BasePopupView reads when it shows, touches and dismisses a popup.
package com.lxj.xpopup.core;

import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.SimpleCallback;

public class PopupInfo {
    public boolean isDismissOnBackPressed = true;
    public boolean isDismissOnTouchOutside = true;
    public boolean hasShadowBg = true;
    public boolean isDestroyOnDismiss = false;
    public PopupPosition popupPosition;
    public SimpleCallback xPopupCallback;
}
