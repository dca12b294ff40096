/*
 * Receives OTA events from a controller: connection outcomes, mode-set and beacon results, upload
 * progress, coded errors, and DeviceInfo2 updates for firmware and device.
 */
package app.ota2;

public interface OtaCallback {
    void onConnected(String deviceAddr);

    void onDisconnected(String message);

    void onOtaModeSetFail(String message);

    void onConnectFail(int errorCode, String message);

    void onBeaconFail(String message);

    void onUpdateProgress(int progress);

    void onError(int errorCode, String message);

    void onBeaconSuccess();

    void onOtaModeSetSuccess();

    void onFirmwareInfo(DeviceInfo2 deviceInfo);

    void onDeviceInfoUpdate(DeviceInfo2 deviceInfo);
}
