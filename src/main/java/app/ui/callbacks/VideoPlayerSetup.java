/*
 * Deferred step that connects an ExoPlayer to a filter view's input surface and hands the player
 * to the editor activity. Both branches do the same work; type only changes the log text, with 0
 * logging errors only and any other value also logging a success line worded for a fallback
 * player.
 */
package app.ui.callbacks;

import androidx.media3.exoplayer.ExoPlayer;

import com.melravel.reefcolor.ui.reef.PhotoEditorActivity;
import com.melravel.reefcolor.ui.reef.VideoFilterGLSurfaceView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.logging.RenderRegistry;

public final class VideoPlayerSetup implements Function0 {
    public final int type;
    public final PhotoEditorActivity activity;
    public final ExoPlayer player;
    public final VideoFilterGLSurfaceView view;

    public VideoPlayerSetup(PhotoEditorActivity photoEditorActivity, ExoPlayer exoPlayer, VideoFilterGLSurfaceView videoFilterGLSurfaceView, int i) {
        this.type = i;
        this.activity = photoEditorActivity;
        this.player = exoPlayer;
        this.view = videoFilterGLSurfaceView;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0:
                PhotoEditorActivity photoEditorActivity = this.activity;
                // Skipped once the activity has been released, so a late call neither starts
                // playback nor stores the player.
                if (!photoEditorActivity.isReleased) {
                    try {
                        this.player.setVideoSurface(this.view.getInputSurface());
                        // Playback starts only when no save is in progress; the surface is
                        // attached either way.
                        if (!photoEditorActivity.getFilterViewModel().isSaving()) {
                            this.player.play();
                        }
                        // The player is stored on the activity only after the surface is set; if
                        // any call above throws, the field keeps its previous value and the error
                        // is only logged.
                        photoEditorActivity.exoPlayer = this.player;
                    } catch (Exception e) {
                        RenderRegistry.helper.tag("VideoPlayer");
                        RenderRegistry.helper.error("Error setting video surface: " + e.getMessage());
                    }
                }
                return Unit.INSTANCE;
            default:
                PhotoEditorActivity photoEditorActivity2 = this.activity;
                if (!photoEditorActivity2.isReleased) {
                    try {
                        this.player.setVideoSurface(this.view.getInputSurface());
                        if (!photoEditorActivity2.getFilterViewModel().isSaving()) {
                            this.player.play();
                        }
                        photoEditorActivity2.exoPlayer = this.player;
                        RenderRegistry.helper.tag("VideoPlayer");
                        RenderRegistry.helper.debug("Fallback video player initialized successfully");
                    } catch (Exception e2) {
                        RenderRegistry.helper.tag("VideoPlayer");
                        RenderRegistry.helper.error("Error setting fallback video surface: " + e2.getMessage());
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
