/*
 * Bottom sheet that offers a firmware update and then carries it out. The version pane shows the
 * versions and notes, and the download pane shows progress. Update now goes to handleStartClick,
 * where deviceModel downloads the image into the controller. Once the image is accepted,
 * connectDevice(true) connects the device for flashing, and OtaCallbacks, set in onCreate, carries
 * on from there. The binding and the controller are built lazily on first use, and work from other
 * threads reaches the views through mainHandler.
 */
package com.melravel.reefcolor.ui

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.lxj.xpopup.core.BottomPopupView
import com.melravel.reefcolor.R
import com.melravel.reefcolor.databinding.PopDeviceUpdateBinding
import com.melravel.reefcolor.model.entity.DeviceIdentity
import com.melravel.reefcolor.model.entity.DeviceInfo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.logging.RenderRegistry
import app.ota2.DeviceInfo2
import app.ota2.OtaController
import app.device.BottomInsetPaddingListener
import app.device.dpToPx
import app.ota2.OtaCallback
import app.device.MediaImageUtils.findBluetoothDevice
import app.device.DeviceRegistry.isKnownDevice
import app.device.DeviceRegistry.isWsRemote
import app.device.AppUtils.Companion.showInfoToastRes

@SuppressLint("ViewConstructor")
class DeviceUpdatePop(
    val detailActivity: DeviceDetailActivity?,
    val newVersion: String?,
    val currentVersion: String?,
    val firmwareUrl: String?,
    val updateContent: String?,
    val deviceModel: DeviceInfoModel,
    val deviceInfo: DeviceInfo?,
    val otaCallback: OtaCallback?,
    val closeAction: (() -> Unit)?,
    val autoUpdate: Boolean,
) : BottomPopupView(detailActivity) {
    public override fun getImplLayoutId(): Int {
        return R.layout.pop_device_update
    }

    /**
     * Reads the system navigation bar height from the platform dimen resource; it returns 0 when
     * the resource id is not found.
     */
    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    private fun getNavBarHeight2(): Int {
        val res = getContext().resources
        val resourceId = res.getIdentifier(
            "navigation_bar_height",
            "dimen",
            "android"
        )
        return if (resourceId > 0) {
            res.getDimensionPixelSize(resourceId)
        } else 0
    }

    /**
     * Both lazies come from DeviceUpdatePopSupplier, with 0 building the binding and 1 the
     * controller; each cast gives its supplier the matching type.
     */
    @Suppress("UNCHECKED_CAST")
    val bindingLazy = lazy(DeviceUpdatePopSupplier(this, 0) as () -> PopDeviceUpdateBinding)
    val mainHandler = Handler(Looper.getMainLooper())
    @Suppress("UNCHECKED_CAST")
    val otaSdkLazy = lazy(DeviceUpdatePopSupplier(this, 1) as () -> OtaController)

    /**
     * Every path that closes the sheet ends here, so the controller must not be used after this
     * call; the detail screen's closeAction then runs.
     */
    public override fun dismiss() {
        super.dismiss()
        otaSdk.release()
        closeAction?.invoke()
    }

    internal val otaSdk by otaSdkLazy
    internal val viewBinding by bindingLazy
    /**
     * Posted from the later button and when the download fails. While exiting is set, it starts
     * the delayed reset instead of closing.
     */
    val dismissRunnable = Runnable {
        if (this.exiting) {
            this.resetDeviceMode()
        } else {
            dismiss()
        }
    }

    override fun onCreate() {
        val spacing = dpToPx(10)
        ViewCompat.setOnApplyWindowInsetsListener(this, BottomInsetPaddingListener(spacing))
        // The callback is set before anything can start the update, including the automatic click
        // below.
        otaSdk.setCallback(OtaCallbacks(this))
        viewBinding.clDownload.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            bottomMargin += getNavBarHeight2()
        }
        viewBinding.clVersion.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            bottomMargin += getNavBarHeight2()
        }
        viewBinding.tvNewVersion.text = getContext().getString(R.string.device_latest_version) + "V${newVersion}"
        viewBinding.tvCurrentVersion.text = getContext().getString(R.string.device_current_version) + "V${currentVersion}"
        // Update notes may contain a literal backslash followed by n; each one becomes a real line
        // break.
        viewBinding.tvUpdateContent.text = updateContent?.replace("\\n", "\n")
        viewBinding.tvUpdateNow.setOnClickListener(DeviceUpdatePopClickListener(this, 0))
        viewBinding.tvUpdateLater.setOnClickListener {
            mainHandler.post(dismissRunnable)
        }
        // With autoUpdate, the update starts at once through the same click listener as the
        // button.
        if (autoUpdate) {
            viewBinding.tvUpdateNow.performClick()
        }
    }

    var isUpdating = false

    /** The update's watchdog, started once the device takes the update (OtaCallbacks). */
    val otaRunnable = DeviceUpdatePopRunnable(this, 0)

    /** No progress for 30 s: the update is stopped and the sheet closes with the timeout tip. */
    fun onUpdateTimeout() {
        otaSdk.abort()
        mainHandler.post(DeviceUpdatePopRunnable(this, 1))
    }

    /** Shows a download progress of 0 to 1 as a percentage. */
    internal fun updateProgress(progress: Float) {
        // For example, a progress of 0.456 gives 45, because toInt truncates, and the text shows
        // 45%.
        val value = (progress * 100).toInt()
        viewBinding.tvUpdateProgress.text = "$value%"
        viewBinding.progress.progress = value
    }

    internal fun connectDevice(status: Boolean) {
        if (status) {
            viewBinding.tvDownloadStatus.text =
                getContext().getString(R.string.device_update_connecting)
            //显示初始化状态
            viewBinding.tvUpdateProgress.text = "0%"
            viewBinding.progress.progress = 0
            val dev = getDeviceIdentity()
            // A known remote device and any non-remote device both connect through the Bluetooth
            // device found for deviceInfo. Other remote devices get getStatusText with name and
            // address. With no deviceInfo, the attempt fails.
            val remote = isWsRemote(dev)
            // A null result means the connection was established
            val connectState = if (remote && isKnownDevice(dev)) {
                val device = findBluetoothDevice(context, deviceInfo)
                if (device == null) {
                    "Failed to find bluetooth device"
                } else {
                    otaSdk.connect(context, device)
                }
            } else if (!remote) {
                val device = findBluetoothDevice(context, deviceInfo)
                if (device != null) {
                    otaSdk.connect(context, device)
                } else {
                    "unknow"
                }
            } else if (deviceInfo != null) {
                otaSdk.getStatusText(context, DeviceInfo2(deviceInfo.name, deviceInfo.address))
            } else {
                "unknow"
            }
            // On failure the sheet goes back from the download pane to the version pane.
            if (connectState != null) {
                RenderRegistry.logAction("device connect fail")
                showInfoToastRes(R.string.device_connect_fail)
                viewBinding.clVersion.isVisible = true
                viewBinding.clDownload.isVisible = false
            } else {
                RenderRegistry.logEvent("连接设备成功")
            }
        } else {
            // connectDevice(false) is the finishing path that exitUpdate posts: it shows the
            // connected tip and closes the sheet.
            showInfoToastRes(R.string.device_update_connected)
            dismiss()
        }
    }

    fun getDeviceIdentity(): DeviceIdentity {
        // Prefers the Bluetooth device held in deviceInfo. Otherwise it builds the identity from
        // name and address, which are both null when deviceInfo is null.
        return deviceInfo?.bluetoothDevice?.let { DeviceIdentity(it) }
            ?: DeviceIdentity.fromNameAddress(deviceInfo?.name, deviceInfo?.address)
    }
    /**
     * exiting selects the reset path in dismissRunnable and resetDeviceMode; resetPending marks a
     * reset whose delayed exitUpdate is still due.
     */
    var exiting = false
    var startTime = 0L
    var resetPending = false
    internal fun exitUpdate() {
        RenderRegistry.logEvent("exitUpdate $exiting")
        // While exiting, this call clears resetPending, so the delayed check in resetDeviceMode
        // skips its own exitUpdate.
        if (exiting) {
            resetPending = false
        }
        // connectDevice changes views and shows a toast, so it is posted to the main thread.
        mainHandler.post {
            connectDevice(status = false)
        }
    }
    fun resetDeviceMode() {
        if (!exiting) return
        RenderRegistry.logEvent("pending resetDeviceMode")
        // Disconnects at once, then waits 2 s on GlobalScope; exitUpdate runs then only if no
        // other exitUpdate call has cleared resetPending meanwhile.
        resetPending = true
        otaSdk.disconnect()
        GlobalScope.launch {
            delay(2_000L)
            if (resetPending) {
                exitUpdate()
            }
        }
    }

    companion object {
        /** Update now: downloads the image, then connects the device to flash it. */
        @JvmStatic
        fun handleStartClick(pop: DeviceUpdatePop) = with(pop) {
            RenderRegistry.logAction("update button click")
            // Switches to the download pane before the download starts, so the first progress
            // callback is visible.
            viewBinding.tvTitle.setText(R.string.device_firmware_updating)
            viewBinding.clVersion.isVisible = false
            viewBinding.clDownload.isVisible = true
            // onProgress repeats the percentage calculation of updateProgress. onFailed closes
            // through dismissRunnable, which resets instead while exiting is set. An interrupt
            // does nothing here.
            deviceModel.updateFirmware(otaSdk,
                firmwareUrl.orEmpty(),
                // An image the controller refuses fails the update as the device's own failure does.
                onComplete = { parsed ->
                    if (parsed) connectDevice(true) else DeviceUpdateTask(this, -1, 1).run()
                },
                onProgress = { progress ->
                    val value = (progress * 100).toInt()
                    viewBinding.tvUpdateProgress.text = "$value%"
                    viewBinding.progress.progress = value
                },
                onFailed = {
                    mainHandler.post(dismissRunnable)
                }, onInterrupt = { })
        }
    }
}
