/*
 * Packs many small posted jobs into one Runnable, where the kind number picks the job and how
 * payload is cast. Pairing a kind with the wrong payload fails with ClassCastException when run.
 * The jobs include an OTA version query, showing a permission dialog and updating state after a
 * device connects. They also include releasing threads, executors and streams. Any kind without
 * its own branch, including unlisted numbers, falls through to closing payload as an InputStream.
 */
package app.ota

import androidx.camera.video.internal.audio.AudioStream
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.freqchip.bluetooth.le.ota.FrOtaError
import com.melravel.reefcolor.App
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.MainActivityTask
import com.melravel.reefcolor.R
import com.melravel.reefcolor.camera.api.camerax.CameraEffectProcessor
import com.melravel.reefcolor.model.entity.DeviceIdentity
import com.melravel.reefcolor.ui.permission.PermissionsPop
import com.melravel.reefcolor.ui.reef.ImageFilterGLSurfaceView
import com.melravel.reefcolor.utils.DeviceProtocolManager
import com.melravel.reefcolor.utils.GlobalDeviceConnectionManager
import com.melravel.reefcolor.utils.RemoteControlManager
import com.melravel.reefcolor.widget.TooltipBubbleView
import android.app.AlertDialog
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.View
import android.widget.Toast
import app.callbacks.ActionDispatcher
import app.dispatch.CallbackTask
import app.device.DeviceRegistry
import app.device.MmkvHolder
import app.device.OrderedDevice
import app.logging.RenderRegistry
import app.permission.DismissListener
import app.permission.NegativeButtonListener
import app.permission.PositiveButtonListener
import app.permission.ShowListener
import com.luck.picture.lib.utils.PictureFileUtils
import java.io.InputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/** Runs one of several posted tasks on [payload]; [kind] selects which. */
class DispatchRunnable(val payload: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // The ready flag is reset before the packet is written and before waitForResponse is
            // called. A failed write reports WRITE_FAIL and skips waiting, and a null response
            // produces no callback at all. Any throwable, including one from the listener, is
            // reported as INTERNAL_ERROR.
            0 -> {
                val otaManager = payload as OtaManager
                try {
                    otaManager.responseReady = false
                    val packet = PacketCodec.buildCommand(2, 4, 0, 0)
                    if (!otaManager.link.writeCharacteristic(packet)) {
                        otaManager.listener.onOtaError(FrOtaError.WRITE_FAIL, "write GET_VERSION failed")
                    } else {
                        val response = otaManager.waitForResponse()
                        if (response != null) otaManager.listener.parseFirmwareVersion(response)
                    }
                } catch (t: Throwable) {
                    otaManager.listener.onOtaError(FrOtaError.INTERNAL_ERROR, t.toString())
                }
            }

            // Runs an arbitrary zero-argument lambda on whatever thread this Runnable was posted
            // to.
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val action = payload as () -> Unit
                action.invoke()
            }

            2 -> {
                val popup = payload as PermissionsPop
                // The fragment may have been detached, or its activity may be finishing, between
                // posting and running, so the state is checked before building. Short-circuit
                // evaluation means requireActivity is reached only after isAdded is true and
                // isDetached is false.
                if (!popup.isAdded || popup.isDetached || popup.requireActivity().isFinishing) {
                    RenderRegistry.logger.warn("Fragment state changed during post, cannot show dialog")
                } else {
                    try {
                        val activity = popup.requireActivity()
                        popup.alertDialog = AlertDialog.Builder(activity)
                            .setTitle(popup.getString(R.string.assets_config_error_title))
                            .setMessage(popup.getString(R.string.settings_permission_dialog_message))
                            .setPositiveButton(
                                popup.getString(R.string.settings_permission_dialog_goto_settings),
                                PositiveButtonListener(activity)
                            )
                            .setNegativeButton(popup.getString(R.string.common_cancel), NegativeButtonListener())
                            .setCancelable(true)
                            .create()
                        // Each step re-reads alertDialog and skips itself on null.
                        val createdDialog = popup.alertDialog
                        if (createdDialog != null) createdDialog.setOnDismissListener(DismissListener(popup))
                        val shownDialog = popup.alertDialog
                        if (shownDialog != null) shownDialog.setOnShowListener(ShowListener())
                        val dimmedDialog = popup.alertDialog
                        if (dimmedDialog != null) {
                            val window = dimmedDialog.window
                            if (window != null) window.addFlags(2)
                        }
                        // State is checked again because the first check does not cover the
                        // building steps. When the check fails, the built dialog is dismissed and
                        // the field cleared, so no unshown dialog is kept.
                        if (!popup.isAdded || popup.isDetached || popup.requireActivity().isFinishing) {
                            RenderRegistry.logger.warn("Fragment state changed before showing dialog")
                            val dialog = popup.alertDialog
                            if (dialog != null) dialog.dismiss()
                            popup.alertDialog = null
                        } else {
                            val dialog = popup.alertDialog
                            if (dialog != null) dialog.show()
                            RenderRegistry.logger.debug("showPermissionDeniedDialog dialog shown successfully")
                        }
                    } catch (e: Exception) {
                        // Any exception while building or showing clears the field and falls back
                        // to a long Toast with the same message. If that also throws, for instance
                        // requireContext on a detached fragment, the error is only logged.
                        RenderRegistry.logger.error(e, "Error showing permission denied dialog")
                        popup.alertDialog = null
                        try {
                            Toast.makeText(
                                popup.requireContext(),
                                popup.getString(R.string.settings_permission_dialog_message),
                                Toast.LENGTH_LONG
                            ).show()
                        } catch (toastError: Exception) {
                            RenderRegistry.logger.error(toastError, "Even Toast failed")
                        }
                    }
                }
            }

            3 -> {
                val view = payload as ImageFilterGLSurfaceView
                view.renderer.watermarkRenderer.refresh()
            }

            // First the remote-control listener is marked as reconnecting. When a device is
            // connected, its connection state, stored recent devices and device-specific setup are
            // updated. The protocol follow-up at the end runs even when there is no listener or no
            // device.
            4 -> {
                val protocolManager = payload as DeviceProtocolManager
                val listener = protocolManager.listener
                if (listener != null) {
                    // The listener must be a RemoteControlManager, and any other implementation
                    // throws ClassCastException here.
                    val remoteControl = listener as RemoteControlManager
                    remoteControl.isReconnecting = true
                    val device = remoteControl.connectedDevice
                    if (device != null) {
                        val connectionListener = remoteControl.listener
                        if (connectionListener != null) {
                            RenderRegistry.logger.info("Global: Remote device connected: ${device.name}")
                            // The target must be a GlobalDeviceConnectionManager. Its state
                            // becomes CONNECTED before the device listener is consulted.
                            val manager = connectionListener.target as GlobalDeviceConnectionManager
                            manager.setState(GlobalDeviceConnectionManager.ManagerState.CONNECTED)
                            val deviceListener = manager.deviceListener
                            if (deviceListener != null) {
                                RenderRegistry.logger.debug("Device connection listener triggered - protocol Connected: ${device.name}")
                                val identity = DeviceIdentity(device)
                                // Analytics, recent-device storage, the popup check and view
                                // refreshes happen only for devices that isMasterGripExtended
                                // accepts.
                                if (DeviceRegistry.isMasterGripExtended(identity)) {
                                    val activity = deviceListener.activity
                                    val analytics = activity.analytics
                                    val name = device.name
                                    analytics.trackDeviceConnect(name, device.address)
                                    val lightDevice = MainActivity.toLightDevice(device)
                                    if (lightDevice != null) {
                                        val recentDevices = activity.connectedDeviceStore
                                        val key = lightDevice.address
                                        // Null or blank addresses are not stored, so the map never
                                        // gets an empty key.
                                        if (!key.isNullOrBlank()) {
                                            val devicesById = recentDevices.devices
                                            val existing = devicesById[key]
                                            // New devices get the next order number, known ones keep theirs
                                            val entry = if (existing == null) {
                                                // For example, with lastOrder 4, a new address is
                                                // stored with order 5 and lastOrder becomes 5. A
                                                // known address with order 2 keeps 2 and leaves
                                                // lastOrder at 5, so order reflects first
                                                // connection, not the latest one.
                                                OrderedDevice(lightDevice, ++recentDevices.lastOrder)
                                            } else {
                                                OrderedDevice(lightDevice, existing.order)
                                            }
                                            devicesById[key] = entry
                                            recentDevices.save()
                                        }
                                    }
                                    if (DeviceRegistry.isAuraLight(identity)) {
                                        // The stored flag is read with a default of false, so the
                                        // popup stays pending until true is written. The popup
                                        // task reaches the UI thread only while the app is in the
                                        // foreground; otherwise only pendingZoomLightPopup is set.
                                        if (!MmkvHolder.mmkvStore.decodeBool("key_has_shown_zoom_light_popup", false)) {
                                            activity.pendingZoomLightPopup = true
                                            if (App.isForeground) {
                                                activity.runOnUiThread(MainActivityTask(activity, 13))
                                            }
                                        }
                                    }
                                    activity.refreshConnectionState()
                                    MainActivity.refreshDeviceViews(activity)
                                    // A second task is posted 500 ms later on the activity's main
                                    // handler, after the immediate refresh calls.
                                    activity.mainHandler.postDelayed(MainActivityTask(activity, 14), 500L)
                                }
                            }
                        }
                        // Everything from here runs for each connected device, whether or not a
                        // connection listener exists.
                        RenderRegistry.logger.setTag("RemoteControlManager")
                        RenderRegistry.logger.info("Remote control device connected: ${device.name}")
                        val identity = DeviceIdentity(device)
                        if (DeviceRegistry.isSurgeGrip(identity)) {
                            try {
                                // Dial mode is read per device address. When nothing is stored,
                                // the default is 6 if the name, paired with the fixed address
                                // string, passes isSurgeGrip, and 0 otherwise.
                                val dialMode = MmkvHolder.mmkvStore.getInt(
                                    "dial_function_${device.address}",
                                    if (DeviceRegistry.isSurgeGrip(
                                            DeviceIdentity.fromNameAddress(
                                                device.name,
                                                "unknow"
                                            )
                                        )
                                    ) 6 else 0
                                )
                                // Only dialMode 6 maps to focusMode 1, so 6 gives byte 1 and any
                                // other stored value gives byte 0. coerceIn keeps the byte within
                                // 0..1.
                                val focusMode = if (dialMode == 6) 1 else 0
                                val focusModeByte = focusMode.coerceIn(0, 1).toByte()
                                val commandSender = remoteControl.commandSender
                                // Nothing is sent without a command sender, yet the debug line
                                // below still logs the mode as synced.
                                if (commandSender != null) commandSender.sendCommand(64, focusModeByte, 0)
                                RenderRegistry.logger.setTag("RemoteControlManager")
                                RenderRegistry.logger.debug("Synced CMD_ZOOM_MODE focusMode=$focusMode dialMode=$dialMode for ${device.address}")
                            } catch (e: Exception) {
                                RenderRegistry.logger.setTag("RemoteControlManager")
                                RenderRegistry.logger.error(
                                    e,
                                    "Failed to sync CMD_ZOOM_MODE on device connected"
                                )
                            }
                        }
                        // Every flashlight gets onFlashLightConnected. Those that are not Fs01
                        // also get a task posted to the main looper 500 ms later, while Fs01
                        // devices only log the skip.
                        if (DeviceRegistry.isFlashlight(identity)) {
                            remoteControl.onFlashLightConnected(device)
                        }
                        if (DeviceRegistry.isFlashlight(identity) && !DeviceRegistry.isFs01(identity)) {
                            Handler(Looper.getMainLooper()).postDelayed(
                                CallbackTask(
                                    3,
                                    remoteControl,
                                    device
                                ), 500L
                            )
                        } else if (DeviceRegistry.isFs01(identity)) {
                            RenderRegistry.logger.setTag("RemoteControlManager")
                            RenderRegistry.logger.debug("Skip initializing flash light params on connect because independent switch is required: ${device.name} ${device.address}")
                        }
                    }
                }
                // Zoom fill-light devices get one command at once. All other devices read the
                // firmware parameter with an ActionDispatcher callback and then start the
                // heartbeat.
                if (protocolManager.isZoomFillLight()) {
                    RenderRegistry.logger.setTag("DeviceProtocolManager")
                    RenderRegistry.logger.debug("ZOOM_FILL_LIGHT\u94fe\u8def: \u670d\u52a1\u53d1\u73b0\u540e\u4e3b\u52a8\u8bfb\u53d6FF01 address=${protocolManager.deviceAddress}")
                    protocolManager.sendCommand(80)
                } else {
                    protocolManager.readFirmwareParam(ActionDispatcher(protocolManager, 6))
                    protocolManager.startHeartbeat()
                }
            }

            // Hides the tooltip and clears its current content and persistent flag. If
            // persistentText is still set, it is shown again with its icon, so a persistent text
            // outlives the hide.
            5 -> {
                val tooltip = payload as TooltipBubbleView
                tooltip.setVisibility(View.GONE)
                tooltip.currentText = null
                tooltip.currentIcon = null
                tooltip.persistent = false
                val pendingText = tooltip.persistentText
                if (pendingText != null) {
                    tooltip.showPersistent(pendingText, tooltip.persistentIcon)
                }
            }

            10 -> {
                val processor = payload as CameraEffectProcessor
                // Calls uploadWatermark with both arguments null.
                processor.uploadWatermark(null, null)
            }

            13 -> {
                val thread = payload as HandlerThread
                // quit stops the looper, and join then waits at most 1000 ms. A thread still alive
                // after that is left running while this returns.
                thread.quit()
                thread.join(1000L)
            }

            14 -> {
                val executor = payload as ExecutorService
                // shutdownNow attempts to interrupt running tasks and drops queued ones. The wait
                // is capped at one second, and its boolean result is ignored.
                executor.shutdownNow()
                executor.awaitTermination(1L, TimeUnit.SECONDS)
            }

            // Completes the adapter's future with a null value.
            16 -> (payload as CallbackToFutureAdapter.Completer<Any?>).set(null)

            // Tells the audio callback that the stream is now silent.
            20 -> (payload as AudioStream.AudioStreamCallback).onSilenceStateChanged(true)

            else -> PictureFileUtils.close(payload as InputStream)
        }
    }
}
