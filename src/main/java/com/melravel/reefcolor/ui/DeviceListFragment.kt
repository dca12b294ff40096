/*
 * Shows the Bluetooth devices known to the app, runs scans with timeouts, and turns ViewModel
 * LiveData into list updates and pop-ups. onCreateView inflates the binding. onViewCreated wires
 * the adapter and buttons, registers the observers and, when both Bluetooth permissions are
 * granted and Bluetooth is on, starts a 15 s cold-start scan; the search button starts a 10 s
 * manual scan instead. The two mode flags and scanJob are shared state: each timeout acts only
 * while its flag is still set, and resetScanState clears both flags and cancels the timer. The
 * nested adapter renders each row from its DeviceInfo and its own connecting and switch state.
 */
package com.melravel.reefcolor.ui

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.melravel.reefcolor.AlertPop
import com.melravel.reefcolor.R
import com.melravel.reefcolor.databinding.FragmentDeviceListBinding
import com.melravel.reefcolor.model.entity.DeviceInfo
import com.melravel.reefcolor.utils.DeviceOtaManager

import app.device.AppUtils
import app.device.BleGattCallback
import app.device.dpToPxDensity
import app.logging.RenderRegistry
import com.lxj.xpopup.core.PopupInfo

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint
class DeviceListFragment : Hilt_DeviceListFragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView; the binding getter uses
     * !!, so reading it outside that window throws a NullPointerException.
     */
    private var _binding: FragmentDeviceListBinding? = null
    val binding get() = _binding!!
    /**
     * Assigned in onViewCreated; any call that touches it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var deviceAdapter: DeviceAdapter

    // 使用ViewModel来保持状态
    private val viewModel: DeviceInfoModel by viewModels()

    // Pop-Referenz
    private var deviceFoundPop: DeviceFoundPop? = null

    // Coroutine Jobs für Timeout-Behandlung
    var scanJob: Job? = null
    /**
     * Both jobs are cancelled in resetScanState and onDestroyView; scanJob holds the pending scan
     * timeout, and each new scan cancels the previous one first, so at most one timeout is
     * pending.
     */
    var reconnectJob: Job? = null
    /**
     * True only from startManualSearch until its 10 s timeout or a reset; the timeout shows the
     * not-found pop only while this is still true, so a connection or pause within those 10 s
     * suppresses it.
     */
    var manualMode: Boolean = false
    /**
     * Starts true and is set true again by startColdStartAutoScan; the 15 s cold-start timeout
     * acts only while it stays true, and resetScanState or missing permissions clear it.
     */
    internal var _coldStartActive: Boolean = true

    private val processedDevices = mutableSetOf<String>()


    // ViewModel获取方法（兼容性）
    val deviceModel: DeviceInfoModel
        get() = viewModel

    /**
     * Runs action synchronously only when a Bluetooth adapter exists and is enabled. With no
     * adapter it shows an error toast. With the adapter off it shows an AlertPop whose confirm
     * opens the system Bluetooth settings, and the action is dropped, so the user must trigger it
     * again after enabling Bluetooth.
     */
    internal fun withBluetoothEnabled(action: () -> Unit) {
        val bluetoothManager =
            requireContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter

        if (bluetoothAdapter == null) {
            // Wenn das Gerät keinen Bluetooth-Adapter hat, zeigen Sie eine Fehlermeldung an
            AppUtils.showErrorToastRes(R.string.device_not_support_bluetooth)
        } else {
            // Überprüfen, ob das Bluetooth des Geräts aktiviert ist
            if (!bluetoothAdapter.isEnabled) {
                // Bluetooth ist deaktiviert, werfen Sie ein AlertPop
                AlertPop(requireContext()) {
                    // Öffnen Sie die Systemeinstellungen zum Aktivieren von Bluetooth
                    startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
                }.apply {
                    popupInfo = PopupInfo().apply {
                        isDismissOnBackPressed = true
                        isDismissOnTouchOutside = true
                        autoDismiss = true
                        atView = null
                        hasShadowBg = true
                        hasBlurBg = true
                        isRequestFocus = true
                        isMoveUpToKeyboard = false
                        isDestroyOnDismiss = false
                    }
                }.show()
            } else {
                // Bluetooth ist aktiviert, führen Sie den übergebenen Codeblock aus
                action()
            }
        }
    }

    /**
     * 重置所有状态到手动模式
     */
    fun resetScanState(reason: String) {
        // The old values are kept only for the log line below.
        val previousMode = manualMode
        val previousColdStart = _coldStartActive

        // Clearing both flags makes any timeout coroutine that still wakes skip its work, on top
        // of the cancels below.
        manualMode = false;
        _coldStartActive = false;

        // 取消所有相关任务
        scanJob?.cancel()
        // When this runs inside the scan timeout coroutine itself, through
        // updateSearchBoxStatus(false), cancelling scanJob cancels that running coroutine; the
        // lines after the call still execute because none of them suspends.
        reconnectJob?.cancel()

        RenderRegistry.logger.also { it.setTag("DeviceListFragment"); it.log("状态重置为手动模式 - 原因: $reason, 之前手动状态: $previousMode, 之前冷启动: $previousColdStart") }
    }

    /**
     *  观察 ViewModel 状态
     */
    fun observeViewModel() {
        // Called from onViewCreated; the observers are bound to viewLifecycleOwner, so they are
        // removed with the view and a recreated view registers a fresh set.
        RenderRegistry.logger.also { it.setTag("DeviceListFragment"); it.log("observeViewModel") }
        deviceModel.initializeBluetoothScanner(requireContext())

        // 观察蓝牙连接状态
        deviceModel.bluetoothConnectionStatus.observe(viewLifecycleOwner) { connectedDevices ->
            val isConnected = connectedDevices.isNotEmpty()

            // 更新配对列表（不需要更新搜索框状态）
            DeviceListCallback(this, 5)(connectedDevices)

            // A non-empty connected set ends all scanning. The scan is stopped, and both flags and
            // the timer are reset, so no timeout pop or idle reset follows. The firmware check
            // runs only if BLUETOOTH_CONNECT is granted. For example, a device connecting 4 s into
            // a manual scan cancels the 10 s timeout, so the not-found pop never appears.
            if (isConnected) {
                // 连接总是停止扫描（这是必须的，因为真正连接成功了）
                viewLifecycleOwner.lifecycleScope.launch {
                    deviceModel.stopBluetoothScan()
                }
                // 重置所有状态为手动模式
                resetScanState("连接成功")
                // 检查固件更新
                val bluetoothEnabled = ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_GRANTED

                if (bluetoothEnabled) {
                    deviceModel.checkFirmwareUpdatesForConnectedDevices(
                        requireContext(),
                        connectedDevices
                    )
                }
            }
        }

        //观察固件信息
        deviceModel.deviceFirmwareStatus.observe(viewLifecycleOwner) { deviceFirmwareStatuses ->
            // 当设备固件信息改变时，更新显示
            DeviceListCallback(this, 6)(deviceFirmwareStatuses)
        }

        // 观察扫描状态
        deviceModel.isScanning.observe(viewLifecycleOwner) { _ ->
        }

        // 观察配对设备
        deviceModel.pairedDevices.observe(viewLifecycleOwner) { deviceFirmwareStatuses ->
            // 当设备固件信息改变时，更新显示
            DeviceListCallback(this, 7)(deviceFirmwareStatuses)
        }

        // 观察蓝牙状态
        deviceModel.bluetoothState.observe(viewLifecycleOwner) { connectedDevices ->

        }

        // Each emission picks the pop type by asking DeviceRegistry whether the identity built
        // from the device's name and address is an OTA device; either way, showDeviceFoundPop
        // replaces any pop already on screen.
        deviceModel.showNewDeviceDialog.observe(viewLifecycleOwner) { deviceInfo ->
            // 显示新设备发现确认 Dialog
            if (app.device.DeviceRegistry.isOtaDevice(com.melravel.reefcolor.model.entity.DeviceIdentity.fromNameAddress(deviceInfo.name, deviceInfo.address))) {
                showDeviceFoundPop(deviceInfo, DeviceFoundPop.OTA_DEVICE_FOUND_POP)
            } else {
                showDeviceFoundPop(deviceInfo, DeviceFoundPop.DEVICE_FOUND_POP)
            }

        }

        // The found device is passed to resetDevice from a coroutine on the view's lifecycle
        // scope, so nothing runs once the view's lifecycle has ended.
        deviceModel.foundOtaDeviceDialog.observe(viewLifecycleOwner) { device ->
            // 发现OTA设备后重置设备
            viewLifecycleOwner.lifecycleScope.launch {
                resetDevice(device)
            }
        }

        deviceModel.connectState.observe(viewLifecycleOwner) { _ ->
        }
    }


    /**
     *  显示设备发现弹窗
     */
    fun showDeviceFoundPop(deviceInfo: DeviceInfo, popType: Int) {
        // 先关闭已有的POP
        if (deviceFoundPop?.isShown == true) {
            // Only the most recent pop is tracked, and it is dismissed only while shown; dismiss
            // handling goes to a DeviceFoundDismissAction built with this fragment and the same
            // popType.
            deviceFoundPop?.dismiss()
        }

        // 创建新的POP
        val pop = DeviceFoundPop(
            requireContext(),
            deviceInfo,
            popType,
            deviceModel,
            DeviceFoundDismissAction(this, popType)
        ).apply {

            // Later assignments override earlier ones, so the pop ends up not dismissed by back,
            // destroyed on dismiss, not requesting focus, bound to the fragment lifecycle and
            // offset by 20 dp.
            popupInfo = PopupInfo().apply {
                isDismissOnBackPressed = true
                isDismissOnTouchOutside = true
                autoDismiss = true
                atView = null
                hasShadowBg = true
                hasBlurBg = true
                isRequestFocus = true
                isMoveUpToKeyboard = false
                isDestroyOnDismiss = false
                isDismissOnBackPressed = false
                hasBlurBg = false
                isDismissOnTouchOutside = true
                isDestroyOnDismiss = true
                hostLifecycle = this@DeviceListFragment.lifecycle
                isRequestFocus = false
                offsetY = dpToPxDensity(20)
            }
        }
        pop.show()
        // Stored after show, so later calls and the manual-scan timeout can dismiss this pop.
        deviceFoundPop = pop
    }

    /**
     * 更新搜索框状态和按钮状态
     * @param isScanning 是否正在扫描
     */
    fun updateSearchBoxStatus(isScanning: Boolean) {
        // With true, only the tip text and icon change. With false, the idle text and icon are
        // shown and resetScanState runs, so every idle update also clears both mode flags and
        // cancels the pending scan timeout.
        RenderRegistry.logger.also { it.setTag("DeviceListFragment"); it.log("updateSearchBoxStatus $isScanning") }
        if (isScanning) {
            // 扫描中状态 - 显示搜索中文本
            binding.tvTip.text = getString(R.string.searching_device)
            binding.imageIcon.setImageResource(R.drawable.ic_grey_search_tip)
        } else {
            // 非扫描状态 - 显示正常文本
            binding.tvTip.text = getString(R.string.no_device_list_tip)
            binding.imageIcon.setImageResource(R.mipmap.ic_device_tip)

            // 重置为手动模式
            resetScanState("搜索框状态更新");
        }
    }

    /**
     * Inflates with attachToRoot false because the fragment machinery attaches the returned root
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDeviceListBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The jobs are cancelled before the binding is cleared because scanJob runs on the fragment's
     * lifecycleScope, which outlives the view, and its timeout code calls updateSearchBoxStatus,
     * which reads binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 取消所有协程任务
        scanJob?.cancel()
        reconnectJob?.cancel()

        // 释放蓝牙资源（仅在Fragment销毁时）
        deviceModel.releaseBluetoothResources()
        _binding = null
    }

    /**
     * Stopping the scan and resetting the state here means that leaving the screen ends the
     * current scan and its timeout, whether cold-start or manual.
     */
    override fun onPause() {
        super.onPause()
        // 切后台时停止扫描
        deviceModel.stopBluetoothScan()
        resetScanState("Fragment onPause");
        // Runs on the view's lifecycleScope, which stays active after onPause and ends with the
        // view, so the idle text appears 2 s (2000 ms) later even while paused.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(2000)
            // 然后更新UI为非扫描状态
            updateSearchBoxStatus(false)
        }
    }

    /**
     * Acts only with both BLUETOOTH_SCAN and BLUETOOTH_CONNECT granted. It reloads the paired list
     * and rechecks firmware for devices already connected, without touching the scan flags or the
     * timer.
     */
    override fun onResume() {
        super.onResume()

        // 只更新配对设备列表，不干扰扫描状态
        val hasAllPermissions =
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.BLUETOOTH_SCAN
            ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED
        if (hasAllPermissions) {
            deviceModel.loadPairedDevices()
            // If the LiveData has no value yet, an empty set is used, which skips the firmware
            // check.
            val connectedDevices = deviceModel.bluetoothConnectionStatus.value ?: emptySet()
            if (connectedDevices.isNotEmpty()) {
                // 检查固件更新
                deviceModel.checkFirmwareUpdatesForConnectedDevices(
                    requireContext(),
                    connectedDevices
                )
            }
        }
    }

    /**
     * The adapter is created and attached before observeViewModel, so any code reached from the
     * observers finds deviceAdapter initialized.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        deviceAdapter = DeviceAdapter();
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = deviceAdapter

        // A row's install button calls this with the position captured at bind time, which
        // removeDevice reuses if unpairing fails.
        deviceAdapter.setOnDeviceClickListener { deviceInfo, position ->
            removeDevice(deviceInfo, position)
        }

        binding.ivBack.setOnClickListener {
            RenderRegistry.logger.also { it.setTag("DeviceListFragment"); it.log("Back button clicked") }
            // Back finishes the whole host activity rather than popping the fragment.
            requireActivity().finish()
        }

        // 添加按钮点击监听器
        binding.connectLl.setOnClickListener {
            // 手动触发扫描
            RenderRegistry.logger.also { it.setTag("DeviceListFragment"); it.log("搜索 button clicked ") }
            // Taps are ignored while the ViewModel reports an active scan; otherwise the manual
            // scan starts only once Bluetooth is available.
            if (deviceModel.isScanning.value == true) return@setOnClickListener
            withBluetoothEnabled {
                startManualSearch()
            }
        }

        observeViewModel()
        // 开始监听蓝牙状态
        deviceModel.startBluetoothStateMonitoring(requireContext())

        // 检查权限和蓝牙状态
        val hasAllPermissions =
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.BLUETOOTH_SCAN
            ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED
        // Without either permission, no scan starts. The cold-start flag is cleared and the idle
        // text is shown, which also resets the state through updateSearchBoxStatus.
        if (!hasAllPermissions) {
            // 如果权限不满足，直接设置为手动模式
            _coldStartActive = false
            updateSearchBoxStatus(false)
        } else {
            // 权限满足，检查蓝牙
            withBluetoothEnabled {
                // 权限和蓝牙都满足，这是冷启动自动扫描
                startColdStartAutoScan()
            }
        }
    }

    /**
     * 冷启动自动扫描
     */
    fun startColdStartAutoScan() {
        // bleConnect is called before the flag and the searching text are set, and the 15000 ms
        // timer starts after them.
        deviceModel.bleConnect(requireContext())
        _coldStartActive = true
        updateSearchBoxStatus(true)

        scanJob?.cancel()
        // The timer runs on the fragment's lifecycleScope, not the view's. After 15 s, if
        // _coldStartActive is still true (no connection, pause or idle update has reset it), the
        // scan is stopped and the idle text shown. For example, a scan launched at t=0 with a
        // connection at t=6 s has its job cancelled, and the delay never returns.
        scanJob = lifecycleScope.launch {
            delay(15000)
            // 如果还在冷启动模式，则结束并设置为手动模式
            if (_coldStartActive) {
                deviceModel.stopBluetoothScan()
                updateSearchBoxStatus(false)
                // updateSearchBoxStatus(false) has already reset the state, so this call only
                // repeats it with its own log reason.
                resetScanState("自动扫描超时")
            }
        }
    }

    /**
     * 手动搜索处理
     */
    fun startManualSearch() {
        RenderRegistry.logger.also { it.setTag("DeviceListFragment"); it.log("搜索 开始扫描") }
        // 只有权限和蓝牙都满足时才能设置为手动模式
        manualMode = true
        deviceModel.bleConnect(requireContext())
        scanJob?.cancel()
        // After 10000 ms with manualMode still true, the scan is stopped, any pop is dismissed,
        // the idle text is shown, and a not-found pop built from the device_unfounded string and
        // the ic_no_device_tip icon is shown with pop type 3.
        scanJob = lifecycleScope.launch {
            delay(10000)
            // 如果还在扫描模式，则停止扫描并移除连接动画
            if (manualMode) {
                deviceModel.stopBluetoothScan()
                manualMode = false
                deviceFoundPop?.dismiss()
                // This call cancels the running scanJob through resetScanState, but the pop below
                // is still shown because nothing after this point suspends.
                updateSearchBoxStatus(false)
                // Zeige  "Gerät nicht gefunden!" in Pop
                showDeviceFoundPop(
                    DeviceInfo(
                        "",
                        R.string.device_unfounded,
                        0,
                        R.mipmap.ic_no_device_tip,
                        address = ""
                    ), 3
                )
            }
        }
    }

    /**
     * 移除单个设备
     */
    private fun removeDevice(deviceInfo: DeviceInfo, position: Int) {
        // Unpairing is gated on Bluetooth being on and runs on the fragment's lifecycleScope. The
        // paired list is reloaded 2000 ms after unpairDevice returns, giving the system time to
        // drop the bond. If any step throws, the error is logged and only the row at the bind-time
        // position is rebound.
        withBluetoothEnabled {
            lifecycleScope.launch {
                try {
                    deviceModel.unpairDevice(requireContext(), deviceInfo)

                    // 等待系统删除设备
                    delay(2000)
                    deviceModel.loadPairedDevices()
                } catch (e: Exception) {
                    RenderRegistry.logger.logError(e, "移除设备失败")
                    deviceAdapter.notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * 取消设备连接（当用户点击POP对话框的取消按钮时）
     */
    private fun cancelDeviceConnection(deviceInfo: DeviceInfo) {
        // Disconnects through the ViewModel, then removes the address from the adapter's
        // connecting set, which rebinds every row. A throw from either call is logged and
        // swallowed; if disconnectDevice throws, the address stays in the connecting set.
        try {
            deviceModel.disconnectDevice(deviceInfo)

            // 更新适配器状态
            deviceAdapter.setConnectingStatus(deviceInfo.address, false)

        } catch (e: Exception) {
            RenderRegistry.logger.logError(e, "取消设备连接失败")
        }
    }

    /**
     * The GATT connection is made only to trigger the reset through BleGattCallback; autoConnect
     * is false, so it is a direct connect.
     */
    @SuppressLint("MissingPermission")
    private fun resetDevice(device: BluetoothDevice?) {
        val otaManager = DeviceOtaManager(requireContext(), null)
        // The caller must pass a device; a null emission from foundOtaDeviceDialog throws a
        // NullPointerException here.
        val target = device!!
        Log.d("DeviceOtaManager", "resetDevice " + target.name + " " + target.address)
        // 连接设备以触发重置
        otaManager.gatt = target.connectGatt(otaManager.context, false, BleGattCallback(otaManager, 0))
    }

    // Adapter für die Geräteliste
    class DeviceAdapter : BaseQuickAdapter<DeviceInfo, QuickViewHolder>() {

        companion object {
            const val VIEW_TYPE_ITEM = 0

        }

        /**
         * Addresses rendered as connecting; a row counts as connecting only when its non-null
         * address is in this set, and setConnectingStatus changes it and refreshes every row.
         */
        val connectingAddresses = mutableSetOf<String?>()
        /**
         * Read in onBindViewHolder: swipe_switch is visible only when this map holds true for the
         * row's address, and an address missing from the map counts as false.
         */
        val addressFlags = mutableMapOf<String, Boolean>() // 设备地址 -> 开关状态
        @JvmField var onDeviceClickListener: ((DeviceInfo, Int) -> Unit)? = null
        /**
         * Keyed by adapter position and overwritten on each bind, so each entry is whichever
         * SwipeRevealLayout last bound that position; a recycled view can sit under several keys.
         */
        val openLayouts = mutableMapOf<Int, SwipeRevealLayout>()

        fun setOnDeviceClickListener(listener: (DeviceInfo, Int) -> Unit) {
            onDeviceClickListener = listener
        }

        /**
         * 设置设备的连接状态
         * @param address 设备蓝牙地址
         * @param connecting 是否正在连接
         */
        @SuppressLint("NotifyDataSetChanged")
        fun setConnectingStatus(address: String?, connecting: Boolean) {
            // Adding an address already present, or removing an absent one, leaves the set
            // unchanged, yet all rows are still rebound.
            if (connecting) {
                connectingAddresses.add(address)
            } else {
                connectingAddresses.remove(address)
            }
            notifyDataSetChanged() // 刷新UI
        }

        override fun onCreateViewHolder(
            context: Context,
            parent: ViewGroup,
            viewType: Int
        ): QuickViewHolder {
            // Every view type inflates the same item_device layout, using the parent's context.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_device, parent, false)

            return QuickViewHolder(view)
        }

        /**
         * A null item leaves the recycled holder as it was.
         */
        override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: DeviceInfo?) {
            item?.let { deviceInfo ->

                // 获取 SwipeRevealLayout
                val swipeLayout = holder.itemView as? SwipeRevealLayout
                // Only a SwipeRevealLayout root is recorded; any other root is skipped by the safe
                // cast.
                swipeLayout?.let {
                    openLayouts[position] = it
                }

                holder.itemView.setOnClickListener(app.callbacks2.ClickHandler(6, holder, deviceInfo))
                holder.getView<TextView>(R.id.install_btn).setOnClickListener {
                    // Listeners are set again on every bind because holders are recycled; the
                    // callback receives the position captured at this bind.
                    onDeviceClickListener?.invoke(deviceInfo, position)
                }

                val stateSwitchLl = holder.getView<View>(R.id.state_switch_ll)
                // 设置设备图标
                val iconRes = AppUtils.getDeviceIconRes(deviceInfo, 4)
                holder.getView<ImageView>(R.id.iv_icon).setImageResource(iconRes)

                // 设备名
                holder.getView<TextView>(R.id.tv_name).let {
                    it.setText(deviceInfo.title)
                }

                // subTitle is a string resource id: a positive value is shown through
                // setText(Int), and any other value clears the text, so subTitle 0 gives an empty
                // status.
                val deviceStatus = deviceInfo.subTitle
                // 状态文字

                if (deviceStatus > 0) {
                    holder.getView<TextView>(R.id.tv_status).setText(
                        deviceInfo.subTitle
                    )
                } else {
                    holder.getView<TextView>(R.id.tv_status).setText("")
                }


                // ✅ 设置 Switch 状态 - 使用本地状态而不是从 deviceList
                if (deviceInfo.address != null) {
                    val switch = addressFlags[deviceInfo.address!!] ?: false
                    val swipeSwitch = holder.getView<View>(R.id.swipe_switch)
                    swipeSwitch.visibility = if (switch) View.VISIBLE else View.GONE
                }

                // A null address always counts as not connecting.
                val isConnecting = null != deviceInfo.address && connectingAddresses.contains(
                    deviceInfo.address!!
                )
                // open_device_tips is hidden on every bind, whatever the state.
                holder.getView<TextView>(R.id.open_device_tips).setVisibility(
                    View.GONE
                )
                if (isConnecting) {

                    // In the connecting state, a tap on the state area toggles the swipe layout
                    // open or closed with animation; with a non-swipe root the tap does nothing.
                    stateSwitchLl.setOnClickListener {
                        // 切换滑动布局状态
                        val layout = holder.itemView as? SwipeRevealLayout
                        if (layout?.isOpened == true) {
                            layout.close(true)
                        } else {
                            layout?.open(true)
                        }
                    }
                    // ✅ 状态开关 connecting
                    val connectStateTxt = holder.getView<TextView>(R.id.connect_state)
                    connectStateTxt.setText(holder.itemView.context.getString(R.string.connecting))
                    // toColorInt parses these strings: eight-digit ones carry the alpha byte
                    // first, and six-digit ones are opaque.
                    connectStateTxt.setTextColor("#00C7BE".toColorInt())
                    connectStateTxt.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_connect_connecting, 0, 0, 0
                    )

                    val swipeSwitchState =
                        holder.getView<TextView>(R.id.swipe_switch_state)
                    // Connecting rows offer disconnect in the swipe area, with a gray background,
                    // the disconnect label and an end-side icon.
                    swipeSwitchState.setBackground(
                        ContextCompat.getDrawable(
                            swipeSwitchState.context,
                            R.drawable.swipe_btn_gray_bg
                        )
                    )
                    swipeSwitchState.setText(holder.itemView.context.getString(R.string.disconnect))
                    swipeSwitchState.setTextColor("#D90D0D10".toColorInt())
                    swipeSwitchState.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_disconnect,
                        0
                    )

                } else {
                    // ✅ 状态开关 not connecting
                    stateSwitchLl.setOnClickListener {
                        // A tap on the state area of a row that is not connecting opens an
                        // AlertPop whose confirm starts the system Bluetooth settings from the
                        // root view's context.
                        AlertPop(holder.itemView.context) {
                            // Öffnen Sie die Systemeinstellungen zum Aktivieren von Bluetooth
                            val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                            holder.itemView.rootView.context.startActivity(intent)
                        }.apply {
                            popupInfo = PopupInfo().apply {
                                isDismissOnBackPressed = true
                                isDismissOnTouchOutside = true
                                autoDismiss = true
                                atView = null
                                hasShadowBg = true
                                hasBlurBg = true
                                isRequestFocus = true
                                isMoveUpToKeyboard = false
                                isDestroyOnDismiss = false
                            }
                        }.show()

                    }
                    val connectStateTxt = holder.getView<TextView>(R.id.connect_state)
                    connectStateTxt.setText(holder.itemView.context.getString(R.string.not_connected))
                    connectStateTxt.setTextColor("#660D0D10".toColorInt())
                    connectStateTxt.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_warn_fill,
                        0,
                        0,
                        0
                    )

                    val swipeSwitchState =
                        holder.getView<TextView>(R.id.swipe_switch_state)
                    // Rows that are not connecting offer unpair in the swipe area on a red
                    // background; clearing the compound drawables keeps the disconnect icon from
                    // lingering on a recycled connecting row.
                    swipeSwitchState.setBackground(
                        ContextCompat.getDrawable(
                            swipeSwitchState.context,
                            R.drawable.swipe_btn_red_bg
                        )
                    )
                    swipeSwitchState.setText(holder.itemView.context.getString(R.string.un_pair))
                    swipeSwitchState.setTextColor("#E62E31".toColorInt())
                    swipeSwitchState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

                }


            }

        }
    }

}
