/*
 * Handles clicks in the audio preview: kind 0 moves progress bar m back by 3000, kind 1 moves it
 * forward by 3000, and any other kind forwards the click to listener g. After each seek the bar's
 * progress alone supplies both the text shown in l and the position passed to p.seekTo.
 */
package app.preview.listener;

import android.view.View;
import android.widget.ProgressBar;

import picture.PickerCallback;

import com.luck.picture.lib.adapter.holder.PreviewAudioHolder;

import util.TimeUtils;

/**
 * Rewinds or fast-forwards the previewed audio by three seconds, or forwards a click on the holder.
 */
public final class AudioSeekClickListener implements View.OnClickListener {
    public final int kind;
    public final PreviewAudioHolder holder;

    public AudioSeekClickListener(PreviewAudioHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0:
                PreviewAudioHolder audioHolder = this.holder;
                ProgressBar progressBar = audioHolder.m;
                // Clamped at 0: from 1200 the bar goes to 0, from 4500 to 1500.
                if (progressBar.getProgress() < 3000) {
                    progressBar.setProgress(0);
                } else {
                    progressBar.setProgress((int) (progressBar.getProgress() - 3000));
                }
                // The text and the seek position are read back from the bar after it is set, so
                // both use the clamped value.
                audioHolder.l.setText(TimeUtils.formatDuration(progressBar.getProgress()));
                audioHolder.p.seekTo(progressBar.getProgress());
                return;
            case 1:
                PreviewAudioHolder audioHolder2 = this.holder;
                ProgressBar progressBar2 = audioHolder2.m;
                // Clamped at the bar's max: with max 10000, progress 8000 goes to 10000 and
                // progress 5000 goes to 8000.
                if (progressBar2.getProgress() > progressBar2.getMax() - 3000) {
                    progressBar2.setProgress(progressBar2.getMax());
                } else {
                    progressBar2.setProgress((int) (progressBar2.getProgress() + 3000));
                }
                audioHolder2.l.setText(TimeUtils.formatDuration(progressBar2.getProgress()));
                audioHolder2.p.seekTo(progressBar2.getProgress());
                return;
            default:
                HolderListener listener = this.holder.g;
                if (listener != null) {
                    ((PickerCallback) listener).onPreviewClick();
                }
                return;
        }
    }
}
