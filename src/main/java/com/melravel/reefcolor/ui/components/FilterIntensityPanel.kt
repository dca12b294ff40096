/*
 * A panel holding an intensity seek bar with confirm and cancel buttons. It inflates its layout
 * into itself and starts hidden. When the user drags the seek bar, the 0–100 progress becomes a
 * 0–1 intensity and the intensity listener fires. Both confirm buttons fire the confirm listener,
 * and cancel resets intensity to 0.8 before firing the cancel listener. Each listener slot holds
 * one callback, and a later set replaces the earlier one.
 */
package com.melravel.reefcolor.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.SeekBar
import app.camera2.CameraConfig
import com.melravel.reefcolor.databinding.FilterIntensityPanelBinding
import kotlin.Function0 as Action
import kotlin.Function0 as SuspendAction

class FilterIntensityPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding: FilterIntensityPanelBinding = FilterIntensityPanelBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    @JvmField var intensity: Float = 0.8f
    @JvmField val initialIntensity: Float = 0.8f

    /**
     * When a listener is null, the matching event simply does nothing.
     */
    private var intensityListener: SuspendAction<Unit>? = null

    private var confirmListener: SuspendAction<Unit>? = null

    private var cancelListener: SuspendAction<Unit>? = null

    fun setOnIntensityChangedListener(listener: SuspendAction<Unit>) {
        intensityListener = listener
    }

    fun setOnConfirmedListener(listener: SuspendAction<Unit>) {
        confirmListener = listener
    }

    fun setOnCancelledListener(listener: SuspendAction<Unit>) {
        cancelListener = listener
    }

    fun setOnDismissedListener(listener: Action<Unit>) {}

    fun setFilterController(controller: CameraConfig) {}


    init {
        // These two views are read through `?.` because the binding types them as nullable, which
        // happens when a view is absent from some layout variants.
        binding.btnFilterIcon?.setOnClickListener {}

        binding.btnAction?.setOnClickListener {
            confirmListener?.invoke()
        }
        binding.btnCancel.setOnClickListener {
            // Cancel sets intensity back to the same 0.8 default that it starts with.
            intensity = 0.8f

            cancelListener?.invoke()
        }
        binding.btnConfirm.setOnClickListener {
            confirmListener?.invoke()
        }
        binding.seekbarIntensity.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Changes made from code are ignored, so only user drags update intensity or
                    // notify the listener.
                    if (!fromUser) return

                    // For example, a seek bar progress of 65 becomes an intensity of 0.65.
                    intensity = progress / 100f

                    intensityListener?.invoke()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            }
        )

        visibility = GONE
    }

    companion object {
        @JvmField val stability = 0
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // When the panel is visible (`0` is VISIBLE) and still offset, the offset is re-synced to
        // the new measured height. This keeps it shifted by exactly its own height after a
        // re-layout.
        if (visibility == 0 && translationY != 0f && measuredHeight > 0) {
            translationY = measuredHeight.toFloat()
        }
    }
}
