// Part of the codec stand-in (see CodecStandIn): the presentation time the drawing code sets on an
// EGL surface before swapping it, kept for EglStandIn. A shadow listed in robolectric.properties.
package stubs.media;

import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EGLExt.class)
public class EglExtStandIn {
    @Implementation
    protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long nanoseconds) {
        EglStandIn.presentationTimes.put(surface, nanoseconds);
        return true;
    }
}
