/*
 * Shows a text-and-icon bubble that fades in, either temporarily under an auto-hide timer or
 * persistently until replaced, and places it beside the rvContent sibling for a stored rotation of
 * 0, 90, 180 or 270 degrees. Every display goes through displayContent, which records the content,
 * repositions through adjustForRotation and fades in only if the bubble was hidden. Timers are
 * coroutines on the main thread: hideJob holds the pending fade-out and restoreJob the re-show
 * after a rotation. setRotation hides the bubble at once, saves its content, rotates and
 * repositions it, then replays show or showPersistent 50 ms later.
 */
package com.melravel.reefcolor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.melravel.reefcolor.R
import com.melravel.reefcolor.databinding.LayoutTooltipBubbleBinding
import app.device.dpToPx
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.logging.RenderRegistry

/**
 * TooltipBubbleView
 * Tooltip bubble view supporting persistent display and temporary tips
 */
class TooltipBubbleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The layout is inflated and attached to this FrameLayout, so its views are children of the
     * bubble and are measured with it.
     */
    private val binding = LayoutTooltipBubbleBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    // Coroutine scope management
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Each job is cancelled before it is replaced, so at most one fade-out and one post-rotation
     * re-show are pending at a time.
     */
    private var hideJob: Job? = null
    private var restoreJob: Job? = null

    // State management
    internal var persistent: Boolean = false
    /**
     * currentText and currentIcon mirror what the bubble shows. show and showPersistent compare
     * against them to skip redundant redisplays.
     */
    internal var currentText: String? = null
    internal var currentIcon: Int? = null
    var persistentText: String? = null
    var persistentIcon: Int? = null
    
    // Rotation handling state
    private var restoreNeeded: Boolean = false
    /**
     * These fields hold the content hidden by setRotation until the restore coroutine replays it.
     * A restore is scheduled only when savedText is non-null.
     */
    private var savedText: String? = null
    private var savedIcon: Int? = null
    private var savedDuration: Long = DEFAULT_DURATION
    private var savedPersistent: Boolean = false

    /**
     * Rotation is stored in degrees. Only 0, 90, 180 and 270 have a placement branch; any other
     * value clears all four margins and leaves the constraints as they were.
     */
    private var currentRotation: Int = 0

    init {
        // The bubble starts hidden, so the first show or showPersistent takes the fade-in path in
        // displayContent.
        visibility = View.GONE
    }

    /**
     * Adjust bubble position based on current rotation
     */
    fun adjustForRotation() {
        // Placement needs a ConstraintLayout parent that contains a view with id rvContent, and
        // ConstraintLayout layout params. If any of these is missing, the method returns without
        // changing the layout.
        val parentLayout = parent as? androidx.constraintlayout.widget.ConstraintLayout ?: return
        val targetLayout = parentLayout.findViewById<View>(R.id.rvContent) ?: return

        // Force measurement to get accurate dimensions
        this.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED),
            android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED)
        )
        // Measuring with UNSPECIFIED specs gives the bubble's natural size for its current text
        // and icon, independent of any earlier layout. Only the width affects placement; the
        // height is only logged.
        val entireViewWidth = measuredWidth
        val entireViewHeight = measuredHeight

        val layoutParams = this.layoutParams as? androidx.constraintlayout.widget.ConstraintLayout.LayoutParams ?: return
        
        // Clear existing margins and constraints
        layoutParams.topMargin = 0
        layoutParams.bottomMargin = 0
        layoutParams.marginStart = 0
        layoutParams.marginEnd = 0
        
        val commonMargin = dpToPx(40) // Common margin between tooltip and target view
        
        // Calculate position based on rotation
        when (currentRotation) {
            0 -> {
                // 0 degrees - horizontal upper area, center horizontally with rvContent
                layoutParams.topToTop = targetLayout.id
                // Pinning both horizontal sides centres the bubble horizontally, commonMargin
                // below rvContent's top. bottomToBottom is cleared because a 90 or 270 placement
                // may have left it set.
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                layoutParams.startToStart = targetLayout.id
                layoutParams.endToEnd = targetLayout.id
                layoutParams.topMargin = commonMargin
            }
            90 -> {
                // 90 degrees - rotated 90 degrees clockwise, positioned to the right of view
                // The view rotates 90° clockwise, so left side becomes top, right side becomes bottom
                layoutParams.topToTop = targetLayout.id
                // Pinning top and bottom centres the bubble vertically on rvContent, and only the
                // end side is pinned horizontally.
                layoutParams.bottomToBottom = targetLayout.id
                layoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET
                layoutParams.endToEnd = targetLayout.id
                val tooltipMargin = dpToPx(20)
                // Base margin plus half of the bubble width
                val desiredTooltipMargin = Math.max(tooltipMargin, tooltipMargin + entireViewWidth / 2)
                val maxTooltipMargin = commonMargin - desiredTooltipMargin
                // desiredTooltipMargin is never below tooltipMargin, so for positive margins the
                // min picks commonMargin − desiredTooltipMargin, and the result reduces to
                // commonMargin − entireViewWidth / 2. For example, with 40 and 20 as the converted
                // margins and a 100 px wide bubble, desired is 70, max is −30 and marginEnd is
                // −10.
                layoutParams.marginEnd = Math.min(commonMargin, maxTooltipMargin) + tooltipMargin
            }
            180 -> {
                // 180 degrees - upside-down screen bottom area, center horizontally with rvContent
                layoutParams.topToTop = targetLayout.id
                // The constraints and margin match the 0 case; the upside-down look comes only
                // from the rotation property set in setRotation.
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                layoutParams.startToStart = targetLayout.id
                layoutParams.endToEnd = targetLayout.id
                layoutParams.topMargin = commonMargin
            }
            270 -> {
                // 270 degrees - rotated 270 degrees clockwise, positioned to the left of view
                // The view rotates 270° clockwise, so left side becomes bottom, right side becomes top
                layoutParams.topToTop = targetLayout.id
                layoutParams.bottomToBottom = targetLayout.id
                layoutParams.startToStart = targetLayout.id
                // This mirrors the 90 case on the start side: start is pinned, end is cleared, and
                // marginStart likewise reduces to commonMargin − entireViewWidth / 2.
                layoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET
                val tooltipMargin = dpToPx(20)
                // Base margin plus half of the bubble width
                val desiredTooltipMargin = Math.max(tooltipMargin, tooltipMargin + entireViewWidth / 2)
                val maxTooltipMargin = commonMargin - desiredTooltipMargin
                layoutParams.marginStart = Math.min(commonMargin, maxTooltipMargin) + tooltipMargin
            }
        }
        
        // Reassigning the params makes the view request a new layout, so the changed constraints
        // take effect.
        this.layoutParams = layoutParams
        
        RenderRegistry.helper.debug("TooltipBubble: adjusted position for rotation $currentRotation, size: ${entireViewWidth}x$entireViewHeight")
    }


    /**
     * Reset tooltip state
     */
    fun resetState() {
        // Both timers are cancelled so that a pending fade-out or re-show cannot act after the
        // reset. The bubble drops to GONE at once, without a fade; currentRotation is kept.
        hideJob?.cancel()
        restoreJob?.cancel()
        visibility = View.GONE
        alpha = 1f
        currentText = null
        currentIcon = null
        persistent = false
        restoreNeeded = false
        savedText = null
        savedIcon = null
        savedDuration = DEFAULT_DURATION
        savedPersistent = false
    }

    /**
     * Show persistent tooltip (does not auto-hide)
     */
    fun showPersistent(text: String, iconRes: Int? = null) {
        persistentText = text
        persistentIcon = iconRes
        
        // Only show persistent tooltip if no regular tooltip is currently visible
        if (visibility == View.VISIBLE && !persistent) {
            RenderRegistry.helper.debug("TooltipBubble: normal tooltip is showing, persistent tooltip pending")
            return
        }
        
        // If already showing the same persistent tooltip, do nothing
        if (visibility == View.VISIBLE && persistent && currentText == text && currentIcon == iconRes) {
            return
        }
        
        // Cancel any existing hide job for persistent tooltips
        hideJob?.cancel()
        // Marking persistent means a later show with the same text does not count as same content.
        // A visible persistent tip with different text is swapped in place by displayContent,
        // without a new fade-in.
        persistent = true
        displayContent(text, iconRes)
    }

    /**
     * Show temporary tooltip (auto-hides)
     */
    fun show(text: String, iconRes: Int? = null, durationMs: Long = DEFAULT_DURATION) {
        RenderRegistry.helper.debug("TooltipBubble: showing tooltip - text: $text, icon: $iconRes")
        
        // Check if this is the same content to avoid unnecessary animations
        val isSameContent = currentText == text && currentIcon == iconRes && !persistent
        
        // Cancel any existing hide job
        hideJob?.cancel()
        
        // Same content counts only for a temporary tip already on screen. Its text is left as is
        // and only the timer restarts, so repeated calls keep pushing the hide back by durationMs.
        if (isSameContent && visibility == View.VISIBLE) {
            // Same content, just extend the display duration
            RenderRegistry.helper.debug("TooltipBubble: same content, extending display time")
            hideJob = scope.launch {
                delay(durationMs)
                if (visibility == View.VISIBLE) {
                    RenderRegistry.helper.debug("TooltipBubble: hiding tooltip")
                    animate()
                        .alpha(0f)
                        .setDuration(ANIMATION_DURATION)
                        .withEndAction(::onFadedOut)
                        .start()
                }
            }
            return
        }
        
        // Any other case, including a visible persistent tip, is replaced by this temporary one
        // and loses persistence. With the defaults it stays 2000 ms, then fades for 200 ms, so it
        // is gone about 2.2 s after the call.
        persistent = false
        displayContent(text, iconRes)
        hideJob = scope.launch {
            delay(durationMs)
            // The check skips the fade if the bubble was hidden meanwhile. The fade leaves alpha
            // at 0 while GONE, and displayContent resets it before the next fade-in.
            if (visibility == View.VISIBLE) {
                RenderRegistry.helper.debug("TooltipBubble: hiding tooltip")
                animate()
                    .alpha(0f)
                    .setDuration(ANIMATION_DURATION)
                    .withEndAction(::onFadedOut)
                    .start()
            }
        }
    }

    /** A faded-out temporary tip gives way to the pending persistent tip, if there is one. */
    private fun onFadedOut() {
        visibility = View.GONE
        persistentText?.let { showPersistent(it, persistentIcon) }
    }

    /**
     * The content is recorded first so later same-content checks see it. The bubble is positioned
     * before it becomes visible, so measurement reflects the new text. A bubble that is already
     * fully visible just has its contents swapped.
     */
    private fun displayContent(text: String, iconRes: Int?) {
        currentText = text
        currentIcon = iconRes
        binding.tvTooltipText.text = text
        
        if (iconRes != null) {
            binding.ivTooltipIcon.setImageResource(iconRes)
            binding.ivTooltipIcon.visibility = View.VISIBLE
        } else {
            binding.ivTooltipIcon.visibility = View.GONE
        }

        // Adjust position based on rotation before showing
        adjustForRotation()
        
        // Show with animation
        animate().cancel()
        if (visibility != View.VISIBLE || alpha < 1f) {
            // Alpha is forced to 0 because a fade-out leaves it at 0 and resetState or setRotation
            // leave it at 1; either way the fade starts from transparent.
            visibility = View.VISIBLE
            alpha = 0f
            animate()
                .alpha(1f)
                .setDuration(ANIMATION_DURATION)
                .start()
        }
    }

    /**
     * Cleanup when view is detached from window
     */
    override fun onDetachedFromWindow() {
        // Cancelling the scope is permanent, so coroutines launched from it afterwards are
        // cancelled at once. Failures are logged, and super.onDetachedFromWindow always runs.
        try {
            hideJob?.cancel()
            restoreJob?.cancel()
            scope.cancel()
        } catch (e: Exception) {
            RenderRegistry.helper.tag("TooltipBubbleView")
            RenderRegistry.helper.error(e, "Error during onDetachedFromWindow cleanup")
        }
        super.onDetachedFromWindow()
    }

    /**
     * Set rotation for tooltip bubble display
     */
    fun setRotation(newRotation: Int) {
        // A call with the same angle returns early, so it neither hides the bubble nor disturbs a
        // pending restore.
        if (currentRotation == newRotation) {
            return
        }
        RenderRegistry.helper.debug("TooltipBubble: setRotation from $currentRotation to $newRotation")
        
        val wasVisible = visibility == View.VISIBLE
        // Only a visible bubble is saved. The hide is instant, without the fade, and alpha returns
        // to 1, so a bubble caught mid-fade does not keep a partial alpha.
        restoreNeeded = wasVisible || (restoreNeeded && restoreJob?.isActive == true)
        if (wasVisible) {
            savedText = currentText
            savedIcon = currentIcon
            savedDuration = DEFAULT_DURATION // We don't store the original duration, so use default
            savedPersistent = persistent
            
            // Immediately hide the tooltip before rotation
            hideJob?.cancel()
            visibility = View.GONE
            alpha = 1f
            RenderRegistry.helper.debug("TooltipBubble: immediately hidden before rotation, content saved: $savedText")
        }
        
        // A restore scheduled by an earlier rotation is cancelled so that two re-shows cannot
        // overlap.
        restoreJob?.cancel()
        
        val oldRotation = currentRotation
        // currentRotation is updated before adjustForRotation so that placement uses the new
        // angle.
        currentRotation = newRotation
        
        // Immediately apply rotation to the entire view
        this.rotation = newRotation.toFloat()
        RenderRegistry.helper.debug("TooltipBubble: immediately applied rotation ${newRotation.toFloat()} degrees to entire view")
        
        // Adjust position for the new rotation
        adjustForRotation()
        
        if (restoreNeeded && savedText != null) {
            // The re-show waits 50 ms on the main dispatcher, then goes through show or
            // showPersistent. These reposition again through displayContent and fade in; a
            // temporary tip gets a fresh DEFAULT_DURATION.
            restoreJob = scope.launch {
                try {
                    delay(50L)
                    if (!isActive) return@launch // Check if coroutine was cancelled
                    
                    if (savedPersistent) {
                        showPersistent(savedText!!, savedIcon)
                    } else {
                        show(savedText!!, savedIcon, savedDuration)
                    }
                    RenderRegistry.helper.debug("TooltipBubble: restored display after rotation: $savedText")
                    
                    // Reset saved state
                    restoreNeeded = false
                    savedText = null
                    savedIcon = null
                    savedDuration = DEFAULT_DURATION
                    savedPersistent = false
                } catch (e: CancellationException) {
                    RenderRegistry.helper.debug("TooltipBubble: restore display cancelled")
                    throw e // Re-throw cancellation
                } catch (e: Exception) {
                    RenderRegistry.helper.error(e, "TooltipBubble: error during display restoration")
                }
            }
        }
        
        RenderRegistry.helper.debug("TooltipBubble: rotation setup completed from $oldRotation to $newRotation")
    }

    companion object {
        /**
         * A temporary tip stays 2 s by default before fading, and ANIMATION_DURATION is used for
         * both the fade-in and the fade-out.
         */
        private const val DEFAULT_DURATION = 2000L
        private const val ANIMATION_DURATION = 200L
    }
}
