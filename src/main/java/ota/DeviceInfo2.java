/*
 * Plain record of a scanned or connected device, where -1 and null mean not yet known. clone
 * copies it field by field without Object.clone, so it needs no Cloneable and never throws.
 * OtaState hands such copies to the listener thread, so later writes to the live record do not
 * reach it.
 */
package ota;

public final class DeviceInfo2 {
    public String address = null;
    public int appVer = -1;
    public int deviceFirmVer = -1;
    public String name = null;
    public int rssi = -1;
    public int stackVer = -1;
    public int workMode = -1;

    public DeviceInfo2() {
    }

    @Override
    public final DeviceInfo2 clone() {
        DeviceInfo2 deviceInfo = new DeviceInfo2();
        deviceInfo.appVer = this.appVer;
        deviceInfo.deviceFirmVer = this.deviceFirmVer;
        deviceInfo.stackVer = this.stackVer;
        deviceInfo.workMode = this.workMode;
        deviceInfo.rssi = this.rssi;
        deviceInfo.name = this.name;
        deviceInfo.address = this.address;
        return deviceInfo;
    }
}
