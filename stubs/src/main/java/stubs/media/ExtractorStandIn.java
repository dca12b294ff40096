// Part of the codec stand-in (see CodecStandIn): the phone's media extractor. Robolectric's
// ShadowMediaExtractor knows only the tracks a test registers; this shadow, listed in
// robolectric.properties, hands each call on to Media3's extractor (MediaExtractorCompat, served
// with the libraries), which reads the tracks and samples of a real MP4 from a path, a content URI,
// a file descriptor or a data source.
package stubs.media;

import android.content.Context;
import android.media.MediaDataSource;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import androidx.media3.exoplayer.MediaExtractorCompat;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

@Implements(MediaExtractor.class)
public class ExtractorStandIn {
    private final MediaExtractorCompat extractor = new MediaExtractorCompat(RuntimeEnvironment.getApplication());

    @Implementation
    protected void setDataSource(String path) throws IOException {
        extractor.setDataSource(path);
    }

    @Implementation
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        extractor.setDataSource(uri, 0); // read through Media3's own content data source
    }

    @Implementation
    protected void setDataSource(FileDescriptor descriptor) throws IOException {
        extractor.setDataSource(descriptor);
    }

    @Implementation
    protected void setDataSource(FileDescriptor descriptor, long offset, long length) throws IOException {
        extractor.setDataSource(descriptor, offset, length);
    }

    @Implementation
    protected void setDataSource(MediaDataSource source) throws IOException {
        extractor.setDataSource(source);
    }

    @Implementation
    protected int getTrackCount() {
        return extractor.getTrackCount();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return extractor.getTrackFormat(index);
    }

    @Implementation
    protected void selectTrack(int index) {
        extractor.selectTrack(index);
    }

    @Implementation
    protected void unselectTrack(int index) {
        extractor.unselectTrack(index);
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        extractor.seekTo(timeUs, mode);
    }

    @Implementation
    protected boolean advance() {
        return extractor.advance();
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        return extractor.readSampleData(buffer, offset);
    }

    @Implementation
    protected int getSampleTrackIndex() {
        return extractor.getSampleTrackIndex();
    }

    @Implementation
    protected long getSampleTime() {
        return extractor.getSampleTime();
    }

    @Implementation
    protected int getSampleFlags() {
        return extractor.getSampleFlags();
    }

    @Implementation
    protected long getSampleSize() {
        return extractor.getSampleSize();
    }

    @Implementation
    protected void release() {
        extractor.release();
    }
}
