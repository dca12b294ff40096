package popup.drag;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.lxj.xpopup.core.PositionPopupView;
import com.lxj.xpopup.enums.DragOrientation;
import com.lxj.xpopup.widget.PositionPopupContainer;
import relay.PopupEventRelay;

/**
 * Drags the popup along orientation m only. A release past the threshold dismisses it; otherwise
 * it slides back.
 */
public final class PositionDragCallback extends ViewDragHelper.Callback {

    public final PositionPopupContainer container;

    public PositionDragCallback(PositionPopupContainer positionPopupContainer) {
        container = positionPopupContainer;
    }

    @Override
    public int clampViewPositionHorizontal(View view, int i, int i2) {
        // If our drag orientation is to the left, we'll allow movement to the left.
        if (container.m == DragOrientation.DragToLeft) {
            // A move against the chosen direction, or any horizontal move when m is vertical, pins
            // the horizontal position to 0.
            if (i2 >= 0) return 0;
        } else if (container.m == DragOrientation.DragToRight) {
            if (i2 <= 0) return 0;
        } else return 0;
        return i;
    }

    @Override
    public int clampViewPositionVertical(View view, int i, int i2) {
        // If our drag orientation is to the top, we'll allow movement to the top.
        if (container.m == DragOrientation.DragToUp) {
            if (i2 >= 0) return 0;
        } else if (container.m == DragOrientation.DragToBottom) {
            if (i2 <= 0) return 0;
        } else return 0;
        return i;
    }

    @Override
    public int getViewHorizontalDragRange(View view) {
        // Returning 1 or 0 turns horizontal capture on or off for the current orientation.
        return container.m == DragOrientation.DragToLeft
                || container.m == DragOrientation.DragToRight ? 1 : 0;
    }

    @Override
    public int getViewVerticalDragRange(View view) {
        return container.m == DragOrientation.DragToUp
                || container.m == DragOrientation.DragToBottom ? 1 : 0;
    }

    @Override
    public void onViewReleased(View view, float f, float f2) {
        super.onViewReleased(view, f, f2);
        // Detect if it can be dragged out of, if it can be dragged out,
        // then the content window is dismissed,
        // otherwise, it is reset to the original position.
        float dragOutMove = view.getMeasuredWidth() * container.j;
        float dragOutMove2 = view.getMeasuredHeight() * container.j;
        if ((container.m == DragOrientation.DragToLeft && view.getLeft() < -dragOutMove)
                || (container.m == DragOrientation.DragToRight && view.getRight() > view.getMeasuredWidth() + dragOutMove)
                || (container.m == DragOrientation.DragToUp && view.getTop() < -dragOutMove2)
                || (container.m == DragOrientation.DragToBottom && view.getBottom() > view.getMeasuredHeight() + dragOutMove2)) {
            ((PositionPopupView) ((PopupEventRelay) container.k).target).dismiss();
        } else {
            // Below the threshold the view slides back to 0,0.
            container.h.smoothSlideViewTo(view, 0, 0);
            ViewCompat.postInvalidateOnAnimation(container);
        }
    }

    @Override
    public boolean tryCaptureView(View view, int i) {
        // Only view i can be captured, and only while l is set.
        return view == container.i && container.l;
    }
}
