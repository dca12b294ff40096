// Stand-in for the phone's display under a GLSurfaceView, a Robolectric shadow listed in
// robolectric.properties: on this JVM the view's GL thread never gets a window surface, so it runs
// queued events but never draws. Here requestRender queues the draw on that GL thread itself: the
// first time the renderer's onSurfaceCreated, onSurfaceChanged whenever the view's size is new (as
// the surface follows the view's layout), then each time onDrawFrame, as the thread would once its
// surface exists. What GL draws is still a no-op.
package stubs.media;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@Implements(GLSurfaceView.class)
public class GlViewStandIn extends ShadowGLSurfaceView {
    @RealObject private GLSurfaceView view;
    private boolean surfaceCreated;
    private int width = -1;
    private int height = -1;

    @Implementation
    protected void requestRender() {
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        if (renderer == null) return;
        view.queueEvent(() -> {
            if (!surfaceCreated) {
                surfaceCreated = true;
                renderer.onSurfaceCreated(null, null);
            }
            if (view.getWidth() != width || view.getHeight() != height) {
                width = view.getWidth();
                height = view.getHeight();
                renderer.onSurfaceChanged(null, width, height);
            }
            renderer.onDrawFrame(null);
        });
    }
}
