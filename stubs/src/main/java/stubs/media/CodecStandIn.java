// Stand-in for the phone's media encoders (hardware codecs, which this machine does not have), a
// Robolectric shadow of MediaCodec listed in src/test/resources/robolectric.properties, on top of
// Robolectric's ShadowMediaCodec. install() lists an H.264 and an AAC encoder in the sandbox's
// MediaCodecList. The AAC encoder hands the microphone's PCM on as its samples. The H.264 encoder is
// fed through its input surface: each frame drawn into that surface (eglSwapBuffers on it, see
// EglStandIn) comes out as one sample, at the presentation time it was drawn with, holding
// the picture the camera stand-in streams at that moment as a JPEG of the encoder's size (GL draws
// nothing on this JVM, so that picture is what the frame shows). The sample is framed as H.264
// (Annex B): an IDR slice NAL unit whose payload is the JPEG, and the output format carries a
// baseline SPS and PPS of the encoder's size as csd-0 and csd-1, so that an MP4 muxer takes it.
// signalEndOfInputStream ends the stream with an empty end-of-stream sample. The H.264 decoder
// (made by type, not listed) takes such samples back: one released to render into its output
// surface reaches that surface's SurfaceTexture as a frame, and is the picture that a frame drawn
// on the same thread into an encoder's input surface then holds (GL passes it on unchanged).
package stubs.media;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import stubs.camera.CameraStandIn;

@Implements(MediaCodec.class)
public class CodecStandIn extends ShadowMediaCodec {
    public static final String AVC = "c2.standin.avc.encoder";
    public static final String AAC = "c2.standin.aac.encoder";
    private static final int FRAME_BYTES = 512 << 10; // a solid JPEG up to 4K
    private static final int SOUND_BYTES = 64 << 10;
    private static final Map<Surface, CodecStandIn> inputs = Collections.synchronizedMap(new WeakHashMap<>());
    static final ThreadLocal<byte[]> decoded = new ThreadLocal<>();

    private String name;
    private boolean encoder;
    private Surface output;
    private final Map<String, Object> configured = new java.util.HashMap<>();
    private int width;
    private int height;
    private volatile boolean started;

    /**
     * Lists the two encoders (a sample is the input buffer as it was queued) and makes the
     * microphone (Robolectric's AudioRecord) deliver its silence in real time, as 16-bit mono at
     * 44.1 kHz, the format the app and CameraX record in.
     */
    public static void install() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                return paced(sizeInBytes);
            }

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                return paced(sizeInShorts * 2) / 2;
            }

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                return paced(Math.min(sizeInBytes, buffer.capacity())); // as the phone's, at most the buffer
            }
        });
        ShadowMediaCodecList.reset();
        MediaFormat video = new MediaFormat();
        video.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        video.setInteger(MediaFormat.KEY_WIDTH, 3840);
        video.setInteger(MediaFormat.KEY_HEIGHT, 2160);
        MediaCodecInfo.CodecProfileLevel high = new MediaCodecInfo.CodecProfileLevel();
        high.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        high.level = MediaCodecInfo.CodecProfileLevel.AVCLevel52;
        MediaFormat audio = new MediaFormat();
        audio.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        audio.setString("sample-rate-ranges", "8000,16000,22050,32000,44100,48000");
        audio.setString("bitrate-range", "8000-320000");
        audio.setString("max-channel-count", "2");
        MediaCodecInfo.CodecProfileLevel lc = new MediaCodecInfo.CodecProfileLevel();
        lc.profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(AVC).setIsEncoder(true)
            .setIsHardwareAccelerated(true).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(video).setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {high})
                .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(AAC).setIsEncoder(true)
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(audio).setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {lc}).build()).build());
        CodecConfig frames = new CodecConfig(FRAME_BYTES, FRAME_BYTES, (in, out) -> out.put(in));
        CodecConfig sound = new CodecConfig(SOUND_BYTES, SOUND_BYTES, (in, out) -> out.put(in));
        for (String name : new String[] {AVC, MediaFormat.MIMETYPE_VIDEO_AVC}) ShadowMediaCodec.addEncoder(name, frames);
        for (String name : new String[] {AAC, MediaFormat.MIMETYPE_AUDIO_AAC}) ShadowMediaCodec.addEncoder(name, sound);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, frames);
    }

    private static int paced(int bytes) {
        try {
            Thread.sleep(bytes * 1000L / (44_100 * 2));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return bytes;
    }

    /** Called for a frame drawn into [surface] at [timestampNs]: the encoder owning it makes a sample. */
    public static void frameDrawn(Object surface, long timestampNs) {
        CodecStandIn codec = surface instanceof Surface ? inputs.get(surface) : null;
        if (codec != null && codec.started) {
            // Each JPEG stands alone: every sample is a key frame.
            byte[] picture = decoded.get();
            codec.queue(picture != null ? picture : nal(0x65, CameraStandIn.frameJpeg(codec.width, codec.height)),
                timestampNs / 1000, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        }
    }

    @Override
    @Implementation
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        super.__constructor__(name, nameIsType, encoder);
        this.name = !nameIsType || !encoder ? name : name.startsWith("video/") ? AVC : AAC;
        this.encoder = encoder;
    }

    /** The listed codec's name, also for a codec made by type. */
    @Implementation
    protected String getCanonicalName() {
        return name;
    }

    @Implementation
    protected MediaCodecInfo getCodecInfo() {
        for (MediaCodecInfo info : new android.media.MediaCodecList(android.media.MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (info.getName().equals(name)) return info;
        }
        return null;
    }

    @Override
    @Implementation
    protected void native_configure(String[] keys, Object[] values, Surface surface, android.media.MediaCrypto crypto,
                                    Object binder, int flags) {
        super.native_configure(keys, values, surface, crypto, binder, flags);
        output = surface;
        for (int i = 0; i < keys.length; i++) {
            configured.put(keys[i], values[i]);
            if (MediaFormat.KEY_WIDTH.equals(keys[i])) width = (Integer) values[i];
            if (MediaFormat.KEY_HEIGHT.equals(keys[i])) height = (Integer) values[i];
        }
    }

    @Override
    @Implementation
    protected void native_start() {
        super.native_start();
        started = true;
        if (AVC.equals(name) && (Boolean) ReflectionHelpers.getField(this, "isAsync")) {
            // The output format again, now with this encoder's SPS and PPS (an async client reads it from the callback).
            Map<String, Object> format = new java.util.HashMap<>(configured);
            format.put("csd-0", ByteBuffer.wrap(sps(width, height)));
            format.put("csd-1", ByteBuffer.wrap(pps()));
            ReflectionHelpers.callInstanceMethod(ShadowMediaCodec.class, this, "postFakeNativeEvent",
                ReflectionHelpers.ClassParameter.from(int.class, 1), ReflectionHelpers.ClassParameter.from(int.class, 4),
                ReflectionHelpers.ClassParameter.from(int.class, 0), ReflectionHelpers.ClassParameter.from(Object.class, format));
        }
    }

    @Override
    @Implementation
    protected MediaFormat getOutputFormat() {
        MediaFormat format = super.getOutputFormat();
        if (AVC.equals(name)) {
            format.setByteBuffer("csd-0", ByteBuffer.wrap(sps(width, height)));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(pps()));
        } else if (encoder && !format.containsKey("csd-0")) {
            // The AAC-LC AudioSpecificConfig of the configured rate and channels.
            int rate = java.util.Arrays.asList(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000)
                .indexOf(format.getInteger(MediaFormat.KEY_SAMPLE_RATE, 44100));
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[] {(byte) (2 << 3 | rate >> 1), (byte) ((rate & 1) << 7 | channels << 3)}));
        }
        return format;
    }

    /** A baseline-profile SPS for a picture of [width] x [height], cropped from whole macroblocks. */
    static byte[] sps(int width, int height) {
        Bits b = new Bits();
        b.u(8, 66).u(8, 0).u(8, 40); // profile baseline, no constraints, level 4.0
        b.ue(0).ue(0).ue(0).ue(0).ue(1).u(1, 0); // ids, frame num, POC type 0 and its lsb, one reference, no gaps
        int columns = (width + 15) / 16;
        int rows = (height + 15) / 16;
        b.ue(columns - 1).ue(rows - 1).u(1, 1).u(1, 1); // frames only, direct 8x8
        boolean crop = columns * 16 != width || rows * 16 != height;
        b.u(1, crop ? 1 : 0);
        if (crop) b.ue(0).ue((columns * 16 - width) / 2).ue(0).ue((rows * 16 - height) / 2);
        b.u(1, 0); // no VUI
        return nal(0x67, b.trailing());
    }

    static byte[] pps() {
        Bits b = new Bits();
        b.ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).ue(0).ue(0).ue(0).u(1, 1).u(1, 0).u(1, 0);
        return nal(0x68, b.trailing());
    }

    /** A start code, the NAL header and the payload with H.264's emulation prevention bytes. */
    static byte[] nal(int header, byte[] payload) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(payload.length + payload.length / 64 + 5);
        out.write(0); out.write(0); out.write(0); out.write(1); out.write(header);
        int zeros = 0;
        for (byte value : payload) {
            if (zeros == 2 && (value & 0xFF) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(value);
            zeros = value == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    /** Writes the bits of an SPS or PPS, Exp-Golomb codes included. */
    private static final class Bits {
        private final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        private int current;
        private int count;

        Bits u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                current = current << 1 | (value >> i & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int length = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(length - 1, 0).u(length, value + 1);
        }

        byte[] trailing() {
            u(1, 1);
            while (count != 0) u(1, 0);
            return out.toByteArray();
        }
    }

    @Implementation
    protected void native_stop() {
        started = false;
        if (!encoder) decoded.remove();
    }

    /** A decoder's sample released to render goes to its output surface as a frame. */
    @Override
    @Implementation
    protected void releaseOutputBuffer(int index, boolean render) {
        ByteBuffer sample = getBuffer(false, index);
        if (render && output != null && sample != null && sample.remaining() > 0) {
            byte[] picture = new byte[sample.remaining()];
            sample.duplicate().get(picture);
            decoded.set(picture);
            EglStandIn.frameAvailable(output);
        }
        super.releaseOutputBuffer(index, render);
    }

    @Implementation
    protected Surface createInputSurface() {
        Surface surface = new Surface(new SurfaceTexture(false));
        inputs.put(surface, this);
        return surface;
    }

    @Implementation
    protected static Surface native_createPersistentInputSurface() {
        Class<? extends Surface> persistent = ReflectionHelpers.loadClass(
            CodecStandIn.class.getClassLoader(), "android.media.MediaCodec$PersistentSurface").asSubclass(Surface.class);
        return ReflectionHelpers.callConstructor(persistent);
    }

    @Implementation
    protected void native_setInputSurface(Surface surface) {
        inputs.put(surface, this);
    }

    @Implementation
    protected void signalEndOfInputStream() {
        queue(new byte[0], System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    /** Queues [data] as an input buffer, as a client of a buffer-fed codec would. */
    private synchronized void queue(byte[] data, long presentationTimeUs, int flags) {
        int index;
        if ((Boolean) ReflectionHelpers.getField(this, "isAsync")) {
            List<Integer> owned = ReflectionHelpers.getField(this, "inputBuffersPendingQueuing");
            synchronized (owned) {
                if (owned.isEmpty()) return; // no free buffer: the frame is dropped
                index = owned.get(0);
            }
        } else {
            index = native_dequeueInputBuffer(0);
            if (index < 0) return;
        }
        ByteBuffer input = getBuffer(true, index);
        input.clear();
        input.put(data);
        native_queueInputBuffer(index, 0, data.length, presentationTimeUs, flags);
    }
}
