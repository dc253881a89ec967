/*
 * Turns app state held in static fields into analytics events sent through AnalyticsHelper or into
 * signals recorded with Tracker. Callers set scheduleMode, selectedMode, logMode, sourceTag and
 * the label fields, then call a report method that maps those codes to fixed event names and
 * values. logInfo, logIfEnabled and logWithSuffix stay silent unless resolveState has set the
 * state to 2, so it must run first. The other senders ignore that state, and sendEvent drops any
 * event whose name or value is empty.
 */
package app.log;

import android.text.TextUtils;

import tracking.Tracker;

import app.ui3.PrefsHelper;

import app.config.RemoteConfig;

import strings.StringDecoder;

public class AppLogger {
    // 0 = not yet determined, 1 = event logging off, 2 = event logging on
    private static byte loginState;
    /**
     * Picks the event name in logSelected; -1 means none has been chosen.
     */
    public static int scheduleMode = -1;
    /**
     * Picks the value in reportByType; -1 sends nothing and 7 sends one event per label.
     */
    public static int selectedMode = -1;
    /**
     * Picks the suffix or signal in logWithSuffix, sendPending, sendOnce and sendMessage, where 0
     * and 4 suppress sending; only 1 lets logDebug send.
     */
    public static int logMode;
    /**
     * Value sent by sendDefault; while it is empty, sendDefault sends nothing.
     */
    public static String sourceTag = "";

    //===============以下字段仅用于 selectedMode == 7 时的多个标签===============
    public static String firstLabel = "";
    public static String secondLabel = "";
    public static String thirdLabel = "";
    public static String fourthLabel = "";
    public static String fifthLabel = "";
    public static String extraLabel = "";

    public static boolean enabled = false;

    public static void resolveState() {
        try {
            // Decided once per process; the catch leaves the state at 0, so a failed attempt is
            // retried on the next call.
            if (loginState == 0) {
                // A stored marker means an earlier run already decided, so later launches always
                // get state 1.
                if (PrefsHelper.hasPreference(StringDecoder.decode("", ""))) {
                    loginState = 1;
                } else {
                    // Only a run with no marker yet can turn logging on, and only if RemoteConfig
                    // already reports ready.
                    if (RemoteConfig.getInstance().isConfigReady()) {
                        loginState = 2;
                    } else {
                        loginState = 1;
                    }
                    // The marker is written in both branches, so a later launch never repeats this
                    // decision.
                    PrefsHelper.putIntPref(StringDecoder.decode("", ""), 1);
                }
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Codes 0 to 9 each pick an event name; any other code leaves the name empty and nothing is
     * sent. Not gated by the login state.
     */
    public static void logSelected() {
        String eventName = "";
        switch (AppLogger.scheduleMode) {
            case 0:
                eventName = StringDecoder.decode("", "");
                break;
            case 1:
                eventName = StringDecoder.decode("", "");
                break;
            case 2:
                eventName = StringDecoder.decode("", "");
                break;
            case 3:
                eventName = StringDecoder.decode("", "");
                break;
            case 4:
                eventName = StringDecoder.decode("", "");
                break;
            case 5:
                eventName = StringDecoder.decode("", "");
                break;
            case 6:
                eventName = StringDecoder.decode("", "");
                break;
            case 7:
                eventName = StringDecoder.decode("", "");
                break;
            case 8:
                eventName = StringDecoder.decode("", "");
                break;
            case 9:
                eventName = StringDecoder.decode("", "");
                break;
            default:
                break;
        }
        if (AppLogger.scheduleMode != -1 && !TextUtils.isEmpty(eventName)) {
            logMessage(eventName, " ");
        }
    }

    public static void logInfo(String message) {
        if (loginState != 2) {
            return;
        }
        // Sends under one fixed event name, with the message as the value.
        logMessage(StringDecoder.decode("", ""), message);
    }

    public static void logIfEnabled(String eventName) {
        if (loginState != 2) {
            return;
        }
        AnalyticsHelper.logEvent(eventName, " ");
    }

    /**
     * Same behaviour as logIfEnabled, including the login-state check.
     */
    public static void logLine(String eventName) {
        logIfEnabled(eventName);
    }

    public static void setStateName(String name) {
        sourceTag = name;
    }

    public static void logDebug(String message) {
        // Only logMode 1 sends; the message itself becomes the event name, and there is no
        // login-state check.
        if (AppLogger.logMode == 1) {
            logMessage(message, " ");
        }
    }

    public static void logWithSuffix(String eventName) {
        // Modes 0 and 4, or any login state other than 2, send nothing.
        if (AppLogger.logMode == 0 || AppLogger.logMode == 4) {
            return;
        }

        if (loginState != 2) {
            return;
        }

        // Modes 1 to 3 append a mode-specific suffix; any other mode, for example 5, sends the
        // name unchanged.
        switch (AppLogger.logMode) {
            case 1:
                eventName = eventName + StringDecoder.decode("", "");
                break;
            case 2:
                eventName = eventName + StringDecoder.decode("", "");
                break;
            case 3:
                eventName = eventName + StringDecoder.decode("", "");
                break;
            default:
                break;
        }

        logMessage(eventName, " ");
    }

    /**
     * Passes straight to AnalyticsHelper.logEvent with no gating of its own.
     */
    public static void logMessage(String message, String signal) {
        AnalyticsHelper.logEvent(message, signal);
    }

    public static void sendEvent(String eventName, String value) {
        // Both strings must be non-empty, so a caller that leaves the value blank sends nothing.
        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(value)) {
            return;
        }
        AnalyticsHelper.logStringEvent(eventName, value);
    }

    public static void sendDefault(String eventName) {
        if (TextUtils.isEmpty(AppLogger.sourceTag)) {
            return;
        }
        sendEvent(eventName, AppLogger.sourceTag);
    }

    /**
     * Records a mode-specific signal with Tracker instead of logging an analytics event; modes
     * above 4 use the default signal.
     */
    public static void sendPending() {
        if (AppLogger.logMode == 0 || AppLogger.logMode == 4) {
            return;
        }

        String signal;
        switch (AppLogger.logMode) {
            case 1:
                signal = StringDecoder.decode("", "");
                break;
            case 2:
                signal = StringDecoder.decode("", "");
                break;
            case 3:
                signal = StringDecoder.decode("", "");
                break;
            default:
                signal = StringDecoder.decode("", "");
                break;
        }
        Tracker.record(signal);
    }

    public static void sendOnce() {
        if (AppLogger.logMode == 0 || AppLogger.logMode == 4) {
            return;
        }
        // Mode 1 and unlisted modes share this same signal.
        String str = StringDecoder.decode("", "");
        String signal;
        switch (AppLogger.logMode) {
            case 1:
                signal = str;
                break;
            case 2:
                signal = StringDecoder.decode("", "");
                break;
            case 3:
                signal = StringDecoder.decode("", "");
                break;
            default:
                signal = str;
                break;
        }
        Tracker.record(signal);
    }

    /**
     * The mode picks the event name and the message becomes its value; sendEvent drops an empty
     * message.
     */
    public static void sendMessage(String message) {
        String message1;
        if (AppLogger.logMode == 0 || AppLogger.logMode == 4) {
            return;
        }

        switch (AppLogger.logMode) {
            case 1:
                message1 = StringDecoder.decode("", "");
                break;
            case 2:
                message1 = StringDecoder.decode("", "");
                break;
            case 3:
                message1 = StringDecoder.decode("", "");
                break;
            default:
                message1 = StringDecoder.decode("", "");
                break;
        }
        sendEvent(message1, message);
    }

    /**
     * Types 0 and 1 pick their own event name; any other type uses a shared default name.
     */
    public static void reportByType(int type) {
        String eventName = "";
        switch (type) {
            case 0:
                eventName = StringDecoder.decode("", "");
                break;
            case 1:
                eventName = StringDecoder.decode("", "");
                break;
            default:
                eventName = StringDecoder.decode("", "");
                break;
        }

        String str = "";
        String value = "";

        switch (AppLogger.selectedMode) {
            case 0:
                value = StringDecoder.decode("", "");
                break;
            case 1:
                value = StringDecoder.decode("", "");
                break;
            case 2:
                value = StringDecoder.decode("", "");
                break;
            case 3:
                value = StringDecoder.decode("", "");
                break;
            case 4:
                value = StringDecoder.decode("", "");
                break;
            case 5:
                value = StringDecoder.decode("", "");
                break;
            case 6:
                value = StringDecoder.decode("", "");
                break;
            case 7:
                // Each non-empty label is sent as its own event, with a fixed prefix before it;
                // for example, two set labels give two events under the same name.
                if (!TextUtils.isEmpty(AppLogger.firstLabel)) {
                    str = StringDecoder.decode("", "") + AppLogger.firstLabel;
                    sendEvent(eventName, str);
                }

                if (!TextUtils.isEmpty(AppLogger.secondLabel)) {
                    str = StringDecoder.decode("", "") + AppLogger.secondLabel;
                    sendEvent(eventName, str);
                }

                if (!TextUtils.isEmpty(AppLogger.thirdLabel)) {
                    str = StringDecoder.decode("", "") + AppLogger.thirdLabel;
                    sendEvent(eventName, str);
                }

                if (!TextUtils.isEmpty(AppLogger.fourthLabel)) {
                    str = StringDecoder.decode("", "") + AppLogger.fourthLabel;
                    sendEvent(eventName, str);
                }

                if (!TextUtils.isEmpty(AppLogger.fifthLabel)) {
                    str = StringDecoder.decode("", "") + AppLogger.fifthLabel;
                    sendEvent(eventName, str);
                }
                if (!TextUtils.isEmpty(AppLogger.extraLabel)) {
                    str = StringDecoder.decode("", "") + AppLogger.extraLabel;
                    sendEvent(eventName, str);
                }
                break;
            case 8:
                value = StringDecoder.decode("", "");
                break;
            default:
                break;
        }

        // Modes -1 and 7 stop here. An unlisted mode such as 9 reaches sendEvent with an empty
        // value and is dropped there.
        if (AppLogger.selectedMode == -1 || AppLogger.selectedMode == 7) {
            return;
        }

        sendEvent(eventName, value);
    }

    public static void reportDurationFlag(boolean bool, long duration) {
        // The duration is divided by 1000 and rounded: 5500 gives 6, which lands in the second
        // bucket (6 to 10).
        int longMinu = Math.round(duration / 1000f);
        String key = "";
        String value;

        if (longMinu <= 5) {
            value = StringDecoder.decode("", "");
        } else if (longMinu <= 10) {
            value = StringDecoder.decode("", "");
        } else if (longMinu <= 15) {
            value = StringDecoder.decode("", "");
        } else if (longMinu <= 20) {
            value = StringDecoder.decode("", "");
        } else if (longMinu <= 25) {
            value = StringDecoder.decode("", "");
        } else {
            value = StringDecoder.decode("", "");
        }
        // The flag only chooses which of two event names carries the bucket value.
        if (bool) {
            key = StringDecoder.decode("", "");
        } else {
            key = StringDecoder.decode("", "");
        }
        sendEvent(key, value);
    }

    public static void reportDuration(long duration) {
        // Same rounding as reportDurationFlag but with wider buckets ending at 5, 10, 15, 25, 40,
        // 60 and above; for example, 30400 rounds to 30 and falls in the 26 to 40 bucket.
        int longMinu = Math.round(duration / 1000f);
        String value;

        if (longMinu <= 5) {
            value = StringDecoder.decode("", "");
        } else if (longMinu <= 10) {
            value = StringDecoder.decode("", "");
        } else if (longMinu <= 15) {
            value = StringDecoder.decode("", "");
        } else if (longMinu <= 25) {
            value = StringDecoder.decode("", "");
        } else if (longMinu <= 40) {
            value = StringDecoder.decode("", "");
        } else if (longMinu <= 60) {
            value = StringDecoder.decode("", "");
        } else {
            value = StringDecoder.decode("", "");
        }
        sendEvent(StringDecoder.decode("", ""), value);
    }

    public static void reportEvent(String suffix, String value) {
        // The event name is a fixed prefix plus suffix; unlike sendEvent, there is no empty check
        // here.
        AnalyticsHelper.logStringEvent(StringDecoder.decode("", "") + suffix, value);
    }

    public static void sendWithPrefix(String message) {
        // Fixed event name; the message is sent as the value, behind a fixed prefix.
        String eventName = StringDecoder.decode("", "");
        String event = StringDecoder.decode("", "") + message;
        AnalyticsHelper.logStringEvent(eventName, event);
    }
}
