/*
 * Runs one of eight fixed behaviours, selected by `kind`, each time it is called with two
 * arguments, and always returns Unit. For the composable kinds, `p1` and `p2` are cast to the
 * `Composer` and the change flags and passed through `compose`. The other kinds read `p1` and `p2`
 * as plain values. `first` and `second` are cast differently for each kind, so a value of the
 * wrong type fails with a ClassCastException only when the callback runs. The camera-permission
 * kind forwards its two booleans to another ComposeCallback held in `second`, so a take-photo
 * instance can be chained behind it.
 */
package app.ui.callbacks

import android.content.Context
import android.net.Uri
import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Divider
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melravel.reefcolor.AlertPopupTask
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.ui.SettingSection
import com.melravel.reefcolor.ui.SettingsColors
import com.melravel.reefcolor.ui.account.AccountTheme
import com.melravel.reefcolor.ui.account.DeleteAccountTopBar
import com.melravel.reefcolor.ui.account.DeleteStep
import com.melravel.reefcolor.ui.account.LinkClickAction
import com.melravel.reefcolor.ui.reef.FilterPreviewScreen
import com.melravel.reefcolor.ui.reef.PhotoEditorActivity
import com.melravel.reefcolor.ui.reef.VideoFilterGLSurfaceView
import com.melravel.reefcolor.ui.SettingItemView as settingItemView
import app.callbacks.ActionDispatcher
import app.callbacks.DispatchingLambda
import app.logging.RenderRegistry
import app.render.CameraRenderHolder
import app.device.MmkvHolder
import kotlin.jvm.internal.Ref

/**
 * Two-argument callback shared by several screens; [kind] selects the behaviour and
 * [first] / [second] carry the captured values. Composable kinds receive the composer
 * and the change flags as arguments.
 */
class ComposeCallback(val kind: Int, val first: Any, val second: Any) :
    Function2<Any?, Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Kinds 0 to 6 are matched explicitly. Every other value, including KIND_TOP_BAR, falls to
        // the final branch.
        when (kind) {
            KIND_PHOTO_PLAYER -> compose(p1, p2) {
                val activity = first as PhotoEditorActivity
                val viewModel = activity.filterViewModel
                // Keying `remember` on the activity keeps the same four callback objects across
                // recompositions, so `FilterPreviewScreen` gets new instances only when the
                // activity changes.
                val onApply = remember(activity) { DispatchingLambda(activity, 3) }
                val onClose = remember(activity) { PlayerToggleAction(activity, 0) }
                val onSave = remember(activity) { PlayerToggleAction(activity, 1) }
                val onCategory = remember(activity) { ActionDispatcher(activity, 4) }
                val uri = second as Uri
                // The arguments "Original" and 0L are fixed here and do not come from `first` or
                // `second`.
                FilterPreviewScreen(
                    viewModel, uri, "Original", 0L, onApply as (VideoFilterGLSurfaceView, String) -> Unit, onClose as () -> Unit,
                    onSave as () -> Unit, onCategory as (String?) -> Unit,
                )
            }

            // This kind is not composable and ignores `p1`. It stores `p2` at the slot given by
            // the counter and then advances the counter. For example, a counter of 2 writes index
            // 2 and leaves the counter at 3. The array must have room for the write, or it throws
            // ArrayIndexOutOfBoundsException.
            KIND_COROUTINE_SCRATCH -> {
                val ctx = p2 as kotlin.coroutines.CoroutineContext.Element
                val ref = second as Ref.IntRef
                val index = ref.element
                ref.element = index + 1
                (first as Array<kotlin.coroutines.CoroutineContext?>)[index] = ctx
            }

            // `p1` is the permission result and `p2` a skip flag. The callback in `second`
            // receives both values unchanged, whether or not permission was granted.
            KIND_CAMERA_PERMISSION -> {
                // Updates the preview for the permission result, then forwards it.
                val granted = p1 as Boolean
                val skipCapture = p2 as Boolean
                val activity = first as MainActivity
                if (granted) {
                    activity.binding.llNoPreviewTip.visibility = View.GONE
                    activity.cameraController?.onResume()
                    // The preview view is resumed only when it is activated. The camera controller
                    // is resumed whenever it is non-null.
                    if (activity.binding.previewView.isActivated) {
                        activity.binding.previewView.onResume()
                    }
                } else {
                    activity.binding.llNoPreviewTip.visibility = View.VISIBLE
                }
                (second as ComposeCallback).invoke(granted, skipCapture)
            }

            // The checks run in order: missing permission stops first, then the skip flag. Capture
            // or countdown starts only when permission is held and no skip was requested.
            KIND_TAKE_PHOTO -> {
                val hasPermission = p1 as Boolean
                val shouldSchedule = p2 as Boolean
                when {
                    !hasPermission ->
                        RenderRegistry.logger.debug("Camera permission required for photo capture")

                    shouldSchedule ->
                        RenderRegistry.logger.debug("skip take photo after request permission")

                    else -> {
                        val helper = first as CameraRenderHolder
                        helper.beginStage("after check permission")
                        // `timer_mode` defaults to 0 when it is unset, and 0 means the photo is
                        // taken at once with no countdown.
                        val timerSeconds = MmkvHolder.mmkvStore.getInt("timer_mode", 0)
                        val activity = second as MainActivity
                        if (timerSeconds != 0) {
                            // A running countdown is only logged here. `start2` still runs, so the
                            // countdown restarts from `timerSeconds`.
                            if (activity.isCountdownRunning) {
                                RenderRegistry.logger.debug("Countdown is running, restarting countdown")
                            }
                            activity.countdownTimer.start2(timerSeconds)
                            activity.isCountdownRunning = true
                            RenderRegistry.logger.debug("setUIForCountdown")
                            // The controls are set to INVISIBLE rather than GONE, so they keep
                            // their layout space and the screen does not shift during the
                            // countdown.
                            activity.binding.ivSwitchCamera.visibility = View.INVISIBLE
                            activity.binding.ivAlbum.visibility = View.INVISIBLE
                            activity.binding.ivFilter.visibility = View.INVISIBLE
                            activity.binding.ivParamSetting.visibility = View.INVISIBLE
                            activity.binding.ivSetting.visibility = View.INVISIBLE
                            activity.binding.multiLensZoomView.visibility = View.INVISIBLE
                            activity.binding.flashlightBtn.visibility = View.INVISIBLE
                            activity.binding.lvAddEquipment.visibility = View.INVISIBLE
                            activity.binding.cameraSettingContainer.visibility = View.INVISIBLE
                            activity.binding.ivReduction.visibility = View.INVISIBLE
                        } else {
                            helper.beginStage("before executePhotoCapture")
                            activity.executePhotoCapture(AlertPopupTask(helper, 2) as () -> Unit)
                        }
                        // The capture is tracked on both the countdown path and the immediate
                        // path, right after either starts.
                        val analytics = activity.analytics
                        analytics.trackCameraCapture(
                            activity.currentFilterName,
                            true,
                            true,
                            null,
                            activity.takePhotoDevice,
                        )
                        // takePhotoDevice is cleared after logging, so it is reported for one
                        // photo only.
                        activity.takePhotoDevice = null
                    }
                }
            }

            // A divider is drawn before every item except the first, so n items produce n-1
            // dividers and an empty section draws nothing.
            KIND_SETTINGS_COLUMN -> compose(p1, p2) {
                val section = first as SettingSection
                val colors = second as SettingsColors
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    section.items.forEachIndexed { idx, item ->
                        if (idx > 0) {
                            Divider(
                                modifier = Modifier.padding(horizontal = 0.dp, vertical = 4.dp),
                                color = colors.divider,
                                thickness = 1.dp,
                                startIndent = 0.dp,
                            )
                        }
                        settingItemView(item as com.melravel.reefcolor.ui.ConfigItem, colors)
                    }
                }
            }

            KIND_SURFACE_SIZE -> {
                // Updates the size states only when both width and height are positive.
                val width = p1 as Int
                val height = p2 as Int
                if (width > 0 && height > 0) {
                    val widthState = first as MutableState<Float>
                    // The pixel sizes are stored as floats, for example 1080 becomes 1080f. A zero
                    // or negative size leaves both states unchanged.
                    widthState.value = width.toFloat()
                    val heightState = second as MutableState<Float>
                    heightState.value = height.toFloat()
                }
            }

            KIND_LINK_TEXT -> compose(p1, p2) {
                val text = first as AnnotatedString
                val ctx = second as Context
                Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
                    // Keyed on both the text and the context, so the click handler is rebuilt only
                    // when one of them changes.
                    val onClick = remember(text, ctx) { LinkClickAction(text, ctx, 0) }
                    ClickableText(
                        text = text,
                        modifier = Modifier.padding(horizontal = 8.dp),
                        style = TextStyle(
                            color = Color(0xFF666666),
                            fontSize = 15.sp,
                            textAlign = TextAlign.Start,
                            lineHeight = 22.sp,
                        ),
                        onClick = onClick as (Int) -> Unit,
                    )
                }
            }

            else -> compose(p1, p2) {
                // The top bar is hidden while the deletion runs and on its result.
                val stepRef = first as MutableState<DeleteStep>
                // Reading `value` during composition subscribes this branch to the state, so the
                // bar appears or disappears as the step changes.
                val step = stepRef.value
                val isFinal = step == DeleteStep.PROCESSING ||
                        step == DeleteStep.SUCCESS ||
                        step == DeleteStep.FAILED
                if (!isFinal) {
                    val onBack = second as () -> Unit
                    // The navigation icon composes `DispatchingLambda(onBack, 7)` with the current
                    // composer and change flags of 0.
                    TopAppBar(
                        title = DeleteAccountTopBar.title,
                        navigationIcon = { DispatchingLambda(onBack, 7).invoke(currentComposer, 0) },
                        backgroundColor = AccountTheme.primaryColor,
                        elevation = 0.dp,
                    )
                }
            }
        }
        // Every kind returns Unit, including the composable branches.
        return Unit
    }

    /** Runs [content] with the composer and change flags this callback was invoked with. */
    @Suppress("UNCHECKED_CAST")
    private fun compose(composer: Any?, changed: Any?, content: @Composable () -> Unit) {
        (content as (Composer, Int) -> Unit).invoke(composer as Composer, changed as Int)
    }

    /**
     * The numbering must match the `when` in `invoke`. KIND_TOP_BAR has no branch of its own and
     * reaches the final `else`.
     */
    companion object {
        const val KIND_PHOTO_PLAYER = 0
        const val KIND_COROUTINE_SCRATCH = 1
        const val KIND_CAMERA_PERMISSION = 2
        const val KIND_TAKE_PHOTO = 3
        const val KIND_SETTINGS_COLUMN = 4
        const val KIND_SURFACE_SIZE = 5
        const val KIND_LINK_TEXT = 6
        const val KIND_TOP_BAR = 7
    }
}
