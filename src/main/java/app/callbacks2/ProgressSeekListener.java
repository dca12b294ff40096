/*
 * Handles seek bar movement for two kinds of target held as an Object. Action 0 treats the target
 * as a FilterIntensityPanel, and any other action treats it as a PreviewAudioHolder, casting on
 * each event. User drags update either the panel's intensity and labels or the holder's time text
 * and playback position, while progress changes made from code are ignored. When a drag ends, only
 * the panel case logs the final intensity.
 */
package app.callbacks2;

import android.widget.SeekBar;

import app.logging.Logger2;
import app.logging.RenderRegistry;
import com.luck.picture.lib.adapter.holder.PreviewAudioHolder;
import com.melravel.reefcolor.databinding.FilterIntensityPanelBinding;
import com.melravel.reefcolor.ui.components.FilterIntensityPanel;
import util.TimeUtils;

public final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final int action;
    public final Object target;

    public ProgressSeekListener(Object target, int type) {
        this.action = type;
        this.target = target;
    }

    /**
     * Both branches run only when fromUser is true, so progress set from code does not feed back
     * into the panel or the player.
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (this.action) {
            case 0:
                if (fromUser) {
                    // Dividing by 100 maps progress 75 to intensity 0.75, which is then shown as
                    // "75" in the bubble and "75%" in the value text.
                    float f = progress / 100.0f;
                    FilterIntensityPanel instance = (FilterIntensityPanel) this.target;
                    instance.intensity = f;
                    int i = (int) ((instance.intensity) * 100);

                    FilterIntensityPanelBinding binding = instance.binding;

                    // Update popup bubble
                    if (binding.tvIntensityBubble != null) {
                        binding.tvIntensityBubble.setText(String.valueOf(i));
                    }

                    // Update text
                    binding.tvIntensityValue.setText(i + "%");
                    instance.getClass();
                }
                return;

            default:
                if (fromUser) {
                    seekBar.setProgress(progress);

                    int i = PreviewAudioHolder.v;
                    PreviewAudioHolder holderAudio = (PreviewAudioHolder) this.target;

                    holderAudio.getClass();
                    // The same progress value is formatted for label l and, only while p reports
                    // that it is playing, passed on to p.seekTo.
                    String time = TimeUtils.formatDuration(progress);

                    holderAudio.l.setText(time);
                    if (holderAudio.p.isPlaying()) {
                        holderAudio.p.seekTo(seekBar.getProgress());
                    }
                }
                return;
        }
    }

    public final void onStartTrackingTouch(SeekBar sb) {
        switch (this.action) {
            case 0:
                return;
            default:
                return;
        }
    }

    /**
     * Only action 0 reacts when tracking stops, logging the intensity the panel now holds. The
     * audio case does nothing.
     */
    public final void onStopTrackingTouch(SeekBar sb) {
        switch (this.action) {
            case 0:
                // Log when drag ends
                Logger2 registry = RenderRegistry.logger;
                int i = FilterIntensityPanel.stability;

                FilterIntensityPanel instance = (FilterIntensityPanel) this.target;
                instance.getClass();


                registry.log("Filter intensity drag ended: null = " + instance.intensity);
                return;

            default:
                return;
        }
    }
}
