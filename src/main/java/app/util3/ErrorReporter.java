/*
 * Reports named app events by building a LogException subclass declared locally inside each method
 * and passing it to ToastUtils2.logException, so each event has its own exception type.
 * logTransition instead shows a timestamped "prev-->next" string through ToastUtils2.showToast.
 * reportError sends its message both to CrashReporter and, as the exception message, to
 * ToastUtils2.
 */
package app.util3;

import android.content.Context;

import app.analytics2.ToastUtils2;
import app.util.CrashReporter;
import app.util.Logger;

import com.jalralin.baseutils.LogException;
import com.jalralin.utils.UpdateProgressTimeoutException;

public class ErrorReporter {
    public static String SAVE_CLIP_NOT_FINISHED = "SaveClipNotFinished";
    public static String MUX_NOT_COMPLETED = "MuxMediaNotCompleted";
    public static String SAVE_VIDEO_FREEZED = "SaveVideoFreezed";

    /**
     * There is no try/catch here, unlike reportMuxNotCompleted, so anything thrown while building
     * or logging the exception reaches the caller.
     */
    public static void reportSaveClipNotFinished() {
        class SaveClipNotFinishedLog extends LogException {
        }
        ToastUtils2.logException(new SaveClipNotFinishedLog());
    }

    /**
     * Any Throwable, including errors raised by the logging call, is swallowed so that reporting
     * cannot interrupt the caller.
     */
    public static void reportMuxNotCompleted() {
        try {
            class MuxMediaNotCompletedLog extends LogException {
            }

            ToastUtils2.logException(new MuxMediaNotCompletedLog());
        } catch (Throwable ignored) {
        }

    }

    public static void reportSaveVideoFreezed() {
        try {
            class SaveVideoFreezedLog extends LogException {
            }

            ToastUtils2.logException(new SaveVideoFreezedLog());
        } catch (Throwable ignored) {
        }
    }

    public static void reportLogException() {
        try {
            // The type logged here is CropClipThumbnailLog, whatever the method's name suggests.
            class CropClipThumbnailLog extends LogException {
            }
            ToastUtils2.logException(new CropClipThumbnailLog());
        } catch (Throwable ignored) {
        }
    }

    /**
     * reportLogException2 through 4 are unguarded and let exceptions propagate, while 5 through 7
     * swallow them.
     */
    public static void reportLogException2() {
        class ReportedLogException2 extends LogException {
        }
        ToastUtils2.logException(new ReportedLogException2());
    }

    public static void reportLogException3() {
        class ReportedLogException3 extends LogException {
        }
        ToastUtils2.logException(new ReportedLogException3());
    }

    public static void reportLogException4() {
        class ReportedLogException4 extends LogException {
        }
        ToastUtils2.logException(new ReportedLogException4());
    }

    public static void reportLogException5() {
        try {
            class ReportedLogException5 extends LogException {
            }
            ToastUtils2.logException(new ReportedLogException5());
        } catch (Throwable ignored) {
        }
    }

    public static void reportLogException6() {
        try {
            class ReportedLogException6 extends LogException {
            }
            ToastUtils2.logException(new ReportedLogException6());
        } catch (Throwable ignored) {
        }
    }

    public static void reportLogException7() {
        try {
            class ReportedLogException7 extends LogException {
            }
            ToastUtils2.logException(new ReportedLogException7());
        } catch (Throwable ignored) {
        }
    }

    public static void reportProgressTimeout() {
        try {
            // This method uses a shared exception class rather than a local one, so the logged
            // type is UpdateProgressTimeoutException.
            ToastUtils2.logException(new UpdateProgressTimeoutException());
        } catch (Throwable ignored) {
        }
    }

    public static void logTransition(String prev, String next) {
        try {
            StringBuilder detail = new StringBuilder();
            // For prev "Home" and next "Edit" the text is the Logger timestamp, a space, then
            // "Home-->Edit". An exception here is printed and dropped.
            detail.append(Logger.getTimestamp()).append(" ").append(prev).append("-->").append(next);
            ToastUtils2.showToast(detail.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportError(Context context, String info) {
        // CrashReporter is called first with a plain Exception wrapping info. Neither call is
        // guarded, so a failure in this call prevents the second report.
        CrashReporter.logReportFailure(context, new Exception(info), false, null, false);
        class ReportedErrorLog extends LogException {
            /**
             * Unlike the other local classes, this one forwards info as the exception message.
             */
            ReportedErrorLog(String message) {
                super(message);
            }
        }
        ToastUtils2.logException(new ReportedErrorLog(info));
    }

}
