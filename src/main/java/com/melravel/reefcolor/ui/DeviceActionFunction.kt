/*
 * Runs one UI action picked by actionKind and returns what that action produces, or Unit. Before
 * acting, each branch casts target to the type it needs, so a target of the wrong type throws
 * ClassCastException. Kind 0 builds an OTA controller for the device shown in a
 * DeviceDetailActivity. Kinds 2, 6 and 7 build and return an object from their target. Kind 4
 * opens SettingsActivity. Kind 5 fades a guide view in. The remaining kinds finish an activity or
 * run a DeviceScanAction.
 */
package com.melravel.reefcolor.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import com.melravel.reefcolor.databinding.PopPermissionTipsBinding
import com.melravel.reefcolor.model.entity.DeviceIdentity
import com.melravel.reefcolor.model.entity.SettingConfigParam
import livephoto.MotionPhotoExtractor as MotionPhotoReader2

class DeviceActionFunction(
    val target: Any,
    val actionKind: Int
): () -> Any? {
    override fun invoke(): Any? {
        return when (actionKind) {
            0 -> {
                // The identity is built from the Bluetooth device when one exists. When deviceInfo
                // or its bluetoothDevice is null, it falls back to name and address, and both of
                // those may then be null too.
                val activity = target as DeviceDetailActivity
                val deviceIdentity = activity.deviceInfo?.bluetoothDevice
                    ?.let { com.melravel.reefcolor.model.entity.DeviceIdentity(it) }
                    ?: com.melravel.reefcolor.model.entity.DeviceIdentity.fromNameAddress(
                        activity.deviceInfo?.name,
                        activity.deviceInfo?.address
                    )
                app.ota2.createDeviceOtaController(deviceIdentity, activity)
            }
            1 -> {
                (target as DeviceScanAction).invoke()
                // The scan action's own result is thrown away, and this branch yields Unit.
                Unit
            }
            2 -> {
                FilterPageAdapter(target as InspirationDetailPopupView)
            }
            3 -> {
                (target as MineActivity).finish()
            }
            4 -> {
            // The parameter has no address, name or version, and true is passed as the second
            // argument. DeviceDetailClickListener instead passes false along with a real device.
            val config = SettingsFactory.createSettingsConfig(
                SettingConfigParam(
                    deviceAddress = null,
                    deviceIdentity = DeviceIdentity.fromNameAddress(
                        name = null,
                        address = null
                    ),
                    deviceVersion = null
                ),
                true
            )
            val mainActivity = target as Context
            val intent = Intent(mainActivity, SettingsActivity::class.java).apply {
                // Every SettingsConfig sent to SettingsActivity in these files travels under this
                // same extra key.
                putExtra("settings_config", config)
            }
                mainActivity.startActivity(intent)
            }
            5 -> {
                val tipView = target as NewbieGuideView
                // Alpha goes from 0 to 1 over 300 ms. Because the start value is explicit, the
                // view begins fully transparent even if it was already visible.
                ObjectAnimator.ofFloat(tipView, "alpha", 0f, 1f).apply {
                duration = 300
                start()
            }
                Unit
            }
            6 -> {
                PopPermissionTipsBinding.bind((target as PermissionTipsPop).popupImplView)
            }
            7 -> {
                val activity = target as PhotoDetailActivity
                MotionPhotoReader2(activity)
            }
            8 -> {
                (target as SelectionListActivity).finish()
            }
            else -> {
                (target as SettingsActivity).finish()
            }
        }
    }
}
