package app.camera.ui;

/**
 * Callbacks from the camera parameter panel to its host; all of them do nothing by default.
 */
public interface CameraUiCallback {

    /**
     * Implementers override only the events they need; the rest stay no-ops.
     */
    default void onBeforeParameterPanelOpen() {
    }

    default void onManualFocusClicked() {
    }

    default void onParameterListShow() {
    }

    default void onParameterPanelClosed() {
    }

    default void onParameterPanelManuallyOpened() {
    }

    default void onParameterResetTriggered() {
    }

    default void onShowModeToggleIcon() {
    }
}
