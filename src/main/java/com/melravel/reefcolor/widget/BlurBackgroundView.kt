/*
 * Gives a FrameLayout a fixed dark top-to-bottom gradient background, set once during
 * construction. The init block logs a message through RenderRegistry and assigns the lazily built
 * gradient. Children are added just as FrameLayout adds them.
 */
package com.melravel.reefcolor.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import eightbitlab.com.blurview.BlurView
import app.logging.RenderRegistry

/**
 * [BlurBackgroundView] 是一个使用渐变背景的 FrameLayout，模糊背景当前未启用。
 */
class BlurBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Must stay above the init block: Kotlin runs initializers in source order, so the lazy
     * delegate has to exist before setupBackground reads it.
     */
    private val gradientBackground: Drawable by lazy {
        getBackgroundFallback(context)
    }

    init {
        setupBackground()
    }

    /** The dark vertical gradient used while blur is off. */
    private fun getBackgroundFallback(context: Context): Drawable =
        GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(0xCC2A2A2A.toInt(), 0xE6121212.toInt()))

    private fun setupBackground() {
        // 直接设置渐变背景
        RenderRegistry.helper.log("BlurBackgroundView setupBackground: ENABLE_BLUR_BACKGROUND = false")
        // Assigning the background here means callers who set their own background later replace
        // the gradient.
        background = gradientBackground
    }

    override fun addView(child: View) {
        if (child is BlurView) {
            super.addView(child)
        } else {
            super.addView(child)
        }
    }

    override fun addView(child: View, index: Int) {
        if (child is BlurView) {
            super.addView(child, index)
        } else {
            super.addView(child, index)
        }
    }
}
