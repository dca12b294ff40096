// Part of the codec stand-in (see CodecStandIn): the phone's MP4 muxer. Robolectric's ShadowMediaMuxer
// only appends the samples to the file; this shadow, listed in robolectric.properties, hands each
// call on to Media3's MP4 muxer (MediaMuxerCompat, served with the libraries, the one CameraX's
// Recorder uses), which writes a real MP4 into the file the muxer was made for (by its path).
package stubs.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import androidx.media3.muxer.MediaMuxerCompat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(MediaMuxer.class)
public class MuxerStandIn extends ShadowMediaMuxer {
    private static final Map<Long, MediaMuxerCompat> muxers = new ConcurrentHashMap<>();

    @RealObject private MediaMuxer realMuxer;

    @Override
    @Implementation
    protected void __constructor__(String path, int format) throws IOException {
        super.__constructor__(path, format);
        long handle = ReflectionHelpers.getField(realMuxer, "mNativeObject");
        muxers.put(handle, new MediaMuxerCompat(path, MediaMuxerCompat.OUTPUT_FORMAT_MP4));
    }

    @Implementation
    protected static int nativeAddTrack(long handle, String[] keys, Object[] values) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keys.length; i++) map.put(keys[i], values[i]);
        MediaFormat format = ReflectionHelpers.callConstructor(MediaFormat.class, ClassParameter.from(Map.class, map));
        return muxers.get(handle).addTrack(format);
    }

    @Implementation
    protected static void nativeStart(long handle) {
        muxers.get(handle).start();
    }

    @Implementation
    protected static void nativeWriteSampleData(long handle, int track, ByteBuffer buffer, int offset, int size, long presentationTimeUs, int flags) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(offset, size, presentationTimeUs, flags);
        muxers.get(handle).writeSampleData(track, buffer, info);
    }

    @Implementation
    protected static void nativeSetOrientationHint(long handle, int degrees) {
        muxers.get(handle).setOrientationHint(degrees);
    }

    @Implementation
    protected static void nativeStop(long handle) {
        MediaMuxerCompat muxer = muxers.remove(handle);
        if (muxer != null) {
            muxer.stop();
            muxer.release();
        }
        ShadowMediaMuxer.nativeStop(handle);
    }
}
