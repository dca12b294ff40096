/*
 * Both kinds read the holder's g field, cast it to FeedbackState and call onLongPress when it is
 * non-null. The listener always returns false, so the long press is never reported as consumed.
 */
package app.preview.listener;

import app.picture.FeedbackState;

import android.view.View;

import com.luck.picture.lib.adapter.holder.BasePreviewHolder;
import com.luck.picture.lib.adapter.holder.PreviewImageHolder;
import com.luck.picture.lib.adapter.holder.PreviewVideoHolder;
import com.luck.picture.lib.entity.LocalMedia;

/**
 * Long-click listener for the preview holders: kind 0 is an image holder, any other
 * kind a video holder. Both forward the long press to the holder's listener.
 */
public final class PreviewLongClickListener implements View.OnLongClickListener {

    public final int kind;
    public final BasePreviewHolder holder;

    /**
     * holderType must match the holder's class: 0 needs a PreviewImageHolder and any other value a
     * PreviewVideoHolder, or the cast in onLongClick throws. The media argument is not stored.
     */
    public PreviewLongClickListener(BasePreviewHolder holder, LocalMedia media, int holderType) {
        this.holder = holder;
        this.kind = holderType;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (this.kind) {
            case 0: {
                PreviewImageHolder imgHolder = (PreviewImageHolder) this.holder;
                AppColors callback = imgHolder.g;
                if (callback != null) {
                    ((FeedbackState) callback).onLongPress();
                }
                return false;
            }
            default: {
                PreviewVideoHolder vidHolder = (PreviewVideoHolder) this.holder;
                AppColors callback = vidHolder.g;
                if (callback == null) {
                    return false;
                }
                ((FeedbackState) callback).onLongPress();
                return false;
            }
        }
    }
}
