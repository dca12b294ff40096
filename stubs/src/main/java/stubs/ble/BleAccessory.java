// Stand-in for a Bluetooth LE accessory of the maker (grip, remote, flash light or zoom fill
// light). Devices are not rebuilt here: this plain stand-in sits on Robolectric's Bluetooth shadows
// (ShadowBluetoothAdapter, ShadowBluetoothLeScanner, ShadowBluetoothDevice, ShadowBluetoothGatt)
// and plays the device's side, so the app's own scanning, pairing and GATT code runs unchanged:
// - install(name, address) powers one on: it advertises under that name to every BLE scan;
// - createBond() on it bonds and links it (BleAccessoryShadow), removeBond() unpairs it, goAway()
//   drops its links as when it goes out of range;
// - connectGatt() on it connects; the client discovers its services, and its callbacks arrive on
//   the main looper, as the platform's do on their own thread;
// - writes are recorded (writes()) and answered as the device does: the protocol service (fff0)
//   keeps the frames written to fff2, the zoom fill light (ff00) takes the state written to ff02
//   as its own and reports it on ff01 (reads and notifications), the OTA service (fab0) answers
//   the version query written to fab1 with the firmware version on fab3. onWrite(uuid, handler)
//   replaces the answer for one characteristic (e.g. to take a firmware image), and addService
//   offers another service (e.g. another vendor's update service);
// - firmware updates are taken as the device does: a WS device answers the update commands on
//   fab1/fab3, reboots into its update mode, takes the image on fab2 and checks it against the
//   size and CRC it was told; a Freqchip remote (RC2, FRSS1, RCFHG1) takes the paged upload on
//   its fe00 service. A good image becomes the version the device reports;
// - notify(uuid, bytes) and sendCommand(cmd, data) send what the device reports (keys, state).
package stubs.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;

public final class BleAccessory {
    public static final UUID CLIENT_CONFIG = uuid16(0x2902);
    // The control protocol: frames AA cmd data1 data2 CC written to fff2, 55 cmd data1 data2 CC
    // notified on fff1; fff4 holds the firmware parameters.
    public static final UUID PROTOCOL_SERVICE = uuid16(0xfff0);
    public static final UUID PROTOCOL_NOTIFY = uuid16(0xfff1);
    public static final UUID PROTOCOL_WRITE = uuid16(0xfff2);
    public static final UUID PROTOCOL_PARAM = uuid16(0xfff4);
    // The zoom fill light: its state (brightness, colour temperature, focal length, power, battery)
    // is read and notified on ff01 and written to ff02.
    public static final UUID ZOOM_LIGHT_SERVICE = uuid16(0xff00);
    public static final UUID ZOOM_LIGHT_STATE = uuid16(0xff01);
    public static final UUID ZOOM_LIGHT_WRITE = uuid16(0xff02);
    // Firmware: commands written to fab1, answers notified on fab3.
    public static final UUID OTA_SERVICE = uuid16(0xfab0);
    public static final UUID OTA_WRITE = uuid16(0xfab1);
    public static final UUID OTA_NOTIFY = uuid16(0xfab3);
    public static final UUID OTA_DATA = uuid16(0xfab2);
    // The Freqchip remotes' update service: commands and pages written to ff01, answers on ff02.
    public static final UUID FR_SERVICE = UUID.fromString("02f00000-0000-0000-0000-00000000fe00");
    public static final UUID FR_WRITE = UUID.fromString("02f00000-0000-0000-0000-00000000ff01");
    public static final UUID FR_NOTIFY = UUID.fromString("02f00000-0000-0000-0000-00000000ff02");
    static final int FR_BASE = 0x10000;

    /** Answers a value the app wrote to one characteristic. */
    public interface WriteHandler {
        void onWrite(BleAccessory accessory, byte[] value);
    }

    static final Map<String, BleAccessory> installed = new LinkedHashMap<>();

    public final String name;
    public final String address;
    public final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private final Map<UUID, List<byte[]>> written = new HashMap<>();
    private final Map<UUID, WriteHandler> handlers = new HashMap<>();
    // Connected clients and, for each, the characteristics it subscribed to through their CCCD.
    private final Map<BluetoothGatt, Set<UUID>> clients = new LinkedHashMap<>();
    private byte[] version = {0x00, 0x10};
    // A WS update: the mode the device runs in (0 normal, 1 update) and the image being received
    // with the size, version code and CRC it must have. A Freqchip upload: the device's flash.
    private int workMode;
    private ByteArrayOutputStream image;
    private int imageSize, imageVersion, imageCrc;
    private final byte[] flash = new byte[0x10000];

    private BleAccessory(String name, String address) {
        this.name = name;
        this.address = address;
        BluetoothAdapter adapter = adapter();
        Shadow.<ShadowBluetoothAdapter>extract(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(this::accept);
        if (name.toLowerCase().contains("auralight")) {
            addService(ZOOM_LIGHT_SERVICE, ZOOM_LIGHT_STATE, ZOOM_LIGHT_WRITE);
            // 10 of 20 brightness, neutral colour, widest beam, on, full battery.
            setValue(ZOOM_LIGHT_STATE, new byte[]{10, 10, (byte) 200, 0, 100});
            handlers.put(ZOOM_LIGHT_WRITE, (accessory, value) -> {
                byte[] state = value(ZOOM_LIGHT_STATE).clone();
                // The battery byte is the device's own; the rest of the frame is taken as written.
                System.arraycopy(value, 0, state, 0, Math.min(4, value.length));
                setValue(ZOOM_LIGHT_STATE, state);
                notify(ZOOM_LIGHT_STATE, state);
            });
        } else {
            addService(PROTOCOL_SERVICE, PROTOCOL_NOTIFY, PROTOCOL_WRITE);
            BluetoothGattCharacteristic param = new BluetoothGattCharacteristic(PROTOCOL_PARAM,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            param.setValue(new byte[]{0x00});
            services.get(0).addCharacteristic(param);
            characteristics.put(PROTOCOL_PARAM, param);
        }
        addService(OTA_SERVICE, OTA_NOTIFY, OTA_WRITE);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(OTA_DATA,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        services.get(services.size() - 1).addCharacteristic(data);
        characteristics.put(OTA_DATA, data);
        handlers.put(OTA_WRITE, (accessory, value) -> {
            if (value.length >= 2 && value[0] == 0x01 && value[1] == (byte) 0xDF) {
                notify(OTA_NOTIFY, new byte[]{0x01, (byte) 0xDF, version[0], version[1]});
            } else if (value.length >= 4 && value[1] == (byte) 0xD0) {
                wsCommand(value);
            }
        });
        handlers.put(OTA_DATA, (accessory, value) -> wsData(value));
        if (name.matches("(?i)MELRAVEL_(RC2|FRSS1|RCFHG1)")) {
            addService(FR_SERVICE, FR_NOTIFY, FR_WRITE);
            handlers.put(FR_WRITE, (accessory, value) -> frCommand(value));
        }
    }

    /** Powers an accessory on: from now on it advertises under its name to every BLE scan. */
    public static BleAccessory install(String name, String address) {
        BleAccessory accessory = new BleAccessory(name, address);
        installed.put(address, accessory);
        accessory.advertise();
        return accessory;
    }

    /** The accessory installed at this address, or null. */
    public static BleAccessory find(String address) {
        return installed.get(address);
    }

    /** Bonds and links it without the app, as if it had been paired before. */
    public void bond() {
        bondState(BluetoothDevice.BOND_BONDED);
        link(true);
    }

    /** Goes out of range: its GATT links and its link to the phone drop (ACL disconnect); it stays bonded. */
    public void goAway() {
        for (BluetoothGatt gatt : new ArrayList<>(clients.keySet())) gatt.disconnect();
        link(false);
    }

    /** Every value the app wrote to this characteristic, in order. */
    public List<byte[]> writes(UUID characteristic) {
        List<byte[]> values = written.get(characteristic);
        return values == null ? new ArrayList<>() : new ArrayList<>(values);
    }

    /** Replaces how the accessory answers writes to this characteristic. */
    public void onWrite(UUID characteristic, WriteHandler handler) {
        handlers.put(characteristic, handler);
    }

    /** What a read of this characteristic returns. */
    public void setValue(UUID characteristic, byte[] value) {
        characteristics.get(characteristic).setValue(value);
    }

    public byte[] value(UUID characteristic) {
        return characteristics.get(characteristic).getValue();
    }

    /** Notifies each connected client that subscribed to this characteristic. */
    public void notify(UUID characteristic, byte[] value) {
        BluetoothGattCharacteristic c = characteristics.get(characteristic);
        for (Map.Entry<BluetoothGatt, Set<UUID>> client : new ArrayList<>(clients.entrySet())) {
            if (!client.getValue().contains(characteristic)) continue;
            BluetoothGatt gatt = client.getKey();
            BluetoothGattCallback callback = ((Relay) Shadow.<ShadowBluetoothGatt>extract(gatt).getGattCallback()).app;
            byte[] copy = value.clone();
            main.post(() -> {
                c.setValue(copy);
                callback.onCharacteristicChanged(gatt, c, copy);
            });
        }
    }

    /** Sends a protocol frame 55 command data 00 CC, as a key or a setting changed on the device. */
    public void sendCommand(int command, int data) {
        notify(PROTOCOL_NOTIFY, new byte[]{0x55, (byte) command, (byte) data, 0x00, (byte) 0xCC});
    }

    /** The version the accessory reports, e.g. "1.3" (up to three digits, a dot, one of 0..15). */
    public void setFirmwareVersion(String text) {
        String[] parts = text.split("\\.");
        String major = String.format("%03d", Integer.parseInt(parts[0]));
        int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        version = new byte[]{(byte) (((major.charAt(0) - '0') << 4) | (major.charAt(1) - '0')),
                (byte) (((major.charAt(2) - '0') << 4) | minor)};
    }

    /** The version the accessory reports, e.g. "1.3". */
    public String firmwareVersion() {
        int code = ((version[0] & 0xFF) << 8) | (version[1] & 0xFF);
        return ((code >> 12) & 0xF) * 100 + ((code >> 8) & 0xF) * 10 + ((code >> 4) & 0xF) + "." + (code & 0xF);
    }

    /** The zoom fill light's battery level, reported on ff01. */
    public void setBattery(int percent) {
        byte[] state = value(ZOOM_LIGHT_STATE).clone();
        state[4] = (byte) percent;
        setValue(ZOOM_LIGHT_STATE, state);
        notify(ZOOM_LIGHT_STATE, state);
    }

    // ---- firmware updates ----

    // A WS update command (code, D0, arguments): answered with code + 1, D0 and 16-bit values.
    private void wsCommand(byte[] value) {
        int code = value[0] & 0xFF;
        switch (code) {
            case 0x11: // the application version
                answer(code, 0, 0, ((version[0] & 0xFF) << 8) | (version[1] & 0xFF));
                break;
            case 0x13: // the stack version
                answer(code, 0, 1, 0x0100);
                break;
            case 0x17: // the mode it runs in
                answer(code, workMode);
                break;
            case 0x19: // reboot into the mode given; the app then drops the link
                workMode = value[2];
                answer(code, 0);
                break;
            case 0x1B: // update request: nothing of the image is held yet
                image = new ByteArrayOutputStream();
                answer(code, 0, 0);
                break;
            case 0x1D: // the image's size, version and CRC
                imageSize = (value[2] & 0xFF) | (value[3] & 0xFF) << 8 | (value[4] & 0xFF) << 16 | (value[5] & 0xFF) << 24;
                imageVersion = (value[6] & 0xFF) | (value[7] & 0xFF) << 8;
                imageCrc = (value[8] & 0xFF) | (value[9] & 0xFF) << 8;
                answer(code, 0);
                break;
            case 0x1F: // encryption settings
                answer(code, 0);
                break;
            default:
        }
    }

    private void answer(int code, int... values) {
        byte[] reply = new byte[2 + 2 * values.length];
        reply[0] = (byte) (code + 1);
        reply[1] = (byte) 0xD0;
        for (int i = 0; i < values.length; i++) {
            reply[2 + 2 * i] = (byte) values[i];
            reply[3 + 2 * i] = (byte) (values[i] >> 8);
        }
        notify(OTA_NOTIFY, reply);
    }

    // A chunk of the WS image; once all of it is in, the device reports 08 (taken) or 06 (bad
    // checksum) and a good image is its new version.
    private void wsData(byte[] value) {
        if (image == null || workMode != 1) return;
        image.write(value, 0, value.length);
        if (image.size() < imageSize) return;
        byte[] got = image.toByteArray();
        image = null;
        boolean good = got.length == imageSize && crc16(got) == imageCrc;
        if (good) version = new byte[]{(byte) (imageVersion >> 8), (byte) imageVersion};
        notify(OTA_NOTIFY, new byte[]{0x07, (byte) 0xD9, (byte) (good ? 0x08 : 0x06), 0});
    }

    // A Freqchip command: opcode, length, address, data length, data. Answered with result 0,
    // opcode, length and an address (or the version for opcode 2).
    private void frCommand(byte[] value) {
        int opcode = value[0];
        int address = value.length >= 7 ? (value[3] & 0xFF) | (value[4] & 0xFF) << 8 | (value[5] & 0xFF) << 16 | (value[6] & 0xFF) << 24 : 0;
        switch (opcode) {
            case 1: // the base address of the image
                address = FR_BASE;
                break;
            case 2: { // the version as major * 16 + minor
                String[] v = firmwareVersion().split("\\.");
                address = Integer.parseInt(v[0]) * 16 + Integer.parseInt(v[1]);
                break;
            }
            case 3: // erase a page
                Arrays.fill(flash, address - FR_BASE, Math.min(flash.length, address - FR_BASE + 4096), (byte) 0xFF);
                break;
            case 5: { // write a page's data
                int n = (value[7] & 0xFF) | (value[8] & 0xFF) << 8;
                System.arraycopy(value, 9, flash, address - FR_BASE, n);
                break;
            }
            case 9: { // reboot: a good image (size and CRC-32 as told) becomes the version
                int size = (value[3] & 0xFF) | (value[4] & 0xFF) << 8 | (value[5] & 0xFF) << 16 | (value[6] & 0xFF) << 24;
                int crc = (value[7] & 0xFF) | (value[8] & 0xFF) << 8 | (value[9] & 0xFF) << 16 | (value[10] & 0xFF) << 24;
                CRC32 check = new CRC32();
                check.update(flash, 0, size);
                String header = new String(flash, 0, 64, StandardCharsets.US_ASCII).split("\n")[0];
                if ((int) check.getValue() == crc && header.startsWith("RCFW ")) {
                    setFirmwareVersion(header.substring(header.lastIndexOf(' ') + 1));
                }
                main.post(() -> {
                    for (BluetoothGatt gatt : new ArrayList<>(clients.keySet())) gatt.disconnect();
                });
                return;
            }
            default:
                return;
        }
        notify(FR_NOTIFY, new byte[]{0, (byte) opcode, 4, 0, (byte) address, (byte) (address >> 8), (byte) (address >> 16), (byte) (address >> 24)});
    }

    // CRC-16/XMODEM, as the WS image carries it.
    static int crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }

    // ---- the platform's side ----

    boolean pair() {
        main.post(() -> {
            bondState(BluetoothDevice.BOND_BONDED);
            link(true);
        });
        return true;
    }

    boolean unpair() {
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) return false;
        for (BluetoothGatt gatt : new ArrayList<>(clients.keySet())) gatt.disconnect();
        link(false);
        bondState(BluetoothDevice.BOND_NONE);
        return true;
    }

    private void bondState(int state) {
        int previous = device.getBondState();
        Shadow.<ShadowBluetoothDevice>extract(device).setBondState(state);
        ShadowBluetoothAdapter adapter = Shadow.extract(adapter());
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        if (adapter().getBondedDevices() != null) bonded.addAll(adapter().getBondedDevices());
        if (state == BluetoothDevice.BOND_BONDED) bonded.add(device); else bonded.remove(device);
        adapter.setBondedDevices(bonded);
        broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous));
    }

    private void link(boolean up) {
        Shadow.<ShadowBluetoothDevice>extract(device).setConnected(up);
        broadcast(new Intent(up ? BluetoothDevice.ACTION_ACL_CONNECTED : BluetoothDevice.ACTION_ACL_DISCONNECTED));
    }

    private void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private void advertise() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[3 + 2 + nameBytes.length];
        record[0] = 2;
        record[1] = 0x01; // flags
        record[2] = 0x06; // LE general discoverable, no BR/EDR
        record[3] = (byte) (nameBytes.length + 1);
        record[4] = 0x09; // complete local name
        System.arraycopy(nameBytes, 0, record, 5, nameBytes.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -50, SystemClock.elapsedRealtimeNanos());
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        ShadowBluetoothLeScanner shadow = Shadow.extract(scanner);
        shadow.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : shadow.getActiveScans()) {
            if (scan.scanCallback() != null) {
                main.post(() -> scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result));
            }
        }
    }

    /**
     * Offers one more service, with a characteristic the app subscribes to and one it writes to;
     * add it before the app connects. Answer its writes with onWrite.
     */
    public void addService(UUID serviceId, UUID notifyId, UUID writeId) {
        BluetoothGattService service = new BluetoothGattService(serviceId, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(notifyId,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(writeId,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        services.add(service);
        characteristics.put(notifyId, notify);
        characteristics.put(writeId, write);
    }

    // A new connectGatt() to this device: the app's callback is put behind the relay, the services
    // become discoverable and the link comes up.
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        shadow.setGattCallback(new Relay(shadow.getGattCallback()));
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) shadow.allowCharacteristicNotification(c);
        }
        clients.put(gatt, new HashSet<>());
        main.post(gatt::connect);
    }

    private void received(BluetoothGattCharacteristic characteristic, byte[] value) {
        written.computeIfAbsent(characteristic.getUuid(), k -> new ArrayList<>()).add(value);
        WriteHandler handler = handlers.get(characteristic.getUuid());
        if (handler != null) handler.onWrite(this, value);
    }

    private static BluetoothAdapter adapter() {
        Context app = RuntimeEnvironment.getApplication();
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    // Sits between the shadow GATT and the app's callback: the device sees each operation as it
    // happens, and the app hears of it on the main looper.
    private final class Relay extends BluetoothGattCallback {
        final BluetoothGattCallback app;

        Relay(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) clients.remove(gatt);
            main.post(() -> app.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            main.post(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
            main.post(() -> app.onCharacteristicWrite(gatt, characteristic, status));
            received(characteristic, value);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            byte[] copy = value.clone();
            main.post(() -> app.onCharacteristicRead(gatt, characteristic, copy, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Set<UUID> subscribed = clients.get(gatt);
            if (subscribed != null && CLIENT_CONFIG.equals(descriptor.getUuid())) {
                UUID characteristic = descriptor.getCharacteristic().getUuid();
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                    subscribed.remove(characteristic);
                } else {
                    subscribed.add(characteristic);
                }
            }
            main.post(() -> app.onDescriptorWrite(gatt, descriptor, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            main.post(() -> app.onMtuChanged(gatt, mtu, status));
        }
    }
}
