/*
 * Wraps a GIF byte stream and passes bytes through unchanged, except for frame delays just after
 * each graphicControlMarker. Each read fills a private Buffer from the upstream source, scans it
 * for the marker and copies data out through the marker's end. It then patches the delay field if
 * needed and loops until no marker is left.
 */
package gif;

import okio.ByteString;

import java.io.IOException;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

public final class GifFrameSource extends ForwardingSource {
    public static final ByteString graphicControlMarker = ByteString.decodeHex("0021F904");
    public final Buffer buffer = new Buffer();

    public GifFrameSource(Source sourceReader) {
        super(sourceReader);
    }

    /**
     * Tops the buffer up with one upstream read of the shortfall. It returns true only if the
     * buffer already held byteCount bytes or that single read delivered exactly the missing
     * amount.
     */
    public final boolean requireBuffered(long byteCount) {
        try {
            Buffer readBuffer = this.buffer;
            if (readBuffer.size() >= byteCount) {
                return true;
            }
            long toRead = byteCount - readBuffer.size();
            long read = super.read(readBuffer, toRead);
            return read == toRead;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final long read(Buffer readBuffer, long byteCount) throws IOException {
        requireBuffered(byteCount);
        Buffer readBuffer2 = this.buffer;
        // An empty buffer after the fill attempt means end of stream: the method returns -1, or 0
        // when no bytes were asked for.
        if (readBuffer2.size() != 0) {
            long totalRead = 0;
            while (true) {
                ByteString byteString = graphicControlMarker;
                long markerIndex = -1;
                do {
                    byte b = byteString.getByte(0);
                    markerIndex = this.buffer.indexOf(b, markerIndex + 1, Long.MAX_VALUE);
                    if (markerIndex == -1) {
                        break;
                    }
                } while (!requireBuffered((long) byteString.size()) || !readBuffer2.rangeEquals(markerIndex, byteString));
                // With no marker left, it copies at most the bytes still owed to the caller and
                // returns -1 only if nothing was copied.
                if (markerIndex == -1) {
                    if (totalRead < byteCount) {
                        long read = readBuffer2.read(readBuffer, byteCount - totalRead);
                        if (read >= 0) {
                            totalRead += read;
                        }
                    }
                    if (totalRead == 0) {
                        return -1;
                    }
                    return totalRead;
                }
                // Copies everything up to and including the 4-byte marker, leaving the buffer's
                // head at the byte just after it.
                long read2 = readBuffer2.read(readBuffer, markerIndex + 4);
                if (read2 >= 0) {
                    totalRead += read2;
                }
                // Replace a frame delay below 2 with a delay of 10.
                if (requireBuffered(5)) {
                    if (readBuffer2.getByte(4) == 0) {
                        // Bytes 1 and 2 form a little-endian delay. For example, 01 00 is 1, which
                        // is below 2, so the caller receives byte 0 followed by 0A 00 (10), and
                        // the original three bytes are skipped.
                        if (((readBuffer2.getByte(1) & 255) | ((readBuffer2.getByte(2) & 255) << 8)) < 2) {
                            readBuffer.writeByte(readBuffer2.getByte(0));
                            readBuffer.writeByte(10);
                            readBuffer.writeByte(0);
                            readBuffer2.skip(3);
                        }
                    }
                }
            }
        } else if (byteCount == 0) {
            return 0;
        } else {
            return -1;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
