/*
 * Logging facade in which the level methods, the throwable variants and logLevel build a message
 * string and pass it to write. As shown, write ignores its arguments and returns -1, so every
 * int-returning method returns -1, and init, setEnabled and logNoop have empty bodies.
 * getTimestamp formats the current time and appends milliseconds separately.
 */
package app.util;

import android.text.format.Time;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Logger {
    public static void init() {
    }

    public static int debug(String tag, String msg) {
        return write(Log.DEBUG, tag, msg);
    }

    public static int info(String tag, String msg) {
        return write(Log.INFO, tag, msg);
    }

    public static int warn(String tag, String msg) {
        return write(Log.WARN, tag, msg);
    }

    public static int warnWithThrowable(String tag, String message, Throwable throwable) {
        // Log.getStackTraceString returns an empty string for a null throwable, so the message
        // then ends in a bare newline.
        String msg = message + "\n" + Log.getStackTraceString(throwable);
        return write(Log.WARN, tag, msg);
    }

    public static int error(String tag, String msg) {
        return write(Log.ERROR, tag, msg);
    }

    public static int errorWithThrowable(String tag, String message, Throwable throwable) {
        String msg = message + "\n" + Log.getStackTraceString(throwable);
        return write(Log.ERROR, tag, msg);
    }

    public static void errorObjects(String tag, Object... objects) {
        logLevel(tag, Log.ERROR, null, objects);
    }

    public static void logLevel(String tag, int level, Throwable throwable, Object... objects) {
        String msg;
        // A single object with no throwable is converted on its own, so a lone null yields "null".
        // Otherwise the objects are joined with no separator, so ("a", 1) gives "a1", and a
        // throwable adds a newline and its stack trace.
        if (throwable == null && objects != null && objects.length == 1) {
            msg=String.valueOf(objects[0]);
        } else {

            StringBuilder builder = new StringBuilder();
            if (objects != null) {
                int length = objects.length;
                for (int i = 0; i < length; ++i) {
                    Object object = objects[i];
                    builder.append(object);
                }
            }

            if (throwable != null) {
                builder.append("\n");
                builder.append(Log.getStackTraceString(throwable));
            }
            msg=builder.toString();
        }

        write(level, tag, msg);
    }

    public static void setEnabled(boolean enabled) {
    }

    public static int write(int priority, String tag, String msg) {
        return -1;
    }

    @SuppressWarnings("unused")
    public static void logNoop(String tag, String msg) {
    }

    public static String getTimestamp() {
        try {
            Time x = new Time();
            Calendar calendar = Calendar.getInstance();
            calendar.getTimeInMillis();
            x.set(calendar.getTimeInMillis());
            String timestamp = x.format("%Y-%m-%d %H:%M:%S");
            // Time.format only gives whole seconds, so milliseconds are appended zero-padded to
            // three digits; 7 ms becomes ".007".
            long mls = calendar.getTimeInMillis() % 1000;
            timestamp = timestamp + "." + String.format(Locale.ENGLISH, "%03d", new Object[]{Long.valueOf(mls)});
            return timestamp;
        } catch (Exception e) {
            long x = System.currentTimeMillis();
            // hh is the 12-hour hour with no AM/PM marker, and no milliseconds are added, unlike
            // the 24-hour %H format above.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            return format.format(new Date(x));
        }
    }
}
