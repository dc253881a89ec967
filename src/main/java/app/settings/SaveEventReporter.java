/*
 * Turns the outcome of a video save into toasts, notification events and log lines.
 * handleSaveResult works out the outcome afterwards from the app version stored at save start and
 * the convert result the encoding service stored. handleSaveCode instead takes an explicit code.
 * Both call one log* method for the user-facing events and the matching reportRedo* method for
 * redo events. Both then store -1 as the save version, so the same save is not reported twice.
 */
package app.settings;

import android.content.Context;

import com.jalralin.exception.SaveVideoErrorException;

import app.util3.AppUtils;
import app.analytics2.ToastUtils2;
import app.graphicsconfig.GraphicsConfigStore;
import app.util.Logger;

public class SaveEventReporter {
    /**
     * isCancel matters only when no convert result is stored. Worked cases: a result of 3 logs
     * success; -5 logs an error with code "-5" plus a save_video_error notification carrying "5";
     * -100 logs a cancel or an error, depending on isCancel.
     */
    public static void handleSaveResult(Context context, boolean isCancel) {
        int saveVideoVersion = AppPreferences.getSaveVideoAppVersion(context);
        int convertResult = ServicePreferences.getConvertResult(context);
        // Only a save recorded under the running version code is reported. Any other stored value,
        // including the -1 written after a report, ends the method without changing preferences.
        if (saveVideoVersion != AppUtils.getVersionCode(context)) {
            return;
        }
        if (saveVideoVersion != -1) {
            // -100 is the default that getConvertResult returns when no result key exists.
            if (convertResult == -100) {
                // No convert result was stored; unless the save was cancelled it counts as an error.
                if (isCancel) {
                    logSaveCancel(context);
                    reportRedoCancel(context);
                } else {
                    logSaveError(context, String.valueOf(convertResult));
                    reportRedoError(context);
                    AppUtils.reportException(context, "FailedWithoutNotification");
                }
            } else if (convertResult > 0) {
                // Encoding service finished as expected.
                logSaveSuccess(context);
                reportRedoSuccess(context);
            } else {
                // Encoding service finished as general error.
                logSaveError(context, String.valueOf(convertResult));
                reportRedoError(context);
                // Negation turns the non-positive result into the event value, so -7 becomes "7".
                // A result of 0 also lands here and gives "0".
                ToastUtils2.showNotification(context, "save_video_error", "" + -convertResult);
            }
            // Reset the stored version.
            AppPreferences.setSaveVideoAppVersion(context, -1);
        }
    }


    /**
     * Each reportRedo* method emits a video_save_redo event and a log line only while the
     * send-redo-event preference is on; otherwise it does nothing.
     */
    public static void reportRedoCancel(Context context) {
        if (AppPreferences.getSendSaveRedoEvent(context)) {
            ToastUtils2.showNotification(context, "video_save_redo", "cancel");
            Logger.error("SaveEventUtil", "cancel");
        }
    }

    public static void reportRedoError(Context context) {
        if (AppPreferences.getSendSaveRedoEvent(context)) {
            ToastUtils2.showNotification(context, "video_save_redo", "error");
            Logger.error("SaveEventUtil", "error");
        }
    }

    public static void reportRedoStart(Context context) {
        if (AppPreferences.getSendSaveRedoEvent(context)) {
            ToastUtils2.showNotification(context, "video_save_redo", "start");
            Logger.error("SaveEventUtil", "start");
        }
    }

    public static void reportRedoSuccess(Context context) {
        if (AppPreferences.getSendSaveRedoEvent(context)) {
            ToastUtils2.showNotification(context, "video_save_redo", "success");
            Logger.error("SaveEventUtil", "success");
        }
    }

    /**
     * The New_Feature_95 flag is set by whichever of cancel, error or success runs first. After
     * that, video_first_save never fires again for an outcome.
     */
    public static void logSaveCancel(Context context) {
        ToastUtils2.showLongToast(context, "video_save_cancel");
        ToastUtils2.showNotification(context, "video_save_cancel", AppPreferences.getSaveResolutionFps(context));

        if (AppPreferences.getSaveHasPip(context)) {
            ToastUtils2.showNotification(context, "video_save_pip", "cancel");
        }
        if (!AppPreferences.getBooleanFlag(context, "New_Feature_95")) {
            AppPreferences.enableFlag(context, "New_Feature_95");
            ToastUtils2.showNotification(context, "video_first_save", "cancel");
        }
        Logger.error("SaveEventUtil", "video_save_cancel");
    }

    public static void logSaveError(Context context, String resultCode) {
        ToastUtils2.showLongToast(context, "video_save_error");
        ToastUtils2.showNotification(context, "video_save_error", AppPreferences.getSaveResolutionFps(context));

        if (AppPreferences.getSaveHasPip(context)) {
            ToastUtils2.showNotification(context, "video_save_pip", "error");
        }

        if (!AppPreferences.getBooleanFlag(context, "New_Feature_95")) {
            AppPreferences.enableFlag(context, "New_Feature_95");
            ToastUtils2.showNotification(context, "video_first_save", "error");
            // The exception carrying resultCode is logged only together with the first-save event.
            ToastUtils2.logException(new SaveVideoErrorException(resultCode));
        }
        Logger.error("SaveEventUtil", "video_save_error");
    }

    /**
     * Codes 100, 102 and 101 map to success, cancel and error. Any other code logs no outcome but
     * still runs the two steps below.
     */
    public static void handleSaveCode(Context context, int code) {
        if (code == 100) {
            logSaveSuccess(context); // video_save_success
            reportRedoSuccess(context);
        } else if (code == 102) {
            logSaveCancel(context); // video_save_cancel
            reportRedoCancel(context);
        } else if (code == 101) {
            logSaveError(context, String.valueOf(code)); // video_save_error
            reportRedoError(context);
        }
        // Reports the exception for every code except 100 while the service flag says encoding
        // finished, including codes outside the three above.
        if (ServicePreferences.isFinishedEncoding(context) && code != 100) {
            AppUtils.reportException(context, "VideoSwitchToFfmpegMux");
        }
        AppPreferences.setSaveVideoAppVersion(context, -1);
    }

    public static void logSaveStart(Context context) {
        ToastUtils2.showLongToast(context, "video_save_start");
        ToastUtils2.showNotification(context, "video_save_start", AppPreferences.getSaveResolutionFps(context));

        if (AppPreferences.getSaveHasPip(context)) {
            ToastUtils2.showNotification(context, "video_save_pip", "start");
        }
        // Reads the flag without setting it, so the start event for video_first_save repeats on
        // every start until an outcome sets the flag.
        if (!AppPreferences.getBooleanFlag(context, "New_Feature_95")) {
            ToastUtils2.showNotification(context, "video_first_save", "start");
        }

        Logger.error("SaveEventUtil", "video_save_start");
    }

    public static void logSaveSuccess(Context context) {
        ToastUtils2.showLongToast(context, "video_save_success");
        ToastUtils2.showNotification(context, "video_save_success", AppPreferences.getSaveResolutionFps(context));

        if (AppPreferences.getSaveHasPip(context)) {
            ToastUtils2.showNotification(context, "video_save_pip", "success");
        }
        if (!AppPreferences.getBooleanFlag(context, "New_Feature_95")) {
            AppPreferences.enableFlag(context, "New_Feature_95");
            ToastUtils2.showNotification(context, "video_first_save", "success");
        }
        // Only a success increments the save counter kept in GraphicsConfigStore.
        GraphicsConfigStore.setSaveCount(context, GraphicsConfigStore.getSaveCount(context) + 1);
        Logger.error("SaveEventUtil", "video_save_success");
    }
}
