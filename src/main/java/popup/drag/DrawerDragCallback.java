/*
 * Drives drag gestures on a PopupDrawerLayout for a ViewDragHelper. Captured views are clamped,
 * moved and released here, and every movement funnels into applyDragOffset. That method turns the
 * left edge of view k into the fraction m, fades the popup's shadow and switches status h between
 * Open and Close. A release either posts a DrawerSettleTask that slides k out of sight or slides k
 * directly to its open or hidden edge. Dragging view j does not move j itself, because its
 * horizontal change is transferred to k.
 */
package popup.drag;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import animator.BackgroundColorAnimator;
import com.lxj.xpopup.core.DrawerPopupView;
import com.lxj.xpopup.enums.LayoutStatus;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.widget.PopupDrawerLayout;
import config.PopupConfig;
import relay.PopupEventRelay;

public final class DrawerDragCallback extends ViewDragHelper.Callback {

    public final PopupDrawerLayout drawerLayout;

    public DrawerDragCallback(PopupDrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    // Updates the open fraction, closes the popup once the drawer is fully hidden
    // and fades the shadow background along with the drag.
    public void applyDragOffset(int i) {
        // For a left drawer of width 300, offset -150 gives m 0.5, offset 0 gives 1, and offset
        // -300 gives 0, which also triggers closing.
        if (drawerLayout.l == PopupPosition.Left) {
            drawerLayout.m = (i + drawerLayout.k.getMeasuredWidth()) * 1.0f / drawerLayout.k.getMeasuredWidth();
            if (i == (-drawerLayout.k.getMeasuredWidth()) && drawerLayout.x != null && drawerLayout.h != LayoutStatus.Close) {
                // Status is set to Close before the popup is called, so further callbacks at the
                // same offset do not call a() and d() again.
                drawerLayout.h = LayoutStatus.Close;
                DrawerPopupView popupView = (DrawerPopupView) ((PopupEventRelay) drawerLayout.x).target;
                popupView.a();
                popupView.d();
            }
        } else if (drawerLayout.l == PopupPosition.Right) {
            // For a right drawer, m counts from the layout's right edge. With a layout width of
            // 1080 and a width of 300, offset 930 gives 0.5 and offset 1080 gives 0.
            drawerLayout.m = (drawerLayout.getMeasuredWidth() - i) * 1.0f / drawerLayout.k.getMeasuredWidth();
            if (i == drawerLayout.getMeasuredWidth() && drawerLayout.x != null && drawerLayout.h != LayoutStatus.Close) {
                drawerLayout.h = LayoutStatus.Close;
                DrawerPopupView popupView = (DrawerPopupView) ((PopupEventRelay) drawerLayout.x).target;
                popupView.a();
                popupView.d();
            }
        }
        if (drawerLayout.x != null) {
            float fraction = drawerLayout.m;
            DrawerPopupView popupView = (DrawerPopupView) ((PopupEventRelay) drawerLayout.x).target;
            PopupConfig config = popupView.h_2;
            if (config != null) {
                if (config.shadowEnabled) {
                    BackgroundColorAnimator shadowAnimator = popupView.j_2;
                    shadowAnimator.targetView.setBackgroundColor((Integer) shadowAnimator.argbEvaluator.evaluate(fraction, 0, shadowAnimator.shadowColor));
                }
                popupView.postInvalidate();
            }
            // This is an exact float comparison. It holds when the offset sits exactly at the open
            // edge, such as 0 for a left drawer, where the division yields exactly 1.0.
            if (drawerLayout.m == 1.0f && drawerLayout.h != LayoutStatus.Open) {
                drawerLayout.h = LayoutStatus.Open;
            }
        }
    }

    @Override
    public int clampViewPositionHorizontal(View view, int i, int i2) {
        return view == drawerLayout.j
                ? i
                : PopupDrawerLayout.a(drawerLayout, i);
    }

    @Override
    public int getViewHorizontalDragRange(View view) {
        // A non-zero range lets ViewDragHelper treat horizontal movement as a drag, while the
        // vertical range keeps its default of 0.
        return 1;
    }

    @Override
    public void onViewPositionChanged(View view, int i, int i2, int i3, int i4) {
        super.onViewPositionChanged(view, i, i2, i3, i4);
        if (view == drawerLayout.j) {
            // Pins j back at the origin and moves k by the same horizontal change i3, clamped
            // through PopupDrawerLayout.a, so dragging j pans k instead.
            drawerLayout.j.layout(0, 0, drawerLayout.j.getMeasuredWidth(), drawerLayout.j.getMeasuredHeight());
            int a = PopupDrawerLayout.a(drawerLayout, drawerLayout.k.getLeft() + i3);
            drawerLayout.k.layout(a, drawerLayout.k.getTop(), drawerLayout.k.getMeasuredWidth() + a, drawerLayout.k.getBottom());
            applyDragOffset(a);
            return;
        }
        applyDragOffset(i);
    }

    @Override
    public void onViewReleased(View view, float f, float f2) {
        super.onViewReleased(view, f, f2);
        // f is the horizontal release velocity. Releasing j with no horizontal velocity posts the
        // closing settle task only when w is set; otherwise nothing happens.
        if (view == drawerLayout.j && f == 0.0f) {
            if (drawerLayout.w) {
                drawerLayout.post(new DrawerSettleTask(drawerLayout, 1));
                return;
            }
            return;
        }
        // A leftward fling on k faster than 500 posts the closing settle task when u is set and v
        // is not, whatever k's position.
        if ((view == drawerLayout.k && drawerLayout.u) && !drawerLayout.v && f < -500.0f) {
            drawerLayout.post(new DrawerSettleTask(drawerLayout, 1));
            return;
        }
        int measuredWidth;
        if (drawerLayout.l == PopupPosition.Left) {
            if (f < -1000.0f) {
                measuredWidth = -drawerLayout.k.getMeasuredWidth();
            } else {
                // Without a fast fling, the half-width decides. A width of 300 puts the line at
                // -150, so a left edge of -100 settles open at 0 and a left edge of -200 slides
                // hidden to -300.
                measuredWidth = -drawerLayout.k.getMeasuredWidth() / 2;
                if (drawerLayout.k.getLeft() >= measuredWidth) {
                    measuredWidth = 0;
                } else {
                    measuredWidth = -drawerLayout.k.getMeasuredWidth();
                }
            }
        } else if (f > 1000.0f) {
            measuredWidth = drawerLayout.getMeasuredWidth();
        } else {
            measuredWidth = drawerLayout.getMeasuredWidth() - (drawerLayout.k.getMeasuredWidth() / 2);
            // With a layout width of 1080 and a width of 300, the line is at 930. A left edge of
            // 900 settles open at 780, and a left edge of 1000 slides hidden to 1080.
            measuredWidth = drawerLayout.k.getLeft() < measuredWidth ? drawerLayout.getMeasuredWidth() - drawerLayout.k.getMeasuredWidth() : drawerLayout.getMeasuredWidth();
        }
        drawerLayout.i.smoothSlideViewTo(drawerLayout.k, measuredWidth, view.getTop());
        // Schedules a redraw on the next animation frame so that the settling slide can advance.
        ViewCompat.postInvalidateOnAnimation(drawerLayout);
    }

    @Override
    public boolean tryCaptureView(View view, int i) {
        // Refuses capture when n is false, when the status is Close, or while a previous slide is
        // still settling. Calling continueSettling(true) also advances that slide by one step.
        return drawerLayout.n && !drawerLayout.i.continueSettling(true)
                && drawerLayout.h != LayoutStatus.Close;
    }
}
