/*
 * Implements one two-argument function object that stands in for many unrelated callbacks,
 * choosing a body by the integer kind fixed at construction and casting the captured target and
 * both arguments to that body's types. Several kinds render Compose content by calling a
 * composable lambda directly with the Composer and flags received as p1 and p2. Others forward
 * slider, wheel or filter changes to a view, activity or view model. Kind 5 drives camera
 * parameters through the helper's listener activity and shares the isSyncingExposureSeekbar flag
 * with the exposure seekbar. The last kinds complete a CompletableDeferred or search a
 * CharSequence and return a match position with its length.
 */
package app.callbacks

import com.melravel.reefcolor.MainActivityCallbacks2
import com.melravel.reefcolor.camera.ui.ZoomSliderView
import com.melravel.reefcolor.ui.about.AboutActivity
import com.melravel.reefcolor.ui.account.AccountTheme
import com.melravel.reefcolor.ui.account.DeleteAccountTopBar
import com.melravel.reefcolor.ui.account.InfoItem
import com.melravel.reefcolor.ui.account.UserInfoActivity
import com.melravel.reefcolor.ui.components.LightSettingsPopup
import com.melravel.reefcolor.ui.reef.FilterPreviewViewModel
import com.melravel.reefcolor.ui.reef.PhotoEditorActivity
import com.melravel.reefcolor.ui.reef.VideoFilterGLSurfaceView
import app.logging.RenderRegistry
import app.camera.ui.CameraParameterUIHelper

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlin.math.abs
import java.util.concurrent.CompletionException

import kotlinx.coroutines.CompletableDeferred

// Shared two-argument callback; [kind] selects which body runs.
class DispatchingLambda(
    val target: Any,
    val kind: Int,
) : (Any?, Any?) -> Any? {
    /**
     * Builds the kind-8 account info row with the account name State as target; the activity
     * argument is not used.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(activity: UserInfoActivity, accountName: State<*>) : this(accountName, 8)

    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        // Each kind casts target, p1 and p2 to its own types, so a mismatched pairing throws
        // ClassCastException. Kinds 11 to 13 and above return a value, and every other kind
        // returns Unit. Kind 10 falls to the last branch.
        return when (kind) {
            0 -> {
                val activity = target as AboutActivity
                // The content lambda is called with p1 as the Composer and p2 as the change flags,
                // so the caller must supply a live Composer. remember keyed on activity keeps the
                // same wrapped SwitchAction callback across recompositions and rebuilds it only
                // when the activity changes.
                val content: @Composable () -> Unit = {
                    activity.AboutScreen(remember<() -> Unit>(activity) { SwitchAction(activity, 0).let { action -> { action(); Unit } } })
                }
                @Suppress("UNCHECKED_CAST")
                (content as (Composer, Int) -> Unit).invoke(p1 as Composer, p2 as Int)
                Unit
            }

            // Passes duration and trigger flag straight to the flash-time wheel's listener; when
            // onValueChanged is null nothing runs.
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val duration = p1 as Float
                @Suppress("UNCHECKED_CAST")
                val isTriggered = p2 as Boolean
                (target as LightSettingsPopup).binding.horizontalWheelFlashTime.onValueChanged?.invoke(
                    duration,
                    isTriggered,
                )
                Unit
            }

            2 -> {
                @Suppress("UNCHECKED_CAST")
                val name = p1 as String
                @Suppress("UNCHECKED_CAST")
                val progress = p2 as Float
                // Clamps progress to 0..1, then maps it onto 0.2..0.8: progress 0.5 gives 0.2 +
                // 0.3 = 0.5, 1.5 is clamped to 1 and gives 0.8, and -1 gives 0.2.
                val intensity = 0.2f + (progress.coerceIn(0f, 1f) * 0.6f)
                @Suppress("UNCHECKED_CAST")
                (target as (String, Float) -> Unit).invoke(name, intensity)
                Unit
            }

            // Hands the surface view and media path to the activity's video player setup
            // unchanged.
            3 -> {
                @Suppress("UNCHECKED_CAST")
                val view = p1 as VideoFilterGLSurfaceView
                @Suppress("UNCHECKED_CAST")
                val path = p2 as String
                (target as PhotoEditorActivity).initVideoPlayer(view, path)
                Unit
            }

            4 -> {
                @Suppress("UNCHECKED_CAST")
                val filterName = p1 as String
                @Suppress("UNCHECKED_CAST")
                val intensity = p2 as Float
                val vm = target as FilterPreviewViewModel
                // Intensity for a filter other than the one currently previewed is dropped, so a
                // late callback from a previously selected filter does not overwrite the current
                // intensity.
                if (vm.currentFilterName() == filterName) {
                    vm.filterIntensity.value = intensity
                }
                Unit
            }

            5 -> {
                @Suppress("UNCHECKED_CAST")
                val value = p1 as Float
                @Suppress("UNCHECKED_CAST")
                val fromUser = p2 as Boolean
                // Only user-driven changes are handled. Programmatic slider moves, and moves made
                // while suppressColorTempSliderCallback is set, do nothing here.
                if (fromUser) {
                    val helper = target as CameraParameterUIHelper
                    if (!helper.suppressColorTempSliderCallback) {
                        val listener = helper.uiUpdateListener
                        if (listener != null) {
                            val param = helper.currentParameter
                            // The listener must be a MainActivityCallbacks2, or this cast throws
                            // ClassCastException.
                            val activity = (listener as MainActivityCallbacks2).activity
                            // Parameter 0 is exposure compensation, 2 is shutter, 3 is ISO and 4
                            // is manual focus. Any other value changes nothing, but
                            // refreshParameterLabels still runs.
                            if (param != 0) {
                                if (param != 2) {
                                    if (param != 3) {
                                        if (param == 4) {
                                            // The float is truncated, then clamped: 42.9 becomes
                                            // 42 and 130 becomes 100.
                                            val intPercent = value.toInt()
                                            val p = intPercent.coerceIn(0, 100)
                                            val camera = activity.camera
                                            // Manual-focus state is recorded only when the camera
                                            // accepts the focus distance. A null camera or a rejected value
                                            // leaves the state untouched.
                                            if (camera != null && camera.setManualFocusDistance(p)) {
                                                activity.manualFocusMode = true
                                                activity.manualFocusProgress = p
                                                activity.syncZoomLightFocalLength()
                                                val h2 = activity.parameterUIHelper
                                                h2.updateReductionIcon()
                                                activity.parameterController.clearListeners()
                                            }
                                        }
                                    } else {
                                        // When ISO is on auto, auto exposure is switched off
                                        // before the manual ISO is set, and ISO is then reselected
                                        // as the current parameter.
                                        if (activity.parameterController.isAutoIso()) {
                                            activity.camera?.setAutoExposure(false)
                                        }
                                        activity.parameterController.setIso(value.toInt())
                                        activity.parameterUIHelper.setCurrentParameter(3)
                                        activity.parameterUIHelper.updateReductionIcon()
                                    }
                                } else {
                                    // Same order as the ISO branch: auto exposure off when shutter
                                    // is on auto, then the manual shutter value, then the
                                    // parameter reselected.
                                    if (activity.parameterController.isAutoShutter()) {
                                        activity.camera?.setAutoExposure(false)
                                    }
                                    activity.parameterController.setShutterSpeed(value.toInt())
                                    activity.parameterUIHelper.setCurrentParameter(2)
                                    activity.parameterUIHelper.updateReductionIcon()
                                }
                            } else {
                                val l1 = activity.parameterController
                                val range = l1.cameraApi.getExposureCompensationRange()
                                // The camera's range arrives as a pair of Numbers, truncated to
                                // the Int bounds c1 and c2.
                                val c1 = (range.first as Number).toInt()
                                val c2 = (range.second as Number).toInt()
                                val evValue = value
                                // The UI slider spans -3..3 EV; map it onto the camera's range
                                val minEV = -3.0f
                                val maxEV = 3.0f
                                // With a camera range of -12..12, a UI value of 1.5 gives ratio
                                // (1.5 + 3) / 6 = 0.75 and mappedValue -12 + 0.75 * 24 = 6; -3
                                // gives -12 and 3 gives 12. Values outside -3..3 give ratios
                                // outside 0..1 and are then clamped by coerceIn.
                                val ratio = (evValue - minEV) / (maxEV - minEV)
                                val mappedValue =
                                    (c1 + (ratio * (c2 - c1))).toInt().coerceIn(c1, c2)
                                val log2 = RenderRegistry.logger
                                log2.debug("CameraParameterController: setExposureCompensationFromUI: uiValue=$evValue -> cameraValue=$mappedValue")
                                // Any nonzero EV resets auto exposure before the compensation is
                                // applied; exactly 0 skips that step.
                                if (evValue != 0.0f) {
                                    l1.resetAutoExposure()
                                }
                                l1.setExposureCompensation(mappedValue)
                                val h3 = activity.parameterUIHelper
                                h3.updateReductionIcon()
                                val binding = activity.requireBinding()
                                // Visibility 0 is View.VISIBLE. The seekbar is resynced only while
                                // shown and not already mid-sync, so a nested call made during the
                                // sync does not start another one.
                                val barVisible =
                                    binding.exposureSeekbar.visibility == 0 &&
                                        !activity.isSyncingExposureSeekbar
                                if (barVisible) {
                                    // Flag stays set while the seekbar is being synced
                                    activity.isSyncingExposureSeekbar = true
                                    try {
                                        val l2 = activity.parameterController
                                        // The seekbar takes the value getExposureCompensation
                                        // reports after the set, not mappedValue.
                                        val e = l2.cameraApi.getExposureCompensation()
                                        if (activity.isBindingInitialized()) {
                                            val x = activity.requireBinding()
                                            x.exposureSeekbar.setProgress(
                                                activity.exposureToProgress(e),
                                            )
                                        }
                                        log2.debug(
                                            "handleParameterValueChanged: Synced focus exposure seekbar to value: $e",
                                        )
                                    } finally {
                                        // Cleared in finally, so an exception from the camera or
                                        // the seekbar cannot leave the flag set and block every
                                        // later sync.
                                        activity.isSyncingExposureSeekbar = false
                                    }
                                }
                            }
                            // Reached whenever a listener exists, even when the focus distance was
                            // rejected.
                            activity.refreshParameterLabels()
                        }
                    }
                }
                Unit
            }

            // target is the click handler itself; the content lambda is invoked with p1 and p2 as
            // Composer and flags, as in the other rendering kinds.
            7 -> {
                @Suppress("UNCHECKED_CAST")
                val onClick = target as () -> Unit
                val content: @Composable () -> Unit = {
                    IconButton(onClick = onClick, content = DeleteAccountTopBar.iconContent)
                }
                @Suppress("UNCHECKED_CAST")
                (content as (Composer, Int) -> Unit).invoke(p1 as Composer, p2 as Int)
                Unit
            }

            // Branch order does not matter here, since each kind is matched by value.
            6 -> {
                val message = target as String
                val content: @Composable () -> Unit = {
                    Text(
                        text = message,
                        color = AccountTheme.errorColor,
                        fontSize = 16.sp,
                    )
                }
                @Suppress("UNCHECKED_CAST")
                (content as (Composer, Int) -> Unit).invoke(p1 as Composer, p2 as Int)
                Unit
            }

            8 -> {
                val accountState = target as State<*>
                val content: @Composable () -> Unit = {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // accountState.value must be a String or null: null shows as an empty
                        // string, and any other type throws ClassCastException.
                        InfoItem(
                            stringResource(2131952342),
                            accountState.value as String? ?: "",
                        )
                        // A half-dp divider inset 16dp on both sides closes the row.
                        Divider(
                            modifier =
                                Modifier.padding(
                                    horizontal = 16.dp,
                                    vertical = 0.dp,
                                ),
                            color = AccountTheme.borderColor,
                            thickness = 0.5.dp,
                            startIndent = 0.dp,
                        )
                    }
                }
                @Suppress("UNCHECKED_CAST")
                (content as (Composer, Int) -> Unit).invoke(p1 as Composer, p2 as Int)
                Unit
            }

            9 -> {
                @Suppress("UNCHECKED_CAST")
                val threshold = p1 as Float
                @Suppress("UNCHECKED_CAST")
                val dragging = p2 as Boolean
                // Only drag updates move the zoom; when dragging is false nothing changes.
                if (dragging) {
                    val target2 = target as ZoomSliderView
                    // Clamped first to the fixed 0.5..15 window, then to the view's own limits: 20
                    // becomes 15, then 10 if maxZoom is 10.
                    val newZoom =
                        threshold.coerceIn(
                            0.5f,
                            15.0f,
                        ).coerceIn(target2.minZoom, target2.maxZoom)
                    // Changes of 0.01 or less are ignored, so going from 2.0 to 2.005 neither
                    // stores the zoom nor calls onZoomChanged.
                    if (abs(target2.currentZoom - newZoom) > 0.01f) {
                        target2.currentZoom = newZoom
                        target2.onZoomChanged?.invoke(newZoom)
                    }
                }
                Unit
            }

            // A null throwable means success, so a successful null result still completes the
            // deferred with null. The branch returns complete's Boolean, which is false when the
            // deferred was already completed.
            11 -> {
                @Suppress("UNCHECKED_CAST")
                val result = p1
                @Suppress("UNCHECKED_CAST")
                val changed = p2 as Throwable?
                @Suppress("UNCHECKED_CAST")
                val deferred = target as CompletableDeferred<Any?>
                // A future's completion: its value, or its failure unwrapped from CompletionException.
                if (changed == null) deferred.complete(result)
                else deferred.completeExceptionally((changed as? CompletionException)?.cause ?: changed)
            }

            12 -> {
                @Suppress("UNCHECKED_CAST")
                val remainingDays = p1 as CharSequence
                @Suppress("UNCHECKED_CAST")
                val index = p2 as Int
                // Finds the first character from the target array at or after index,
                // case-sensitive, and reports it as its position with length 1: chars [',', ';']
                // in "a;b,c" from 0 give (1, 1).
                val raw = remainingDays.indexOfAny(target as CharArray, index, false)
                if (raw >= 0) Pair(raw, 1) else null
            }

            else -> {
                @Suppress("UNCHECKED_CAST")
                val innerActivity = p1 as CharSequence
                @Suppress("UNCHECKED_CAST")
                val expirationDate = p2 as Int
                val strings = target as List<*>
                var raw: Pair<Int, String>? = null
                // A single string uses indexOf directly: "ab" in "xxab" from 0 gives (2, 2) after
                // the length step at the end.
                if (strings.size == 1) {
                    val string = strings.single() as String
                    val found = innerActivity.indexOf(string, expirationDate)
                    if (found >= 0) {
                        raw = Pair(found, string)
                    }
                } else {
                    // First position at or after the start index where any of the strings begins
                    for (index in expirationDate.coerceAtLeast(0)..innerActivity.length) {
                        val match =
                            strings.firstOrNull {
                                (it as String).regionMatches(0, innerActivity, index, it.length, false)
                            } as String?
                        if (match != null) {
                            raw = Pair(index, match)
                            break
                        }
                    }
                }
                // Turns the matched string into its length, so both search kinds return (position,
                // length).
                if (raw != null) Pair(raw.first, raw.second.length) else null
            }
        }
    }
}
