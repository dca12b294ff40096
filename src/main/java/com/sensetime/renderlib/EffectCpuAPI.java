/*
 * Runs the effect engine on CPU memory: init and release fix the parent's GPU flag to false. The
 * Bitmap overload of process feeds the byte-array overload, which copies into direct ByteBuffers
 * for the parent's ByteBuffer process. The direct input and output buffers live in fields and are
 * reused across calls, growing only when a frame needs more room, so this state is shared by every
 * call on one instance.
 */
package com.sensetime.renderlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EffectCpuAPI extends EffectGpuAPI {
    private static String TAG = "EffectCpuAPI";

    private ByteBuffer mByteBufferIn = null;
    private ByteBuffer mByteBufferOut = null;

    public EffectCpuAPI(Context context) {
        super(context);
    }

    @Override
    public int init() {
        return super.init(false);
    }

    public Bitmap process(Bitmap bitmap) {
        Bitmap bmOut = null;

        do {
            if (null == bitmap
                    || bitmap.isRecycled()
                    || (bitmap.getConfig() != Bitmap.Config.ARGB_8888)) {
                Log.e(TAG, "input bitmap format is illegal.");
                break;
            }

            /* rgba => bytebuffer */
            Matrix matrix = new Matrix();
            // Flips vertically before the rows reach native code; the result is flipped back below
            // so the returned bitmap keeps the input's orientation.
            matrix.setScale(1, -1);
            Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            ByteBuffer byteBufferIn = ByteBuffer.allocate(flipped.getByteCount());
            flipped.copyPixelsToBuffer(byteBufferIn);
            byteBufferIn.position(0);

            flipped.recycle();

            byte[] dataIn = byteBufferIn.array();
            // Four bytes per ARGB_8888 pixel; for example, 640x480 needs 1,228,800 bytes, the
            // minimum the byte-array overload accepts.
            byte[] dataOut = new byte[bitmap.getWidth() * bitmap.getHeight() * 4];
            // 42 is passed as the image format code; a negative status leaves bmOut null.
            if (process(dataIn, bitmap.getWidth(), bitmap.getHeight(), 42, 0, dataOut) >= 0) {
                Bitmap bmFlipped = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                ByteBuffer bytebufferOut = ByteBuffer.wrap(dataOut);
                bytebufferOut.position(0);
                bmFlipped.copyPixelsFromBuffer(bytebufferOut);

                Matrix matrix1 = new Matrix();
                matrix1.setScale(1, -1);
                bmOut = Bitmap.createBitmap(bmFlipped, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix1, true);
                bmFlipped.recycle();
            }
        } while (false);

        // null when the input was rejected or processing failed.
        return bmOut;
    }

    public int process(byte[] dataIn, int imageWidth, int imageHeight, int imageFormat, int option, byte[] dataOut) {
        int ret = -1;

        do {
            if (null == dataOut || dataOut.length < imageWidth * imageHeight * 4) {
                Log.e(TAG, "please alloc enough dataOut");
                break;
            }

            // A buffer only grows: one too small for this frame is dropped and replaced by a
            // direct buffer of exactly dataIn.length, while a larger one is kept.
            if (null != mByteBufferIn && mByteBufferIn.capacity() < dataIn.length) {
                mByteBufferIn.clear();
                mByteBufferIn = null;
            }
            if (null == mByteBufferIn) {
                mByteBufferIn = ByteBuffer.allocateDirect(dataIn.length).order(ByteOrder.nativeOrder());
            }
            // put leaves the position after the copied data; the parent process rewinds both
            // buffers to 0 before the native call.
            mByteBufferIn.put(dataIn);

            if (null != mByteBufferOut && mByteBufferOut.capacity() < imageWidth * imageHeight * 4) {
                mByteBufferOut.clear();
                mByteBufferOut = null;
            }
            if (null == mByteBufferOut) {
                mByteBufferOut = ByteBuffer.allocateDirect(imageWidth * imageHeight * 4).order(ByteOrder.nativeOrder());
            }

            ret = process(mByteBufferIn, imageWidth, imageHeight, imageFormat, option, mByteBufferOut);

            // dataOut may be larger than the output buffer; copy only the image bytes
            mByteBufferOut.get(dataOut, 0, imageWidth * imageHeight * 4);
        } while (false);

        // -1 when dataOut is too small, otherwise the native status; output bytes are copied out
        // even when that status is negative.
        return ret;
    }

    @Override
    public int release() {
        return super.release(false);
    }

}
