// Stand-in for XPopup's BasePopupView (com.lxj:xpopup is served on JitPack only, not here). A popup
// is a full-screen FrameLayout that inflates getImplLayoutId() into itself once, is shown by adding
// it to the activity's decor view and is removed again on dismiss, calling the lifecycle hooks the
// app's popups override in order: onCreate on first show, onShow, then beforeDismiss,
// onDismiss, the settings' xPopupCallback and, with isDestroyOnDismiss, onDestroy. No animation,
// no blur. Like XPopup's, the popup is a LifecycleOwner: created on first show, started while
// shown, destroyed with onDestroy.
// Shown from another thread, it is shown on the main loop, as XPopup does.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public abstract class BasePopupView extends FrameLayout implements LifecycleOwner {
    public PopupInfo popupInfo = new PopupInfo();
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    protected View popupImplView;
    private boolean created;
    private boolean show;

    public BasePopupView(Context context) {
        super(context);
    }

    protected int getImplLayoutId() { return 0; }

    protected int getMaxWidth() { return 0; }

    protected int getMaxHeight() { return 0; }

    // Where the impl view sits in the full-screen popup.
    protected int getImplGravity() { return Gravity.CENTER; }

    public View getPopupImplView() { return popupImplView; }

    public View getImplView() { return popupImplView; }

    public View getPopupContentView() { return popupImplView; }

    public boolean isShow() { return show; }

    @Override
    public Lifecycle getLifecycle() { return lifecycleRegistry; }

    public BasePopupView show() {
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(this::show);
            return this;
        }
        if (show) return this;
        if (!created) {
            created = true;
            int id = getImplLayoutId();
            popupImplView = id != 0
                    ? LayoutInflater.from(getContext()).inflate(id, this, false)
                    : new FrameLayout(getContext());
            FrameLayout.LayoutParams lp = popupImplView.getLayoutParams() instanceof FrameLayout.LayoutParams
                    ? (FrameLayout.LayoutParams) popupImplView.getLayoutParams()
                    : new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = getImplGravity();
            addView(popupImplView, lp);
            onCreate();
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        }
        ViewGroup decor = (ViewGroup) activityOf(getContext()).getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(popupInfo.hasShadowBg ? 0x7F000000 : 0);
        setFocusableInTouchMode(true);
        requestFocus();
        show = true;
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        onShow();
        return this;
    }

    public void dismiss() {
        if (!show) return;
        beforeDismiss();
        show = false;
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        ((ViewGroup) getParent()).removeView(this);
        onDismiss();
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onDismiss(this);
        if (popupInfo.isDestroyOnDismiss) {
            onDestroy();
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        }
    }

    // XPopup keeps a dismissed popup attached until its dismiss animation ends, so what the popup
    // posts while being dismissed still runs; here it is taken away at once, and such a post goes
    // to the main loop instead of waiting for the popup to be attached again.
    @Override
    public boolean post(Runnable action) {
        return isAttachedToWindow() ? super.post(action) : new android.os.Handler(android.os.Looper.getMainLooper()).post(action);
    }

    protected void onCreate() {}

    protected void onShow() {}

    protected void beforeDismiss() {}

    protected void onDismiss() {}

    protected void onDestroy() {}

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        View v = popupImplView;
        int mw = getMaxWidth(), mh = getMaxHeight();
        if (v != null && ((mw > 0 && v.getMeasuredWidth() > mw) || (mh > 0 && v.getMeasuredHeight() > mh))) {
            int w = mw > 0 ? Math.min(v.getMeasuredWidth(), mw) : v.getMeasuredWidth();
            // At the narrower width the content may need more lines: it is measured again for its
            // height there, and that height is capped at the maximum.
            MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
            v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height));
            int h = mh > 0 ? Math.min(v.getMeasuredHeight(), mh) : v.getMeasuredHeight();
            v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    // A touch that reaches the popup itself fell outside the impl view's children.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View v = popupImplView;
        boolean outside = v == null || event.getX() < v.getLeft() || event.getX() > v.getRight()
                || event.getY() < v.getTop() || event.getY() > v.getBottom();
        if (event.getAction() == MotionEvent.ACTION_UP && outside && popupInfo.isDismissOnTouchOutside) {
            dismiss();
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && popupInfo.isDismissOnBackPressed) {
            if (event.getAction() == KeyEvent.ACTION_UP) dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalStateException("a popup needs an Activity context");
    }
}
