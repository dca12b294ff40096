/*
 * Turns NV21 camera frames into JPEG data through the platform YuvImage encoder, always covering
 * the whole frame at quality 100. The result is either decoded back into a Bitmap or written to a
 * file. IOExceptions are logged rather than thrown.
 */
package com.sensetime.renderlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 相机渲染模块里YUV数据的工具类
 *
 */
public class YuvUtils {

    /**
     * Goes NV21, then JPEG in memory, then a decoded Bitmap. The lossy round trip costs an encode
     * and a decode per call.
     */
    public static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        // Stays null when an IOException is caught, so callers must check the result.
        Bitmap bitmap = null;
        try {
            YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, width, height), 100, stream);
            bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
            stream.close();
        } catch (IOException e) {
            // Logging covers only IOException; the method still returns null in that case.
            Log.e("YuvUtil", Log.getStackTraceString(e));
        }
        return bitmap;
    }

    public static void nv21ToJpg(String path, byte[] nv21, int width, int height) {
        YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, width, height), 100, stream);
        FileOutputStream outputStream = null;
        try {
            // Creates or overwrites the file at path with the encoded JPEG bytes.
            outputStream = new FileOutputStream(new File(path));
            outputStream.write(stream.toByteArray());
            outputStream.flush();
        } catch (IOException e) {
            Log.e("YuvUtil", Log.getStackTraceString(e));
        } finally {
            // Null when the FileOutputStream constructor failed, so there is nothing to close.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e("YuvUtil", Log.getStackTraceString(e));
                }
            }
        }
    }


}
