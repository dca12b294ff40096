/*
 * Overlays the camera screen with a four-step guide that walks guideSteps by currentStep. For each
 * step it highlights the anchor view taken from anchorViews on the mask, fills the card and places
 * it above or below that anchor. Steps whose anchor is missing or not attached to a window are
 * skipped, and moving past the last step fades the whole overlay out. isTransitioning blocks
 * repeated taps while an animation runs, and transitionEndListener clears it when the animation
 * ends.
 */
package com.melravel.reefcolor.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.melravel.reefcolor.R
import com.melravel.reefcolor.databinding.ViewNewbieGuideBinding
import com.melravel.reefcolor.ui.guide.CardPosition
import com.melravel.reefcolor.ui.guide.GuideCardView
import com.melravel.reefcolor.ui.guide.GuideStep

/**
 * 新手引导覆盖层视图
 * 用于显示相机界面的功能引导
 */
class NewbieGuideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // 引导步骤列表
    private val guideSteps = listOf(
        GuideStep(
            R.string.guide_three_ways_title,
            R.string.guide_three_ways_desc,
            R.id.ivShutter,
            CardPosition.AUTO,
            R.drawable.guide_img_1,
            false,
            GuideCardView.ConnectionPosition.BOTTOM
        ),
        GuideStep(
            R.string.guide_intelligent_mode_title,
            R.string.guide_intelligent_mode_desc,
            R.id.tvModeIndicator,
            CardPosition.AUTO,
            R.drawable.guide_img_2,
            true,
            GuideCardView.ConnectionPosition.BOTTOM
        ),
        GuideStep(
            R.string.guide_pan_zoom_title,
            R.string.guide_pan_zoom_desc,
            R.id.cameraPreviewView,
            CardPosition.BOTTOM,
            R.drawable.guide_img_3,
            false,
            GuideCardView.ConnectionPosition.TOP
        ),
        GuideStep(
            R.string.guide_gallery_title,
            R.string.guide_gallery_desc,
            R.id.ivGallery,
            CardPosition.BOTTOM,
            R.drawable.guide_img_4,
            false,
            GuideCardView.ConnectionPosition.TOP
        )
    )

    // 当前步骤索引
    @JvmField
    var currentStep = 0

    // 步骤总数
    private val stepCount = guideSteps.size

    // 目标视图映射（实际使用时由外部设置）
    var anchorViews: Map<Int, View> = emptyMap()

    /**
     * Inflated with attachToRoot true, so the layout's views become children of this FrameLayout
     * as soon as it is constructed.
     */
    @JvmField
    internal val binding: ViewNewbieGuideBinding =
        ViewNewbieGuideBinding.inflate(LayoutInflater.from(context), this, true)

    // 完成回调
    @JvmField
    var onFinished: (() -> Unit)? = null

    // 切换动画进行中时忽略重复点击
    private var isTransitioning = false

    /**
     * Used by both the card fade and fadeOut, so the end of either animation accepts taps again.
     */
    private val transitionEndListener = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            isTransitioning = false
        }
    }

    /**
     * Starts gone and fully transparent.
     */
    init {
        visibility = View.GONE
        alpha = 0f

        // "下一步" 按钮点击
        binding.btnNext.setOnClickListener(NewbieGuideClickListener(this, 0))

        // 点击遮罩区域也可以进入下一步
        binding.viewMask.setOnClickListener(NewbieGuideClickListener(this, 1))
    }

    /**
     * 根据目标视图位置摆放引导卡片
     */
    internal fun positionCard(step: GuideStep, anchor: View) {
        val screenWidth = resources.displayMetrics.widthPixels
        val screenHeight = resources.displayMetrics.heightPixels
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val anchorRect = RectF(
            location[0].toFloat(),
            location[1].toFloat(),
            (anchor.width + location[0]).toFloat(),
            (anchor.height + location[1]).toFloat()
        )
        // Measures the card with the screen size as an upper bound so its height is known before y
        // is chosen.
        binding.guideCardView.measure(
            View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST)
        )
        val cardWidth = binding.guideCardView.measuredWidth
        val cardHeight = binding.guideCardView.measuredHeight
        val selfLocation = IntArray(2)
        getLocationOnScreen(selfLocation)
        // The card is always centred horizontally; for example, a 1080 px screen and an 800 px
        // card give x = 140.
        val cardX = screenWidth / 2f - cardWidth / 2f
        val spacing = dpToPx(100)
        // 按卡片位置的枚举序号决定卡片放在目标上方还是下方
        val cardY = when (step.cardPosition.ordinal) {
            // Above the anchor: top minus card height minus spacing, never higher than status bar
            // plus 16 dp; for example, top 1500, card 600 and spacing 275 give 625.
            0, 4 -> (anchorRect.top - cardHeight - spacing).coerceAtLeast(getStatusBarHeight() + dpToPx(16))
            // Below the anchor, clamped so the card's bottom stays at least 100 dp above the
            // screen bottom.
            1 -> (anchorRect.bottom + spacing).coerceAtMost(screenHeight - cardHeight - dpToPx(100))
            // 目标在屏幕下半部分时卡片放在上方，否则放在下方
            2, 3 -> if (anchorRect.centerY() > screenHeight / 2) {
                (anchorRect.top - cardHeight - spacing).coerceAtLeast(getStatusBarHeight() + dpToPx(16))
            } else {
                (anchorRect.bottom + spacing).coerceAtMost(screenHeight - cardHeight - dpToPx(100))
            }
            else -> throw NoWhenBranchMatchedException()
        }
        // Values so far are screen coordinates; subtracting the overlay's own screen offset makes
        // them relative to this view.
        val position = PointF(cardX - selfLocation[0], cardY - selfLocation[1])
        binding.guideCardView.x = position.x
        binding.guideCardView.y = position.y
        // The fade always starts from alpha 0, so the card fades in even if it was still visible.
        binding.guideCardView.post {
            ObjectAnimator.ofFloat(binding.guideCardView, "alpha", 0f, 1f).apply {
                duration = 200
                start()
            }
        }
    }

    /**
     * 设置遮罩的高亮区域
     */
    private fun setHighlightArea(view: View) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // Widens the rect by 8 dp on each side; at density 2, a 100 px wide view gives a 132 px
        // wide rect.
        val padding = dpToPx(8)
        val rect = RectF(
            location[0] - padding,
            location[1] - padding,
            view.width + location[0] + padding,
            view.height + location[1] + padding
        )
        binding.viewMask.setHighlightRect(rect)
    }

    /**
     * 显示下一步引导
     */
    fun showNextStep() {
        // The flag is set before branching, so taps during either animation are dropped until the
        // animation ends.
        if (isTransitioning) return
        isTransitioning = true
        // On the last step, for example currentStep 3 of 4, a tap ends the guide instead of fading
        // the card.
        if (currentStep >= stepCount - 1) {
            fadeOut()
        } else {
            // 渐隐旧内容
            val guideLineView = binding.guideLineView
            // Clears the connector line's end points and redraws it before the card fades.
            guideLineView.startPoint = null
            guideLineView.endPoint = null
            guideLineView.invalidate()
            ObjectAnimator.ofFloat(binding.guideCardView, "alpha", 1f, 0f).apply {
                duration = 200
                addListener(NewbieGuideAnimatorListener(this@NewbieGuideView, 0))
                addListener(transitionEndListener)
                start()
            }
        }
    }

    /**
     * 带回调的显示步骤
     */
    fun showStepWithCallback(onComplete: DeviceActionFunction) {
        // onComplete runs only after a step is actually shown; if no remaining step has a usable
        // anchor, the guide fades out and onComplete never runs.
        if (currentStep >= stepCount) {
            fadeOut()
            return
        }

        val step = guideSteps[currentStep]
        val anchor = anchorViews[step.targetViewId]

        anchor?.let {
            if (it.isAttachedToWindow) {
                it.post {
                    showStep(step, it)
                    onComplete()
                }
            } else {
                // Skips the step and recurses; recursion depth is bounded by the four steps.
                currentStep++
                showStepWithCallback(onComplete)
            }
        } ?: run {
            currentStep++
            showStepWithCallback(onComplete)
        }
    }

    /**
     * 显示当前步骤，跳过目标视图不可用的步骤
     */
    fun showCurrentStep() {
        if (currentStep >= stepCount) {
            fadeOut()
            return
        }

        val step = guideSteps[currentStep]
        val anchor = anchorViews[step.targetViewId]

        if (anchor != null && anchor.isAttachedToWindow) {
            anchor.post { showStep(step, anchor) }
            return
        }
        // Skips an unusable anchor; for example, with no gallery anchor, step 3 is passed and the
        // next call fades out.
        currentStep++
        showCurrentStep()
    }

    /**
     * 填充卡片内容并高亮目标视图
     */
    internal fun showStep(step: GuideStep, anchor: View) {
        binding.guideCardView.setContent(
            context.getString(step.titleRes),
            context.getString(step.descriptionRes),
            step.imageRes,
            step.showCameraIcons
        )
        // The label shows progress; for example, index 1 of 4 formats 2 and 4, and the last step
        // shows the start label instead.
        if (currentStep < stepCount - 1) {
            binding.btnNext.text = context.getString(R.string.guide_next_step, currentStep + 1, stepCount)
        } else {
            binding.btnNext.text = context.getString(R.string.guide_start)
        }
        setHighlightArea(anchor)
        post { positionCard(step, anchor) }
    }

    /**
     * 淡出动画
     */
    private fun fadeOut() {
        // Fades the whole overlay, not only the card, over 300 ms.
        val animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).apply {
            duration = 300
        }
        animator.addListener(NewbieGuideAnimatorListener(this, 1))
        animator.addListener(transitionEndListener)
        animator.start()
    }

    /**
     * dp 转 px
     */
    internal fun dpToPx(dp: Int): Float {
        // Returns an unrounded Float; for example, 8 dp at density 2.625 gives 21.0 px.
        return dp * resources.displayMetrics.density
    }

    /**
     * 获取状态栏高度
     */
    private fun getStatusBarHeight(): Float {
        // Looks up the platform status bar dimension by name; if the resource is not found, 0 is
        // returned and the card can rise to 16 dp from the top.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId).toFloat()
        } else {
            0f
        }
    }

    /**
     * 设置消失监听
     */
    fun setOnDismissListener(listener: () -> Unit) {
        // Replaces any earlier onFinished callback instead of adding to it.
        this.onFinished = listener
    }
}
