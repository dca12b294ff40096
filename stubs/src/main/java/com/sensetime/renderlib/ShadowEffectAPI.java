// Stand-in for the native side of the SenseTime render SDK's EffectAPI (com.sensetime.renderlib,
// served nowhere; its GPU renderer is native and is not rebuilt here): a Robolectric shadow, listed
// in src/test/resources/robolectric.properties, that answers each native call of the tree's
// EffectAPI the way the SDK answers without a licence: the licence check always refuses (no
// licence file is made or read), and every other call returns an error and renders nothing, so
// the app's own engine code (KApiFilterEngine, EffectHelper) runs above it and the camera frames
// pass through unfiltered.
package com.sensetime.renderlib;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.sensetime.renderlib.EffectAPI", isInAndroidSdk = false)
public class ShadowEffectAPI {
    /** The SDK's answer to every call made without a valid licence. */
    static final int NO_LICENCE = -1;

    @Implementation protected static int nativeInitLicense(String licensePath) { return NO_LICENCE; }
    @Implementation protected int nativeInit() { return NO_LICENCE; }
    @Implementation protected int nativeInitGL(boolean flag) { return NO_LICENCE; }
    @Implementation protected int nativeReleaseGL(boolean flag) { return NO_LICENCE; }
    @Implementation protected int nativeRelease() { return NO_LICENCE; }
    @Implementation protected int nativeSetupResource(String packagePath, boolean varible) { return NO_LICENCE; }
    @Implementation protected int nativeRenderTexture(int src, int inWidth, int inHeight, int orientation, int detectid, int dst) { return NO_LICENCE; }
    @Implementation protected int nativeProcessBuffer(ByteBuffer buffer, int inWidth, int inHeight, int orientation, int detectid, ByteBuffer dst) { return NO_LICENCE; }
    @Implementation protected int nativeSetStrength(float strength) { return NO_LICENCE; }
    @Implementation protected int nativePreProcessFrame(ByteBuffer buffer, int inWidth, int inHeight, int orientation, float progress) { return NO_LICENCE; }
    @Implementation protected int nativeRenderColorCorrection(int inputTexture, int outputTexture, int width, int height, float progress, int type, int isCorrectTag, int isErrorTag) { return NO_LICENCE; }
    @Implementation protected int nativeUpdateCorrectColorStrength(float strength) { return NO_LICENCE; }
    @Implementation protected int nativeInitCorrectColorRender(int resX, boolean isSaved) { return NO_LICENCE; }
    @Implementation protected int nativeGetColorMatrix(int type, float progress) { return NO_LICENCE; }
    @Implementation protected int nativeSetWatermark(String filePath) { return NO_LICENCE; }
    @Implementation protected int nativeRenderWatermarkTexture(int texture, int width, int height, int usetime, int type) { return NO_LICENCE; }
    @Implementation protected int nativeReleaseColorRender() { return NO_LICENCE; }
    @Implementation protected int nativeDeleteWatermark() { return NO_LICENCE; }
    @Implementation protected int nativeSetColorSpace(int type) { return NO_LICENCE; }
    @Implementation protected int nativeSetBorderFitting(String filePath) { return NO_LICENCE; }
    @Implementation protected int nativeUpdateWatermarkTime(int texture1, int texture2, int width, int height, int usetime, int type) { return NO_LICENCE; }
    @Implementation protected int nativeRenderBorderTexture(int texture1, int texture2, int width, int height, int type) { return NO_LICENCE; }
    @Implementation protected int nativeDeleteBorder() { return NO_LICENCE; }
    @Implementation protected int nativeSetFlip(int type) { return NO_LICENCE; }
    @Implementation protected int nativeSetIntValue(int type, int value) { return NO_LICENCE; }
    @Implementation protected int nativeSetFloatValue(int type, float value) { return NO_LICENCE; }
}
