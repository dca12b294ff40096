/*
 * FrameLayout that inflates the watermark guide layout into itself and starts hidden. Tapping
 * either the skip text or the start button hides it again; it only becomes visible when something
 * outside sets its visibility.
 */
package com.melravel.reefcolor.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.melravel.reefcolor.databinding.ViewWatermarkGuideBinding

/** 水印引导视图，初始隐藏 */
class WatermarkGuideView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        // Passing true attaches the inflated views as children of this layout.
        val binding = ViewWatermarkGuideBinding.inflate(LayoutInflater.from(context), this, true)
        visibility = GONE

        binding.tvSkip.setOnClickListener {
            visibility = GONE
        }

        binding.btnStart.setOnClickListener {
            visibility = GONE
        }
    }
}
