/*
 * Gathers many small one-argument functions into one class, where the kind fixed at construction
 * picks the branch that runs. Each branch casts the untyped argument and then forwards it to
 * another call, formats it, logs it, or discards it and returns Unit. Nothing but kind is stored,
 * so an instance always runs the same branch. An argument of the wrong type for that branch throws
 * ClassCastException at the cast. Any kind outside 0 to 28 reaches the last branch, which expects
 * an Int.
 */
package androidx.camera.video.internal.config

import android.bluetooth.BluetoothAdapter

import androidx.room.RoomRawQuery
import androidx.room.TransactorKt
import androidx.room.TriggerBasedInvalidationTracker
import androidx.sqlite.SQLiteStatement

import com.lxj.xpopup.core.BasePopupView
import com.melravel.reefcolor.App
import com.melravel.reefcolor.ui.DeviceInfoModel
import com.melravel.reefcolor.ui.MainViewModel

import logging.Logger
import model.ValuePair
import state.CurrentState
import util.ContextUtils
import util.ToastUtils
import util.ViewEvent

import kotlin.math.roundToInt

// Shared function; kind selects which lambda body runs.
class b_2(val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? =
        when (kind) {
            // Kinds 0 to 4 each pass the container scope to a different
            // DynamicRangeFormatComboRegistry function and return its result.
            0 -> DynamicRangeFormatComboRegistry.d(value as FormatComboRegistry.Builder.ContainerScope)
            1 -> DynamicRangeFormatComboRegistry.f(value as FormatComboRegistry.Builder.ContainerScope)
            2 -> DynamicRangeFormatComboRegistry.b(value as FormatComboRegistry.Builder.ContainerScope)
            3 -> DynamicRangeFormatComboRegistry.c(value as FormatComboRegistry.Builder.ContainerScope)
            4 -> DynamicRangeFormatComboRegistry.a(value as FormatComboRegistry.Builder.ContainerScope)
            // Kinds 5 to 7 hand the SQLiteStatement to Room helpers and return what they return.
            5 -> RoomRawQuery.a(value as SQLiteStatement)
            6 -> TransactorKt.a(value as SQLiteStatement)
            7 -> TriggerBasedInvalidationTracker.c(value as SQLiteStatement)
            8 -> {
                // The cast only checks the type, and the Long itself is discarded.
                value as Long
                Unit
            }
            // Joins the pair with a colon, so first 3 and second 5 give "3:5".
            9 -> with(value as ValuePair) { "$first:$second" }
            10 -> {
                val match = value as MatchResult
                match.value
            }
            11 -> {
                val path = value as String
                // The first marker is matched case-sensitively and the MIME type
                // case-insensitively, so "VIDEO/MP4" matches but "motionphoto" does not.
                path.contains("MotionPhoto", false) || path.contains("video/mp4", true)
            }
            12 -> {
                val match = value as MatchResult
                match.value
            }
            13 -> {
                // The string is only type-checked, and every input yields "?".
                value as String
                "?"
            }

            // Kinds 14, 15, 19, 25 and 28 all make the same call on the popup and return Unit.
            14 -> with(value as BasePopupView) {
                c()
                Unit
            }
            15 -> with(value as BasePopupView) {
                c()
                Unit
            }
            16 -> {
                val progress = value as Float
                // Progress is a fraction, so 0.456 is logged as 46%.
                Logger.helper.log("Live Photo progress=${(progress * 100).roundToInt()}%")
                Unit
            }
            17 -> {
                val mode = value as Int
                val modeButtonClick = LinkedHashMap<String, () -> Unit>()
                val colorMap = mapOf(
                    "FNC" to "FNC",
                    "Hass X" to "Hass_X",
                    "FSA" to "FSA",
                    "Leka M" to "Leica_M",
                    "Polaroid" to "Polaroid",
                    "CCD" to "CCD",
                    "EOS" to "EOS",
                    "Faded" to "Faded",
                    "Dive" to "Dive",
                    "Original" to "iCam",
                )
                // Only this when's value is returned: mode 1 gives switch_focal_length, 2 gives
                // switch_shooting_mode, and any other value gives switch_camera.
                when (mode) { 1 -> "switch_focal_length"
                    2 -> "switch_shooting_mode"
                    else -> "switch_camera"
                }
            }
            18 -> {
                val tick = value as Int
                Logger.helper.log("Countdown tick: $tick")
                Unit
            }
            19 -> with(value as BasePopupView) {
                c()
                Unit
            }
            20 -> {
                val updatedDevices = value
                // The cast to List<*> checks only the outer type, so element types are not
                // verified here.
                DeviceInfoModel.onDevicesUpdated(updatedDevices as List<*>)
            }
            21 -> {
                val connectionState = value as Int?
                // Only the transitional adapter states are logged.
                when (connectionState) {
                    BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_OFF -> Unit
                    // A null state matches no label and falls to the silent else branch, as the
                    // steady ON and OFF states do.
                    BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_TURNING_OFF ->
                        Logger.helper.log("Bluetooth state changing: $connectionState")
                    else -> Unit
                }
                Unit
            }
            22 -> {
                val state = value as Int?
                Logger.helper.log("连接状态: $state")
                when (state) {
                    1 -> {}
                    -1 -> {
                        // Only state -1 shows a localized toast with an icon; 1 and every other
                        // state are only logged.
                        val message = ContextUtils.localized(App.appContext).getString(2131952098)
                        ToastUtils.showWithIcon(message, 2131231044, true)
                    }
                    else -> {}
                }
                Unit
            }
            23 -> {
                val isScanning = value as Boolean?
                val logger = Logger.helper
                logger.tag("DeviceListFragment")
                logger.log("扫描状态: $isScanning")
                Unit
            }
            // Returns whatever MainViewModel.handleEvent returns for the event.
            24 -> MainViewModel.handleEvent(value as ViewEvent)
            25 -> with(value as BasePopupView) {
                c()
                Unit
            }
            26 -> {
                value as Boolean
                Unit
            }
            // Returns the argument itself, so this branch acts as a checked cast.
            27 -> value as CurrentState
            28 -> with(value as BasePopupView) {
                c()
                Unit
            }
            else -> {
                // This fallback also catches every unknown kind, so a mistyped kind still needs an
                // Int argument and shows a fixed toast.
                value as Int
                ToastUtils.showText(2131952258)
                Unit
            }
        }
}
