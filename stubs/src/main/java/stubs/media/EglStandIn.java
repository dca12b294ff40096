// Part of the codec stand-in (see CodecStandIn): Robolectric's EGL14 shadow, listed in
// robolectric.properties, told which window each EGL surface draws into, so that a frame swapped
// into a window reaches what reads it, as on a phone: the next GL stage's SurfaceTexture gets its
// frame-available call, an encoder's input surface a sample at the presentation time the drawing
// code gave it (EglExtStandIn), or the time of the swap where none was given or it is 0 (what an
// untimed SurfaceTexture gives) for a frame that no decoder put out. Its static initializer sets
// EGL14's EGL_NO_* handles, which Android's native class init would; it names no EGL extension.
package stubs.media;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(EGL14.class)
public class EglStandIn extends ShadowEGL14 {
    private static final AtomicLong handles = new AtomicLong(0x5000);
    private static final Map<EGLSurface, Object> windows = new ConcurrentHashMap<>();
    static final Map<EGLSurface, Long> presentationTimes = new ConcurrentHashMap<>();

    @Implementation
    protected static void __staticInitializer__() {
        ReflectionHelpers.setStaticField(EGL14.class, "EGL_NO_CONTEXT", handle(EGLContext.class, 0));
        ReflectionHelpers.setStaticField(EGL14.class, "EGL_NO_DISPLAY", handle(EGLDisplay.class, 0));
        ReflectionHelpers.setStaticField(EGL14.class, "EGL_NO_SURFACE", handle(EGLSurface.class, 0));
    }

    private static <T> T handle(Class<T> type, long value) {
        return ReflectionHelpers.callConstructor(type, ClassParameter.from(long.class, value));
    }

    @Implementation
    protected static String eglQueryString(EGLDisplay display, int name) {
        return name == EGL14.EGL_EXTENSIONS ? "" : "1.4";
    }

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs, int offset) {
        EGLSurface surface = handle(EGLSurface.class, handles.incrementAndGet());
        windows.put(surface, window);
        return surface;
    }

    @Implementation
    protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        windows.remove(surface);
        presentationTimes.remove(surface);
        return true;
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        Object window = windows.get(surface);
        Long time = presentationTimes.get(surface);
        frameAvailable(window);
        boolean timed = time != null && (time > 0 || CodecStandIn.decoded.get() != null);
        if (window != null) CodecStandIn.frameDrawn(window, timed ? time : System.nanoTime());
        return true;
    }

    /** Tells the SurfaceTexture behind [window], if any, that a frame has come. */
    static void frameAvailable(Object window) {
        SurfaceTexture texture = window instanceof SurfaceTexture ? (SurfaceTexture) window
            : window instanceof Surface ? ((ShadowSurface) Shadow.extract(window)).getSurfaceTexture() : null;
        if (texture != null && ReflectionHelpers.getField(texture, "mOnFrameAvailableHandler") != null) {
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        }
    }
}
