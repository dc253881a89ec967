/*
 * Static logging helpers in which the level methods, the stack-trace variants and log all hand a
 * finished message to println, which discards it and returns -1. log and errorFormat first join
 * varargs and an optional Throwable into one string. getTimestamp runs apart from that path, with
 * a second formatter used if the first throws.
 */
package app.util;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppLog {

	public static final String TAG = strings.StringDecoder.decode("", "");

    public static void setDebugMode(boolean debugMode) {
    }

	public static void init() {
	}

	/**
	 * Reads one Calendar instant and formats it with android.text.format.Time. It then appends the
	 * milliseconds (getTimeInMillis() % 1000, so 1700000000123 gives 123), formatted under
	 * Locale.ENGLISH so the digits do not follow the device locale.
	 */
	public static String getTimestamp() {
		try {
			Time fomatter = new Time();
			Calendar c = Calendar.getInstance();
			long currentTimeMillis = c.getTimeInMillis();
			fomatter.set(currentTimeMillis);
			String s = fomatter.format(strings.StringDecoder.decode("", ""));
			s += strings.StringDecoder.decode("", "") + String.format(Locale.ENGLISH, strings.StringDecoder.decode("", ""), c.getTimeInMillis() % 1000);
			return s;
		} catch (Exception e) {
			// If any exception occurs in the Time-based path, the time is formatted again with
			// SimpleDateFormat over System.currentTimeMillis().
			long currentTimeMillis = System.currentTimeMillis();
			SimpleDateFormat dateFormat = new SimpleDateFormat(strings.StringDecoder.decode("", ""));
			return dateFormat.format(new Date(currentTimeMillis));
		}
	}

	// Logging is disabled; every message is discarded.
	public static int println(int priority, String tag, String msg) {
		return -1;
	}

	public static int debug(String tag, String msg) {
		return println(android.util.Log.DEBUG, tag, msg);
	}

	public static int error(String tag, String msg) {
		return println(android.util.Log.ERROR, tag, msg);
	}

	public static int info(String tag, String msg) {
		return println(android.util.Log.INFO, tag, msg);
	}

	public static int warn(String tag, String msg) {
		return println(android.util.Log.WARN, tag, msg);
	}

	public static void trace(String tag, String msg) {
	}

	/**
	 * Appends a newline and the full stack trace text to msg before logging at WARN.
	 */
	public static int warnWithStack(String tag, String msg, Throwable tr) {
		msg = msg + "\n" + android.util.Log.getStackTraceString(tr);
		return println(android.util.Log.WARN, tag, msg);
	}

	public static int errorWithStack(String tag, String msg, Throwable tr) {
		msg = msg + "\n" + android.util.Log.getStackTraceString(tr);
		return println(android.util.Log.ERROR, tag, msg);
	}

	public static void errorFormat(String file, Object... objs) {
		AppLog.log(file, android.util.Log.ERROR, null, objs);
	}

	/**
	 * With no Throwable and exactly one object, that object's toString is the message, so a single
	 * null item throws NullPointerException. Otherwise items are appended in order, where null
	 * items print as "null", and a Throwable adds a newline and its stack trace: log(tag, WARN,
	 * null, "a", 1) gives "a1".
	 */
	public static void log(String tag, int level, Throwable t, Object... objs) {
		String message = "";
		if (t == null && objs != null && objs.length == 1) {
			message = objs[0].toString();
		} else {
			StringBuilder builder = new StringBuilder();
			// append messages
			if (objs != null) {
				for (Object item : objs) {
					builder.append(item);
				}
			}
			if (t != null) {
				builder.append("\n");
				String stackTrace = android.util.Log.getStackTraceString(t);
				builder.append(stackTrace);
			}
			message = builder.toString();
		}
		println(level, tag, message);
	}
}
