package otalink;

/**
 * Marker for an OTA session holder handed to BleConnection as a listener.
 */
public interface OtaTransport {
}
