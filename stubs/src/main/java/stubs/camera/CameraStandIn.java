// Stand-in for the phone's cameras, which this machine does not have: a plain camera device at
// the Android camera boundary, so that the app's own CameraX and Camera2 code runs unchanged
// above it. install() puts a back camera ("0") and a front camera ("1") into the running
// Robolectric sandbox's CameraManager (Robolectric's ShadowCameraManager), each with the
// characteristics the code reads. The shadows listed in src/test/resources/robolectric.properties
// make them answer: FrameSession (capture session) answers every capture request with a result
// and writes a frame into each of its target surfaces, JpegImage (ImageReader images) hands the
// written frame to whoever reads the image's planes. captures(), repeatingRequest() and
// streamingCamera() show what the cameras were asked for; freezePreview() stalls the preview. A frame is a solid picture (back camera
// teal, front camera coral); the 3A states follow the request (see FrameSession).
package stubs.camera;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.extension.IAdvancedExtenderImpl;
import android.hardware.camera2.extension.ICameraExtensionsProxyService;
import android.hardware.camera2.extension.IImageCaptureExtenderImpl;
import android.hardware.camera2.extension.IInitializeSessionCallback;
import android.hardware.camera2.extension.IPreviewExtenderImpl;
import android.os.IBinder;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.util.SizeF;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CameraStandIn {
    public static final String BACK = "0";
    public static final String FRONT = "1";
    /** Output sizes of both cameras, largest first, down to what fits a small screen. */
    static final Size[] SIZES = {
        new Size(2048, 1536), new Size(1920, 1080), new Size(1440, 1080), new Size(1280, 960),
        new Size(1280, 720), new Size(640, 480), new Size(320, 240), new Size(320, 180),
    };
    static final Rect ACTIVE_ARRAY = new Rect(0, 0, 2048, 1536);

    static final List<CaptureRequest> captures = new CopyOnWriteArrayList<>();
    static volatile CaptureRequest repeating;
    static volatile String streaming;
    static volatile CaptureRequest frozen;

    private CameraStandIn() {}

    /** The single (non-repeating) capture requests the cameras were sent since install, oldest first. */
    public static List<CaptureRequest> captures() {
        return captures;
    }

    /** The repeating request the open camera runs now (the preview), or null. */
    public static CaptureRequest repeatingRequest() {
        return repeating;
    }

    /** Stops the frames of the repeating request running now, as a stuck camera does; a new session streams again. */
    public static void freezePreview() {
        frozen = repeating;
    }

    /** The id of the camera that runs that repeating request: BACK or FRONT. */
    public static String streamingCamera() {
        return streaming;
    }

    /** The picture the streaming camera shows, as a JPEG of the given size. */
    public static byte[] frameJpeg(int width, int height) {
        return JpegImage.jpeg(width, height, FRONT.equals(streaming) ? JpegImage.FRONT : JpegImage.BACK);
    }

    /** Adds the back and the front camera to the sandbox's CameraManager, and the encoders that record them. */
    public static void install() {
        FrameSession.stopAll();
        captures.clear();
        repeating = null;
        streaming = null;
        frozen = null;
        Context context = RuntimeEnvironment.getApplication();
        ShadowCameraManager manager = Shadow.extract(context.getSystemService(CameraManager.class));
        manager.addCamera(BACK, characteristics(CameraMetadata.LENS_FACING_BACK, 90));
        manager.addCamera(FRONT, characteristics(CameraMetadata.LENS_FACING_FRONT, 270));
        // The phone's camera extensions service offers no extension.
        ShadowApplication app = Shadow.extract(context);
        app.setComponentNameAndServiceForBindService(new ComponentName("com.android.cameraextensions",
            "com.android.cameraextensions.CameraExtensionsProxyService"), new NoExtensions());
        stubs.media.CodecStandIn.install();
    }

    private static final class NoExtensions extends ICameraExtensionsProxyService.Stub {
        @Override public boolean registerClient(IBinder token) { return false; }
        @Override public void unregisterClient(IBinder token) {}
        @Override public boolean advancedExtensionsSupported() { return false; }
        @Override public void initializeSession(IInitializeSessionCallback cb) {}
        @Override public void releaseSession() {}
        @Override public IPreviewExtenderImpl initializePreviewExtension(int type) { return null; }
        @Override public IImageCaptureExtenderImpl initializeImageExtension(int type) { return null; }
        @Override public IAdvancedExtenderImpl initializeAdvancedExtension(int type) { return null; }
    }

    static CameraCharacteristics characteristics(int facing, int sensorOrientation) {
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics c = Shadow.extract(chars);
        c.set(CameraCharacteristics.LENS_FACING, facing);
        c.set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
        c.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        c.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[] {
            CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE,
            CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR,
            CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_POST_PROCESSING,
        });
        StreamConfigurationMapBuilder streams = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : SIZES) { // in the HAL's formats: BLOB (JPEG), YUV_420_888, IMPLEMENTATION_DEFINED (PRIVATE)
            streams.addOutputSize(0x21, size);
            streams.addOutputSize(ImageFormat.YUV_420_888, size);
            streams.addOutputSize(size);
        }
        c.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams.build());
        c.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, ACTIVE_ARRAY);
        c.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, new Size(ACTIVE_ARRAY.width(), ACTIVE_ARRAY.height()));
        c.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(6.4f, 4.8f));
        // Frame timestamps are System.nanoTime(), the uptime clock (see FrameSession).
        c.set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE, CameraMetadata.SENSOR_INFO_TIMESTAMP_SOURCE_UNKNOWN);
        c.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {facing == CameraMetadata.LENS_FACING_BACK ? 5.4f : 3.2f});
        c.set(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES, new float[] {1.8f});
        c.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, facing == CameraMetadata.LENS_FACING_BACK ? 10f : 0f);
        c.set(CameraCharacteristics.LENS_INFO_HYPERFOCAL_DISTANCE, 0.2f);
        c.set(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION, new int[] {0});
        c.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(50, 3200));
        c.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, new Range<>(100_000L, 1_000_000_000L));
        c.set(CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION, 1_000_000_000L);
        c.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
        c.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new Rational(1, 6));
        c.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[] {
            new Range<>(15, 30), new Range<>(30, 30), new Range<>(30, 60), new Range<>(60, 60),
        });
        c.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, new int[] {0, 1, 2, 3});
        c.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES,
            facing == CameraMetadata.LENS_FACING_BACK ? new int[] {0, 1, 2, 3, 4} : new int[] {0});
        c.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, new int[] {0, 1, 2, 3, 5, 6});
        c.set(CameraCharacteristics.CONTROL_AVAILABLE_MODES, new int[] {0, 1});
        c.set(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES, new int[] {0});
        c.set(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES, new int[] {0});
        c.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
        c.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, facing == CameraMetadata.LENS_FACING_BACK ? 1 : 0);
        c.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB, 1);
        c.set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE,
            new Range<>(facing == CameraMetadata.LENS_FACING_BACK ? 0.6f : 1f, facing == CameraMetadata.LENS_FACING_BACK ? 10f : 4f));
        c.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 10f);
        c.set(CameraCharacteristics.SCALER_CROPPING_TYPE, CameraMetadata.SCALER_CROPPING_TYPE_CENTER_ONLY);
        c.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, facing == CameraMetadata.LENS_FACING_BACK);
        c.set(CameraCharacteristics.SYNC_MAX_LATENCY, CameraMetadata.SYNC_MAX_LATENCY_PER_FRAME_CONTROL);
        c.set(CameraCharacteristics.REQUEST_PIPELINE_MAX_DEPTH, (byte) 4);
        c.set(CameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES, new Size[] {new Size(0, 0), new Size(320, 240)});
        return chars;
    }
}
