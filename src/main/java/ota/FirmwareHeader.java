package ota;

/**
 * The trailer of a WS firmware image, read by WsOtaController.parseFirmware: the image's version,
 * the reply mode of its version query, and the two keys that seed the command CRC.
 */
public final class FirmwareHeader {
    public int minVersion;
    public int mode;
    public int keyA;
    public int keyB;
}
