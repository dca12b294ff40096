// Part of the camera stand-in (see CameraStandIn): the images of an ImageReader that a stand-in
// camera writes into, a Robolectric shadow of ImageReader's SurfaceImage listed in
// robolectric.properties. Robolectric's ImageReader makes an image available for each frame but
// has no pixels for it; this shadow gives the image the planes of the frame last written into its
// reader: a JPEG picture for a JPEG reader, a solid YUV_420_888 frame for a YUV reader.
package stubs.camera;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class JpegImage extends ShadowImageReader.ShadowSurfaceImage {
    static final Color BACK = new Color(0x00, 0x99, 0x99);
    static final Color FRONT = new Color(0xFF, 0x7F, 0x50);
    // Frames written into each reader and not yet taken out as images: {1 for the back camera, timestamp}.
    private static final Map<ImageReader, ArrayDeque<long[]>> frames = new WeakHashMap<>();
    private static final Map<String, byte[]> jpegs = new HashMap<>();

    @RealObject private Image image;
    private boolean back = true;

    /** Records a frame written into the reader; its image gets the frame's timestamp and picture. */
    static synchronized void put(ImageReader reader, boolean back, long timestamp) {
        frames.computeIfAbsent(reader, r -> new ArrayDeque<>()).add(new long[] {back ? 1 : 0, timestamp});
    }

    private static synchronized long[] take(ImageReader reader) {
        ArrayDeque<long[]> queue = frames.get(reader);
        return queue == null || queue.isEmpty() ? null : queue.poll();
    }

    /** Called when the image is taken out of its reader: it becomes the oldest frame written there. */
    @Override
    public void setTimeStamp(long count) {
        long[] frame = take(ReflectionHelpers.callInstanceMethod(image, "getReader"));
        if (frame != null) back = frame[0] == 1;
        super.setTimeStamp(frame != null ? frame[1] : count);
    }

    @Implementation
    protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long readerUsage) {
        ImageReader reader = ReflectionHelpers.callInstanceMethod(image, "getReader");
        Color color = back ? BACK : FRONT;
        int width = reader.getWidth();
        int height = reader.getHeight();
        Class<?> planeClass = ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.media.ImageReader$SurfaceImage$SurfacePlane");
        if (reader.getImageFormat() == ImageFormat.JPEG) {
            Object planes = Array.newInstance(planeClass, 1);
            Array.set(planes, 0, plane(planeClass, 0, 0, ByteBuffer.wrap(jpeg(width, height, color))));
            return planes;
        }
        if (reader.getImageFormat() != ImageFormat.YUV_420_888) return Array.newInstance(planeClass, 0);
        float[] yuv = {
            0.299f * color.getRed() + 0.587f * color.getGreen() + 0.114f * color.getBlue(),
            128 - 0.169f * color.getRed() - 0.331f * color.getGreen() + 0.5f * color.getBlue(),
            128 + 0.5f * color.getRed() - 0.419f * color.getGreen() - 0.081f * color.getBlue(),
        };
        Object planes = Array.newInstance(planeClass, 3);
        for (int i = 0; i < 3; i++) {
            int rowStride = i == 0 ? width : width / 2;
            byte[] bytes = new byte[rowStride * (i == 0 ? height : height / 2)];
            Arrays.fill(bytes, (byte) Math.round(yuv[i]));
            Array.set(planes, i, plane(planeClass, rowStride, 1, ByteBuffer.wrap(bytes)));
        }
        return planes;
    }

    private Object plane(Class<?> planeClass, int rowStride, int pixelStride, ByteBuffer buffer) {
        return ReflectionHelpers.callConstructor(planeClass,
            ClassParameter.from(image.getClass(), image),
            ClassParameter.from(int.class, rowStride),
            ClassParameter.from(int.class, pixelStride),
            ClassParameter.from(ByteBuffer.class, buffer));
    }

    static synchronized byte[] jpeg(int width, int height, Color color) {
        return jpegs.computeIfAbsent(width + "x" + height + color, key -> {
            BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = picture.createGraphics();
            g.setColor(color);
            g.fillRect(0, 0, width, height);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(picture, "jpg", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }
}
