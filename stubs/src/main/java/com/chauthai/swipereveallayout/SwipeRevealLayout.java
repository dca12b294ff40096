// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout, served on JitPack only, not
// here): a FrameLayout whose child 0 is the hidden view and child 1 the main view. open() slides
// the main view aside (to the right, the library's default left drag edge) to reveal child 0,
// close() slides it back; there is no drag gesture and no animation.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {
    private boolean opened;

    public SwipeRevealLayout(Context context) {
        super(context);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void open(boolean animation) {
        opened = true;
        slideMainView();
    }

    public void close(boolean animation) {
        opened = false;
        slideMainView();
    }

    public boolean isOpened() {
        return opened;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        slideMainView();
    }

    private void slideMainView() {
        if (getChildCount() < 2) {
            return;
        }
        View secondary = getChildAt(0);
        View main = getChildAt(1);
        main.setTranslationX(opened ? secondary.getWidth() : 0f);
    }
}
