/*
 * Releases a MediaPlayer on any playback error and returns true to mark the error as handled, so
 * the completion callback is not fired.
 */
package com.melravel.reefcolor;

import android.media.MediaPlayer;


public final class MediaPlayerErrorListener implements MediaPlayer.OnErrorListener {
    public MediaPlayerErrorListener() {
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Object byteStringCodec = MainActivity.Companion;
        mediaPlayer.release();
        return true;
    }
}
