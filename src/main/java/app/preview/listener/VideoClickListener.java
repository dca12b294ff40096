/*
 * Click handler for a video preview holder. When the holder's e.N0 is set, both kinds call the
 * static PreviewVideoHolder.i. Otherwise kind 0 calls l() on the holder, and other kinds forward a
 * tap to the holder's g callback.
 */
package app.preview.listener;

import app.picture.FeedbackState;

import android.view.View;

import com.luck.picture.lib.adapter.holder.PreviewVideoHolder;

public final class VideoClickListener implements View.OnClickListener {

    public final int kind;
    public final PreviewVideoHolder holder;

    public VideoClickListener(PreviewVideoHolder holder, int holderType) {
        this.kind = holderType;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0: {
                PreviewVideoHolder vidHolder = this.holder;
                if (vidHolder.e.N0) {
                    PreviewVideoHolder.i(vidHolder);
                    return;
                } else {
                    vidHolder.l();
                    return;
                }
            }
            default: {
                PreviewVideoHolder vidHolder = this.holder;
                if (vidHolder.e.N0) {
                    PreviewVideoHolder.i(vidHolder);
                    return;
                } else {
                    // g must be a FeedbackState when it is non-null, or the cast throws; when it
                    // is null the tap is dropped.
                    AppColors callback = vidHolder.g;
                    if (callback == null) {
                        return;
                    }
                    ((FeedbackState) callback).onVideoTap();
                    return;
                }
            }
        }
    }
}
