/*
 * Handles clicks on a DeviceDetailActivity, where the listener's actionKind decides what a click
 * does: connect to the device, close the screen, show a bundled help page, or open
 * SettingsActivity with a config for this device. Each settings branch first needs
 * deviceInfo.address. It then wraps the address, name, Bluetooth device and currentFirmwareVersion
 * into a SettingConfigParam. The wheel, Fn key and wake-up key screens are assembled here, while
 * any other kind delegates to SettingsFactory. Storage keys end with the device address, so each
 * device keeps its own choices.
 */
package com.melravel.reefcolor.ui

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.melravel.reefcolor.R
import com.melravel.reefcolor.WebViewActivity
import app.device.DeviceRegistry
import kotlinx.coroutines.launch
import logging.Logger as MyLog

class DeviceDetailClickListener(
    val activity: DeviceDetailActivity,
    val actionKind: Int
): View.OnClickListener {
    override fun onClick(view: View) {
        val detailActivity = activity
        when (actionKind) {
            // Because the coroutine runs in lifecycleScope, it is cancelled when the activity is
            // destroyed.
            0 -> {
                detailActivity.lifecycleScope.launch {
                DeviceDetailActivity.connectDevice(detailActivity)
            }
            }
            1 -> {
                detailActivity.finish()
            }
            2 -> {
                val title = detailActivity.getString(R.string.device_help_and_support)
                // WebViewActivity receives the page location under URL and the already resolved
                // title text under KEY_TITLE.
                val intent = Intent(detailActivity, WebViewActivity::class.java).apply {
                putExtra("URL", "file:///android_asset/connect_device_help.html")
                putExtra("KEY_TITLE", title)
            }
                detailActivity.startActivity(intent)
            }
            3 -> {
                // The return exits onClick itself, so a click with no known address does nothing.
                // Past this line url is non-null, so storageKey below is always the address.
                val url = detailActivity.deviceInfo?.address ?: return
                val versionName = detailActivity.currentFirmwareVersion
                val config = com.melravel.reefcolor.model.entity.SettingConfigParam(
                    deviceAddress = url,
                    deviceIdentity = com.melravel.reefcolor.model.entity.DeviceIdentity(
                        bluetoothDevice = detailActivity.deviceInfo?.bluetoothDevice,
                        deviceName = detailActivity.deviceInfo?.name,
                        deviceAddress = url
                    ),
                    deviceVersion = versionName
                )
                MyLog.d("createWheelFunctionConfig connectedDevice = ${config.deviceAddress}")
                // The style supplies the title, description and image resources for this device's
                // wheel screen.
                val deviceStyle = DeviceRegistry.getStyle(config.deviceIdentity)
                val dialOptions = SettingsFactory.createDialOptions(config.deviceIdentity)
                // The identity checked here carries the device name and a fixed address literal
                // instead of url. The result can therefore depend on the name, but not on this
                // device's real address.
                val isSurgeGrip = DeviceRegistry.isSurgeGrip(
                    com.melravel.reefcolor.model.entity.DeviceIdentity.fromNameAddress(
                        name = config.deviceName,
                        address = "unknow"
                    )
                )
                // Example: a device for which isSurgeGrip returns true gets 6 as the radio group
                // default, and any other device gets 0.
                val selectedWheelIndex = if (isSurgeGrip) 6 else 0
                // The screen has two sections. The first is a radio group for the dial function,
                // keyed dial_function_<address>. The second is a switch for adjusting exposure
                // while focusing, keyed dial_adjust_exposure_when_focus_<address> and off by
                // default. Each item carries config and its own analytics name.
                val wheelConfig = SettingsConfig(
                    titleRes = deviceStyle.wheelFunctionSettingTitleRes,
                    sections = listOf(
                        SettingSection(
                            titleRes = deviceStyle.wheelFunctionSettingTitleRes,
                            descriptionRes = deviceStyle.wheelFunctionSettingDescriptionRes,
                            items = listOf(
                                ConfigItem.RadioGroup(
                                    key = "dial_function_${config.deviceAddress}",
                                    options = dialOptions,
                                    defaultValue = selectedWheelIndex,
                                    analyticName = "dial",
                                    settingConfigParam = config
                                )
                            )
                        ),
                        SettingSection(
                            titleRes = R.string.adjust_exposure_when_focus,
                            descriptionRes = null,
                            items = listOf(
                                ConfigItem.Switch(
                                    key = "dial_adjust_exposure_when_focus_${config.deviceAddress}",
                                    titleRes = R.string.dial_adjust_exposure_when_focus,
                                    descriptionRes = deviceStyle.adjustExposureWhenFocusDescriptionRes,
                                    defaultValue = false,
                                    analyticName = "quick_ev",
                                    settingConfigParam = config
                                )
                            )
                        )
                    ),
                    deviceImageRes = deviceStyle.wheelFunctionSettingImageRes,
                    storageKey = config.deviceAddress ?: ""
                )
                val intent = Intent(detailActivity, SettingsActivity::class.java).apply {
                    putExtra("settings_config", wheelConfig)
                }
                detailActivity.startActivity(intent)
            }
            4 -> {
                val url = detailActivity.deviceInfo?.address ?: return
                val versionName = detailActivity.currentFirmwareVersion
                val config = com.melravel.reefcolor.model.entity.SettingConfigParam(
                    deviceAddress = url,
                    deviceIdentity = com.melravel.reefcolor.model.entity.DeviceIdentity(
                        bluetoothDevice = detailActivity.deviceInfo?.bluetoothDevice,
                        deviceName = detailActivity.deviceInfo?.name,
                        deviceAddress = url
                    ),
                    deviceVersion = versionName
                )
                // The Fn key screen reuses the dial option list from SettingsFactory. Its default
                // is 1, not the wheel's 0 or 6, and it stores under fn_key_function_<address>.
                val dialOptions = SettingsFactory.createDialOptions(config.deviceIdentity)
                val fnKeyConfig = SettingsConfig(
                    titleRes = 2131951892,
                    sections = listOf(
                        SettingSection(
                            titleRes = R.string.fn_key_function_title,
                            descriptionRes = R.string.fn_key_function_description,
                            items = listOf(
                                ConfigItem.RadioGroup(
                                    key = "fn_key_function_${config.deviceAddress}",
                                    options = dialOptions,
                                    defaultValue = 1,
                                    analyticName = "fn_key",
                                    settingConfigParam = config
                                )
                            )
                        )
                    ),
                    deviceImageRes = 2131755161,
                    storageKey = config.deviceAddress ?: ""
                )
                val intent = Intent(detailActivity, SettingsActivity::class.java).apply {
                    putExtra("settings_config", fnKeyConfig)
                }
                detailActivity.startActivity(intent)
            }
            5 -> {
                val url = detailActivity.deviceInfo?.address ?: return
                val versionName = detailActivity.currentFirmwareVersion
                val config = com.melravel.reefcolor.model.entity.SettingConfigParam(
                    deviceAddress = url,
                    deviceIdentity = com.melravel.reefcolor.model.entity.DeviceIdentity(
                        bluetoothDevice = detailActivity.deviceInfo?.bluetoothDevice,
                        deviceName = detailActivity.deviceInfo?.name,
                        deviceAddress = url
                    ),
                    deviceVersion = versionName
                )
                val deviceStyle = DeviceRegistry.getStyle(config.deviceIdentity)
                // Each option holds a label, a stored value and an analytics tag. The list order
                // is focal length, camera, mode, while the values are 1, 0, 2, so only the mode
                // option has the same position and value.
                val wakeupKeyOptions = listOf(
                    RadioOptionRes(R.string.focal_play, 1, "switch_focal_length"),
                    RadioOptionRes(R.string.dial_function_switch_camera, 0, "switch_camera"),
                    RadioOptionRes(R.string.dial_function_switch_mode, 2, "switch_shooting_mode")
                )
                // MELRAVEL_FS01 and MELRAVEL_FS02 preselect focal length (position 0). Every other
                // name, null included, preselects shooting mode (position 2).
                val isAutoShooting70 = !("MELRAVEL_FS02" == config.deviceName || "MELRAVEL_FS01" == config.deviceName)
                val selectedWakeupIndex = if (isAutoShooting70) 2 else 0
                // The title and image come from the device's style, but the description is the
                // same string for every device.
                val wakeupKeyConfig = SettingsConfig(
                    titleRes = deviceStyle.wakeupKeyTitleRes,
                    sections = listOf(
                        SettingSection(
                            titleRes = deviceStyle.wakeupKeyTitleRes,
                            descriptionRes = R.string.wakeup_key_description,
                            items = listOf(
                                ConfigItem.RadioGroup(
                                    key = "wakeup_key_function_${config.deviceAddress}",
                                    options = wakeupKeyOptions,
                                    defaultValue = selectedWakeupIndex,
                                    analyticName = "wake_up_key",
                                    settingConfigParam = config
                                )
                            )
                        )
                    ),
                    deviceImageRes = deviceStyle.wakeupKeySettingImageRes,
                    storageKey = config.deviceAddress ?: ""
                )
                val intent = Intent(detailActivity, SettingsActivity::class.java).apply {
                    putExtra("settings_config", wakeupKeyConfig)
                }
                detailActivity.startActivity(intent)
            }
            else -> {
                // Any actionKind above 5 or below 0 lands here and gets the general config from
                // SettingsFactory built with false. DeviceActionFunction, by contrast, makes an
                // all-null call with true.
                val url = detailActivity.deviceInfo?.address ?: return
                val versionName = detailActivity.currentFirmwareVersion
                val baseConfig = com.melravel.reefcolor.model.entity.SettingConfigParam(
                    deviceAddress = url,
                    deviceIdentity = com.melravel.reefcolor.model.entity.DeviceIdentity(
                        bluetoothDevice = detailActivity.deviceInfo?.bluetoothDevice,
                        deviceName = detailActivity.deviceInfo?.name,
                        deviceAddress = url
                    ),
                    deviceVersion = versionName
                )
                val config = SettingsFactory.createSettingsConfig(baseConfig, false)
                val intent = Intent(detailActivity, SettingsActivity::class.java).apply {
                putExtra("settings_config", config)
            }
                detailActivity.startActivity(intent)
            }
        }
    }
}
