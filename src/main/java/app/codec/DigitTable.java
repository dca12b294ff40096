package app.codec;

import java.util.Arrays;

public abstract class DigitTable {
    public static final byte[] DIGIT_VALUES;

    // Maps ASCII '0'-'9' to 0-9 and letters of either case to 10-35; all other entries are -1
    static {
        // The table has only 128 entries, so indexing it with a char above 127 throws
        // ArrayIndexOutOfBoundsException.
        final byte[] values = new byte[128];
        Arrays.fill(values, (byte)(-1));
        for (int i = 0; i < 10; ++i) {
            values[i + 48] = (byte)i;
        }
        for (int j = 0; j < 26; ++j) {
            final byte value = (byte)(j + 10);
            values[j + 65] = value;
            values[j + 97] = value;
        }
        DIGIT_VALUES = values;
    }
}
