package com.melravel.reefcolor;

import android.media.MediaPlayer;

import app.common.ByteStringCodec;

public final class MediaPlayerErrorListener implements MediaPlayer.OnErrorListener {
    public MediaPlayerErrorListener() {
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        ByteStringCodec byteStringCodec = MainActivity.byteStringCodec;
        mediaPlayer.release();
        // Returning true marks the error handled, so the completion listener is not called
        // afterwards.
        return true;
    }
}
