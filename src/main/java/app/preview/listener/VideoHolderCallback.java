/*
 * Implements PlayListener by storing one PreviewVideoHolder, and adds no behavior of its own.
 */
package app.preview.listener;

import com.luck.picture.lib.adapter.holder.PreviewVideoHolder;

import app.player.PlayListener;

/** Play listener bound to a {@link PreviewVideoHolder}. */
public final class VideoHolderCallback implements PlayListener {

    public final PreviewVideoHolder holder;

    public VideoHolderCallback(PreviewVideoHolder holder) {
        this.holder = holder;
    }
}
