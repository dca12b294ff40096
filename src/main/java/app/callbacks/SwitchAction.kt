/*
 * Wraps a target object and an integer kind into a no-argument function; calling it runs the
 * single operation that kind selects on that target and returns the result. The kind is fixed at
 * construction, so one instance always performs the same operation, and the target must already
 * have the type that branch expects.
 */
package app.callbacks

import android.content.Context
import android.graphics.BitmapFactory
import androidx.camera.camera2.compat.quirk.CamcorderProfileResolutionQuirk
import androidx.camera.camera2.compat.quirk.CameraQuirks
import androidx.camera.camera2.config.UseCaseGraphContext
import androidx.camera.core.featuregroup.GroupableFeature
import androidx.compose.runtime.MutableIntState
import com.melravel.reefcolor.camera.api.camerax.CameraEffectProcessor
import com.melravel.reefcolor.databinding.PopupFilterSelectionBinding
import com.melravel.reefcolor.databinding.PopupZoomLightMultiControlGuideBinding
import com.melravel.reefcolor.ui.about.AboutActivity
import com.melravel.reefcolor.ui.account.ResetPasswordActivity
import com.melravel.reefcolor.ui.account.VerificationActivity
import com.melravel.reefcolor.ui.components.BatteryView
import com.melravel.reefcolor.ui.components.ZoomLightMultiControlGuidePopup
import com.melravel.reefcolor.ui.filter.FilterSelectionPopup
import com.melravel.reefcolor.ui.reef.FilterPreviewViewModel
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import kotlin.Function0 as Action
import kotlin.Function1 as ValueCallback
import coil3.SingletonImageLoader

// Zero-argument callback whose behaviour is selected by kind.
class SwitchAction(private val target: Any?, private val kind: Int) : Action<Any?> {

    // Used by the about screen; only the state is kept, as target of kind 1.
    constructor(activity: AboutActivity, context: Context, state: MutableIntState) : this(state, 1)

    /**
     * Each kind casts target to one fixed type, so a target of another type throws
     * ClassCastException. Kinds 4, 11, 12, 15, 16, 18 to 20, 22 to 25 and any
     * kind outside 0 to 27 fall to the last branch.
     */
    override fun invoke(): Any? = when (kind) {
        // Closes the about screen; the branch yields Unit.
        0 -> (target as AboutActivity).finish()
        // Returns Unit without reading target, so the state passed through the secondary
        // constructor is only held here.
        1 -> Unit
        // Decodes a bitmap from the view's own resources using a fixed resource id; the result can
        // be null if the data cannot be decoded as an image.
        2 -> BitmapFactory.decodeResource((target as BatteryView).resources, 2131755087)
        // Binds the popup's existing view rather than inflating a new one, so the binding refers
        // to views already on screen.
        3 -> PopupZoomLightMultiControlGuideBinding.bind((target as ZoomLightMultiControlGuidePopup).popupImplView)
        5 -> PopupFilterSelectionBinding.bind((target as FilterSelectionPopup).popupImplView)
        6 -> {
            // Calls the stored one-argument function with null and then returns Unit, discarding
            // whatever the function returned.
            val func = target as ValueCallback<Any?, Any?>
            func.invoke(null)
            Unit
        }
        7 -> {
            (target as FilterPreviewViewModel).setFilter("Original")
            Unit
        }
        // Takes the application context so the loader is not tied to a shorter-lived context.
        8 -> SingletonImageLoader.get((target as WatermarkSettingsManager).context.applicationContext)
        // Iterates the array in place, and the returned iterator walks its elements in index
        // order.
        9 -> (target as Array<Any?>).iterator()
        10 -> SingletonImageLoader.get((target as CameraEffectProcessor).context)
        13 -> (target as CamcorderProfileResolutionQuirk).getSupportedResolutions()
        14 -> (target as CameraQuirks).quirks
        17 -> (target as UseCaseGraphContext).graph
        // Returns the target itself, checked as an Executor.
        21 -> target as java.util.concurrent.Executor
        26 -> {
            val activity = target as ResetPasswordActivity
            activity.finish()
        }
        27 -> {
            val activity = target as VerificationActivity
            activity.finish()
        }
        else -> (target as GroupableFeature).featureType
    }
}
