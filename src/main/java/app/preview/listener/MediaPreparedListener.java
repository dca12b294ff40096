/*
 * Handles the prepared event for an audio preview holder (kind 0) or a hub of video listeners (any
 * other kind). For audio, a player that is already playing gets the bar's max set to its duration
 * and r posted on h, while one that is not playing is handled like completion. For video, playback
 * is started and each listener's holder hides views i, h and f and shows j.
 */
package app.preview.listener;

import android.media.MediaPlayer;
import android.view.View;

import app.player.PlayListenerHub;

import com.luck.picture.lib.adapter.holder.PreviewAudioHolder;
import com.luck.picture.lib.adapter.holder.PreviewVideoHolder;

import playback.PlayListener;

public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int kind;
    public final Object target;

    public MediaPreparedListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                if (mediaPlayer.isPlaying()) {
                    PreviewAudioHolder audioHolder = (PreviewAudioHolder) obj;
                    // getDuration gives milliseconds, the same unit as the 3000 steps in
                    // AudioSeekClickListener.
                    audioHolder.m.setMax(mediaPlayer.getDuration());
                    audioHolder.h.post(audioHolder.r);
                    audioHolder.h.post(audioHolder.r);
                    audioHolder.l(true);
                    audioHolder.i.setImageResource(2131231158);
                } else {
                    // Same steps as AudioCompletionListener: remove posts of r, then k() and
                    // j(true).
                    int state = PreviewAudioHolder.v;
                    PreviewAudioHolder audioHolder2 = (PreviewAudioHolder) obj;
                    audioHolder2.h.removeCallbacks(audioHolder2.r);
                    audioHolder2.k();
                    audioHolder2.j(true);
                }
                return;
            default:
                // start() runs once, before any holder's views are switched.
                mediaPlayer.start();
                for (int index = 0; index < ((PlayListenerHub) obj).listeners.size(); index++) {
                    PreviewVideoHolder previewVideoHolder = ((VideoHolderCallback) ((PlayListener) ((PlayListenerHub) obj).listeners.get(index))).holder;
                    previewVideoHolder.i.setVisibility(View.GONE);
                    previewVideoHolder.h.setVisibility(View.GONE);
                    previewVideoHolder.f.setVisibility(View.GONE);
                    previewVideoHolder.j.setVisibility(View.VISIBLE);
                }
        }
    }
}
