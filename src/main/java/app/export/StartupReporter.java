/*
 * Logs startup and session events through CrashReporter, choosing each event from flags read
 * through AppPrefs.
 */
package app.export;

import android.content.Context;
import android.os.Bundle;

import app.report.CrashReporter;
import strings.StringDecoder;

public class StartupReporter {
    /**
     * A non-null savedInstanceState means the activity is being recreated, so only a fresh
     * creation logs. It logs one of two events by the key flag, plus another when the guide was
     * shown, giving one or two events per launch.
     */
    public static void reportLaunch(Context context, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return;
        }
        if (!AppPrefs.isKeyEnabled(context, StringDecoder.decode("", ""))) {
            CrashReporter.logEvent(context,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
        } else {
            CrashReporter.logEvent(context,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
        }
        if (AppPrefs.isGuideShown(context)) {
            CrashReporter.logEvent(context,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
        }
    }

    /**
     * Logs exactly one event per call: one when the key flag is off, then returns early, and the
     * other when it is on.
     */
    public static void reportSession(Context context) {
        if (!AppPrefs.isKeyEnabled(context, StringDecoder.decode("", ""))) {
            CrashReporter.logEvent(context,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
            return;
        }
        CrashReporter.logEvent(context,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""));
    }
}
