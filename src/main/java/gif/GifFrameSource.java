package gif;

import okio.ByteString;

import fs.k;
import fs.m_2;
import fs.t_2;

/**
 * Rewrites the stream as it is read: after each marker, a two-byte delay below 2 is replaced with
 * 10.
 */
public final class GifFrameSource extends t_2 {
    public static final ByteString graphicControlMarker = b1.a_2.c("0021F904");
    public final k buffer = new k();

    public GifFrameSource(m_2 sourceReader) {
        super(sourceReader);
    }

    /**
     * Returns true only when i reaches byteCount. The shortfall is read once, so a short read or
     * end of stream gives false. Any throwable is rethrown unchecked.
     */
    public final boolean requireBuffered(long byteCount) {
        try {
            k readBuffer = this.buffer;
            if (readBuffer.i >= byteCount) {
                return true;
            }
            long toRead = byteCount - readBuffer.i;
            long read = super.read(readBuffer, toRead);
            return read == toRead;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final long read(k readBuffer, long byteCount) {
        // The result is ignored, and the search below works with whatever is already buffered.
        requireBuffered(byteCount);
        k readBuffer2 = this.buffer;
        if (readBuffer2.i != 0) {
            long totalRead = 0;
            while (true) {
                // Finds the marker's first byte, then checks all four bytes. On a mismatch the
                // search resumes one past that index.
                ByteString byteString = graphicControlMarker;
                long markerIndex = -1;
                do {
                    byte b = byteString.h[0];
                    markerIndex = this.buffer.L(b, markerIndex + 1, Long.MAX_VALUE);
                    if (markerIndex == -1) {
                        break;
                    }
                } while (!requireBuffered((long) byteString.h.length) || !readBuffer2.d(markerIndex, byteString));
                if (markerIndex == -1) {
                    if (totalRead < byteCount) {
                        long read = readBuffer2.read(readBuffer, byteCount - totalRead);
                        if (read >= 0) {
                            totalRead += read;
                        }
                    }
                    // When nothing was copied, end of input is reported as -1.
                    if (totalRead == 0) {
                        return -1;
                    }
                    return totalRead;
                }
                // Copies everything up to and including the marker, even past byteCount, so the
                // delay bytes sit at offsets 0 to 4.
                long read2 = readBuffer2.read(readBuffer, markerIndex + 4);
                if (read2 >= 0) {
                    totalRead += read2;
                }
                // Replace a frame delay below 2 with a delay of 10.
                if (requireBuffered(5)) {
                    // Offset 4 must be 0. Offsets 1 and 2 form a little-endian delay: 01 00 gives
                    // 1 and becomes 0A 00, while 02 00 gives 2 and is kept.
                    if (readBuffer2.K(4) == 0) {
                        if (((readBuffer2.K(1) & 255) | ((readBuffer2.K(2) & 255) << 8)) < 2) {
                            // Offset 0 passes through, three values go out and three are skipped,
                            // so the length is unchanged.
                            readBuffer.Z(readBuffer2.K(0));
                            readBuffer.Z(10);
                            readBuffer.Z(0);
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
