/*
 * Wraps a native effect engine offering GPU texture, CPU ByteBuffer, color-correction, watermark
 * and border operations, each forwarding to a native method and returning its status. The field
 * mHasInitGpu is set by init and cleared by release. It gates the texture process,
 * renderWatermarkTexture and renderBorderTexture, which log an error and return -1 when init has
 * not been called. A caller constructs the object, which runs nativeInit, then calls init with a
 * flag that EffectGpuAPI fixes to true and EffectCpuAPI to false. The caller then loads a package
 * with setupResource, processes frames and finally calls release.
 */
package com.sensetime.renderlib;

import android.content.Context;
import android.util.Log;

import java.nio.ByteBuffer;

public class EffectAPI {

    static {
        // Runs at class load, so the static initLicense can reach native code before any instance
        // exists.
        AppColors.ensureLoaded();
    }

    private static String TAG = "EffectAPI";

    private Context mContext;
    private long mNativeHandle = 0;

    /**
     * Keys for setFloatValue; the INT_ keys below go with setIntValue. The numbers 209, 210 and
     * 300 match the UNIFORM numbers used in Effect.
     */
    public static final int FLOAT_UNIFORM_INTENSITY = 300;
    public static final int FLOAT_UNIFORM_LENSWIDTH = 301;
    public static final int FLOAT_UNIFORM_BOTTOM = 302;
    public static final int FLOAT_UNIFORM_RIGHT = 303;
    public static final int FLOAT_UNIFORM_AMP = 304;

    public static final int INT_UNIFORM_FLIP_MODE = 209;
    public static final int INT_UNIFORM_ROTATE = 210;

    public EffectAPI(Context context) {
        mContext = context;
        nativeInit();
    }

    public static int initLicense(String licensePath) {
        return nativeInitLicense(licensePath);
    }

    public int init(boolean flag) {
        // Set before the native call and regardless of its return value, so the gate only records
        // that init was called, not that it worked.
        mHasInitGpu = true;
        return nativeInitGL(flag);
    }

    public int release(boolean flag) {
        // GL resources are released first, then the native instance, and the flag is cleared last.
        // Both native statuses are ignored, so this always returns 0.
        nativeReleaseGL(flag);
        nativeRelease();
        mHasInitGpu = false;
        return 0;
    }

    public int setupResource(String path) {
        // Always passes true as the second native argument.
        return nativeSetupResource(path, true);
    }

    /**
     * Package-private, so subclasses and other classes in this package can read whether init has
     * been called.
     */
    boolean mHasInitGpu = false;
    public int process(int srcTexture, int width, int height, int rotate, int dstTexture) {
        if(!mHasInitGpu) {
            Log.e(TAG, "please call initFromGPU first");
            return -1;
        }
        // -1 fills the native detectid position for texture input.
        return nativeRenderTexture(srcTexture, width, height, rotate, -1, dstTexture);
    }

    public int process(ByteBuffer buffer, int width, int height, int orientation, int option, ByteBuffer dstBuffer) {
        // Both buffers are rewound to 0 so the native side reads and writes from the start,
        // wherever earlier puts or gets left them. EffectCpuAPI relies on this after filling its
        // reused buffers.
        buffer.position(0);
        dstBuffer.position(0);
        return nativeProcessBuffer(buffer, width, height, orientation, option, dstBuffer);
    }

    public int colorCorrectPreProcessFrame(ByteBuffer buffer, int width, int height, int orientation, float option) {
        buffer.position(0);
        return nativePreProcessFrame(buffer, width, height, orientation, option);
    }

    public int renderColorCorrect(int inputTexture, int outputTexture, int width, int height, float progress, int rotate, int mirror, int errorOutbounds) {
        return nativeRenderColorCorrection(inputTexture, outputTexture, width, height, progress, rotate, mirror, errorOutbounds);
    }

    public int updateCorrectColorStrength(float strength) {
        return nativeUpdateCorrectColorStrength(strength);
    }
    public int updateColorCorrectAdjust(int index, float factor) {
        return nativeGetColorMatrix(index, factor);
    }
    public int initColorCorrectRender(int renderIndex, boolean isLocal) {
        return nativeInitCorrectColorRender(renderIndex, isLocal);
    }
    public int releaseColorCorrectRender() {
        return nativeReleaseColorRender();
    }

    public int setWatermark( String filePath) {
        return nativeSetWatermark(filePath);
    }

    public int renderWatermarkTexture(int inputTexture, int width,int height, int type,  int outputTexture) {
        if(!mHasInitGpu) {
            Log.e(TAG, "please call initFromGPU first");
            return -1;
        }
        // The arguments reach the native call in the order the caller gave them.
        return nativeRenderWatermarkTexture(inputTexture, width, height, type, outputTexture);
    }

    public int deleteWatermark() {
        return nativeDeleteWatermark();
    }

    public int setColorSpace(int type) {
        return nativeSetColorSpace(type);
    }

    public int setBorderFitting(String filePath) {
        return nativeSetBorderFitting(filePath);
    }

    public int setStrength(float strength) {
        return nativeSetStrength(strength);
    }

    public int updateWatermarkTime(int inputTexture, int width, int height, int type, int outputTexture, int usetime) {
        // Not gated by mHasInitGpu, so it reaches native code even before init.
        return nativeUpdateWatermarkTime(inputTexture, width, height, type, outputTexture, usetime);
    }

    public int renderBorderTexture(int inputTexture, int width, int height, int type, int outputTexture) {
        if(!mHasInitGpu) {
            Log.e(TAG, "please call initFromGPU first");
            return -1;
        }
        return nativeRenderBorderTexture(inputTexture, width, height, type, outputTexture);
    }

    public int deleteBorder() {
        return nativeDeleteBorder();
    }

    public int setFlipMode(int type) {
        return nativeSetFlip(type);
    }
    /**
     * Any int key is forwarded unchecked; the INT_ constants above are the named ones, as the
     * FLOAT_ constants are for setFloatValue.
     */
    public int setIntValue(int key, int value) {
        return nativeSetIntValue(key, value);
    }
    public int setFloatValue(int key, float value) {
        return nativeSetFloatValue(key, value);
    }


    private native int nativeInit();
    private native int nativeInitGL(boolean flag);
    private native int nativeReleaseGL(boolean flag);
    private native int nativeRelease();

    private static native int nativeInitLicense(String licensePath);
    private native int nativeSetupResource(String packagePath, boolean varible);
    private native int nativeRenderTexture(int src, int inWidth, int inHeight, int orientation, int detectid, int dst);
    private native int nativeProcessBuffer(ByteBuffer buffer, int inWidth, int inHeight, int orientation, int detectid, ByteBuffer dst);
    private native int nativeSetStrength(float strength);
    private native int nativePreProcessFrame(ByteBuffer buffer, int inWidth, int inHeight, int orientation, float progress);
    private native int nativeRenderColorCorrection(int inputTexture, int outputTexture, int width, int height, float progress, int type, int isCorrectTag, int isErrorTag);
    private native int nativeUpdateCorrectColorStrength(float strength);
    private native int nativeInitCorrectColorRender(int resX, boolean isSaved);
    private native int nativeGetColorMatrix(int type, float progress);
    private native int nativeSetWatermark(String filePath);
    private native int nativeRenderWatermarkTexture(int texture, int width, int height, int usetime, int type);
    private native int nativeReleaseColorRender();
    private native int nativeDeleteWatermark();
    private native int nativeSetColorSpace(int type);
    private native int nativeSetBorderFitting(String filePath);
    private native int nativeUpdateWatermarkTime(int texture1, int texture2, int width, int height, int usetime, int type);
    private native int nativeRenderBorderTexture(int texture1, int texture2, int width, int height, int type);
    private native int nativeDeleteBorder();
    private native int nativeSetFlip(int type);
    private native int nativeSetIntValue(int type, int value);
    private native int nativeSetFloatValue(int type, float value);
}
