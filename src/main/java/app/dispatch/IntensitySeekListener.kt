package app.dispatch

import android.widget.SeekBar
import com.melravel.reefcolor.databinding.FilterIntensityPopupBinding
import com.melravel.reefcolor.ui.filter.FilterIntensityPopup

/** Follows the intensity seekbar of a [FilterIntensityPopup]: marker and bubble track the drag. */
class IntensitySeekListener(
    val popup: FilterIntensityPopup,
    val binding: FilterIntensityPopupBinding,
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            binding.intensityMarkerNew.setProgress(progress)
            popup.updateIntensityBubble(progress)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    // The intensity is applied once the drag ends.
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        CallbackTask(0, popup, binding).run()
        popup.filterProvider?.invoke(popup.currentFilterName, seekBar.progress / 100f)
    }
}
