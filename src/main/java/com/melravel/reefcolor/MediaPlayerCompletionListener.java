/*
 * Releases a MediaPlayer when playback finishes, which frees its native resources; the player
 * cannot be used again after this.
 */
package com.melravel.reefcolor;

import android.media.MediaPlayer;


public final class MediaPlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    public MediaPlayerCompletionListener() {
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        Object byteStringCodec = MainActivity.Companion;
        mediaPlayer.release();
    }
}
