/*
 * Static helpers for cutting times to whole seconds, formatting durations like a clock and adding
 * timestamp suffixes to strings.
 */
package util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class TimeUtils {

    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHHmmssSSS");

    public static final SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("yyyy-MM");

    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Integer division rounds toward zero, so 1999 gives 1000 and -1500 gives -1000, not -2000.
     */
    public static long truncateToSeconds(long millis) {
        return (millis / 1000) * 1000;
    }

    /**
     * For example, 3,725,000 ms gives 1:02:05, 65,000 gives 01:05 and -65,000 gives -01:05. Hours
     * are not zero-padded or capped, and -500 gives -00:00.
     */
    public static String formatDuration(long millis) {
        String sign;
        if (millis < 0) {
            sign = "-";
        } else {
            sign = "";
        }
        long totalSeconds = Math.abs(millis) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%s%d:%02d:%02d", sign, Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds));
        }
        return String.format(Locale.getDefault(), "%s%02d:%02d", sign, Long.valueOf(minutes), Long.valueOf(seconds));
    }

    /**
     * Appends the current local time as 17 digits, from year down to milliseconds, so the result
     * sorts in time order within one time zone.
     */
    public static String appendTimestamp(String prefix) {
        return new StringBuilder(prefix).append(TIMESTAMP_FORMAT.format(Long.valueOf(System.currentTimeMillis()))).toString();
    }
}
