/*
 * Adapts the static WsotaLib to OtaController. parseFirmware validates the image trailer and
 * splits the image into a body and named entries, then sends them as the "load_frimware" event.
 * connect and startUpdate refuse until WsotaLib.state holds firmware. Before starting, startUpdate
 * resets any command channel that the app's connection manager keeps for the address recorded by
 * connect. Context and listener are static library fields, so building another controller
 * redirects all library reports to it.
 */
package app.ota2;

import ota.AdvertiseResultCallback;
import ota.FirmwareHeader;
import ota.ImageInfo;
import ota.OtaState;
import ota.WsotaLib;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.melravel.reefcolor.utils.GlobalDeviceConnectionManager;
import com.melravel.reefcolor.utils.RemoteControlManager;

import app.logging.Logger2;
import app.logging.RenderRegistry;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public final class WsOtaController implements OtaController {
    public OtaCallback callback;
    public String deviceAddress;

    /** The WS library reports to the controller made last, and reads its texts from the context. */
    public WsOtaController(Context context) {
        // The application context is stored in a static field, so it outlives the caller's
        // context.
        WsotaLib.context = context.getApplicationContext();
        WsotaLib.listener = new app.core2.RtkOtaCallback(this);
    }

    @Override
    public final String parseFirmware(byte[] data) {
        OtaState state = WsotaLib.state;
        // Fewer than 16 bytes cannot hold the trailer fields, which are read from length-16 up to
        // length-2.
        if (data.length < 16) {
            System.out.println("固件长度信息错误");
            return WsotaLib.getString(2131952316);
        }
        int length = data.length;
        // trailer: magic, checksum and CRC stored at the end of the image
        if (WsotaLib.readUInt16(length - 6, data) == 35293) {
            int index;
            // The loop runs crc16Update over bytes length-3 down to 0 in reverse order. For a
            // 100-byte image it covers bytes 97..0 and compares the result with the value stored
            // at 98.
            int checksumOffset = index = length - 2;
            int checksum = 0;
            while (index > 0) {
                index--;
                checksum = WsotaLib.crc16Update(data[index], checksum);
            }
            if (checksum == WsotaLib.readUInt16(checksumOffset, data)) {
                int crcOffset = length - 4;
                // Both checks must pass; if either fails, control falls through to the format
                // error at the end.
                if (WsotaLib.crc16(data, crcOffset, 0) == WsotaLib.readUInt16(crcOffset, data)) {
                    // The table spans the last infoLength bytes, and 12 of them are not entries.
                    // Only whole 32-byte entries count: infoLength 80 gives tableLength 68,
                    // entriesLength 64, so two entries.
                    int infoLength = WsotaLib.readUInt16(length - 8, data);
                    FirmwareHeader header = new FirmwareHeader();
                    header.minVersion = WsotaLib.readUInt16(length - 10, data);
                    header.mode = WsotaLib.readUInt16(length - 12, data);
                    header.keyA = WsotaLib.readUInt16(length - 14, data);
                    header.keyB = WsotaLib.readUInt16(length - 16, data);
                    int tableStart = length - infoLength;
                    int tableLength = infoLength - 12;
                    int entriesLength = tableLength - tableLength % 32;
                    // The parse needs an info block no longer than the image, a 4-byte aligned
                    // table start and at least one entry.
                    if (infoLength <= length && tableStart % 4 == 0 && entriesLength != 0) {
                        // Slot 0 holds a placeholder named "custom" with empty data, so parsed
                        // entries start at slot 1.
                        ImageInfo[] images = new ImageInfo[entriesLength / 32 + 1];
                        ImageInfo custom = new ImageInfo();
                        custom.name = "custom";
                        custom.data = new byte[0];
                        images[0] = custom;
                        int slot = 1;
                        int entryOffset = 0;
                        ImageInfo encSetImage = null;
                        ImageInfo otaBcnImage = null;
                        // each 32-byte entry: name (up to 11 bytes), size byte, then data
                        while (entryOffset < entriesLength) {
                            ImageInfo image = images[slot] = new ImageInfo();
                            int position = tableStart + entryOffset;
                            int nameLength = 0;
                            int nameEnd;
                            // The scan stops at a zero byte or after 11 bytes, so a name never
                            // runs into the size byte at offset 11.
                            while (true) {
                                nameEnd = position + nameLength;
                                if (data[nameEnd] == 0 || nameLength >= 11) {
                                    break;
                                }
                                nameLength++;
                            }
                            byte[] nameBytes = Arrays.copyOfRange(data, position, nameEnd);
                            String name = null;
                            try {
                                // UTF-8 is always supported in Java, so the catch never leaves the
                                // name unset.
                                name = new String(nameBytes, "UTF-8");
                            } catch (UnsupportedEncodingException e) {}
                            image.name = name;
                            byte size = data[position + 11];
                            ImageInfo current;
                            // The size is a signed byte and must lie between 4 and 20. With size 8
                            // the data is bytes position+12 to position+19, inside the 32-byte
                            // entry. One bad entry rejects the whole image.
                            if (size > 20 || size < 4 || (current = images[slot]).name == null) {
                                System.out.println("固件信息错误");
                                return WsotaLib.getString(2131952096);
                            }
                            position += 12;
                            current.data = Arrays.copyOfRange(data, position, size + position);
                            if (encSetImage == null && images[slot].name.equals("frimEncSet")) {
                                encSetImage = images[slot];
                            }
                            // The first entry with this name is passed to the library separately
                            // from the image array.
                            if (otaBcnImage == null && images[slot].name.equals("frimOtaBcn")) {
                                otaBcnImage = images[slot];
                            }
                            entryOffset += 32;
                            slot++;
                        }
                        System.out.println("固件校验通过");
                        // The body passed on is every byte before the table start.
                        return WsotaLib.handleEvent("load_frimware", header, Arrays.copyOfRange(data, 0, tableStart), images, otaBcnImage);
                    }
                    System.out.println("固件块信息错误");
                    return WsotaLib.getString(2131952096);
                }
            }
        }
        System.out.println("固件格式信息错误");
        return WsotaLib.getString(2131951867);
    }

    @Override
    public final String connect(Context context, BluetoothDevice device) {
        // The address is recorded before the firmware check, so startUpdate can use it even when
        // connect refuses.
        this.deviceAddress = device.getAddress();
        Context applicationContext = context.getApplicationContext();
        if (WsotaLib.state.firmware == null) {
            System.out.println("未加载固件，退出连接");
            return WsotaLib.getString(2131952138);
        } else {
            System.out.println("信息获取成功，关闭连接，等待ota模式连接");
            // The current library connection is closed before the "user_connect" event opens a new
            // one.
            WsotaLib.disconnect();
            return WsotaLib.handleEvent("user_connect", applicationContext, device);
        }
    }

    @Override
    public final String startUpdate() {
        GlobalDeviceConnectionManager manager = GlobalDeviceConnectionManager.Companion.getInstance(com.melravel.reefcolor.AppUtils.getAppContext());
        String address = this.deviceAddress;
        // A null or blank address skips the reset and is only logged.
        if (address != null && !kotlin.text.StringsKt.isBlank(address)) {
            RemoteControlManager remoteControlManager = manager.getDeviceManagers().get(address);
            if (remoteControlManager == null) {
                Logger2 logger = RenderRegistry.helper;
                logger.tag("GlobalDeviceConnectionManager");
                String msg = "WS OTA启动前无指令通道需要停止: " + address;
                logger.d(msg);
            } else {
                Logger2 logger = RenderRegistry.helper;
                logger.tag("GlobalDeviceConnectionManager");
                String msg = "WS OTA启动前停止设备指令通道: " + address;
                logger.e(msg);
                // The channel is reset only when the manager holds one for this address.
                remoteControlManager.reset();
            }
        } else {
            Logger2 logger = RenderRegistry.helper;
            logger.tag("GlobalDeviceConnectionManager");
            String msg = "WS OTA启动前未获取到设备地址，跳过停止指令通道";
            logger.i(msg);
        }

        // This firmware check runs after the channel reset, so the reset happens even when the
        // update is refused.
        if (WsotaLib.state.firmware == null) {
            return WsotaLib.getString(2131952138);
        } else {
            return WsotaLib.handleEvent("start_update", 0);
        }
    }

    @Override
    public final void abort() {
        AdvertiseResultCallback advertiseCallback = WsotaLib.advertiseCallback;
        if (advertiseCallback != null) {
            // The callback is nulled after stopping, so a second abort does nothing.
            WsotaLib.advertiser.stopAdvertising(advertiseCallback);
            WsotaLib.advertiseCallback = null;
        }
    }

    @Override
    public final void disconnect() {
        WsotaLib.disconnect();
    }

    @Override
    public final void setCallback(OtaCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void release() {
        // Only local fields are cleared. The library's static listener still points at this
        // controller.
        this.callback = null;
        this.deviceAddress = null;
    }

    @Override
    public final String getStatusText(Context context, DeviceInfo2 deviceInfo) {
        return "unknow";
    }
}
