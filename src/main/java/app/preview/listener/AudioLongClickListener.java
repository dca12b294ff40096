/*
 * Forwards a long press on a previewed audio item to the holder's listener g, cast to
 * PickerCallback. Both kinds run the same code, and the media passed to the constructor is not
 * stored.
 */
package app.preview.listener;

import android.view.View;

import picture.PickerCallback;

import com.luck.picture.lib.adapter.holder.PreviewAudioHolder;
import com.luck.picture.lib.entity.LocalMedia;

public final class AudioLongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final PreviewAudioHolder holder;

    public AudioLongClickListener(PreviewAudioHolder holder, LocalMedia media, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view) {
        // With no listener in g the long press does nothing.
        switch (this.kind) {
            case 0: {
                HolderListener holderListener = this.holder.g;
                if (holderListener != null) {
                    ((PickerCallback) holderListener).onLongPress();
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
            default: {
                HolderListener holderListener = this.holder.g;
                if (holderListener != null) {
                    ((PickerCallback) holderListener).onLongPress();
                }
                return false;
            }
        }
    }
}
