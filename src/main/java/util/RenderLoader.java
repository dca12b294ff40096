/*
 * Task that measures one media item, named by digest, off the main thread and delivers the result.
 * PictureThreadUtils passes doInBackground's return value to onSuccess, which hands it to
 * renderCallback. Image or video measurement is chosen by type in both steps, so one task measures
 * one kind of media.
 */
package util;

import com.luck.picture.lib.interfaces.OnCallbackListener;

import com.luck.picture.lib.utils.MediaUtils;

import com.luck.picture.lib.entity.MediaExtraInfo;

import com.luck.picture.lib.thread.PictureThreadUtils.SimpleTask;
import com.luck.picture.lib.thread.PictureThreadUtils;

import android.content.Context;

public final class RenderLoader extends SimpleTask {

    public final int type;

    public final Context context;

    public final String digest;

    /**
     * Receives the MediaExtraInfo that doInBackground measured, after this task has been
     * cancelled.
     */
    public final OnCallbackListener renderCallback;

    /**
     * type is the last argument, although it is the first field.
     */
    public RenderLoader(Context context, String digest, OnCallbackListener renderCallback, int type) {
        this.type = type;
        this.context = context;
        this.digest = digest;
        this.renderCallback = renderCallback;
    }

    @Override
    public final Object doInBackground() {
        // Type 0 reads the image size, and every other value, not just 1, the video size.
        switch (this.type) {
            case 0:
                return MediaUtils.getImageSize(this.context, this.digest);
            default:
                return MediaUtils.getVideoSize(this.context, this.digest);
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        // Both branches cancel this task, then deliver. The result must be a MediaExtraInfo, or a
        // ClassCastException is thrown.
        switch (this.type) {
            case 0:
                MediaExtraInfo renderResult = (MediaExtraInfo) obj;
                PictureThreadUtils.cancel(this);
                this.renderCallback.onCall(renderResult);
                return;
            default:
                MediaExtraInfo renderResult2 = (MediaExtraInfo) obj;
                PictureThreadUtils.cancel(this);
                this.renderCallback.onCall(renderResult2);
                return;
        }
    }
}
