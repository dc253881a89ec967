/*
 * Turns durations given in microseconds or float seconds into clock-style labels. Each method
 * first rounds the value to whole tenths of a second, then splits those tenths into hours (36000
 * each), minutes (600 each), seconds and a tenths digit. The microsecond methods divide by one
 * million into float seconds before rounding. formatTime, format and toSeconds all delegate to
 * formatMicros, and formatDuration delegates to formatMicrosWithTenths. Once the value reaches an
 * hour, every variant prints the minutes without zero padding.
 */
package app.util;

import java.util.Locale;

/**
 * Time labels from microseconds.
 */
public class TimeUtils {

    /** mm:ss, or h:m:ss past an hour. */
    public static String formatTime(long us) {
        return formatMicros(us);
    }

    public static String format(long us) {
        return formatMicros(us);
    }

    public static String toSeconds(long us) {
        return formatMicros(us);
    }

    /** A duration label with tenths of a second, e.g. "01:05.4". */
    public static String formatDuration(long us) {
        return formatMicrosWithTenths(us);
    }

    public static String formatSeconds(float time) {
        // Example: 3725.46 s rounds to 37255 tenths, giving h = 1, m = 1255 / 600 = 2 and s = 55,
        // so the label is "1:2:55"; 65.4 s gives 654 tenths and "01:05".
        int timeDeci = Math.round(10.0f * time);
        int h = timeDeci / 36000;
        int m = (timeDeci % 36000) / 600;
        int s = (timeDeci % 600) / 10;
        if (h != 0) {
            return String.format(Locale.ENGLISH, "%d:%d:%02d", Integer.valueOf(h), Integer.valueOf(m), Integer.valueOf(s));
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", Integer.valueOf(m), Integer.valueOf(s));
    }

    public static String formatMicros(long jtime) {
        // The long is cast to float, which keeps about seven significant digits, and the result is
        // then rounded to tenths.
        return formatSeconds(((float) jtime) / 1000000.0f);
    }

    public static String formatSecondsWithTenths(float time) {
        int timeDeci = Math.round(10.0f * time);
        int h = timeDeci / 36000;
        int m = (timeDeci % 36000) / 600;
        int s = (timeDeci % 600) / 10;
        // The remainder modulo 10 is the tenths digit, so 65.4 s, which is 654 tenths, becomes m =
        // 1, s = 5, t = 4 and the label "01:05.4".
        int t = timeDeci % 10;
        if (h != 0) {
            return String.format(Locale.ENGLISH, "%d:%d:%02d.%d", Integer.valueOf(h), Integer.valueOf(m), Integer.valueOf(s), Integer.valueOf(t));
        }
        return String.format(Locale.ENGLISH, "%02d:%02d.%d", Integer.valueOf(m), Integer.valueOf(s), Integer.valueOf(t));
    }

    public static String formatMicrosWithTenths(long jtime) {
        return formatSecondsWithTenths(((float) jtime) / 1000000.0f);
    }

    public static String formatMicrosAsTime(long jtime) {
        // Unlike formatMicros, minutes are not padded below an hour, so 65 s gives "1:05" rather
        // than "01:05".
        int timeDeci = Math.round(10.0f * (((float) jtime) / 1000000.0f));
        int h = timeDeci / 36000;
        int m = (timeDeci % 36000) / 600;
        int tenthsInMinute = timeDeci % 600;
        int seconds = tenthsInMinute / 10;
        if (h != 0) {
            return String.format(Locale.ENGLISH, "%d:%d:%02d", Integer.valueOf(h), Integer.valueOf(m), Integer.valueOf(seconds));
        }
        return String.format(Locale.ENGLISH, "%d:%02d", Integer.valueOf(m), Integer.valueOf(seconds));
    }

    /**
     * Drops leading zero fields: 3725.4 s gives "1:2:05.4", 65.4 s gives "1:05.4", and 5.4 s gives
     * ":5.4".
     */
    public static String formatMicrosWithTenthsFull(long jtime) {
        int timeDeci = Math.round(10.0f * (((float) jtime) / 1000000.0f));
        int h = timeDeci / 36000;
        int m = (timeDeci % 36000) / 600;
        int s = (timeDeci % 600) / 10;
        int t = timeDeci % 10;
        if (h != 0) {
            return String.format(Locale.ENGLISH, "%d:%d:%02d.%d", Integer.valueOf(h), Integer.valueOf(m), Integer.valueOf(s), Integer.valueOf(t));
        } else if (m != 0) {
            return String.format(Locale.ENGLISH, "%d:%02d.%d", Integer.valueOf(m), Integer.valueOf(s), Integer.valueOf(t));
        } else {
            return String.format(Locale.ENGLISH, ":%d.%d", Integer.valueOf(s), Integer.valueOf(t));
        }
    }

    /**
     * Gives the same labels as formatMicros: below one minute, m is 0, so the last branch's
     * literal 0 prints the same "00:ss".
     */
    public static String formatMicrosPadded(long jtime) {
        int timeDeci = Math.round(10.0f * (((float) jtime) / 1000000.0f));
        int h = timeDeci / 36000;
        int m = (timeDeci % 36000) / 600;
        int s = (timeDeci % 600) / 10;
        if (h != 0) {
            return String.format(Locale.ENGLISH, "%d:%d:%02d", Integer.valueOf(h), Integer.valueOf(m), Integer.valueOf(s));
        } else if (m != 0) {
            return String.format(Locale.ENGLISH, "%02d:%02d", Integer.valueOf(m), Integer.valueOf(s));
        } else {
            return String.format(Locale.ENGLISH, "%02d:%02d", new Object[]{Integer.valueOf(0), Integer.valueOf(s)});
        }
    }
}
