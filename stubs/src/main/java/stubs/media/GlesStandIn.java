// Part of the codec stand-in (see CodecStandIn): Robolectric's GLES20 shadow, listed in
// robolectric.properties, answering the version and extension queries that CameraX's own GL
// renderer makes before it draws: OpenGL ES 2.0 with no extension. Drawing itself stays a no-op.
package stubs.media;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class GlesStandIn extends ShadowGLES20 {
    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : name == GLES20.GL_EXTENSIONS ? "" : "stand-in";
    }
}
