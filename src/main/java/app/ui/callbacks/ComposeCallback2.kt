/*
 * Packs several unrelated Compose and UI callbacks into one function object. The integer type,
 * fixed at construction, picks which branch of invoke runs. The untyped slots key, observer and
 * valueCallback2 are cast to whatever that branch expects, and so is the argument to invoke. Each
 * type must therefore be built with values of the matching runtime types, because every branch
 * casts without checking and a mismatch throws ClassCastException only when invoke runs. Each
 * branch returns either Unit or the object it built.
 */
package app.ui.callbacks

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Context

import androidx.camera.camera2.adapter.propagateCompletion
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner


import com.lxj.xpopup.core.BasePopupView
import com.melravel.reefcolor.model.entity.DeviceIdentity
import com.melravel.reefcolor.ui.DeviceDetailActivity
import com.melravel.reefcolor.ui.DeviceInfoModel
import com.melravel.reefcolor.ui.SettingChangeHandler
import com.melravel.reefcolor.ui.SelectionItem
import com.melravel.reefcolor.ui.SelectionItemRow
import com.melravel.reefcolor.ui.reef.FilterPreviewViewModel
import com.melravel.reefcolor.ui.reef.ImageFilterGLSurfaceView
import com.melravel.reefcolor.ui.reef.FilterPreviewScreenLifecycleDispose

import app.camera2.CameraSettings
import app.device.DeviceRegistry
import com.melravel.reefcolor.domain.usecase.FirmwareUpdateUseCase as FirmwareState
import app.firmware.FirmwareUpdateRunnable as FirmwareStateTask
import app.insets.CoroutineState
import app.logging.RenderRegistry

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class ComposeCallback2 : (Any?) -> Any? {
    /**
     * Selects the branch in invoke; a value with no branch makes invoke do nothing and return
     * Unit.
     */
    val type: Int
    /**
     * Meaning depends on type: in type 2, for example, key is the initial filter name,
     * valueCallback2 the image path and observer the state that receives the created view.
     */
    val valueCallback2: Any?
    val observer: Any?
    val key: Any?

    constructor(key: Any?, observer: Any?, type: Int, valueCallback2: Any?) {
        this.type = type
        this.key = key
        this.observer = observer
        this.valueCallback2 = valueCallback2
    }

    /**
     * Fills the same four slots with a different parameter order and observer typed as
     * MutableState, so after construction the two forms cannot be told apart.
     */
    constructor(key: Any?, valueCallback2: Any?, observer: MutableState<*>?, type: Int) {
        this.type = type
        this.key = key
        this.valueCallback2 = valueCallback2
        this.observer = observer
    }

    override operator fun invoke(obj: Any?): Any? {
        when (this.type) {
            0 -> {
                // Type 0 is a DisposableEffect body: it registers an observer built from the two
                // mode states and returns a disposal object that holds the same owner and
                // observer.
                obj as DisposableEffectScope
                val imageLoadedModeDelegate = this.valueCallback2 as MutableState<*>
                val modeDelegate = this.observer as MutableState<*>
                val observer = PhotoEditorLifecycleObserver(0, modeDelegate, imageLoadedModeDelegate)
                val owner = this.key as LifecycleOwner
                owner.lifecycle.addObserver(observer)
                return FilterPreviewScreenLifecycleDispose(
                    owner,
                    observer,
                )
            }

            1 -> {
                // Type 1 emits one lazy-row item per filter; the renderer receives the whole list,
                // the view model, the optional callback and each item's index.
                val LazyRow = obj as LazyListScope
                @Suppress("UNCHECKED_CAST")
                val list = this.key as List<FilterInfo>
                val viewModel = this.observer as FilterPreviewViewModel
                @Suppress("UNCHECKED_CAST")
                val filterEngine = this.valueCallback2 as (() -> Unit)?
                LazyRow.items(
                    count = list.size,
                    itemContent = FilterItemRenderer(list, viewModel, filterEngine),
                )
                return Unit
            }

            2 -> {
                // Type 2 is a view factory: the image path is set before the view is stored in the
                // observer state, so readers of that state only see a configured view, and the
                // same instance is returned.
                val context1 = obj as Context
                val helper = RenderRegistry.helper
                helper.debug("ImageFilterGLSurfaceView factory called")
                val filter = ImageFilterGLSurfaceView(
                    context = context1,
                    initialFilterName = this.key as String,
                )
                filter.setImagePath(this.valueCallback2 as String)
                @Suppress("UNCHECKED_CAST")
                (this.observer as MutableState<ImageFilterGLSurfaceView?>).value = filter
                helper.debug("ImageFilterGLSurfaceView created and configured")
                return filter
            }

            3 -> {
                // Type 3 takes a possibly null Throwable and hands it to propagateCompletion with
                // the source deferred, the target CompletableDeferred and the valueCallback2
                // function.
                @Suppress("UNCHECKED_CAST")
                (this.key as Deferred<Any?>).propagateCompletion(
                    this.observer as CompletableDeferred<Any?>,
                    obj as Throwable?,
                    this.valueCallback2 as (Any?) -> Any?,
                )
                return Unit
            }

            6 -> {
                // The request block of DeviceInfoModel.getFirmware.
                val model = this.key as DeviceInfoModel
                // Only assigns onRequest; the firmware check runs later, when the CoroutineState
                // invokes it, using the version and identity captured here.
                val version = this.observer as String
                val identity = this.valueCallback2 as DeviceIdentity
                (obj as CoroutineState).onRequest = {
                    model.firmwareInfo.value = model.api.checkDeviceFirmware(
                        mapOf("version" to version, "device_type" to DeviceRegistry.getAssistantType(identity))
                    )
                }
                return Unit
            }

            7 -> {
                // Type 7 handles a toggle. Turning it on does not change the state here: the
                // request goes to the key callback together with a SettingChangeHandler in mode 2,
                // and nothing happens when that callback is null. Turning it off clears the state
                // and disables location recording at once.
                val enabled = obj as Boolean
                val settings = this.valueCallback2 as CameraSettings?
                @Suppress("UNCHECKED_CAST")
                val enabledState = this.observer as MutableState<Boolean?>?
                if (enabled) {
                    @Suppress("UNCHECKED_CAST")
                    val onSettingChange = this.key as Function2<Any?, Any?, Any?>?
                    if (onSettingChange != null) {
                        onSettingChange.invoke(
                            enabled,
                            SettingChangeHandler(settings, enabledState, 2),
                        )
                    }
                } else {
                    enabledState!!.value = false
                    CameraSettings.setLocationRecordingEnabled(false)
                }
                return Unit
            }

            8 -> {
                // Type 8 lists the items without stable keys; a row counts as selected when its id
                // equals selectedId, and a click passes that item to valueCallback2.
                val LazyColumn = obj as LazyListScope
                @Suppress("UNCHECKED_CAST")
                val items = this.key as List<SelectionItem>
                val selectedId = this.observer as String?
                @Suppress("UNCHECKED_CAST")
                val onItemSelected = this.valueCallback2 as (SelectionItem) -> Unit
                LazyColumn.items(items, key = null) { item ->
                    SelectionItemRow(item = item, selected = item.id == selectedId, onClick = { onItemSelected(item) })
                }
                return Unit
            }

            9 -> {
                val view = obj as BasePopupView
                val firmwareState = this.key as FirmwareState
                // Type 9 runs when the firmware popup is confirmed; the showing flag is cleared
                // first, so it is reset even when no device is selected or the launch throws.
                firmwareState.popupShowing = false
                RenderRegistry.helper.debug("User confirmed firmware update")
                val selectedDevice = this.observer as BluetoothDevice?
                if (selectedDevice != null) {
                    try {
                        val basicDeviceInfo = DeviceRegistry.getDeviceInfo(DeviceIdentity(selectedDevice))
                        // The device's address replaces the name, and the entry is marked connected
                        // before opening with needConnect.
                        val deviceInfoWithBond = basicDeviceInfo.copy(
                            name = selectedDevice.address,
                            bluetoothDevice = selectedDevice,
                            isConnected = true,
                        )
                        DeviceDetailActivity.start(this.valueCallback2 as Activity, deviceInfoWithBond, true)
                    } catch (e2: Exception) {
                        val logger = RenderRegistry.helper
                        logger.error("Failed to start DeviceDetailActivity: " + e2.message)
                    }
                }
                // Runs whether or not a device was selected or the launch failed. The follow-up
                // task is always scheduled after popupDelayMillis.
                view.dismiss()
                firmwareState.handler.postDelayed(FirmwareStateTask(firmwareState, 1), firmwareState.popupDelayMillis)
                return Unit
            }

            else -> return Unit
        }
    }
}
