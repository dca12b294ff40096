/*
 * Tracks nearby Bluetooth devices from two sources: a broadcast receiver, registered during
 * construction, for classic discovery, bond and ACL connection events, and BLE scan results
 * handled one at a time by the static onScanResult. Scan results are deduplicated by address in a
 * synchronized, insertion-ordered map. Only named devices that DeviceRegistry classifies as a
 * remote or as an OTA target are stored, and they are reported through the optional callback
 * fields. stopScan ends a BLE scan through the lazily obtained adapter and clears the scanning
 * flag.
 */
package app.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.IntentFilter;

import app.logging.Logger2;
import app.logging.RenderRegistry;

import com.melravel.reefcolor.model.entity.DeviceIdentity;
import com.melravel.reefcolor.utils.BluetoothScannerManager$bluetoothReceiver$1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Lazy;

public final class BluetoothScannerManager {
    public final Context context;
    public final Lazy adapterHolder;
    public final Lazy adapterLazy;
    /**
     * Keyed by device address, and holds only devices classified as a remote or an OTA target. The
     * synchronized wrapper makes each single call atomic, and LinkedHashMap keeps the order of
     * discovery.
     */
    public final Map<String, BluetoothDevice> discoveredDevices;
    public final BleScanCallback scanCallback;
    /**
     * Cleared by stopScan, both on success and after a failed stop.
     */
    public boolean scanning;
    public final BluetoothScannerManager$bluetoothReceiver$1 receiver;
    /**
     * Receives remote devices together with the identity built from their name and address. It may
     * be null, in which case the device is still stored.
     */
    public kotlin.jvm.functions.Function2<BluetoothDevice, DeviceIdentity, kotlin.Unit> onDeviceFound;
    /**
     * Receives OTA devices. It may be null.
     */
    public kotlin.jvm.functions.Function1<BluetoothDevice, kotlin.Unit> onTargetFound;
    public kotlin.jvm.functions.Function1<BluetoothDevice, kotlin.Unit> onDisconnected;
    public kotlin.jvm.functions.Function1<BluetoothDevice, kotlin.Unit> onDiscoveryChanged;
    /**
     * stopScan acts when this flag or scanning is set.
     */
    public boolean bleScanEnabled;
    public kotlin.jvm.functions.Function1<BluetoothDevice, kotlin.Unit> onBondChanged;

    public BluetoothScannerManager(Context context) {
        this.context = context;
        this.adapterHolder = kotlin.LazyKt.lazy(new BluetoothServiceSupplier(this, 0));
        this.adapterLazy = kotlin.LazyKt.lazy(new BluetoothServiceSupplier(this, 1));
        this.scanCallback = new BleScanCallback(this);
        this.receiver = new BluetoothScannerManager$bluetoothReceiver$1(this);
        this.discoveredDevices = Collections.synchronizedMap(new LinkedHashMap());
        // Registered last so that the receiver already exists.
        registerReceiver();
    }

    /**
     * The name comes from the scan record's advertised name, and falls back to the device's own
     * name only when the record or its name is null. An empty advertised name is not replaced, so
     * the result is skipped. For example, a record named "R1" at address A that the registry
     * treats as a remote is stored under A, logged, and passed to onDeviceFound. The next result
     * from A returns at the containsKey check.
     */
    public static final void onScanResult(BluetoothScannerManager bluetoothScannerManager, ScanResult scanResult) {
        BluetoothDevice device = scanResult.getDevice();
        ScanRecord scanRecord = scanResult.getScanRecord();
        String deviceName = scanRecord != null ? scanRecord.getDeviceName() : null;
        String name = deviceName == null ? device.getName() : deviceName;
        String address = device.getAddress();
        Map discoveredDevices = bluetoothScannerManager.discoveredDevices;
        // An address is handled at most once while it stays in the map.
        if (discoveredDevices.containsKey(address)) {
            return;
        }
        // Unnamed devices are not stored, so later results from the same address are examined
        // again.
        if (name == null || name.length() == 0) {
            return;
        }
        DeviceIdentity deviceIdentity = new DeviceIdentity(name, address);
        Logger2 logger = RenderRegistry.helper;
        logger.tag("BluetoothScannerManager");
        logger.debug("BLE发现设备: " + device.getName() + " " + deviceName + " (" + address + ")");
        // The remote check runs first, so a device that also matches the OTA check is reported
        // only as a remote.
        if (DeviceRegistry.isAnyRemote(deviceIdentity)) {
            discoveredDevices.put(address, device);
            logger.tag("BluetoothScannerManager");
            logger.debug("BLE发现目标ACME设备: " + name + " (" + address + ")");
            kotlin.jvm.functions.Function2<BluetoothDevice, DeviceIdentity, kotlin.Unit> deviceFoundCallback = bluetoothScannerManager.onDeviceFound;
            if (deviceFoundCallback != null) {
                deviceFoundCallback.invoke(device, deviceIdentity);
                return;
            }
            return;
        }
        // Reached only for devices that are not remotes. Devices that match neither check are
        // logged but not stored.
        if (DeviceRegistry.isOtaDevice(deviceIdentity)) {
            discoveredDevices.put(address, device);
            logger.tag("BluetoothScannerManager");
            logger.debug("BLE发现目标OTA设备: " + name + " (" + address + ")");
            kotlin.jvm.functions.Function1<BluetoothDevice, kotlin.Unit> deviceInfoCallback = bluetoothScannerManager.onTargetFound;
            if (deviceInfoCallback != null) {
                deviceInfoCallback.invoke(device);
            }
        }
    }

    /**
     * Subscribes the shared receiver to six actions: device found, bond state change, ACL connect
     * and disconnect, and discovery start and finish.
     */
    public final void registerReceiver() {
        MediaImageUtils.logDebugWithTag("BluetoothScannerManager", "registerBluetoothReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.device.action.FOUND");
        intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
        intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        this.context.registerReceiver(this.receiver, intentFilter);
    }

    public final void stopScan() {
        BluetoothLeScanner bluetoothLeScanner;
        // When neither flag is set, the call does nothing, including no log.
        if (this.bleScanEnabled || this.scanning) {
            try {
                BluetoothAdapter bluetoothAdapter = (BluetoothAdapter) this.adapterLazy.getValue();
                // A null adapter or a null LE scanner skips the stop call silently.
                if (bluetoothAdapter != null && (bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner()) != null) {
                    bluetoothLeScanner.stopScan(this.scanCallback);
                }
            } catch (Exception e) {
                Logger2 logger = RenderRegistry.helper;
                logger.tag("BluetoothScannerManager");
                logger.error(e, "BLE scan stop failed");
            } finally {
                this.scanning = false;
            }
            this.scanning = false;
            MediaImageUtils.logDebugWithTag("BluetoothScannerManager", "停止蓝牙扫描");
        }
    }
}
