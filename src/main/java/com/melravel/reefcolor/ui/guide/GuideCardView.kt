/*
 * A FrameLayout that inflates the guide card layout into itself through view binding. A single
 * setContent call fills the title, description and image and toggles the decoration icon.
 * ConnectionPosition names the card sides that a connecting line can attach to.
 */
package com.melravel.reefcolor.ui.guide

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.melravel.reefcolor.databinding.ViewGuideCardBinding

/**
 * 引导卡片：标题、描述和引导图片
 */
class GuideCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** 连接线在卡片上的连接点 */
    enum class ConnectionPosition {
        TOP,
        BOTTOM,
        LEFT,
        RIGHT
    }

    /**
     * Passing attachToParent = true makes this FrameLayout the parent of the inflated layout.
     */
    private val binding = ViewGuideCardBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * 填充卡片内容；showCameraIcons 控制模式切换图标的显示
     */
    fun setContent(title: String, description: String, imageRes: Int, showCameraIcons: Boolean) {
        binding.tvTitle.text = title
        binding.tvDescription.text = description
        binding.ivGuideImage.setImageResource(imageRes)
        // GONE rather than INVISIBLE, so a hidden decoration takes up no layout space.
        binding.ivDecoration.visibility = if (showCameraIcons) View.VISIBLE else View.GONE
    }
}
