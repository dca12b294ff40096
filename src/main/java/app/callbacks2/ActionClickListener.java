package app.callbacks2;

import android.view.View;

import com.melravel.reefcolor.MainActivity;

/**
 * One listener class serves several views, and action picks the target. Action 2 only reads a
 * static field; action 3 (DevicePageActivity's filter view) only swallows the click.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int action;

    public ActionClickListener(int type) {
        this.action = type;
    }

    public final void onClick(View view) {
        switch (this.action) {
            case 2: {
                Object companion = MainActivity.Companion;
                return;
            }
            case 3:
                return;
        }
    }
}
