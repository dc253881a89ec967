package app.report;

import android.content.Context;

/**
 * Hands analytics events and caught throwables to the crash reporter's log.
 */
public class AnalyticsReporter {
    public static void logEvent(Context context, String event, String value) {
        CrashReporter.logEvent(context, event, value);
    }

    public static void logThrowable(Throwable throwable) {
        CrashReporter.recordException(throwable);
    }
}
