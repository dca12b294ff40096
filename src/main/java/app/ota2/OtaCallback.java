package app.ota2;

public interface OtaCallback {
    void onConnected(String deviceAddr);

    void onDisconnected(String deviceAddr);

    void onDeviceFound(String deviceAddr);

    void onWarning(int state, String reason);

    void onMessage(String msg);

    void onStateChanged(int state);

    void onError(int state, String reason);

    void onStart();

    void onFinish();

    void onFirmwareInfo(DeviceInfo2 updateInfo);

    void onFirmwareReady(DeviceInfo2 updateInfo);
}
