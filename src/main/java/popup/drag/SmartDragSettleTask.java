/*
 * Starts a scroll on a SmartDragLayout and records its status when run. Mode 0 scrolls toward
 * position p with status Opening, and any other mode scrolls back to 0 with status Closing.
 */
package popup.drag;

import com.lxj.xpopup.enums.LayoutStatus;
import com.lxj.xpopup.widget.SmartDragLayout;

public final class SmartDragSettleTask implements Runnable {

    public final int mode;
    public final SmartDragLayout layout;

    public SmartDragSettleTask(SmartDragLayout smartDragLayout, int i) {
        mode = i;
        layout = smartDragLayout;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // The distance passed is the remaining delta, so scrollY 200 and p 600 give 400.
                SmartDragLayout.a(layout, layout.p - layout.getScrollY(), true);
                layout.n = LayoutStatus.Opening;
                break;
            default:
                // Any running animation on i is stopped first, and then the distance -scrollY
                // returns the scroll position to 0.
                layout.i.abortAnimation();
                layout.getClass();
                SmartDragLayout.a(layout, 0 - layout.getScrollY(), false);
                layout.n = LayoutStatus.Closing;
                break;
        }
    }
}
