/*
 * Zero-argument callback that pauses or resumes the editor activity's player, reading the field at
 * call time so it acts on whichever player is current then.
 */
package app.ui.callbacks;

import androidx.media3.common.Player;

import com.melravel.reefcolor.ui.reef.PhotoEditorActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PlayerToggleAction implements Function0 {
    public final int type;
    public final PhotoEditorActivity activity;

    public PlayerToggleAction(PhotoEditorActivity photoEditorActivity, int i) {
        this.type = i;
        this.activity = photoEditorActivity;
    }

    @Override
    public final Object invoke() {
        // Type 0 pauses; any other value plays. Both branches do nothing while the activity has no
        // player yet, and both return Unit as a Kotlin Function0 has to.
        switch (this.type) {
            case 0:
                Player player = activity.exoPlayer;
                if (player != null) {
                    player.pause();
                }
                return Unit.INSTANCE;
            default:
                Player player2 = activity.exoPlayer;
                if (player2 != null) {
                    player2.play();
                }
                return Unit.INSTANCE;
        }
    }
}
