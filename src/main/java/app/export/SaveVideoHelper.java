/*
 * Turns the outcome of a video save into crash-reporter keys, log lines and preference updates.
 * checkSaveState recovers an outcome afterwards from the state stored in EditorPrefs, while
 * handleResultCode maps a result code it is given. Both pick one finishSave method, which opens a
 * reporter session and sets the shared keys, and then one notify method, which reports only after
 * onboarding is done. Both end by setting AppPrefs' last index to -1. Most finishSave methods
 * enable a flag on their first run, so their one-off key, and for errors the recorded exception,
 * is sent only while the flag is still unset.
 */
package app.export;

import android.content.Context;

import com.jalralin.exception.SaveVideoErrorException;

import app.util2.AppUtils;
import app.report.CrashReporter;
import app.util.AppLog;
import app.prefs2.PrefsFacade;
import strings.StringDecoder;

public class SaveVideoHelper {
    private static final String logTag = StringDecoder.decode("", "");

    /**
     * Runs only when the stored primary index equals the legacy version code and is not -1.
     * Otherwise it returns without touching anything, including the last index.
     */
    public static void checkSaveState(Context context, boolean appInstalled) {
        int lastIndex = AppPrefs.getPrimaryIndex(context);
        int savedState = EditorPrefs.getSavedState(context);
        if (lastIndex != AppUtils.getVersionCodeLegacy(context)) {
            return;
        }
        if (lastIndex == -1) {
            return;
        }
        // Example: savedState 5 takes the counting path, while savedState -3 reports error code
        // "-3" and sets a key to "3", and 0 gives "0" for both. -100 means nothing was stored, and
        // appInstalled then chooses between success and an error with code "-100".
        if (savedState != -100) {
            if (savedState > 0) {
                finishSaveAndCount(context);
                notifyFailed(context);
            } else {
                finishSaveError(context, String.valueOf(savedState));
                notifyCancelled(context);
                CrashReporter.setCustomKey(context, StringDecoder.decode("", ""), "" + (-savedState));
            }
        } else if (appInstalled) {
            finishSaveSuccess(context);
            notifyCompleted(context);
        } else {
            finishSaveError(context, String.valueOf(savedState));
            notifyCancelled(context);
            AppUtils.reportError(context, StringDecoder.decode("", ""));
        }
        // Reached on every path that passes the early returns. Once the index is -1, the next call
        // returns at the -1 check, so the same stored outcome is not handled again.
        AppPrefs.setLastIndex(context, -1);
    }

    /**
     * Sets a custom key and logs only once AppPrefs reports onboarding done. The other notify
     * methods follow the same pattern with their own strings.
     */
    public static void notifyCompleted(Context context) {
        if (AppPrefs.isOnboardingDone(context)) {
            CrashReporter.setCustomKey(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            AppLog.error(logTag, StringDecoder.decode("", ""));
        }
    }

    public static void notifyCancelled(Context context) {
        if (AppPrefs.isOnboardingDone(context)) {
            CrashReporter.setCustomKey(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            AppLog.error(logTag, StringDecoder.decode("", ""));
        }
    }

    public static void notifyStopped(Context context) {
        if (AppPrefs.isOnboardingDone(context)) {
            CrashReporter.setCustomKey(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            AppLog.error(logTag, StringDecoder.decode("", ""));
        }
    }

    public static void notifyFailed(Context context) {
        if (AppPrefs.isOnboardingDone(context)) {
            CrashReporter.setCustomKey(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            AppLog.error(logTag, StringDecoder.decode("", ""));
        }
    }

    /**
     * Opens a reporter session, sets the display-name key and, when a record is pending, one more
     * key. The flag check makes the last custom key a one-off: the first call enables the flag,
     * and later calls skip that branch.
     */
    public static void finishSaveSuccess(Context context) {
        CrashReporter.beginSession(context, StringDecoder.decode("", ""));
        CrashReporter.setCustomKey(context, StringDecoder.decode("", ""), AppPrefs.getDisplayName(context));
        if (AppPrefs.hasPendingRecord(context)) {
            CrashReporter.setCustomKey(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
        if (!AppPrefs.isKeyEnabled(context, StringDecoder.decode("", ""))) {
            AppPrefs.enableFlag(context, StringDecoder.decode("", ""));
            CrashReporter.setCustomKey(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
        AppLog.error(logTag, StringDecoder.decode("", ""));
    }

    /**
     * Follows the same steps as finishSaveSuccess, but the one-off branch also records a
     * SaveVideoErrorException carrying code. Only the first error while the flag is unset reaches
     * recordException.
     */
    public static void finishSaveError(Context context, String code) {
        CrashReporter.beginSession(context, StringDecoder.decode("", ""));
        CrashReporter.setCustomKey(context, StringDecoder.decode("", ""), AppPrefs.getDisplayName(context));
        if (AppPrefs.hasPendingRecord(context)) {
            CrashReporter.setCustomKey(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
        if (!AppPrefs.isKeyEnabled(context, StringDecoder.decode("", ""))) {
            AppPrefs.enableFlag(context, StringDecoder.decode("", ""));
            CrashReporter.setCustomKey(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            CrashReporter.recordException(new SaveVideoErrorException(code));
        }
        AppLog.error(logTag, StringDecoder.decode("", ""));
    }

    /**
     * Only 100, 101 and 102 are reported. Any other code skips reporting but still goes through
     * the pending-save check and the reset of the last index.
     */
    public static void handleResultCode(Context context, int resultCode) {
        if (resultCode == 100) {
            finishSaveAndCount(context);
            notifyFailed(context);
        } else if (resultCode == 102) {
            finishSaveSuccess(context);
            notifyCompleted(context);
        } else if (resultCode == 101) {
            finishSaveError(context, String.valueOf(resultCode));
            notifyCancelled(context);
        }
        // With a pending save, every code except 100 also goes to AppUtils.reportError, including
        // codes not handled above. The pending flag is left set here.
        if (EditorPrefs.isPendingSave(context)) {
            if (resultCode != 100) {
                AppUtils.reportError(context, StringDecoder.decode("", ""));
            }
        }
        AppPrefs.setLastIndex(context, -1);
    }

    /**
     * Unlike the other finishSave methods it never enables the flag, so its conditional key is set
     * again on each call while the flag stays unset.
     */
    public static void finishSaveSilently(Context context) {
        CrashReporter.beginSession(context, StringDecoder.decode("", ""));
        CrashReporter.setCustomKey(context, StringDecoder.decode("", ""), AppPrefs.getDisplayName(context));
        if (AppPrefs.hasPendingRecord(context)) {
            CrashReporter.setCustomKey(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
        if (!AppPrefs.isKeyEnabled(context, StringDecoder.decode("", ""))) {
            CrashReporter.setCustomKey(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
        AppLog.error(logTag, StringDecoder.decode("", ""));
    }

    /**
     * Takes the same steps as finishSaveSuccess, then bumps PrefsFacade's stored integer, which
     * reads as 0 when unset, so a first call stores 1.
     */
    public static void finishSaveAndCount(Context context) {
        CrashReporter.beginSession(context, StringDecoder.decode("", ""));
        CrashReporter.setCustomKey(context, StringDecoder.decode("", ""), AppPrefs.getDisplayName(context));
        if (AppPrefs.hasPendingRecord(context)) {
            CrashReporter.setCustomKey(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
        if (!AppPrefs.isKeyEnabled(context, StringDecoder.decode("", ""))) {
            AppPrefs.enableFlag(context, StringDecoder.decode("", ""));
            CrashReporter.setCustomKey(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
        // Increase the stored counter by one
        PrefsFacade.storeInt(context, PrefsFacade.readIntDefaultZero(context) + 1);
        AppLog.error(logTag, StringDecoder.decode("", ""));
    }
}
