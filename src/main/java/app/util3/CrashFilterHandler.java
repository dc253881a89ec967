/*
 * Acts as the process-wide uncaught-exception handler. It drops a fixed set of known third-party
 * library crashes and passes every other exception to the handler that was the default when it was
 * constructed. Each matcher compares the exact exception class name, so subclasses do not match.
 * It then scans only the top exception's own stack frames for a package or class substring; causes
 * are not inspected. The measurement-SDK check applies on any thread, while the other checks run
 * only off the main thread.
 */
package app.util3;

import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.os.Build;
import android.os.DeadSystemException;

import app.util.Logger;
import app.util.ThreadUtils;

import java.util.ConcurrentModificationException;

public class CrashFilterHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Captures whatever handler is the default at this moment, so an instance must be created
     * before it is installed as the default.
     */
    public CrashFilterHandler(){
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Matches three exception types whose trace passes through the ad SDK's internal package. An
     * empty trace never matches.
     */
    private boolean isAppLovinCrash(StackTraceElement[] elements, String name) {
        if (
            (
                ConcurrentModificationException.class.getName().equals(name)
                || NullPointerException.class.getName().equals(name)
                || ArrayIndexOutOfBoundsException.class.getName().equals(name)
            )
        ) {
            int count = elements.length;
            for(int i = 0; i < count; i++) {
                // Concatenating with an empty string turns a null class name into the text "null",
                // so contains never sees null.
                String className = "" + elements[i].getClassName();
                if (className.contains("com.applovin.impl.sdk")) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isOmidCrash(Throwable ex) {
        // DeadSystemException exists only from API 24, so older devices return false before that
        // class is referenced.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // 24
            return false;
        }
        String exceptionName = "" + ex.getClass().getName();
        if (
            (
                DeadSystemException.class.getName().equals(exceptionName)
                || RuntimeException.class.getName().equals(exceptionName)
            )
        ) {
            StackTraceElement[] elements = ex.getStackTrace();
            int count = elements.length;
            for(int i = 0; i < count; i++) {
                String className = "" + elements[i].getClassName();
                if (className.contains("com.google.android.gms.ads.omid")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches only IllegalArgumentException raised while building a Firebase installation token
     * result.
     */
    private boolean isFirebaseTokenCrash(StackTraceElement[] elements, String name) {
        // firebase_token
        if (IllegalArgumentException.class.getName().equals(name)) {
            int count = elements.length;
            for(int i = 0; i < count; i++) {
                String className = "" + elements[i].getClassName();
                if (className.contains("com.google.firebase.installations.AutoValue_InstallationTokenResult")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches only IllegalStateException thrown from WorkManager's force-stop runnable.
     */
    private boolean isWorkManagerCrash(StackTraceElement[] elements, String name) {
        // WorkManager
        if (IllegalStateException.class.getName().equals(name)) {
            int count = elements.length;
            for(int i = 0; i < count; i++) {
                String className = "" + elements[i].getClassName();
                if (className.contains("androidx.work.impl.utils.ForceStopRunnable")) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isGoogleSignatureCrash(StackTraceElement[] elements, String name) {
        if (NullPointerException.class.getName().equals(name)) {
            int count = elements.length;
            for(int i = 0; i < count; i++) {
                String className = "" + elements[i].getClassName();
                if (
                    className.contains("com.google.android.gms.common.GoogleSignatureVerifier")
                    || className.contains("com.google.android.gms.ads.nonagon")
                ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Any IllegalArgumentException with java.net.InetSocketAddress in its trace matches, whatever
     * the calling library.
     */
    private boolean isInetSocketCrash(StackTraceElement[] elements, String name) {
        if (IllegalArgumentException.class.getName().equals(name)) {
            int count = elements.length;
            for(int i = 0; i < count; i++) {
                String className = "" + elements[i].getClassName();
                if (
                    className.contains("java.net.InetSocketAddress")
                ) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isVungleApiCrash(StackTraceElement[] elements, String name) {
        if (
            (
                    NullPointerException.class.getName().equals(name)
                    || ArrayIndexOutOfBoundsException.class.getName().equals(name)
                    || RuntimeException.class.getName().equals(name)
            )
        ) {
            int count = elements.length;
            for(int i = 0; i < count; i++) {
                String className = "" + elements[i].getClassName();
                if (className.contains("com.vungle.warren.VungleApiClient")) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isVungleDbCrash(StackTraceElement[] elements, String name) {
        if (
                (
                        SQLiteCantOpenDatabaseException.class.getName().equals(name)
                )
        ) {
            int count = elements.length;
            for(int i = 0; i < count; i++) {
                String className = "" + elements[i].getClassName();
                if (className.contains("com.vungle.warren.persistence.DatabaseHelper")) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Returning without delegating means the default handler never sees the exception, and only
     * the crashing thread ends.
     */
    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        // OM SDK crash
        if (isOmidCrash(ex)) {
            return;
        }

        // Logging is switched off before the filter decides, so it stays off even when the crash
        // is swallowed below.
        Logger.setEnabled(false);
        if (!ThreadUtils.isMainThread()) {
            StackTraceElement[] elements = ex.getStackTrace();
            String exceptionName = "" + ex.getClass().getName();
            if (isVungleApiCrash(elements, exceptionName)
                || isAppLovinCrash(elements, exceptionName)
                    || isInetSocketCrash(elements, exceptionName)
                    || isFirebaseTokenCrash(elements, exceptionName)
                    || isWorkManagerCrash(elements, exceptionName)
                    || isVungleDbCrash(elements, exceptionName)
                    || isGoogleSignatureCrash(elements, exceptionName)) {
                return;
            }
        }

        // Every exception not matched above reaches the handler captured in the constructor.
        defaultHandler.uncaughtException(t, ex);
    }
}
