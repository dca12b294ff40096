/*
 * Applies exposure compensation, ISO, shutter and white-balance choices to cameraApi and mirrors
 * each into cameraSettings, where 0 stands for automatic. Picking a manual ISO or shutter while
 * compensation is nonzero first resets compensation, and each ISO or shutter change ends in
 * updateAutoState. Slider marks come from fixed standard lists filtered to the ranges cameraApi
 * reports, and compensation is mapped onto -3..3 for display. parameterListener mostly just gates
 * logging, while setExposureCompensation treats it as MainActivityCallbacks2 to move the exposure
 * seekbar.
 */
package app.camera.ui

import androidx.lifecycle.LifecycleOwner
import app.camera2.CameraSettings
import app.logging.RenderRegistry
import com.melravel.reefcolor.camera.CameraApi
import com.melravel.reefcolor.MainActivityCallbacks2

/**
 * 相机参数管理器
 */
class CameraParameterController(
    internal val cameraApi: CameraApi,
    val cameraSettings: CameraSettings,
    private val lifecycleOwner: LifecycleOwner
) {

    // 状态管理
    internal var isoListener: CaptureParamListener? = null
    /**
     * clearListeners unregisters isoListener, this shutter listener and focusListener from
     * cameraApi and nulls each; no method in this class assigns them.
     */
    internal var shutterListener: CaptureParamListener? = null
    internal var focusListener: FocusDistanceListener? = null

    /**
     * Only its presence is checked before logging, except in setExposureCompensation, which casts
     * it to MainActivityCallbacks2.
     */
    private var parameterListener: ParameterChangeListener? = null

    // ==================== 公共API ====================

    fun setOnParameterChangeListener(listener: ParameterChangeListener) {
        this.parameterListener = listener
    }

    /**
     * 重置曝光补偿
     */
    fun resetExposureCompensation() {
        // Returns ISO and shutter to auto before zeroing compensation, so this also drops any
        // manual ISO or shutter; those resets pass 0, so setIso and setShutterSpeed skip their
        // compensation check and do not recurse back here.
        RenderRegistry.helper.log("CameraParameterController: resetExposureCompensation")
        // 1. 重置快门和ISO为自动
        resetAutoExposure()
        // 2. 重置曝光补偿
        setExposureCompensation(0)
    }

    /**
     * 重置ISO
     */
    fun resetIso() {
        RenderRegistry.helper.log("CameraParameterController: resetISO")
        setIso(0)
    }

    /**
     * 重置快门和ISO为自动模式
     */
    fun resetAutoExposure() {
        // 1. 重置快门为自动
        if (cameraSettings.shutterDenominator > 0) {
            RenderRegistry.helper.log("CameraParameterController: 重置快门为自动模式（原值: ${cameraSettings.shutterDenominator}）")
            resetShutterSpeed()
        }

        if (cameraSettings.iso > 0) {
            RenderRegistry.helper.log("CameraParameterController: 重置ISO为自动模式（原值: ${cameraSettings.iso}）")
            resetIso()
        }
    }

    /**
     * 重置快门速度
     */
    fun resetShutterSpeed() {
        RenderRegistry.helper.log("CameraParameterController: resetShutterSpeed")
        setShutterSpeed(0)
    }

    /**
     * 重置白平衡
     */
    fun resetWhiteBalance() {
        RenderRegistry.helper.log("CameraParameterController: resetWhiteBalance")
        // whiteBalance 0 marks auto; setColorTemperaturePreset(-1) reads it to decide whether to
        // switch to 5000K.
        cameraApi.setAutoWhiteBalance()
        cameraSettings.whiteBalance = 0
        // The listener is never invoked here or in setColorTemperature; it only decides whether
        // the log line is written.
        parameterListener?.let {
            RenderRegistry.helper.log("Color temperature changed to: 0")
        }
    }

    /**
     * 设置白平衡色温
     */
    fun setColorTemperature(value: Int) {
        RenderRegistry.helper.log("CameraParameterController: setColorTemperature: $value")
        cameraApi.setWhiteBalanceKelvin(value)
        cameraSettings.whiteBalance = value
        parameterListener?.let {
            RenderRegistry.helper.log("Color temperature changed to: $value")
        }
    }

    /**
     * 设置白平衡预设值
     */
    fun setColorTemperaturePreset(value: Int) {
        // Values other than 0, -1, 3200 and 5600 match no branch and change nothing.
        when (value) {
            0 -> {
                // 白平衡-Auto逻辑
                resetWhiteBalance()
            }
            -1 -> {
                // 当前为自动白平衡时切换到 5000K
                if (cameraSettings.whiteBalance == 0) {
                    // Reached only from auto (0), so an existing manual kelvin value is left
                    // alone.
                    setColorTemperature(5000)
                }
            }
            3200, 5600 -> {
                // 固定色温预设（3200K、5600K）
                setColorTemperature(value)
            }
        }
    }

    /**
     * 设置曝光补偿
     */
    fun setExposureCompensation(value: Int) {
        RenderRegistry.helper.log("CameraParameterController: setExposureCompensation: $value")
        cameraApi.setExposureCompensation(value)
        // ratioA holds the compensation step; setIso and setShutterSpeed read it to decide whether
        // to reset compensation first.
        cameraSettings.ratioA = value
        (parameterListener as MainActivityCallbacks2?)?.apply {
            // The seekbar moves only once the activity binding exists; exposureToProgress converts
            // the step into seekbar progress.
            if (activity.isBindingInitialized()) {
                val binding = activity.binding.exposureSeekbar
                binding.setProgress(activity.exposureToProgress(value))
            }
        }
    }

    /**
     * 设置ISO值
     */
    fun setIso(iso: Int) {
        RenderRegistry.helper.log("CameraParameterController: setISO: $iso")
        // Trace: with ratioA 2 and ISO 400, setIso(800) calls resetExposureCompensation, which
        // runs setIso(0), plus setShutterSpeed(0) if the shutter is manual, then sets ratioA to 0;
        // control returns here and ISO 800 is applied afterwards, with the shutter left on auto.
        if (iso > 0 && cameraSettings.ratioA != 0) {
            RenderRegistry.helper.log("CameraParameterController: 用户设置手动ISO，自动重置曝光补偿为自动模式（原值: ${cameraSettings.ratioA}）")
            resetExposureCompensation()
        }
        cameraApi.setManualIso(iso)
        cameraSettings.iso = iso
        parameterListener?.let {
            RenderRegistry.helper.log("ISO changed to: $iso")
        }

        // 更新自动状态
        updateAutoState()
    }

    /**
     * 设置快门速度
     */
    fun setShutterSpeed(nanos: Int) {
        RenderRegistry.helper.log("CameraParameterController: setShutterSpeed: $nanos")
        // Same rule as setIso: a manual shutter clears compensation and returns ISO to auto first.
        if (nanos > 0 && cameraSettings.ratioA != 0) {
            RenderRegistry.helper.log("CameraParameterController: 用户设置手动快门，自动重置曝光补偿为自动模式（原值: ${cameraSettings.ratioA}）")
            resetExposureCompensation()
        }
        cameraApi.setManualShutterSpeed(nanos)
        cameraSettings.shutterDenominator = nanos
        parameterListener?.let {
            RenderRegistry.helper.log("Shutter speed changed to: $nanos")
        }

        // 更新自动状态
        updateAutoState()
    }

    /**
     * 获取标准的ISO标尺刻度
     */
    fun getIsoMarks(): ArrayList<Float> {
        val isoRange = cameraApi.getIsoRange()
        val min = isoRange.first
        val max = isoRange.second
        val standardIso = listOf(
            25f,
            32f,
            50f,
            64f,
            80f,
            100f,
            125f,
            160f,
            200f,
            250f,
            320f,
            400f,
            500f,
            640f,
            800f,
            1000f,
            1250f,
            1600f,
            2000f,
            2500f,
            3200f,
            4000f,
            5000f,
            6400f,
            8000f,
            10000f,
            12800f,
            16000f,
            25600f
        )
        // Inclusive filter: a reported range of 50..3200 keeps the 19 marks from 50 through 3200.
        val filteredIso = standardIso.filterTo(ArrayList()) { it in min.toFloat()..max.toFloat() }
        RenderRegistry.helper.log("CameraParameterController: Filtered ISO marks: min=$min, max=$max, count=${filteredIso.size}")
        return filteredIso
    }

    /**
     * 获取标准的快门标尺刻度
     */
    fun getShutterMarks(): ArrayList<Float> {
        val shutterRange = cameraApi.getShutterSpeedRange()
        val shutterMinNanos = shutterRange.first
        val shutterMaxNanos = shutterRange.second

        // 纳秒转换为分母，符合实际快门表示习惯
        val shutterMin = (1000000000L / shutterMaxNanos).toInt()  // 最小快门分母
        val shutterMax = (1000000000L / shutterMinNanos).toInt()  // 最大快门分母

        RenderRegistry.helper.log("CameraParameterController: Shutter Speed Range from camera: [${shutterMinNanos}ns, ${shutterMaxNanos}ns] -> [1/$shutterMin, 1/$shutterMax]")
        val standardShutter = listOf(
            8f, 15f, 30f, 50f, 60f, 80f, 100f, 125f, 160f, 200f,
            250f, 320f, 400f, 500f, 640f, 800f, 1000f, 1250f, 1600f, 2000f
        )
        val filteredShutter = standardShutter.filterTo(ArrayList()) { it in shutterMin.toFloat()..shutterMax.toFloat() }
        RenderRegistry.helper.log("CameraParameterController: Filtered Shutter marks: min=1/$shutterMin, max=1/$shutterMax, count=${filteredShutter.size}")
        return filteredShutter
    }

    fun isAutoIso() = cameraSettings.iso == 0
    fun isAutoShutter() = cameraSettings.shutterDenominator == 0

    /**
     * 清理资源
     */
    fun clearListeners() {
        // 移除参数监听器
        isoListener?.let { cameraApi.removeOnCaptureResultListener(it) }
        isoListener = null
        shutterListener?.let { cameraApi.removeOnCaptureResultListener(it) }
        shutterListener = null
        focusListener?.let { cameraApi.removeOnFocusDistanceListener(it) }
        focusListener = null

        updateAutoState()
    }

    /**
     * 获取当前归一化的曝光值 (-3.0 ~ 3.0)
     */

    fun getNormalizedExposure(): Float {
        // Example: range -12..12 with current value 6 gives (6+12)/24 = 0.75, then 0.75*6-3 = 1.5.
        // A zero-width range gives normalized 0, which maps to -3.0.
        val currentVal = cameraApi.getExposureCompensation()
        val range = cameraApi.getExposureCompensationRange()
        val min = range.first
        val max = range.second
        val normalized = if (max == min) {
            0f
        } else {
            (currentVal - min).toFloat() / (max - min)
        }
        val exposure = normalized * 6.0f + -3.0f
        return exposure.coerceIn(-3.0f, 3.0f)
    }

    /**
     * 格式化曝光值显示
     */
    companion object {
        /**
         * Exactly zero shows as 0; positive values get a plus sign and one decimal, so 1.5 becomes
         * +1.5 and -0.7 stays -0.7; String.format uses the default locale's decimal separator.
         */
        fun formatExposure(value: Float) = when {
            value == 0f -> "0"
            value > 0f -> "+" + String.format("%.1f", value)
            else -> String.format("%.1f", value)
        }

    }

    fun updateAutoState() {
        val isAutoIso = cameraSettings.iso == 0
        val isAutoShutter = cameraSettings.shutterDenominator == 0
        // A single manual value turns auto exposure off entirely; for example, ISO 800 with
        // shutter 0 passes false.
        cameraApi.setAutoExposure(isAutoIso && isAutoShutter)
    }

}
