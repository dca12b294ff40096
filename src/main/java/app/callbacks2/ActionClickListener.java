package app.callbacks2;

import android.view.View;

import com.melravel.reefcolor.MainActivity;
import com.melravel.reefcolor.camera.ui.MultiLensZoomView;
import com.melravel.reefcolor.ui.DevicePageActivity;
import com.melravel.reefcolor.ui.components.FilterIntensityPanel;
import com.melravel.reefcolor.ui.filter.FilterIntensityPopup;

/**
 * One listener class serves several views, and action picks the target. Actions 2 and 3 only read
 * a static field, and any value above 3 goes to MultiLensZoomView.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int action;

    public ActionClickListener(int type) {
        this.action = type;
    }

    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                FilterIntensityPanel.ignoreClick(view);
                return;

            case 1:
                FilterIntensityPopup.ignoreClick(view);
                return;

            case 2: {
                Object companion = MainActivity.Companion;
                return;
            }
            case 3: {
                int stability = DevicePageActivity.stability;
                return;
            }
            default:
                MultiLensZoomView.ignoreClick(view);
                break;
        }
    }
}
