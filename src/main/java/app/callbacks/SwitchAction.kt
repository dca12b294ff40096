package app.callbacks

import android.content.Context
import android.graphics.BitmapFactory
import androidx.camera.camera2.adapter.PhysicalCameraInfoAdapter
import androidx.camera.camera2.adapter.ZslControlImpl
import androidx.camera.camera2.compat.quirk.CamcorderProfileResolutionQuirk
import androidx.camera.camera2.compat.quirk.CameraQuirks
import androidx.camera.camera2.compat.workaround.CapturePipelineTorchCorrection
import androidx.camera.camera2.compat.workaround.UseTorchAsFlashImpl
import androidx.camera.camera2.config.UseCaseGraphContext
import androidx.camera.camera2.impl.CapturePipelineImpl
import androidx.camera.camera2.pipe.compat.Camera2DeviceCache
import androidx.camera.camera2.pipe.config.ThreadConfigModule
import androidx.camera.core.featuregroup.GroupableFeature
import androidx.camera.video.internal.workaround.DefaultEncoderProfilesProvider
import androidx.compose.runtime.MutableIntState
import androidx.core.backported.fixes.SystemPropertyResolver
import androidx.room.SharedSQLiteStatement
import androidx.room.coroutines.AndroidSQLiteDriverConnectionPool
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper
import com.google.accompanist.drawablepainter.DrawablePainter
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
import app.layout.DrawableCallback
import kotlin.Function0 as Action
import kotlin.Function1 as ValueCallback
import coil3.SingletonImageLoader

// Zero-argument callback whose behaviour is selected by kind.
class SwitchAction(private val target: Any?, private val kind: Int) : Action<Any?> {

    // Used by the about screen; only the state is kept, as target of kind 1.
    constructor(activity: AboutActivity, context: Context, state: MutableIntState) : this(state, 1)

    /**
     * Each kind casts target to one fixed type, so a target of another type throws
     * ClassCastException. Any kind outside 0 to 28 falls to the last branch.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> (target as AboutActivity).finish()
        // Kind 1 does nothing and returns Unit. The state kept by the secondary constructor is
        // never read here.
        1 -> Unit
        // BitmapFactory.decodeResource returns null when the resource cannot be decoded, so
        // callers may receive null.
        2 -> BitmapFactory.decodeResource((target as BatteryView).resources, 2131755087)
        3 -> PopupZoomLightMultiControlGuideBinding.bind((target as ZoomLightMultiControlGuidePopup).popupImplView)
        4 -> DrawableCallback(target as DrawablePainter)
        5 -> PopupFilterSelectionBinding.bind((target as FilterSelectionPopup).popupImplView)
        6 -> {
            // The callback is always called with null. Its result is discarded and Unit is
            // returned.
            val func = target as ValueCallback<Any?, Any?>
            func.invoke(null)
            Unit
        }
        // Resets the preview to the filter named "Original" and returns Unit rather than the
        // setter's result.
        7 -> {
            (target as FilterPreviewViewModel).setFilter("Original")
            Unit
        }
        // This kind passes the application context taken from the manager's context. Kind 10
        // passes the processor's context unchanged.
        8 -> SingletonImageLoader.get((target as WatermarkSettingsManager).context.applicationContext)
        9 -> (target as Array<Any?>).iterator()
        10 -> SingletonImageLoader.get((target as CameraEffectProcessor).context)
        11 -> PhysicalCameraInfoAdapter.b(target as PhysicalCameraInfoAdapter)
        12 -> ZslControlImpl.d(target as ZslControlImpl)
        13 -> (target as CamcorderProfileResolutionQuirk).getSupportedResolutions()
        14 -> (target as CameraQuirks).quirks
        15 -> CapturePipelineTorchCorrection.a(target as CapturePipelineTorchCorrection)
        16 -> UseTorchAsFlashImpl.a(target as UseTorchAsFlashImpl)
        17 -> (target as UseCaseGraphContext).graph
        18 -> CapturePipelineImpl.a(target as CapturePipelineImpl)
        19 -> Camera2DeviceCache.b(target as Camera2DeviceCache)
        20 -> ThreadConfigModule.b(target as ThreadConfigModule)
        21 -> target as java.util.concurrent.Executor
        22 -> DefaultEncoderProfilesProvider.a(target as DefaultEncoderProfilesProvider)
        23 -> SharedSQLiteStatement.a(target as SharedSQLiteStatement)
        24 -> AndroidSQLiteDriverConnectionPool.f(target as AndroidSQLiteDriverConnectionPool)
        25 -> FrameworkSQLiteOpenHelper.f(target as FrameworkSQLiteOpenHelper)
        // Kinds 26 and 27 finish the activity and return Unit.
        26 -> {
            val activity = target as ResetPasswordActivity
            activity.finish()
        }
        27 -> {
            val activity = target as VerificationActivity
            activity.finish()
        }
        28 -> (target as GroupableFeature).featureType
        else -> SystemPropertyResolver.a(target as SystemPropertyResolver)
    }
}
