/*
 * Wraps a native sticker renderer: each public method forwards its arguments to a matching native
 * call. A constructor first sets up native resources from a model or resource path. Stickers are
 * then added from a file path, a Bitmap or a raw buffer, and each add returns a string id. That id
 * is what the per-sticker calls take as their guid or tag, for moving, scaling, rotating,
 * resizing, hiding, updating and deleting. Per frame, the GL methods set the input and target
 * textures and draw, and releaseGL and release tear down the native side.
 */
package com.sensetime.renderlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.Size;

import java.nio.ByteBuffer;

/**
 * 相机渲染模块里贴纸管理类
 *
 */
public class StickerManager implements IEffect {

    /**
     * Kept only so the one-argument constructor can find the external cache directory.
     */
    Context mContext;

    /**
     * Starts at 0 and is read here only for the add and update log lines.
     */
    private long mNativeHandle = 0;

    private String TAG = "StickerManager";

    public StickerManager(Context context) {
        Log.d(TAG, "StickerManager " + this);
        mContext = context;
        // Uses the app's external cache directory path as the resource location for native setup.
        nativeSetupResource(mContext.getExternalCacheDir().getPath());
    }

    /**
     * Same as the other constructor, but the caller chooses the directory handed to native setup.
     */
    public StickerManager(Context context, String modelPath) {
        Log.d(TAG, "StickerManager " + this);
        mContext = context;
        nativeSetupResource(modelPath);
    }

    public String addSticker(String path){
        return nativeAddSticker(path);
    }

    public String addSticker(Bitmap bitmap){
        // Sized by getAllocationByteCount, which can be larger than width × height × bytes per
        // pixel when a bitmap reuses a bigger allocation. For example, a 100×50 ARGB_8888 bitmap
        // needs 20000 bytes. The buffer is direct so native code can reach its memory without a
        // Java array copy.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bitmap.getAllocationByteCount());
        bitmap.copyPixelsToBuffer(byteBuffer);
        // Only the width and height go with the pixels, so the native side has to work out the
        // pixel layout from them.
        return nativeAddStickerBuffer(byteBuffer, bitmap.getWidth(), bitmap.getHeight());
    }

    public String addSticker(ByteBuffer byteBuffer, int width, int height){
        Log.d(TAG, "addSticker nativeHandle="+mNativeHandle+" jObj="+this);
        return nativeAddStickerBuffer(byteBuffer, width, height);
    }

    public void updateSticker(String tag, ByteBuffer byteBuffer, int width, int height){
        Log.d(TAG, "updateSticker nativeHandle="+mNativeHandle+" jObj="+this);
        nativeUpdateSticker(tag, byteBuffer, width, height);
    }

    public void setStickerZOrder(String guid, int z){
        nativeSetZOrder(guid, z);
    }

    public void move(String guid, float x, float y){
        nativeMove(guid,x,y);
    }

    public void scale(String guid, float scale){
        nativeScale(guid, scale);
    }

    public void rotateZ(String guid, float angle){
        nativeRotateZ(guid, angle);
    }

    public void setSize(String guid, Size sizeF){
        // Passes the Size's integer width and height as separate values.
        nativeSetSize(guid, sizeF.getWidth(), sizeF.getHeight());
    }

    public void setStickerVisible(String guid, boolean visible){
        nativeSetStickerVisible(guid, visible);
    }

    public boolean deleteSticker(String tag){
        return nativeDeleteSticker(tag);
    }

    public void setInputTexture(int tex, int width, int height, int format){
        nativeSetInputText(tex, width, height, format);
    }

    /**
     * Ignores every key and value; it changes no state.
     */
    @Override
    public void setParam(String key, Object value) {
    }

    @Override
    public int setTargetFrame(int textureId, int width, int height, int format){
        return nativeSetTargetFrame(textureId, width, height, format);
    }

    @Override
    public int initGL() {
        return nativeInitGL();
    }

    @Override
    public int onDrawFrame(){
        return nativeOnDrawFrame();
    }

    /**
     * Frees GL-side objects only; release() is the separate call that frees the resources set up
     * by the constructor.
     */
    public int releaseGL() {
        return nativeReleaseGL() ;
    }

    @Override
    public void release(){
        Log.d(TAG, "release " + this);
        nativeReleaseResource();
    }


    static {
        // Runs when the class is initialized, so the native library is loaded before any
        // constructor can call nativeSetupResource.
        AppColors.ensureLoaded();
    }

    private native int nativeSetupResource(String model);
    private native int nativeInitGL();
    private native int nativeOnDrawFrame();
    private native int nativeReleaseGL();
    private native void nativeReleaseResource();
    private native String nativeAddSticker(String path);
    private native String nativeAddStickerBuffer(ByteBuffer byteBuffer, int width, int height);
    private native int nativeUpdateSticker(String guid, ByteBuffer byteBuffer, int width, int height);
    private native int nativeSetZOrder(String guid, int z);
    private native void nativeMove(String guid, float x, float y);
    private native void nativeScale(String guid, float xScale);
    private native void nativeRotateZ(String guid, float angle);
    private native void nativeSetSize(String guid, int width, int height);
    private native boolean nativeDeleteSticker(String guid);
    private native int nativeSetStickerVisible(String guid, boolean visible);
    private native void nativeSetInputText(int tex, int width, int height, int format);
    private native int nativeSetTargetFrame(int textureId, int width, int height, int format);

}
