/*
 * Value type naming one advertising-data field type, 255 (manufacturer specific data); all
 * instances are equal to each other, and the hash is a constant.
 */
package app.device;

public final class AdvertisingRecordConfig {
    /** AD type of the recorded field: manufacturer specific data. */
    public final int adType = 255;

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return obj instanceof AdvertisingRecordConfig;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is a fixed number, which keeps it consistent with equals treating every
        // instance as equal.
        return Integer.hashCode(255) + 1315579190;
    }

    @Override
    public final String toString() {
        return "AdvertisingFieldRecordConfig(deviceName=Insta360 GPS Remote, adType=255)";
    }
}
