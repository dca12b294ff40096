/*
 * Reacts to a MediaPlayer error for either an audio preview holder (kind 0) or a hub of video play
 * listeners (any other kind). Kind 0 calls k() and then j(true) on the holder; any other kind
 * calls k() on the holder of every registered listener.
 */
package app.preview.listener;

import android.media.MediaPlayer;

import app.player.PlayListenerHub;

import com.luck.picture.lib.adapter.holder.PreviewAudioHolder;

import playback.PlayListener;

public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    public final int kind;
    public final Object target;

    public MediaErrorListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 0:
                int state = PreviewAudioHolder.v;
                PreviewAudioHolder previewAudioHolder = (PreviewAudioHolder) obj;
                previewAudioHolder.k();
                previewAudioHolder.j(true);
                // Returning false reports the error as not handled, so MediaPlayer goes on to call
                // its completion listener.
                return false;
            default:
                // Each listener in the hub is cast to VideoHolderCallback to reach its holder.
                for (int index = 0; index < ((PlayListenerHub) obj).listeners.size(); index++) {
                    ((VideoHolderCallback) ((PlayListener) ((PlayListenerHub) obj).listeners.get(index))).holder.k();
                }
                return false;
        }
    }
}
