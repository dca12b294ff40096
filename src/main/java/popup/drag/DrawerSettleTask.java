/*
 * Slides view k of a PopupDrawerLayout to an end position when run. Mode 0 slides toward the open
 * side, and any other mode aborts the current slide and slides k fully out. DrawerDragCallback
 * posts it with mode 1 to close the drawer.
 */
package popup.drag;

import androidx.core.view.ViewCompat;

import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.widget.PopupDrawerLayout;

public final class DrawerSettleTask implements Runnable {

    public final int mode;
    public final PopupDrawerLayout drawerLayout;

    public DrawerSettleTask(PopupDrawerLayout drawerLayout, int i) {
        mode = i;
        this.drawerLayout = drawerLayout;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // For Left the target left edge is 0; for any other position it is k's current
                // left minus its width.
                drawerLayout.i.smoothSlideViewTo(drawerLayout.k,
                        drawerLayout.l == PopupPosition.Left
                                ? 0 :
                                drawerLayout.k.getLeft() - drawerLayout.k.getMeasuredWidth(), 0);
                ViewCompat.postInvalidateOnAnimation(drawerLayout);
                break;
            default:
                // Aborting first stops any slide in progress so the new target replaces it. The
                // hidden positions are minus k's width for Left and the layout's width for any
                // other position.
                drawerLayout.i.abort();
                drawerLayout.i.smoothSlideViewTo(drawerLayout.k,
                        drawerLayout.l == PopupPosition.Left
                                ? -drawerLayout.k.getMeasuredWidth() :
                                drawerLayout.getMeasuredWidth(), 0);
                ViewCompat.postInvalidateOnAnimation(drawerLayout);
                break;
        }
    }
}
