package app.camera

import app.camera2.CameraSettings
import kotlin.Function0 as ValueProvider
import com.melravel.reefcolor.camera.api.camerax.CameraXImpl
import com.melravel.reefcolor.ui.reef.FilterConfig
import app.ui.callbacks.FilterRegistry

/**
 * 统一封装的获取类
 */
class CameraValueSupplier(private val camera: CameraXImpl, private val type: Int) : ValueProvider<Any?> {
    /**
     * The result type differs per case: a name, an icon, an Int angle, Booleans, or a
     * CaptureRequestStateManager for any type outside 0 to 8. Callers must cast to match the type they
     * constructed with.
     */
    override fun invoke(): Any? {
        return when(type) {
            0 -> {  // 获取滤镜名称
                CameraSettings.getCurrentFilterName()
            }
            1 -> {  // 获取滤镜图标
                FilterRegistry.iconByFilter[CameraSettings.getCurrentFilterName()]
            }
            2 -> {  // 计算旋转角度
                // Returns 180 only when the current filter's SDK type is SENSE_AR, and 0 for every
                // other filter.
                if (FilterRegistry.getSdkType(CameraSettings.getCurrentFilterName()) === FilterConfig.SdkType.SENSE_AR) 180 else 0
            }
            3 -> {  // 始终返回 false
                false
            }
            4 -> {  // 获取GPU视频录制开关
                camera.cameraSettings.gpuVideoRecordingEnabled
            }
            5 -> {  // 获取录制状态
                camera.isRecording()
            }
            6 -> {
                camera.shouldUseNativeVideoConsumer()
            }
            7 -> {
                camera.useSharedCameraUseCase()
            }
            8 -> {  // 当前是否处于独立录制会话
                camera.recordingActive
            }
            else -> {
                CaptureRequestStateManager(camera.activity)
            }
        }
    }
}
