/*
 * Builds the camera features for one activity and later tears them down. The constructor creates
 * one CameraController2 and one CameraConfig first, and most features receive both, so they share
 * one controller and one configuration. A LivePhotoPreRollController is built from that pair and
 * handed only to the live-photo use case. release() stops the live-photo config, the controller
 * and the level indicator, then drops the indicator's sensor, listener and handler references; an
 * Exception from any of these steps is logged, not rethrown.
 */
package app.camera2;

import app.core.Dispatcher;
import app.device.PhotoCapture;
import app.render.CameraRenderHolder;
import app.camera3.LevelIndicatorUseCase;
import app.logging.Logger2;
import app.logging.RenderRegistry;

import com.melravel.reefcolor.MainActivity;
import com.melravel.reefcolor.camera.domain.livephoto.LivePhotoPreRollController;
import com.melravel.reefcolor.camera.domain.usecase.LivePhotoCaptureUseCase;
import com.melravel.reefcolor.camera.domain.usecase.MultiLensZoomUseCase;
import com.melravel.reefcolor.camera.domain.usecase.RecordVideoWithMetadataUseCase;
import com.melravel.reefcolor.camera.domain.usecase.SwitchFilterUseCase;

public final class CameraDomainFacade {
    /**
     * Created before every other feature, because their constructors take it as an argument.
     */
    public final CameraController2 cameraController;
    public final CameraConfig previewController;
    public final PhotoCapture captureHelper;
    public final RecordVideoWithMetadataUseCase gridFeature;
    public final LivePhotoCaptureUseCase recordFeature;
    public final CameraRenderHolder focusFeature;
    public final SwitchFilterUseCase exposureFeature;
    public final Dispatcher zoomAnimator;
    public final Dispatcher zoomSpeedAnimator;
    public final MultiLensZoomUseCase zoomFeature;
    public final LevelIndicatorUseCase levelIndicator;

    public CameraDomainFacade(MainActivity activity2) {
        cameraController = new CameraController2(activity2);
        previewController = new CameraConfig(activity2);
        // Used only to build the repository on the next line, which in turn feeds only
        // zoomSpeedAnimator.
        CameraSettings cameraSettings = CameraSettings.lock.getInstance();
        Dispatcher cameraSettingsRepository = new Dispatcher(activity2, cameraSettings);
        // Not stored in a field, so only recordFeature holds this pre-roll controller after
        // construction.
        LivePhotoPreRollController livePhotoPreRollManager = new LivePhotoPreRollController(
            activity2,
            cameraController,
            previewController
        );
        captureHelper = new PhotoCapture(activity2, cameraController, previewController);
        gridFeature = new RecordVideoWithMetadataUseCase(activity2, cameraController, previewController);
        recordFeature = new LivePhotoCaptureUseCase(
            activity2,
            cameraController,
            previewController,
            livePhotoPreRollManager
        );
        focusFeature = new CameraRenderHolder(activity2, previewController, cameraController);
        exposureFeature = new SwitchFilterUseCase(cameraController, previewController);
        // Both animators share the Dispatcher class but wrap different targets: this one wraps the
        // controller, the next one the settings repository. The integer arguments are passed
        // through unchanged.
        zoomAnimator = new Dispatcher(cameraController, 27);
        zoomSpeedAnimator = new Dispatcher(cameraSettingsRepository, 28);
        zoomFeature = new MultiLensZoomUseCase(activity2, cameraController);
        levelIndicator = new LevelIndicatorUseCase(activity2);
    }

    /**
     * The live-photo cleanup runs before cameraController.release(). If any call throws, the later
     * steps are skipped, including clearing the references, and only the message is logged.
     */
    public void release() {
        try {
            // Release each feature
            recordFeature.getLivePhotoConfig().stopAndCleanup();
            cameraController.release();
            levelIndicator.stop();

            // Clear references
            levelIndicator.sensorManager = null;
            levelIndicator.sensor = null;
            levelIndicator.listener = null;
            levelIndicator.handler = null;
            levelIndicator.orientationCallback = null;

            Logger2 logger = RenderRegistry.logger;
            logger.tag("LevelIndicatorUseCase");
            logger.debug("Level indicator released");
            logger.debug("Camera domain facade released");
        } catch (Exception ex) {
            RenderRegistry.logger.error(
                    "Error releasing camera domain facade: " + ex.getMessage());
        }
    }
}
