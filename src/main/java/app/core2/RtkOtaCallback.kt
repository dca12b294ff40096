/*
 * Implements listener callbacks and helpers that all work on one untyped state object passed to
 * the constructor. Each method casts state to the type it needs: a PhotoViewAttacher for
 * applyTransform, a DfuOtaController or BleOtaUpdater for the OTA callbacks, a
 * PictureWindowAnimationStyle for the animation getter and a LinkedHashMap for the header setter.
 * An instance therefore works only with the methods whose cast matches what it holds, and any
 * other call throws ClassCastException. The OTA callbacks log the event, build a DeviceInfo2 with
 * the firmware version and pass it, or an error, to the controller's callback.
 */
package app.core2

import android.bluetooth.BluetoothDevice
import app.firmware.FirmwareInfo
import app.ota2.BleOtaUpdater
import app.ota2.DeviceInfo2
import app.ota2.DfuOtaController
import app.device.MediaImageUtils.bytesToVersionString
import com.freqchip.bluetooth.le.ota.FrOtaError
import com.luck.picture.lib.R
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.luck.picture.lib.style.SelectMainStyle
import com.realsil.sdk.dfu.model.DeviceInfoWrapper
import com.realsil.sdk.dfu.model.OtaDeviceInfo
import java.util.Locale
import android.graphics.Matrix
import com.luck.picture.lib.photoview.PhotoViewAttacher
import popup.drag.ConnectionListener
import popup.drag.ErrorListener
import popup.drag.OtaListener

class RtkOtaCallback : OtaListener, ConnectionListener, ErrorListener {
    /**
     * Shared by every method; getWindowAnimationStyle is the only member that replaces it, and
     * only when it is null.
     */
    @JvmField
    var state: Any? = null

    constructor() {}
    constructor(data: Any?) {
        state = data
    }

    override fun applyTransform(scaleFactor: Float, offsetX: Float, offsetY: Float, finalOffsetX: Float, finalOffsetY: Float) {
        val z = state as PhotoViewAttacher
        val d = z.scale
        // Shrinking (scaleFactor < 1) is always applied. Any other scale is applied only while
        // the scale is below the maximum.
        if (d < z.maximumScale || scaleFactor < 1.0f) {
            // Starts from the attacher's current supplementary matrix, scales it around the point
            // (offsetX, offsetY), then shifts it by the final offsets and applies the result as
            // the display matrix.
            val supp = Matrix()
            z.getSuppMatrix(supp)
            supp.postScale(scaleFactor, scaleFactor, offsetX, offsetY)
            supp.postTranslate(finalOffsetX, finalOffsetY)
            z.setDisplayMatrix(supp)
        }
    }

    fun getWindowAnimationStyle(): PictureWindowAnimationStyle {
        // On the first call with a null state, creates an alpha-fade style and stores it, so later
        // calls return that same object. A non-null state of another type makes the cast throw.
        if (this.state as PictureWindowAnimationStyle? == null) {
            state = PictureWindowAnimationStyle().apply {
                activityEnterAnimation = R.anim.ps_anim_alpha_enter
                activityExitAnimation = R.anim.ps_anim_alpha_exit
                activityPreviewEnterAnimation = R.anim.ps_anim_alpha_enter
                activityPreviewExitAnimation = R.anim.ps_anim_alpha_exit
            }
        }
        return this.state as PictureWindowAnimationStyle
    }

    override fun onConnectionChanged(remoteDevice: BluetoothDevice?, deviceInfo: OtaDeviceInfo?, connected: Boolean) {
        val logger = app.logging.RenderRegistry.helper
        logger.tag("RtkOtaSdkImpl")
        logger.debug("onDeviceConnectionChanged connected = $connected")
        val controller = state as DfuOtaController
        // A disconnect is reported with a fixed message and nothing else; a connection with a null
        // remoteDevice reports nothing at all.
        if (!connected) {
            controller.callback?.onDisconnected("Device disconnected")
            return
        }
        remoteDevice?.let {
            // A device with no name gets an empty string. The version stays "unknow" unless the
            // SDK supplied OtaDeviceInfo.
            val deviceInfo2 = DeviceInfo2(it.name ?: "", it.address, "unknow")
            val checkDeviceInfo: DeviceInfoWrapper = DeviceInfoWrapper(deviceInfo)
            if (deviceInfo != null) {
                deviceInfo2.firmwareVersion = checkDeviceInfo.formatPatchExtImageVersionOld().also {
                    logger.debug("origin device version = $it")
                }
            }
            controller.callback?.onFirmwareInfo(deviceInfo2)
        }
    }

    override fun onOtaError(i: FrOtaError?, str: String) {
        app.logging.RenderRegistry.helper.error("Freqchip OTA error: $i ${str}")
        val updater = state as BleOtaUpdater
        // The firmwareMissing flag decides whether the failure goes to onConnectFail or onError;
        // both receive code -1 and the text "<error>: <message>".
        if (updater.firmwareMissing) {
            updater.callback?.onConnectFail(-1, "${i}: ${str}")
        } else {
            updater.callback?.onError(-1, "${i}: ${str}")
        }
    }

    override fun parseFirmwareVersion(bArr: ByteArray) {
        val updater = state as BleOtaUpdater
        // Bytes 4 to 7 are read as a little-endian int, and the result is written as quotient and
        // remainder by 16. For example, bytes 4 to 7 of 0x23, 0, 0, 0 give 35, which becomes
        // "2.3". Arrays shorter than 8 bytes give "unknown".
        val version = if (bArr.size >= 8) {
            try {
                val versionInt = ((bArr[4].toInt() and 0xFF) or
                        ((bArr[5].toInt() and 0xFF) shl 8) or
                        ((bArr[6].toInt() and 0xFF) shl 16) or
                        ((bArr[7].toInt() and 0xFF) shl 24))
                "${versionInt / 16}.${versionInt % 16}"
            } catch (e: Exception) {
                "unknown"
            }
        } else "unknown"
        // Without stored deviceInfo, the firmware info is still reported, with an empty name and
        // address.
        updater.deviceInfo?.run {
            DeviceInfo2(name, address, version)
        }?.let {
            updater.callback?.onFirmwareInfo(it)
        } ?: updater.callback?.onFirmwareInfo(DeviceInfo2("", "", version))
    }

    fun putCacheControl(cacheControl: String) {
        (state as LinkedHashMap<String, Any>)["Cache-Control".lowercase(Locale.ROOT)] = arrayListOf(cacheControl)
    }

    companion object {
        @JvmStatic
        fun defaultMainStyle(): SelectMainStyle {
            // Returns a new style each time, with only isDarkStatusBarBlack changed from its
            // default.
            val instance = SelectMainStyle()
            instance.isDarkStatusBarBlack = false
            return instance
        }

        @JvmStatic
        fun formatVersion(info: FirmwareInfo): String {

            // 1. 解析原始数据
            var versionInt = info.versionCode
            // 2. 只取低字节
            if (versionInt > 1000) {
                // Only codes above 1000 are masked. For example, 1234 (0x4D2) becomes 0xD2 = 210,
                // which gives the bytes [0, 0xD2]. A code of 513 is kept and gives [2, 1]. The
                // byte is signed, so the log prints 0xD2 as -46.
                versionInt = versionInt and 0xFF
            }
            // 3. 转换为大端序字节数组
            val fwVersion = byteArrayOf(
                ((versionInt shr 8) and 0xFF).toByte(),
                (versionInt and 0xFF).toByte()
            )
            app.logging.RenderRegistry.helper.debug("versionFromInt $versionInt high = ${fwVersion[0]} low = ${fwVersion[1]}")
            return bytesToVersionString(fwVersion[0], fwVersion[1])
        }
    }
}
