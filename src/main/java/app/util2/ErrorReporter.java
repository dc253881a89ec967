/*
 * Records failures with a crash reporter, most as an instance of a local LogException subclass
 * declared inside the reporting method, so each kind shows up under its own class. Several methods
 * swallow any Throwable raised while recording, and the rest let it reach the caller. logMessage
 * and reportException also write to reporter logs.
 */
package app.util2;

import android.content.Context;

import com.jalralin.baseutils.LogException;
import com.jalralin.utils.UpdateProgressTimeoutException;

import app.util.AppLog;
import app.report.CrashReporter;
import strings.StringDecoder;

public class ErrorReporter {
    
    public static String keyA = StringDecoder.decode("", "");
    public static String keyB = StringDecoder.decode("", "");
    public static String keyC = StringDecoder.decode("", "");
    public static String keyD = StringDecoder.decode("", "");
    public static String keyE = StringDecoder.decode("", "");
    public static String keyF = StringDecoder.decode("", "");
    
    /**
     * There is no try block here, so a failure inside recordException propagates to the caller, as
     * in the IO, storage and sync reports.
     */
    public static void reportFatal() {
        class FatalError extends LogException {}
        CrashReporter.recordException(new FatalError());
    }
    
    public static void reportWarning() {
        // Any Throwable from building or recording the exception, errors included, is caught and
        // dropped here.
        try {
            class WarningError extends LogException {}
            CrashReporter.recordException(new WarningError());
        } catch (Throwable e) {
            // Do nothing
        }
    }
    
    public static void reportDecodeError() {
        try {
            class DecodeError extends LogException {}
            CrashReporter.recordException(new DecodeError());
        } catch (Throwable e) {
            // Do nothing
        }
    }
    
    public static void reportNetworkError() {
        try {
            class NetworkError extends LogException {}
            CrashReporter.recordException(new NetworkError());
        } catch (Throwable e) {
            // Do nothing
        }
    }
    
    public static void reportIoError() {
        class IoError extends LogException {}
        CrashReporter.recordException(new IoError());
    }
    
    public static void reportStorageError() {
        class StorageError extends LogException {}
        CrashReporter.recordException(new StorageError());
    }
    
    public static void reportSyncError() {
        class SyncError extends LogException {}
        CrashReporter.recordException(new SyncError());
    }
    
    public static void reportRenderError() {
        try {
            class RenderError extends LogException {}
            CrashReporter.recordException(new RenderError());
        } catch (Throwable e) {
            // Do nothing
        }
    }
    
    public static void reportPlaybackError() {
        try {
            class PlaybackError extends LogException {}
            CrashReporter.recordException(new PlaybackError());
        } catch (Throwable e) {
            // Do nothing
        }
    }
    
    public static void reportExportError() {
        try {
            class ExportError extends LogException {}
            CrashReporter.recordException(new ExportError());
        } catch (Throwable e) {
            // Do nothing
        }
    }
    
    /**
     * Records a library-defined exception type instead of a local class, and failures are
     * swallowed as in the other guarded reports.
     */
    public static void reportTimeout() {
        try {
            CrashReporter.recordException(new UpdateProgressTimeoutException());
        } catch (Throwable t) {
            // Do nothing
        }
    }
    
    public static void logMessage(String tag, String message) {
        try {
            // Joins the timestamp, the tag, a decoded string and the message with no spacing
            // beyond what those parts already hold.
            String logEntry = AppLog.getTimestamp() 
                    + "" 
                    + tag 
                    + StringDecoder.decode("", "") 
                    + message;
            CrashReporter.log(logEntry);
        } catch (Exception exception) {
            // Unlike the Throwable-catching reporters, only Exception is caught here, and it is
            // printed rather than silently dropped.
            exception.printStackTrace();
        }
    }
    
    public static void reportException(Context context, String message) {
        Exception e = new Exception(message);
        // The message goes to the app.util reporter first, wrapped in a plain Exception; if that
        // call throws, nothing is recorded below.
        app.util.CrashReporter.logReportFailure(context, e, false, null, false);
        
        // This local subclass adds a message-taking constructor so the recorded exception keeps
        // the caller's text.
        class ExceptionReport extends LogException {
            ExceptionReport(String message) {
                super(message);
            }
        }
        
        CrashReporter.recordException(new ExceptionReport(message));
    }
}
