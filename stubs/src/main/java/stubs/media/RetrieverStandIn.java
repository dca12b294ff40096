// Part of the codec stand-in (see CodecStandIn): Robolectric's MediaMetadataRetriever shadow, listed
// in robolectric.properties, which knows only the frames and metadata a test registers. A video that
// the stand-in encoder recorded holds its frames as JPEGs inside H.264 slices; for such a file the
// retriever's frame is the picture of its first slice (the frame at time 0, which is what the app
// asks for), undoing the emulation prevention bytes. For a file the metadata keys the app reads
// (duration in ms, video width and height) are read from its tracks by Media3's extractor
// (MediaExtractorCompat, as ExtractorStandIn uses).
package stubs.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import androidx.media3.exoplayer.MediaExtractorCompat;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(MediaMetadataRetriever.class)
public class RetrieverStandIn extends ShadowMediaMetadataRetriever {
    private String path;

    @Override
    @Implementation
    protected void setDataSource(String path) {
        super.setDataSource(path);
        this.path = path;
    }

    @Override
    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Bitmap frame = super.getFrameAtTime(timeUs, option);
        return frame != null ? frame : firstFrame();
    }

    @Override
    @Implementation
    protected Bitmap getFrameAtTime() {
        Bitmap frame = super.getFrameAtTime();
        return frame != null ? frame : firstFrame();
    }

    @Override
    @Implementation
    protected String extractMetadata(int keyCode) {
        String value = super.extractMetadata(keyCode);
        return value != null || path == null ? value : fromTracks(keyCode);
    }

    /** The file's duration (its longest track, in ms), or its video track's width or height. */
    private String fromTracks(int keyCode) {
        if (keyCode != MediaMetadataRetriever.METADATA_KEY_DURATION && keyCode != MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
                && keyCode != MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) return null;
        MediaExtractorCompat extractor = new MediaExtractorCompat(RuntimeEnvironment.getApplication());
        try {
            extractor.setDataSource(path);
            long durationUs = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_DURATION)) durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                if (keyCode != MediaMetadataRetriever.METADATA_KEY_DURATION && format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    return String.valueOf(format.getInteger(keyCode == MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH ? MediaFormat.KEY_WIDTH : MediaFormat.KEY_HEIGHT));
                }
            }
            return keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION && durationUs >= 0 ? String.valueOf(durationUs / 1000) : null;
        } catch (IOException e) {
            return null;
        } finally {
            extractor.release();
        }
    }

    private Bitmap firstFrame() {
        if (path == null) return null;
        byte[] file;
        try {
            file = Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            return null;
        }
        for (int i = 0; i + 2 < file.length; i++) {
            // An IDR slice header followed by a JPEG's start of image.
            if (file[i] == 0x65 && (file[i + 1] & 0xFF) == 0xFF && (file[i + 2] & 0xFF) == 0xD8) {
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                int zeros = 0;
                for (int j = i + 1; j < file.length; j++) {
                    int value = file[j] & 0xFF;
                    if (zeros == 2 && value == 3) {
                        zeros = 0;
                        continue;
                    }
                    jpeg.write(value);
                    zeros = value == 0 ? zeros + 1 : 0;
                    if (value == 0xD9 && (file[j - 1] & 0xFF) == 0xFF) break;
                }
                byte[] bytes = jpeg.toByteArray();
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }
        return null;
    }
}
