/*
 * Wraps a native YUV-to-RGBA texture converter whose state sits behind a handle made in the
 * constructor and passed to every native call. After construction, init prepares it,
 * setTextureRotation sets orientation and flips, renderYuvToRgbaTexture draws frames, and release
 * tears down; finalize destroys the handle.
 */
package com.sensetime.renderlib;

public class ColorConvert {

    private long nativeHandle;

    public ColorConvert() {
        // Runs before nativeCreate so the native entry points are ready when the handle is made.
        AppColors.ensureLoaded();
        nativeHandle = nativeCreate();
    }

    @Override
    public void finalize() throws Throwable {
        nativeDestroy(nativeHandle);
        // Zeroed after destruction so the object no longer holds the freed handle value.
        nativeHandle = 0;
        super.finalize();
    }

    public void init() {
        nativeInit(nativeHandle);
    }

    public void release() {
        nativeRelease(nativeHandle);
    }

    public void setTextureRotation(int degree, boolean horizontalFlip, boolean verticalFlip) {
        nativeSetTextureRotation(nativeHandle, degree, horizontalFlip, verticalFlip);
    }

    public int renderYuvToRgbaTexture(byte[] frameBytes, int width, int height, int strideY, int strideU, int strideV, boolean rotate, int targetTextureID, int outTextureID) {
        // The frame bytes and the three plane strides pass through unchanged, and the native
        // status comes back as given.
        return nativeRenderYuvToRgbaTexture(nativeHandle, frameBytes, width,  height, strideY, strideU, strideV, rotate, targetTextureID, outTextureID);
    }

    private static native long nativeCreate();
    private static native void nativeDestroy(long handle);
    private static native void nativeInit(long handle);
    private static native void nativeRelease(long handle);
    private static native void nativeSetTextureRotation(long handle, int degree, boolean horizontalFlip, boolean verticalFlip);
    private static native int nativeRenderYuvToRgbaTexture(long handle, byte[] frameBytes, int width, int height, int strideY, int strideU, int strideV, boolean rotate, int targetTextureID, int outTextureID);
}
