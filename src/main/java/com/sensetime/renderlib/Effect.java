/*
 * Exposes a native effect renderer as an IEffect, with each call forwarded to a native method that
 * takes no handle argument. The methods map to stages: construction runs nativeInit, the static
 * initLicense handles licensing, initGL and releaseGL bracket the GL context, setInputTexture and
 * setTargetFrame describe the frames, and setupResource loads an effect package. onDrawFrame then
 * draws, while move, setScale, setRotate and the two update methods adjust the effect between
 * frames. The UNIFORM constants are integer keys grouped by hundreds, suited to the type argument
 * of the update methods.
 */
package com.sensetime.renderlib;

import android.content.Context;

public class Effect implements IEffect {

    static {
        // Runs at class load, so the static initLicense can reach native code before any instance
        // exists.
        AppColors.ensureLoaded();
    }

    private Context mContext;
    private long mNativeHandle = 0;

    public static final int UNIFORM_INPUT_TEXTURE_SRC = 100;
    public static final int UNIFORM_INPUT_TEXTURE_SRC1 = 101;
    public static final int UNIFORM_SEG_TEXTURE = 141;
    public static final int UNIFORM_MVP_MATRIX = 500;


    /**
     * The 200 block names whole-number values (sizes, crop area, time, flip, rotation, frame
     * index), while the 300 block names fractional ones such as intensity and progress. Choose
     * updateIntValueWithType or updateFloatValueWithType to match the value.
     */
    public static final int UNIFORM_MAIN_INPUT_WIDTH = 200;
    public static final int UNIFORM_MAIN_INPUT_HEIGHT = 201;
    public static final int UNIFORM_CROP_AREA_OFFSET_X = 202;
    public static final int UNIFORM_CROP_AREA_OFFSET_Y = 203;
    public static final int UNIFORM_CROP_AREA_W = 204;
    public static final int UNIFORM_CROP_AREA_H = 205;
    public static final int UNIFORM_EFFECT_TIME_MS = 206;
    public static final int UNIFORM_SURFACE_OUTPUT_WIDTH = 207;
    public static final int UNIFORM_SURFACE_OUTPUT_HEIGHT = 208;
    public static final int UNIFORM_FLIP_MODE = 209;
    public static final int UNIFORM_ROTATION_ANGLE = 210;
    public static final int UNIFORM_FRAME_INDEX = 211;


    public static final int UNIFORM_INTENSITY = 300;
    public static final int UNIFORM_PROGRESS = 301;

    public Effect(Context context) {
        AppColors.ensureLoaded();
        mContext = context;
        nativeInit();
    }

    public static int initLicense(String licensePath) {
        return nativeInitLicense(licensePath);
    }

    @Override
    public int initGL() {
        // Defaults to OpenGL version 3 and orientation 90; use the two-argument overload for other
        // values.
        return nativeInitGL(3, 90);
    }

    public int initGL(int openglversion, int orientation) {
        return nativeInitGL(openglversion, orientation);
    }

    public int releaseGL() {
        return nativeReleaseGL();
    }

    public void setInputTexture(int colorTexture, int width, int height, int rotation) {
        nativeSetInputText(colorTexture, width, height, rotation);
    }

    @Override
    public int setTargetFrame(int width, int height, int rotation, int VARIABLE) {
        return nativeSetTargetFrame(width, height, rotation, VARIABLE);
    }

    public int setupResource(String path, boolean isAsync) {
        return nativeSetupResource(path, isAsync);
    }

    public void setupResource(String packagePath) {
        // Always loads synchronously and drops the native status, unlike the two-argument
        // overload, which returns it.
        nativeSetupResource(packagePath, false);
    }

    @Override
    public int onDrawFrame() {
        // The native draw returns nothing, so this reports 0 whatever happens.
        nativeOnDrawFrame();
        return 0;
    }

    @Override
    public void release() {
        nativeRelease();
    }

    @Override
    public void setParam(String param, Object value) {

    }

    public void move(float offsetX, float offsetY, float flag) {
        // Offsets and flag are forwarded exactly as given; no clamping happens on the Java side.
        nativeMove(offsetX, offsetY, flag);
    }

    public void setScale(float factor) {
        nativeSetScale(factor);
    }

    public void setRotate(float factor) {
        nativeSetRotate(factor);
    }

    public void updateFloatValueWithType(int type, float value) {
        // type is one of the UNIFORM keys; neither it nor the value is checked before the native
        // call.
        nativeUpdateFloatValue(type, value);
    }

    public void updateIntValueWithType(int type, int value) {
        nativeUpdateIntValue(type, value);
    }

    private native void nativeInit();
    private native int nativeInitGL(int openglversion, int orientation);
    private native int nativeReleaseGL();
    private native void nativeRelease();

    private static native int nativeInitLicense(String licensePath);
    private native void nativeSetInputText(int colorTexture, int width, int height, int rotation);
    private native int nativeSetTargetFrame(int width, int height, int rotation, int VARIABLE);
    private native int nativeSetupResource(String packagePath, boolean varible);
    private native void nativeOnDrawFrame();
    private native void nativeMove(float offsetX, float offsetY, float flag);
    private native void nativeSetScale(float factor);
    private native void nativeSetRotate(float factor);
    private native void nativeUpdateFloatValue(int type, float value);
    private native void nativeUpdateIntValue(int type, int value);
}
