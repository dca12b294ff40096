package popup.drag;

/**
 * Receives a scale step and the firmware version bytes the device reports.
 */
public interface OtaListener {
    void applyTransform(float scaleFactor, float offsetX, float offsetY, float finalOffsetX, float finalOffsetY);

    void parseFirmwareVersion(byte[] bArr);
}
