/*
 * Bitmap helpers. getBitmapFromRGBA builds an ARGB_8888 bitmap from packed four-byte pixels.
 * saveRGBAToFile stores an existing bitmap in the gallery through MediaImageUtils, with EXIF
 * metadata embedded during JPEG compression or added after saving. Both methods log problems and
 * return null instead of throwing, and both also catch OutOfMemoryError. A fixed pool of two
 * threads is exposed as executor.
 */
package app.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import app.camera3.ImageInfo;
import app.logging.RenderRegistry;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ImageUtil {
    public static final ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * The array needs at least width*height*4 bytes; for example, 640x480 needs 1,228,800. A null
     * array throws at data.length, and the general catch turns that into null.
     */
    public static final Bitmap getBitmapFromRGBA(byte[] data, int width, int height) {
        if (width <= 0 || height <= 0) {
            Log.e("ImageUtil", "Invalid parameters for getBitmapFromRGBA: data=valid, width=" + width + ", height=" + height);
            return null;
        }
        try {
            int expectedSize = width * height * 4;
            if (data.length < expectedSize) {
                Log.e("ImageUtil", "Data array too small. Expected: " + expectedSize + ", got: " + data.length + " for " + width + "x" + height);
                return null;
            }
            // This is a heuristic check that only produces a warning. It inspects at most the
            // first four pixels (16 bytes) and accepts as soon as one pixel's RGB is neither all
            // zero nor all 0xFF; alpha is ignored. For example, pixels (0,0,0) and (255,255,255)
            // are not enough, while (10,0,0) passes.
            boolean hasValidData = false;
            int maxCheck = Math.min(16, data.length);
            int i = 0;
            while (true) {
                if (i >= maxCheck) {
                    break;
                }
                if (i + 3 < data.length) {
                    byte r = data[i];
                    byte g = data[i + 1];
                    byte b = data[i + 2];
                    byte a = data[i + 3];
                    // Java bytes are signed, so -1 stands for 0xFF.
                    if ((r != 0 || g != 0 || b != 0) && (r != -1 || g != -1 || b != -1)) {
                        hasValidData = true;
                        break;
                    }
                }
                i += 4;
            }
            if (!hasValidData) {
                Log.w("ImageUtil", "Data appears to be empty or corrupted for " + width + "x" + height);
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                Log.e("ImageUtil", "Failed to create bitmap of size " + width + "x" + height);
                return null;
            }
            // The buffer wraps the caller's array directly, and the bitmap is filled from position
            // 0.
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.rewind();
            try {
                bitmap.copyPixelsFromBuffer(buffer);
                Log.d("ImageUtil", "Successfully created bitmap: " + width + "x" + height);
                return bitmap;
            } catch (Exception e) {
                Log.e("ImageUtil", "Failed to copy pixels to bitmap: " + e.getMessage());
                // If the copy fails, the bitmap's pixel memory is released before returning null.
                bitmap.recycle();
                return null;
            }
        } catch (OutOfMemoryError e) {
            Log.e("ImageUtil", "Out of memory creating bitmap: " + width + "x" + height, e);
            return null;
        } catch (Exception e) {
            Log.e("ImageUtil", "Error creating bitmap from RGBA data: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * On success this returns the same bitmap it was given, and null in every failure case. width
     * and height are used only for validation and log messages. Only the name part of filePath is
     * used.
     */
    public static final Bitmap saveRGBAToFile(Context context, Bitmap bitmap, int width, int height, String filePath, Bitmap.CompressFormat format, ImageInfo imageInfo, String signName) {
        Bitmap savedBitmap;
        if (context == null || bitmap == null || width <= 0 || height <= 0 || filePath == null) {
            Log.e("ImageUtil", "Invalid parameters for saveRGBAToFile");
            return null;
        }
        try {
            RenderRegistry.helper.tag("ImageUtil");
            RenderRegistry.helper.debug("save file using SaveMediaUtils");
            String fileName = new File(filePath).getName();
            // EXIF is embedded during compression only for JPEG output when both imageInfo and
            // signName are present.
            boolean shouldUseExif = (imageInfo == null || signName == null || format != Bitmap.CompressFormat.JPEG) ? false : true;
            String saveResult = null;
            if (shouldUseExif) {
                try {
                    byte[] compressedData = MediaImageUtils.compressWithExif(bitmap, imageInfo, signName, format);
                    // If compressWithExif returns null, or throws, the bitmap is saved without
                    // EXIF.
                    if (compressedData != null) {
                        saveResult = MediaImageUtils.saveBytesToGallery(context, compressedData, fileName);
                        Log.d("ImageUtil", "JPEG saved with embedded EXIF: " + saveResult + " (size: " + width + "x" + height + ")");
                    } else {
                        String result2 = MediaImageUtils.saveBitmapToGallery(context, bitmap, fileName, format);
                        Log.d("ImageUtil", "JPEG saved without EXIF (fallback): " + result2);
                        saveResult = result2;
                    }
                } catch (Exception e) {
                    Log.w("ImageUtil", "Failed to create bitmap with EXIF, using fallback: " + e.getMessage());
                    saveResult = MediaImageUtils.saveBitmapToGallery(context, bitmap, fileName, format);
                }
            } else {
                saveResult = MediaImageUtils.saveBitmapToGallery(context, bitmap, fileName, format);
                // Reached for non-JPEG formats, or when metadata is missing. EXIF is then written
                // afterwards by file name, and only when both pieces of metadata are present and
                // the save produced a result. A failure here is logged but does not undo the save.
                if (imageInfo != null && signName != null && !saveResult.isEmpty()) {
                    try {
                        MediaImageUtils.addExifMetadata(fileName, imageInfo, signName);
                        Log.d("ImageUtil", "EXIF metadata added post-save for " + fileName);
                    } catch (Exception e) {
                        Log.w("ImageUtil", "Failed to add EXIF metadata post-save: " + e.getMessage());
                    }
                }
            }
            // An empty result string from the save helpers counts as failure.
            if (!saveResult.isEmpty()) {
                savedBitmap = bitmap;
                Log.d("ImageUtil", format.name() + " saved successfully: " + saveResult + " (size: " + width + "x" + height + ")");
            } else {
                savedBitmap = null;
                Log.e("ImageUtil", "Failed to save " + format.name() + " using SaveMediaUtils");
            }
            return savedBitmap;
        } catch (Exception e) {
            Log.e("ImageUtil", "Error saving " + format.name() + ": " + e.getMessage(), e);
            return null;
        } catch (OutOfMemoryError e) {
            Log.e("ImageUtil", "Out of memory while saving " + format.name() + ": " + e.getMessage(), e);
            return null;
        }
    }
}
