/*
 * Name and raw bytes of one image kept in OtaState.
 */
package ota;

public final class ImageInfo {
    public String name;
    public byte[] data;

    public ImageInfo() {
    }
}
