/*
 * Function0 that returns the camera's current zoom ratio as a Float by walking a chain: the remote
 * control manager's listener dispatcher, that dispatcher's target cast to
 * GlobalDeviceConnectionManager, its flash listener, the activity's camera facade, and finally the
 * current value of the zoom feature's zoom ratio flow. The result is null as soon as any link in
 * the chain is null. The variant chosen at construction selects a switch branch, but both branches
 * run the same steps.
 */
package app.device;

import app.camera2.CameraDomainFacade;
import app.core.Dispatcher;
import com.melravel.reefcolor.MainActivityCallbacks2;
import com.melravel.reefcolor.utils.GlobalDeviceConnectionManager;
import com.melravel.reefcolor.utils.RemoteControlManager;
import kotlin.jvm.functions.Function0;

public final class FillLightBrightnessProvider implements Function0 {
    public final int variant;
    public final RemoteControlManager remoteControlManager;

    public FillLightBrightnessProvider(RemoteControlManager remoteControlManager, int variant) {
        this.variant = variant;
        this.remoteControlManager = remoteControlManager;
    }

    @Override
    public final Object invoke() {
        int i = this.variant;
        // This stays null unless every link in the chain exists.
        Float fValueOf = null;
        RemoteControlManager remoteControlManager = this.remoteControlManager;
        // Case 0 and the default branch are identical, so every variant returns the same value.
        switch (i) {
            case 0:
                Dispatcher dispatcher = remoteControlManager.getListener();
                if (dispatcher != null) {
                    // The dispatcher's target must be a GlobalDeviceConnectionManager, otherwise
                    // the cast throws.
                    MainActivityCallbacks2 mainActivityCallbacks2 = ((GlobalDeviceConnectionManager) dispatcher.getTarget()).getFlashListener();
                    if (mainActivityCallbacks2 != null) {
                        CameraDomainFacade cameraDomainFacade = mainActivityCallbacks2.getActivity().getCameraDomainFacade();
                        if (cameraDomainFacade != null) {
                            // The flow's current value is the result, and it may itself be null.
                            fValueOf = cameraDomainFacade.zoomFeature.getZoomRatioFlow().getValue();
                        }
                    }
                    break;
                }
                break;
            // The same chain as case 0, read again for any other variant.
            default:
                Dispatcher dispatcher2 = remoteControlManager.getListener();
                if (dispatcher2 != null) {
                    // Like case 0, this assumes the dispatcher's target is a
                    // GlobalDeviceConnectionManager.
                    MainActivityCallbacks2 mainActivityCallbacks22 = ((GlobalDeviceConnectionManager) dispatcher2.getTarget()).getFlashListener();
                    if (mainActivityCallbacks22 != null) {
                        CameraDomainFacade cameraDomainFacade2 = mainActivityCallbacks22.getActivity().getCameraDomainFacade();
                        if (cameraDomainFacade2 != null) {
                            fValueOf = cameraDomainFacade2.zoomFeature.getZoomRatioFlow().getValue();
                        }
                    }
                    break;
                }
                break;
        }
        return fValueOf;
    }
}
