// Part of the camera stand-in (see CameraStandIn): the capture session of a stand-in camera, a
// Robolectric shadow of CameraCaptureSessionImpl listed in robolectric.properties. Each capture
// request is answered on the caller's executor or handler: a frame goes to each of its target
// surfaces (a picture into an ImageReader, a frame-available call to a SurfaceTexture), then
// onCaptureStarted and onCaptureCompleted with a result that echoes the request's controls and
// the 3A states they lead to. A repeating request runs at about 15 frames a second until it is
// stopped or replaced.
package stubs.camera;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Answers Camera2 capture calls with made-up frames and results in place of a sensor: each
 * request's targets get a frame, then the callbacks fire with a result built from the request's
 * controls. Unlike a device, a repeating request that is stopped, replaced or aborted never gets
 * onCaptureSequenceCompleted or onCaptureSequenceAborted.
 */
@Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
public class FrameSession extends ShadowCameraCaptureSessionImpl {
    // Controls a result reports as the request set them (same names in CaptureRequest and CaptureResult).
    private static final String[] ECHOED = {
        "CONTROL_MODE", "CONTROL_AE_MODE", "CONTROL_AF_MODE", "CONTROL_AWB_MODE", "CONTROL_AE_LOCK",
        "CONTROL_AWB_LOCK", "CONTROL_AE_EXPOSURE_COMPENSATION", "CONTROL_AE_TARGET_FPS_RANGE",
        "CONTROL_AE_REGIONS", "CONTROL_AF_REGIONS", "CONTROL_AWB_REGIONS", "CONTROL_ZOOM_RATIO",
        "SCALER_CROP_REGION", "FLASH_MODE", "COLOR_CORRECTION_MODE", "COLOR_CORRECTION_GAINS",
        "JPEG_ORIENTATION", "CONTROL_VIDEO_STABILIZATION_MODE",
    };
    // The sessions running a repeating request; a device runs one session at a time.
    private static final Set<FrameSession> live = ConcurrentHashMap.newKeySet();
    private static final AtomicLong frameNumber = new AtomicLong();
    private static final AtomicInteger sequenceIds = new AtomicInteger();

    @RealObject private CameraCaptureSessionImpl session;
    private volatile Object repeating;
    private volatile CaptureRequest repeatingRequest;
    private volatile boolean afLocked;
    private Integer facing;

    @Implementation
    protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        return submit(Collections.singletonList(request), callback, executorOf(handler), false);
    }

    @Implementation(minSdk = 28)
    protected int captureSingleRequest(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback callback) {
        return submit(Collections.singletonList(request), callback, executor, false);
    }

    @Implementation
    protected int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        return submit(requests, callback, executorOf(handler), false);
    }

    @Implementation(minSdk = 28)
    protected int captureBurstRequests(List<CaptureRequest> requests, Executor executor, CameraCaptureSession.CaptureCallback callback) {
        return submit(requests, callback, executor, false);
    }

    @Implementation
    protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        return submit(Collections.singletonList(request), callback, executorOf(handler), true);
    }

    @Implementation(minSdk = 28)
    protected int setSingleRepeatingRequest(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback callback) {
        return submit(Collections.singletonList(request), callback, executor, true);
    }

    @Implementation
    protected int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        return submit(requests, callback, executorOf(handler), true);
    }

    @Implementation(minSdk = 28)
    protected int setRepeatingBurstRequests(List<CaptureRequest> requests, Executor executor, CameraCaptureSession.CaptureCallback callback) {
        return submit(requests, callback, executor, true);
    }

    @Implementation
    protected void stopRepeating() {
        stop();
    }

    /**
     * Unlike Camera2, which discards captures still in flight, this only stops the repeating
     * request: single captures already posted to their executor are still answered as completed.
     */
    @Implementation
    protected void abortCaptures() {
        stop();
    }

    @Override
    @Implementation
    protected void close() {
        stop();
        super.close();
    }

    private void stop() {
        if (repeating != null && CameraStandIn.repeating == repeatingRequest) CameraStandIn.repeating = null;
        repeating = null;
        live.remove(this);
    }

    /** Stops every session still running, as when the cameras are installed anew. */
    static void stopAll() {
        for (FrameSession session : live) session.stop();
    }

    private static Executor executorOf(Handler handler) {
        // With a null handler and no looper on the calling thread, this falls back to the main
        // looper, where Camera2 throws IllegalArgumentException.
        Handler target = handler != null ? handler
            : new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        return target::post;
    }

    private int submit(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback, Executor executor, boolean repeat) {
        int sequenceId = sequenceIds.incrementAndGet();
        if (!repeat) {
            CameraStandIn.captures.addAll(requests);
            executor.execute(() -> {
                long last = 0;
                for (CaptureRequest request : requests) last = answer(request, callback);
                if (callback != null) callback.onCaptureSequenceCompleted(session, sequenceId, last);
            });
            return sequenceId;
        }
        // A new session of the device replaces the one before, as Camera2 closes it.
        for (FrameSession other : live) {
            if (other != this && other.session.getDevice().getId().equals(session.getDevice().getId())) other.stop();
        }
        live.add(this);
        Object token = new Object();
        repeating = token;
        repeatingRequest = requests.get(requests.size() - 1);
        CameraStandIn.repeating = repeatingRequest;
        CameraStandIn.streaming = session.getDevice().getId();
        Thread ticker = new Thread(() -> {
            while (repeating == token) {
                if (CameraStandIn.frozen != repeatingRequest) executor.execute(() -> {
                    if (repeating == token) for (CaptureRequest request : requests) answer(request, callback);
                });
                try {
                    // Frames come about every 66 ms whatever the request's
                    // CONTROL_AE_TARGET_FPS_RANGE says, unlike a device, which follows that range.
                    Thread.sleep(66);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "camera-stand-in-frames");
        ticker.setDaemon(true);
        ticker.start();
        return sequenceId;
    }

    /** Writes the frame into the request's targets and reports it; returns its frame number. */
    private long answer(CaptureRequest request, CameraCaptureSession.CaptureCallback callback) {
        long number = frameNumber.incrementAndGet();
        long timestamp = System.nanoTime();
        boolean back = isBack();
        for (Surface target : request.getTargets()) writeFrame(target, back, timestamp);
        if (callback == null) return number;
        TotalCaptureResult result = result(request, number, timestamp);
        callback.onCaptureStarted(session, request, timestamp, number);
        callback.onCaptureCompleted(session, request, result);
        return number;
    }

    private boolean isBack() {
        if (facing == null) {
            try {
                CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
                facing = manager.getCameraCharacteristics(session.getDevice().getId()).get(CameraCharacteristics.LENS_FACING);
            } catch (Exception e) {
                facing = CameraMetadata.LENS_FACING_BACK;
            }
        }
        return facing == CameraMetadata.LENS_FACING_BACK;
    }

    private static void writeFrame(Surface target, boolean back, long timestamp) {
        if (target.getClass().getName().endsWith("ShadowImageReader$FakeSurface")) {
            ImageReader reader = ReflectionHelpers.getField(ReflectionHelpers.getField(target, "this$0"), "imageReader");
            JpegImage.put(reader, back, timestamp);
            target.unlockCanvasAndPost(target.lockCanvas(null));
        } else if (Shadow.extract(target) instanceof ShadowSurface) {
            SurfaceTexture texture = ((ShadowSurface) Shadow.extract(target)).getSurfaceTexture();
            if (texture != null && ReflectionHelpers.getField(texture, "mOnFrameAvailableHandler") != null) {
                ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
            }
        }
        stubs.media.CodecStandIn.frameDrawn(target, timestamp); // an encoder's input surface takes the frame itself
    }

    private TotalCaptureResult result(CaptureRequest request, long number, long timestamp) {
        // The result holds only the echoed controls and the keys set below, far fewer than a
        // device reports, and onCaptureProgressed is never called before it.
        TotalCaptureResult result = new TotalCaptureResult(new CameraMetadataNative(), (int) number);
        ReflectionHelpers.setField(CaptureResult.class, result, "mRequest", request);
        ReflectionHelpers.setField(CaptureResult.class, result, "mFrameNumber", number);
        CameraMetadataNative values = ReflectionHelpers.getField(result, "mResults");
        for (String name : ECHOED) {
            CaptureRequest.Key<Object> in = ReflectionHelpers.getStaticField(CaptureRequest.class, name);
            CaptureResult.Key<Object> out = ReflectionHelpers.getStaticField(CaptureResult.class, name);
            Object value = request.get(in);
            if (value != null) values.set(out, value);
        }
        // A trigger moves AF straight to FOCUSED_LOCKED, and AE never reports searching or
        // precapture because CONTROL_AE_PRECAPTURE_TRIGGER is ignored; a device may pass through
        // scanning states first.
        Integer afTrigger = request.get(CaptureRequest.CONTROL_AF_TRIGGER);
        if (afTrigger != null && afTrigger == CameraMetadata.CONTROL_AF_TRIGGER_START) afLocked = true;
        if (afTrigger != null && afTrigger == CameraMetadata.CONTROL_AF_TRIGGER_CANCEL) afLocked = false;
        int afMode = orDefault(request.get(CaptureRequest.CONTROL_AF_MODE), CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        int aeMode = orDefault(request.get(CaptureRequest.CONTROL_AE_MODE), CameraMetadata.CONTROL_AE_MODE_ON);
        int awbMode = orDefault(request.get(CaptureRequest.CONTROL_AWB_MODE), CameraMetadata.CONTROL_AWB_MODE_AUTO);
        boolean aeLock = Boolean.TRUE.equals(request.get(CaptureRequest.CONTROL_AE_LOCK));
        values.set(CaptureResult.CONTROL_AF_STATE, afMode == CameraMetadata.CONTROL_AF_MODE_OFF
            ? CameraMetadata.CONTROL_AF_STATE_INACTIVE
            : afLocked ? CameraMetadata.CONTROL_AF_STATE_FOCUSED_LOCKED : CameraMetadata.CONTROL_AF_STATE_PASSIVE_FOCUSED);
        values.set(CaptureResult.CONTROL_AE_STATE, aeMode == CameraMetadata.CONTROL_AE_MODE_OFF
            ? CameraMetadata.CONTROL_AE_STATE_INACTIVE
            : aeLock ? CameraMetadata.CONTROL_AE_STATE_LOCKED : CameraMetadata.CONTROL_AE_STATE_CONVERGED);
        values.set(CaptureResult.CONTROL_AWB_STATE, awbMode == CameraMetadata.CONTROL_AWB_MODE_OFF
            ? CameraMetadata.CONTROL_AWB_STATE_INACTIVE
            : Boolean.TRUE.equals(request.get(CaptureRequest.CONTROL_AWB_LOCK))
                ? CameraMetadata.CONTROL_AWB_STATE_LOCKED : CameraMetadata.CONTROL_AWB_STATE_CONVERGED);
        boolean manual = aeMode == CameraMetadata.CONTROL_AE_MODE_OFF;
        values.set(CaptureResult.SENSOR_SENSITIVITY, manual ? orDefault(request.get(CaptureRequest.SENSOR_SENSITIVITY), 100) : 100);
        values.set(CaptureResult.SENSOR_EXPOSURE_TIME,
            manual ? orDefault(request.get(CaptureRequest.SENSOR_EXPOSURE_TIME), 16_666_666L) : 16_666_666L);
        values.set(CaptureResult.LENS_FOCUS_DISTANCE,
            afMode == CameraMetadata.CONTROL_AF_MODE_OFF ? orDefault(request.get(CaptureRequest.LENS_FOCUS_DISTANCE), 0f) : 1f);
        values.set(CaptureResult.LENS_STATE, CameraMetadata.LENS_STATE_STATIONARY);
        int flashMode = orDefault(request.get(CaptureRequest.FLASH_MODE), CameraMetadata.FLASH_MODE_OFF);
        boolean flashFires = flashMode != CameraMetadata.FLASH_MODE_OFF || aeMode == CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH;
        values.set(CaptureResult.FLASH_STATE, !isBack() ? CameraMetadata.FLASH_STATE_UNAVAILABLE
            : flashFires ? CameraMetadata.FLASH_STATE_FIRED : CameraMetadata.FLASH_STATE_READY);
        values.set(CaptureResult.SENSOR_TIMESTAMP, timestamp);
        return result;
    }

    private static <T> T orDefault(T value, T fallback) {
        return value != null ? value : fallback;
    }
}
