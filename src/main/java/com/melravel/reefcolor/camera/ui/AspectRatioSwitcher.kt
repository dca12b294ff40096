/*
 * Animates this layout's height to match a chosen aspect ratio at its current width.
 * getRatioDimensions turns the ratio index into a width:height pair. setAspectRatio ignores the
 * index it already holds, interpolates the width and height terms separately over 300 ms and
 * rewrites layoutParams.height on every frame. The listener hears about the new index immediately,
 * before the animation ends.
 */
package com.melravel.reefcolor.camera.ui

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout

/**
 * 自定义比例切换控件
 */
class AspectRatioSwitcher @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var animator: ValueAnimator? = null
    private var onRatioChangeListener: ((Int) -> Unit)? = null
    /**
     * Stores an index, not a ratio. It changes at the start of setAspectRatio, so a call during an
     * animation restarts from the previous target's dimensions, not from the height on screen.
     */
    var currentRatio = 0
        private set
    
    companion object {
        @JvmStatic
        fun getRatioDimensions(ratioIndex: Int): Pair<Int, Int> {
            // Any index outside 0..4 falls back to the same pair as index 0.
            return when (ratioIndex) {
                0 -> Pair(3, 4)   // 3:4
                1 -> Pair(9, 16)  // 9:16
                2 -> Pair(1, 1)   // 1:1
                3 -> Pair(24, 65) // 24:65
                4 -> Pair(3, 5)   // 3:5
                else -> Pair(3, 4)
            }
        }
    }
    
    fun setAspectRatio(targetRatio: Int) {
        if (currentRatio != targetRatio) {
            val oldRatio = currentRatio
            currentRatio = targetRatio
            
            // 获取目标比例的尺寸
            val (targetWidth, targetHeight) = getRatioDimensions(targetRatio)
            val (oldWidth, oldHeight) = getRatioDimensions(oldRatio)
            
            // 执行动画
            animator?.cancel()
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 300
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { animation ->
                    val fraction = animation.animatedValue as Float
                    // Example: going from index 0 (3,4) to index 2 (1,1) at fraction 0.5 gives 2
                    // and 2.5, so the height becomes width × 1.25.
                    val ratioWidth = oldWidth + (targetWidth - oldWidth) * fraction
                    val ratioHeight = oldHeight + (targetHeight - oldHeight) * fraction
                    // 按当前宽度和插值后的比例调整高度
                    val view = this@AspectRatioSwitcher
                    // Nothing happens while the view has no layoutParams; assigning them back is
                    // what requests a new layout pass.
                    view.layoutParams?.let { params ->
                        params.height = (view.width * ratioHeight / ratioWidth).toInt()
                        view.layoutParams = params
                    }
                }
                start()
            }
            
            // 通知监听器
            onRatioChangeListener?.invoke(targetRatio)
        }
    }
    
    fun setOnRatioChangeListener(listener: (Int) -> Unit) {
        onRatioChangeListener = listener
    }
}
