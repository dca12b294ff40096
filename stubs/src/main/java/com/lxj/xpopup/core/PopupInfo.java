// Stand-in for XPopup's popup settings (com.lxj:xpopup is served on JitPack only, not here): the
// settings the stand-in BasePopupView reads when it shows, touches and dismisses a popup. The
// others (anchor view, animation, drag, blur, keyboard, system bars) are kept as set; the
// stand-in shows every popup full-screen without animation, drag or blur.
package com.lxj.xpopup.core;

import android.view.View;
import androidx.lifecycle.Lifecycle;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.SimpleCallback;

public class PopupInfo {
    public boolean isDismissOnBackPressed = true;
    public boolean isDismissOnTouchOutside = true;
    public boolean hasShadowBg = true;
    public boolean isDestroyOnDismiss = false;
    public PopupPosition popupPosition;
    public SimpleCallback xPopupCallback;
    public boolean autoDismiss = true;
    public View atView;
    public boolean isAnimationEnabled = true;
    public boolean enableDrag = true;
    public boolean hasBlurBg = false;
    public boolean hasNavigationBar = true;
    public boolean isMoveUpToKeyboard = true;
    public boolean autoFocusEditText = true;
    public boolean autoOpenSoftInput = false;
    public boolean isClickThrough = false;
    public boolean isRequestFocus = true;
    public boolean isTouchThrough = false;
    public boolean hasStatusBar = true;
    public boolean isDarkTheme = false;
    public Lifecycle hostLifecycle;
    public int offsetY;
}
