/*
 * Runs when playback of a previewed audio item completes: removes any pending posts of the
 * holder's r from h, then calls k() and j(true) on the holder, in that order.
 */
package app.preview.listener;

import android.media.MediaPlayer;

import com.luck.picture.lib.adapter.holder.PreviewAudioHolder;

public final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    public final PreviewAudioHolder holder;

    public AudioCompletionListener(PreviewAudioHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        int i = PreviewAudioHolder.v;
        PreviewAudioHolder previewAudioHolder = this.holder;
        previewAudioHolder.h.removeCallbacks(previewAudioHolder.r);
        previewAudioHolder.k();
        previewAudioHolder.j(true);
    }
}
