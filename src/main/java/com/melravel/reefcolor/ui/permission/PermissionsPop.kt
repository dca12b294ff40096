/*
 * A dialog that walks the user through granting the permission groups listed by integer codes in
 * the "permissions" argument. Each code maps to a check: its runtime permissions must be granted,
 * and for Bluetooth the adapter must also be enabled. Each code also maps to a request path.
 * Request launchers are registered in onViewCreated. Every result re-runs the checks and either
 * dismisses the dialog once all groups pass, or refreshes the switches and the next-step button.
 * Switch taps and the next-step button both route through requestPermission, and the button
 * handles only one missing group per click.
 */
package com.melravel.reefcolor.ui.permission

import app.device.AppUtils.Companion.setOnSafeClickListener
import app.device.AppUtils.Companion.setVisibleOrGone

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.melravel.reefcolor.R
import com.melravel.reefcolor.databinding.PopupPermissionsBinding

class PermissionsPop : DialogFragment() {

    /**
     * A missing argument is treated as an empty list, and codes outside the companion values count
     * as granted. In both cases the dialog is considered complete.
     */
    private val grantStates by lazy { arguments?.getIntArray("permissions") }
    /**
     * The adapter's enabled state is part of the Bluetooth check.
     */
    val bluetoothAdapter by lazy { BluetoothAdapter.getDefaultAdapter() }

    lateinit var viewBinding: PopupPermissionsBinding

    /**
     * Both launchers are assigned in onViewCreated; until then the safe calls in requestPermission
     * launch nothing.
     */
    var permissionsLauncher: ActivityResultLauncher<Array<String>>? = null
    var settingsLauncher: ActivityResultLauncher<Intent>? = null

    // 当前显示的提示对话框，视图销毁时关闭
    internal var alertDialog: AlertDialog? = null

    /**
     * True only when every listed group passes its check; an empty list yields true.
     */
    fun isAllGranted(): Boolean {
        return (grantStates ?: IntArray(0)).all {
            when (it) {
                PERMISSION_LOCATION_STATE -> isLocationGranted()
                PERMISSION_BT_STATE -> isBluetoothGranted()
                PERMISSION_CAMERA_STATE -> isCameraGranted()
                PERMISSION_RECORD_AUDIO_STATE -> isAudioGranted()
                else -> true
            }
        }
    }

    /**
     * Uses the same per-code evaluation as isAllGranted, so the button is enabled exactly when the
     * dialog would otherwise dismiss.
     */
    fun updateNextStepButton() {
        val allGranted = (grantStates ?: IntArray(0)).map {
            it to when (it) {
                PERMISSION_LOCATION_STATE -> isLocationGranted()
                PERMISSION_BT_STATE -> isBluetoothGranted()
                PERMISSION_CAMERA_STATE -> isCameraGranted()
                PERMISSION_RECORD_AUDIO_STATE -> isAudioGranted()
                else -> true
            }
        }.all { it.second }
        viewBinding.tvNextStep.isEnabled = allGranted
    }

    private fun isAudioGranted(): Boolean = recordAudioPermissions.all {
        ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Granted only if the adapter is on and both the scan and connect permissions are granted.
     */
    private fun isBluetoothGranted(): Boolean = bluetoothAdapter.isEnabled && bluetoothPermissions.all {
        ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED
    }

    private fun isCameraGranted(): Boolean = cameraPermissions.all {
        ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Both the fine and the coarse location permissions must be granted.
     */
    private fun isLocationGranted(): Boolean = locationPermissions.all {
        val permissionState = ContextCompat.checkSelfPermission(requireContext(), it)
        permissionState == PackageManager.PERMISSION_GRANTED
    }

    /**
     * A granted group's switch is checked and disabled, so it cannot be turned off here. Ungranted
     * switches stay tappable.
     */
    fun refreshSwitches() {
        viewBinding.swiLocation.isChecked = isLocationGranted()
        viewBinding.swiLocation.isEnabled = !viewBinding.swiLocation.isChecked

        viewBinding.swiBluetooth.isChecked = isBluetoothGranted()
        viewBinding.swiBluetooth.isEnabled = !viewBinding.swiBluetooth.isChecked

        viewBinding.swiCamera.isChecked = isCameraGranted()
        viewBinding.swiCamera.isEnabled = !viewBinding.swiCamera.isChecked

        viewBinding.swiRecordAudio.isChecked = isAudioGranted()
        viewBinding.swiRecordAudio.isEnabled = !viewBinding.swiRecordAudio.isChecked
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置无标题的DialogFragment
        setStyle(STYLE_NO_TITLE, R.style.TransparentDialog)

        // If nothing is missing at creation, the dialog closes before any view is built.
        if (isAllGranted()) {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        viewBinding = PopupPermissionsBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    /**
     * Closes any prompt still open so that it does not outlive this view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        alertDialog?.dismiss()
        alertDialog = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 注册权限请求回调
        permissionsLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            if (isAllGranted()) {
                dismiss()
                return@registerForActivityResult
            }
            updateNextStepButton()
            refreshSwitches()
        }
        // Carries the enable-Bluetooth request. Its result is re-evaluated because the adapter
        // state may have changed.
        settingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (isAllGranted()) {
                dismiss()
            } else {
                updateNextStepButton()
                refreshSwitches()
            }
        }

        // Walks the codes in array order and requests only the first missing group. Example: codes
        // [1, 2], location granted, Bluetooth off, so the click launches enable-Bluetooth. The
        // dialog dismisses only when no group is missing.
        viewBinding.tvNextStep.setOnSafeClickListener {
            grantStates?.forEach {
                // 先检测权限是否已授予，未授予则发起对应的申请
                if (!isPermissionGranted(it)) {
                    requestPermission(it)
                    return@setOnSafeClickListener Unit
                }
            }
            dismiss()
        }

        // 只显示需要申请的权限项
        viewBinding.clLocation.setVisibleOrGone(grantStates?.contains(PERMISSION_LOCATION_STATE))
        viewBinding.clBluetooth.setVisibleOrGone(grantStates?.contains(PERMISSION_BT_STATE))
        viewBinding.clCamera.setVisibleOrGone(grantStates?.contains(PERMISSION_CAMERA_STATE))
        viewBinding.clRecordAudio.setVisibleOrGone(grantStates?.contains(PERMISSION_RECORD_AUDIO_STATE))

        // The isPressed check limits requests to user taps. Programmatic isChecked updates from
        // refreshSwitches therefore do not fire a request.
        viewBinding.swiBluetooth.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked && buttonView.isPressed) requestPermission(PERMISSION_BT_STATE)
        }

        viewBinding.swiLocation.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked && buttonView.isPressed) requestPermission(PERMISSION_LOCATION_STATE)
        }

        viewBinding.swiCamera.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked && buttonView.isPressed) requestPermission(PERMISSION_CAMERA_STATE)
        }

        viewBinding.swiRecordAudio.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked && buttonView.isPressed) requestPermission(PERMISSION_RECORD_AUDIO_STATE)
        }

        refreshSwitches()
        updateNextStepButton()
    }

    private fun isPermissionGranted(type: Int): Boolean {
        return when (type) {
            PERMISSION_LOCATION_STATE -> isLocationGranted()
            PERMISSION_BT_STATE -> isBluetoothGranted()
            PERMISSION_CAMERA_STATE -> isCameraGranted()
            PERMISSION_RECORD_AUDIO_STATE -> isAudioGranted()
            else -> true
        }
    }

    /**
     * With Bluetooth off, only the enable request is sent. The Bluetooth permissions are asked for
     * on a later attempt, once the adapter is on. Unknown codes do nothing.
     */
    private fun requestPermission(type: Int) {

        when (type) {
            PERMISSION_LOCATION_STATE -> permissionsLauncher?.launch(locationPermissions)
            PERMISSION_BT_STATE -> if (bluetoothAdapter.isEnabled) {
                permissionsLauncher?.launch(bluetoothPermissions)
            } else {
                // 蓝牙未开启时先请求开启蓝牙
                settingsLauncher?.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            }
            PERMISSION_CAMERA_STATE -> permissionsLauncher?.launch(cameraPermissions)
            PERMISSION_RECORD_AUDIO_STATE -> permissionsLauncher?.launch(recordAudioPermissions)
            else -> {}
        }
    }

    /**
     * Every permission in a group's array must be granted for that group to count.
     */
    val locationPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val bluetoothPermissions = arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    val cameraPermissions = arrayOf(Manifest.permission.CAMERA)
    val recordAudioPermissions = arrayOf(Manifest.permission.RECORD_AUDIO)

    /**
     * Codes for the "permissions" argument array, matched by equality in the when expressions.
     */
    companion object {
        const val PERMISSION_LOCATION_STATE = 1
        const val PERMISSION_BT_STATE = 2
        const val PERMISSION_CAMERA_STATE = 4
        const val PERMISSION_RECORD_AUDIO_STATE = 5
    }
}
